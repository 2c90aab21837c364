/*
 * Maps the server's XML version file onto three fields with Simple XML: versionName is required,
 * while url and force may be missing. strict = false lets the file carry other elements without
 * failing the parse.
 */
package com.lanlevan.vrcamera.application.update;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import java.io.Serializable;

/**
 * The newest release as the server's version file describes it.
 */
@Root(name = "version", strict = false)
public class AppNetInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Required, so a version file without versionName makes Persister.read throw, and the check is
     * handled as failed.
     */
    @Element(name = "versionName")
    private String versionName;

    /** Where the release is downloaded. */
    @Element(name = "url", required = false)
    private String url;

    /** Whether this release must be installed before the app is used on. */
    @Element(name = "force", required = false)
    private boolean force;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }
}
