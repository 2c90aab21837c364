package testsupport;

import static org.junit.Assert.assertNull;
import static testsupport.Await.await;

import com.lanlevan.vrcamera.application.network.NetBase;

import java.util.List;

/**
 * Records one reply of the app's server calls; an anonymous subclass names the data type.
 */
public abstract class NetReply<T> extends NetBase.JsonToDataListener<T> {
    public List<T> data;
    /**
     * A boxed Integer, so it stays null until onFailure runs; ok() relies on this to tell success
     * from failure.
     */
    public Integer error;
    public Throwable failure;
    public boolean done;

    @Override
    public void onSuccess(int statusCode, NetBase.NetData<T> netData) {
        data = netData.getData();
        done = true;
    }

    @Override
    public void onFailure(int resultCode, Throwable throwable) {
        error = resultCode;
        failure = throwable;
        done = true;
    }

    /** Waits for the reply and returns its data, failing on a failure. */
    public static <T> List<T> ok(NetReply<T> reply) throws InterruptedException {
        await(() -> reply.done);
        assertNull("failure", reply.error);
        return reply.data;
    }
}
