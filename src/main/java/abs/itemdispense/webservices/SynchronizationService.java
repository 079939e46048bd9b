package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.webservice.AsyncTaskManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the synchronization alarm (ItemDispenseApp.startSynchronizationAlarmManager): runs
 * the same test and synchronization as the login, with the stored credentials and no screen.
 * SynchronizeWorkerProcess stops the service (ItemDispenseApp.stopSynchronizationService) when the
 * calls end.
 */
public class SynchronizationService extends Service {

	private static final String TAG = SynchronizationService.class.getName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ItemDispenseLog.d(TAG, "Background synchronization");
		new SynchronizeWorkerProcess().callTestAndSyncWebService(null, new AsyncTaskManager(),
				ItemDispenseApp.getWebUserName(), ItemDispenseApp.getWebUserPassword());
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
