/*
 * Captures one reply of the camera HTTP clients. onSuccess keeps the parsed response and onError
 * the error code, and both set done. ok() waits for done while running the main looper, then
 * checks the error.
 */
package testsupport;

import static org.junit.Assert.assertEquals;
import static testsupport.Await.await;

import com.lanlevan.sp800.Sp800Callback;

/**
 * Records one reply of the HTTP camera clients (a Sp800Callback is the Novatek clients'
 * ResultCallback too); an anonymous subclass names the reply type for the parser.
 */
public abstract class Reply<T> extends Sp800Callback<T> {
    public T result;
    public boolean done;
    /**
     * Stays 0 unless onError runs, and ok() treats 0 as success.
     */
    public int error;

    @Override
    public void onSuccess(int cmd, int errCode, T response) {
        result = response;
        done = true;
    }

    @Override
    public void onError(int cmd, int errCode) {
        error = errCode;
        done = true;
    }

    /** Waits for the reply and returns it, failing on an error status. */
    public static <T> T ok(Reply<T> reply) throws InterruptedException {
        await(() -> reply.done);
        assertEquals("error status", 0, reply.error);
        return reply.result;
    }
}
