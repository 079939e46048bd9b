/*
 * Runs the login-and-synchronize sequence in two steps over either REST or SOAP, chosen by
 * ItemDispenseApp.isRestWebservice(). A connection test comes first; its returned string is
 * checked with ErrorCodes and, if it is not an error, stored as the interface version before the
 * synchronize request is sent. A successful synchronize records the time, moves from the login
 * screen to the main menu, refreshes the current screen and stops the synchronization service.
 * Connection failures stop the service and show a toast when a context exists. A null context
 * means no dialog text, no toasts and the logout flag being set.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.activity.BaseActivity;
import abs.itemdispense.activity.LogInActivity;
import abs.itemdispense.activity.MainMenuOptionActivity;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.db.rest.ItemDispenseSynchronizeRequestDTO;
import abs.itemdispense.util.ABSCripto;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AsyncTaskManager;
import abs.itemdispense.webservice.OnAsyncTaskCompleteListener;
import abs.itemdispense.webservices.rest.AbsRetrofitCallback;
import abs.itemdispense.webservices.rest.RetrofitClient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;

import retrofit2.Call;

public class SynchronizeWorkerProcess {

	private static final String TAG = SynchronizeWorkerProcess.class.getName();

	/**
	 * Log in the app using the credentials provided by the current user. The
	 * connection is tested first and the returned ABS version is stored; then
	 * the data is synchronized, either over REST or SOAP.
	 * 
	 * @param context
	 *            current context
	 * @param asyncTaskManager
	 * @param enterLogin
	 *            username
	 * @param enterPassword
	 *            password
	 */
	public void callTestAndSyncWebService(final Context context, final AsyncTaskManager asyncTaskManager,
			final String enterLogin, final String enterPassword) {

		// The same flag is read again in doLoginAndSynchronizeData, so both steps use the same
		// transport unless the setting changes between them.
		if (ItemDispenseApp.isRestWebservice()) {

			callTestAndSyncWebServiceRest(context, asyncTaskManager, enterLogin, enterPassword);

		} else {

			callTestAndSyncWebServiceSoap(context, asyncTaskManager, enterLogin, enterPassword);
		}
	}

	public void callTestAndSyncWebServiceRest(final Context context, final AsyncTaskManager asyncTaskManager,
			final String enterLogin, final String enterPassword) {

		// With a null context no progress message is passed to the callback.
		String message = context != null ? context.getResources().getString(R.string.msgCheckDataConectivity) : null;

		Call<String> testApiConnectionCall = RetrofitClient.getApiRestService().testConnection(
				ItemDispenseApp.getWSPath());

		testApiConnectionCall.enqueue(new AbsRetrofitCallback<String>(context, message, true) {

			@Override
			public void onSuccessResponse(String absVersion) {

				onSuccessTestConnection(absVersion, context, asyncTaskManager, enterLogin, enterPassword);
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

				// The base callback's failure handling runs first, then the service is stopped and
				// the error shown.
				super.onFailure(call, t);

				onConnectionFailure(t, context);
			}
		});
	}

	public void callTestAndSyncWebServiceSoap(final Context context, final AsyncTaskManager asyncTaskManager,
			final String enterLogin, final String enterPassword) {

		TestConnectionWebService testConnectionWebService = new TestConnectionWebService(context);

		try {

			String loginMessage = context != null ? context.getResources().getString(R.string.msgCheckDataConectivity)
					: null;

			// createRequest runs on this thread; if it throws, the service is stopped and the
			// error only logged, with no toast.
			asyncTaskManager.executeTask(testConnectionWebService, testConnectionWebService.createRequest(),
					loginMessage, new OnAsyncTaskCompleteListener<String>() {

						@Override
						public void onTaskCompleteSuccess(String absVersion) {

							onSuccessTestConnection(absVersion, context, asyncTaskManager, enterLogin, enterPassword);
						}

						@Override
						public void onTaskFailed(Exception exception) {

							onConnectionFailure(exception, context);
						}
					});
		} catch (Exception e) {

			ItemDispenseApp.stopSynchronizationService();
			ItemDispenseLog.e(TAG, e);
		}
	}

	private void onSuccessTestConnection(String absVersion, Context context, AsyncTaskManager asyncTaskManager,
			String enterLogin, String enterPassword) {

		// The third argument shows toasts only when a context exists. For example, a test result
		// of "1003" shows the inactive-user message and stops here, while a version string passes
		// through.
		if (!ErrorCodes.hasGenericAndLoginErrorsThenDisplay(context, absVersion, context != null)) {

			ItemDispenseApp.setAbsVersionInterface(absVersion);

			doLoginAndSynchronizeData(context, asyncTaskManager, enterLogin, enterPassword);

			// Without a context, the logout flag is set right after the synchronize request is
			// started, not when it finishes.
			if (context == null) {

				ItemDispenseApp.shouldLogout = true;
			}
		}
	}

	private void onConnectionFailure(Throwable throwable, final Context context) {

		// Stopping comes first, so the service ends even when no context is available and no
		// message can be shown.
		ItemDispenseApp.stopSynchronizationService();
		ErrorCodes.showConnectionErrorsOnTaskFail(throwable, context);
	}

	private void doLoginAndSynchronizeData(final Context context, final AsyncTaskManager asyncTaskManager,
			final String enterLogin, final String enterPassword) {

		ItemDispenseLog.d(TAG, "loginAction", null);

		if (ItemDispenseApp.isRestWebservice()) {

			doLoginAndSynchronizeDataRest(context, enterLogin, enterPassword);

		} else {

			doLoginAndSynchronizeDataSoap(context, asyncTaskManager, enterLogin, enterPassword);
		}
	}

	private void doLoginAndSynchronizeDataRest(final Context context, final String enterLogin,
			final String enterPassword) {

		/**
		 * Start the connection in order to login by the user credentials
		 */
		String loginMessage = context != null ? context.getResources().getString(R.string.msgLogin) : null;

		ItemDispenseSynchronizeRequestDTO itemDispenseSynchronizeRequestDTO = new ItemDispenseSynchronizeRequestDTO();
		// The app version is sent as the fixed string "1", the same value the SOAP path passes to
		// createRequest.
		itemDispenseSynchronizeRequestDTO.setAppVersion("1");
		itemDispenseSynchronizeRequestDTO.setWebUserLoginName(enterLogin);

		try {

			// If encryption throws, the error is logged and the request is still sent, without the
			// password setter having been called.
			itemDispenseSynchronizeRequestDTO.setWebUserPassword(ABSCripto.encryptPassword(enterPassword));

		} catch (Exception e) {

			ItemDispenseLog.e(TAG, e);
		}

		itemDispenseSynchronizeRequestDTO.setDeviceID(ItemDispenseApp.getDeviceID());
		// Both lists come from the DTO helpers and are uploaded in the same request body.
		itemDispenseSynchronizeRequestDTO
				.setWearerAssignmentList(WearerAssignmentDTO.populateAndGetWearerAssignmentForUpload());
		itemDispenseSynchronizeRequestDTO
				.setUniqueItemFlagList(UniqueItemFlagDTO.populateAndGetItemFlagsForUpload());

		Call<WebUserDTO> synchronizeDataCall = RetrofitClient.getApiRestService().synchronizeData(
				ItemDispenseApp.getWSPath(), itemDispenseSynchronizeRequestDTO);

		synchronizeDataCall.enqueue(new AbsRetrofitCallback<WebUserDTO>(context, loginMessage, true) {

			@Override
			public void onSuccessResponse(WebUserDTO webUser) {

				try {

					// The returned user is stored in one transaction before any success handling;
					// a SQLException is routed to the failure path, and return skips the success
					// actions.
					TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
							() -> {
								WebUserDTO.saveRestWebUser(webUser);
								return null;
							});

				} catch (SQLException sqlException) {

					Log.e(TAG, "", sqlException);
					onConnectionFailure(sqlException, context);
					return;
				}

				actionsOnTaskCompleteSuccess(webUser, context);
			}

			@Override
			public void onFailure(Call<WebUserDTO> call, Throwable t) {

				super.onFailure(call, t);

				onConnectionFailure(t, context);
			}
		});
	}

	private void doLoginAndSynchronizeDataSoap(final Context context, final AsyncTaskManager asyncTaskManager,
			final String enterLogin, final String enterPassword) {

		SynchronizeWebService synchronizeWebService = new SynchronizeWebService(context);

		try {

			String loginMessage = context != null ? context.getResources().getString(R.string.msgLogin) : null;

			// The SOAP task saves the response itself in performTaskInBackground, so this listener
			// only handles the post-save actions.
			asyncTaskManager.executeTask(synchronizeWebService, synchronizeWebService.createRequest("1", enterLogin,
					enterPassword), loginMessage, new OnAsyncTaskCompleteListener<WebUserDTO>() {

				@Override
				public void onTaskCompleteSuccess(WebUserDTO webUser) {

					actionsOnTaskCompleteSuccess(webUser, context);
				}

				@Override
				public void onTaskFailed(Exception exception) {

					onConnectionFailure(exception, context);
				}
			});
		} catch (Exception e) {

			ItemDispenseApp.stopSynchronizationService();
			ItemDispenseLog.e(TAG, e);
		}
	}

	private void actionsOnTaskCompleteSuccess(final WebUserDTO webUser, final Context context) {

		// A null error code counts as an error, so success needs a code that ErrorCodes does not
		// list, such as "OK".
		boolean errorOccur = ErrorCodes.hasGenericAndLoginErrorsThenDisplay(context, webUser.getErrorCode(),
				context != null);

		if (!errorOccur) {

			// Only reached when no error code was recognized; the current timestamp becomes the
			// last synchronization time.
			ItemDispenseApp.setLastSyncronization(Utils.getTsLong());

			/**
			 * If the user has been authenticated from the login screen,
			 * redirect to the main menu options
			 */
			if (context instanceof LogInActivity) {

				// From the login screen, the main menu is opened, the login activity finished and
				// the periodic sync alarm scheduled.
				Intent toMainMenuOption = new Intent(context.getApplicationContext(), MainMenuOptionActivity.class);
				context.startActivity(toMainMenuOption);
				((LogInActivity) context).finish();

				startAlarmManagerForSyncService(context);
			}

			// Any context that is a BaseActivity gets its UI refreshed after the data is stored.
			if (context instanceof BaseActivity) {

				((BaseActivity) context).updateUI();
			}
			ItemDispenseApp.stopSynchronizationService();
		}
	}

	private void startAlarmManagerForSyncService(Context context) {

		// The alarm is scheduled only when auto sync is on and its interval string is non-blank;
		// for example "  " trims to empty and schedules nothing.
		if (ItemDispenseApp.isAutoSync() && ItemDispenseApp.getAutoSync() != null
				&& !ItemDispenseApp.getAutoSync().trim().isEmpty()) {

			ItemDispenseApp.startSynchronizationAlarmManager(context, ItemDispenseApp.getAutoSync());
		}
	}
}
