/*
 * Each test runs the app's real test-connection and synchronization code against the SyncServer
 * that ServerTestSupport starts, then checks the database, the settings, the toasts and the
 * server's own data. The helper synchronize stores the password, starts the calls with no screen
 * and runs the main looper until the local data is in place. The DatabaseHelper singleton and the
 * ItemDispenseApp settings carry over between calls, so later steps rely on what earlier
 * synchronizations stored. Each scenario runs over SOAP or, after setRestWebservice(true), over
 * REST.
 */
package abs.itemdispense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservice.OnAsyncTaskCompleteListener;
import abs.itemdispense.webservices.SynchronizeWorkerProcess;
import abs.itemdispense.webservices.TestConnectionWebService;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** Test connection and synchronization against the server stand-in, over SOAP and over REST. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest extends ServerTestSupport {

    private static DatabaseHelper db() {
        return DatabaseHelper.getInstance();
    }

    /** Runs the test and sync with no screen, as the sync service does, until the data has landed. */
    private void synchronize(String password) throws InterruptedException {
        // The wrong-password test later expects this stored password to be unchanged.
        ItemDispenseApp.setWebUserPassword(password);
        new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(), "JOHN", password);
        // The wait ends only when both hold, so it also covers an assignment created on the device
        // still waiting to be uploaded.
        await(() -> db().getDistributionPointDbManager().getAllDistrPointsAlphabetically().size() == 3
                && db().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().isEmpty());
    }

    private void uploadsAssignmentCreatedOnDeviceAndTakesTheAnswer() throws Exception {
        synchronize("secret");
        // These values come from the server's data, stored by the first synchronization.
        assertEquals("W", ItemDispenseApp.getSizeRule());
        assertEquals(11, ItemDispenseApp.getDefaultDistributionPoint());
        assertEquals("1234", db().getConfigurationDbManager().getConfigurationByPropertyName("SETTINGSPASSWORDIDA").getPropertyValue());

        // The item, employment 300 and distribution point 11 all exist locally only because of the
        // first synchronization.
        UniqueItemDTO item = db().getUniqueItemDbManager().getUniqueItemByIdCode("100002");
        WearerAssignmentDTO assignment = new WearerAssignmentDTO();
        assignment.setWearerEmployment(db().getWearerEmploymentDbManager().queryForId(300L));
        assignment.setUniqueItem(item);
        assignment.setIssueDistributionPoint(db().getDistributionPointDbManager().queryForId(11L));
        db().getWearerAssignmentDbManager().createListOfRecordsInBatch(Collections.singletonList(assignment));
        // A record created locally counts as created on the device until a synchronization takes
        // it back.
        assertEquals(1, db().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice().size());

        // This second run uploads the assignment, and its wait ends once none created on the
        // device remains.
        synchronize("secret");
        boolean onServer = false;
        // Searches the first user's assignments on the server for one with UD 501 and WID 300.
        for (JsonElement a : server.getData().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("wearerAssignmentList")) {
            onServer |= a.getAsJsonObject().get("UD").getAsLong() == 501 && a.getAsJsonObject().get("WID").getAsLong() == 300;
        }
        assertTrue(onServer);
        // The stored answer gives the local assignment an id.
        assertNotNull(db().getWearerAssignmentDbManager().getWearerAssignmentByUniqueItem(item).getId());
    }

    @Test
    public void soapSynchronizationUploadsAndStoresTheAnswer() throws Exception {
        uploadsAssignmentCreatedOnDeviceAndTakesTheAnswer();
    }

    @Test
    public void restSynchronizationUploadsAndStoresTheAnswer() throws Exception {
        ItemDispenseApp.setRestWebservice(true);
        uploadsAssignmentCreatedOnDeviceAndTakesTheAnswer();
    }

    @Test
    public void wrongPasswordIsRefusedAndLeavesTheLocalData() throws Exception {
        for (boolean rest : new boolean[]{false, true}) {
            ItemDispenseApp.setRestWebservice(rest);
            // Each pass first synchronizes with the right password, so the local data exist before
            // the refused attempt.
            synchronize("secret");
            // Clears earlier toasts so the wait below ends on this attempt's toast.
            ShadowToast.reset();
            LogInActivity screen = Robolectric.buildActivity(LogInActivity.class).setup().get();
            // With a screen, the refusal is shown as a toast.
            new SynchronizeWorkerProcess().callTestAndSyncWebService(screen, new AsyncTaskManager(), "JOHN", "wrong");
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals(screen.getString(R.string.CODE_LOGIN_INVALID_SYS_USER), ShadowToast.getTextOfLatestToast());
            assertEquals(3, db().getDistributionPointDbManager().getAllDistrPointsAlphabetically().size());
            assertEquals("secret", ItemDispenseApp.getWebUserPassword());
        }
    }

    @Test
    public void readOnlyUserIsStoredAsReadOnly() throws Exception {
        for (boolean rest : new boolean[]{false, true}) {
            ItemDispenseApp.setRestWebservice(rest);
            // Without this delete, the second pass could end on the user stored by the first.
            db().getWebUserDbManager().deleteAllRecords();
            new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(), "MARY", "secret");
            // Waits until the web user with id 2 is stored and flagged read-only.
            await(() -> db().getWebUserDbManager().queryForId(2L) != null && db().getWebUserDbManager().queryForId(2L).isReadOnly());
        }
    }

    @Test
    public void testConnectionGivesTheServersVersion() throws Exception {
        // A null context means no progress dialog is shown.
        TestConnectionWebService webService = new TestConnectionWebService(null);
        AtomicReference<String> version = new AtomicReference<>();
        new AsyncTaskManager().executeTask(webService, webService.createRequest(), null, new OnAsyncTaskCompleteListener<String>() {
            @Override
            public void onTaskCompleteSuccess(String result) {
                version.set(result);
            }

            @Override
            public void onTaskFailed(Exception exception) {
                // Storing the exception text ends the wait, and the assertion then shows the
                // error.
                version.set(exception.toString());
            }
        });
        await(() -> version.get() != null);
        assertEquals("3.2.0", version.get());
    }
}
