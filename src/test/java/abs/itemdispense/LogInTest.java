/*
 * Robolectric tests of app launch and login, run against the SyncServer that ServerTestSupport
 * starts before each test and stops after it. start() finds the manifest's launcher activity,
 * checks that it is LogInActivity and builds it. logIn() fills both fields and presses the button.
 * Settings on ItemDispenseApp are changed before start() because the screen reads them when it is
 * created. Results of the background login arrive on the main looper, so the tests wait for them
 * with await().
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.dao.DatabaseHelper;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start and the login. {@code mvn test -Dtest=LogInTest#startShowsTheLoginScreen} runs the
 * manifest's launcher, prints what the login screen shows and saves it as target/login-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LogInTest extends ServerTestSupport {

    /**
     * Takes the first activity that answers MAIN/LAUNCHER in this package, so the test fails if
     * the manifest names another launcher; setup() then runs the screen through create, start and
     * resume.
     */
    private LogInActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("abs.itemdispense");
        String name = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        assertEquals(LogInActivity.class.getName(), name);
        return Robolectric.buildActivity(LogInActivity.class, launcher).setup().get();
    }

    private static String text(LogInActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the same screen so calls can be chained, as in logIn(start(), user, password).
     */
    private static LogInActivity logIn(LogInActivity screen, String user, String password) {
        ((EditText) screen.findViewById(R.id.editUserName)).setText(user);
        ((EditText) screen.findViewById(R.id.editPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        return screen;
    }

    @Test
    public void startShowsTheLoginScreen() throws Exception {
        // Set before start() because the fields are filled while the screen is created; the two
        // assertions below check exactly that.
        ItemDispenseApp.setRememberMe(true);
        ItemDispenseApp.setWebUserName("JOHN");
        ItemDispenseApp.setWebUserPassword("secret");
        LogInActivity screen = start();
        // The version label is the resource text, one space, then the version number.
        assertEquals(screen.getString(R.string.txtAppVersion) + " 1.0.0.1", text(screen, R.id.txtAppVersion));
        assertEquals("JOHN", text(screen, R.id.editUserName));
        assertEquals("secret", text(screen, R.id.editPassword));
        System.out.println("Login screen: " + screen.getTitle() + " | " + text(screen, R.id.editUserName) + " | "
                + text(screen, R.id.txtAppVersion));

        // With the w360dp-h640dp-xhdpi qualifiers and a density scale of 2, the decor view is 720
        // pixels wide; NATIVE graphics mode makes draw() paint real pixels.
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/login-screen.png");
        // Creates target/ if it is absent; otherwise the FileOutputStream below would fail.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }

        // With remember-me off, a freshly started screen must leave the user field empty even
        // though a user name is still stored.
        ItemDispenseApp.setRememberMe(false);
        screen = start();
        assertEquals("", text(screen, R.id.editUserName));
    }

    /**
     * Shared by the SOAP and REST tests. Auto-sync is switched on first, so a successful login
     * must leave a scheduled alarm. An empty user is rejected with a toast before any call is
     * made; the second try uses a lowercase name.
     */
    private void logsInAndOpensTheMainMenu() throws Exception {
        ItemDispenseApp.setIsAutoSync(true);
        ItemDispenseApp.setAutoSync("5");
        LogInActivity screen = logIn(start(), "", "secret");
        assertEquals(screen.getString(R.string.CODE_LOGIN_EMPTY_USER), ShadowToast.getTextOfLatestToast());

        logIn(screen, "john", "secret");
        // The login answer is asynchronous, so this waits by peeking, which leaves the intent in
        // place for the next line to take.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(MainMenuOptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The sync run by the login stores the three distribution points of the server's data.
        assertEquals(3, DatabaseHelper.getInstance().getDistributionPointDbManager().getAllDistrPointsAlphabetically().size());
        AlarmManager alarms = (AlarmManager) screen.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void soapLogInSynchronizesAndOpensTheMainMenu() throws Exception {
        logsInAndOpensTheMainMenu();
    }

    @Test
    public void restLogInSynchronizesAndOpensTheMainMenu() throws Exception {
        ItemDispenseApp.setRestWebservice(true);
        logsInAndOpensTheMainMenu();
    }

    @Test
    public void noServerShowsTheConnectionToast() throws Exception {
        // Stopping the server before the click makes the background call fail; the toast is
        // awaited because the failure comes back later, and no screen may be started.
        server.stop();
        LogInActivity screen = logIn(start(), "JOHN", "secret");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.CODE_DEVICE_CONNECTIVITY), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
