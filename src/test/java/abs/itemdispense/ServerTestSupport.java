package abs.itemdispense;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.SyncServer;

/** Starts the server stand-in with its shipped data on a free port and points the settings at it. */
public abstract class ServerTestSupport {

    protected SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = new SyncServer().start(0, Paths.get("stubs/server/data.json"));
        ItemDispenseApp.setHostIP("127.0.0.1");
        ItemDispenseApp.setPortNumber(String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (where the answers of the background calls land) until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
