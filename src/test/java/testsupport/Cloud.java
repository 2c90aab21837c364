/*
 * A JUnit rule that gives each test its own temporary folder and a CloudServer started over it.
 * Afterwards it stops the server and deletes the folder, so no server state carries from one test
 * to the next.
 */
package testsupport;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import standin.CloudServer;

/**
 * The cloud server stand-in over a fresh folder, for one test.
 */
public class Cloud extends ExternalResource {
    private final TemporaryFolder folder = new TemporaryFolder();
    public CloudServer server;

    public File folder() {
        return folder.getRoot();
    }

    @Override
    protected void before() throws Throwable {
        folder.create();
        server = new CloudServer(folder.getRoot()).start();
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
    }
}
