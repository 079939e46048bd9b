package abs.itemdispense.webservice;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.dialogs.ItemDispenseProgressDialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * A web service call run in the background with a progress dialog on the screen that asked for it
 * (no dialog when the context is null, e.g. from the synchronization service).
 * {@link #performTaskInBackground(Object)} runs on a background thread; the listener set with
 * {@link #setOnTaskCompletionListener(OnAsyncTaskCompleteListener)} is called on the main thread
 * with the result, or with the exception the task threw.
 * 
 * @param <P>
 *            the request type
 * @param <T>
 *            the result type
 */
@SuppressWarnings("deprecation")
public abstract class AbstractProgressableAsyncTask<P, T> extends AsyncTask<P, String, T> {

	private static final String TAG = AbstractProgressableAsyncTask.class.getName();

	/** The name of the web service method called. */
	protected String wsMethodName;

	/** The screen that asked for the call, or null. */
	protected Context requesterContext;

	/** The dialog shown while the task runs, or null when there is no screen. */
	protected ProgressDialog progressDialog;

	private OnAsyncTaskCompleteListener<T> taskCompleteListener;

	/** What performTaskInBackground threw, if anything. */
	private volatile Exception exception;

	/**
	 * Constructor
	 * 
	 * @param wsMethodName
	 *            the web service method name
	 * @param context
	 *            the requester context (a screen), or null
	 */
	public AbstractProgressableAsyncTask(String wsMethodName, Context context) {

		this.wsMethodName = wsMethodName;
		this.requesterContext = context;

		if (context != null) {
			progressDialog = new ItemDispenseProgressDialog(context);
		}
	}

	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	public void setOnTaskCompletionListener(OnAsyncTaskCompleteListener<T> taskCompleteListener) {
		this.taskCompleteListener = taskCompleteListener;
	}

	/**
	 * Change the dialog message; may be called from the background thread.
	 * 
	 * @param message
	 *            the new message
	 */
	public void setMessage(String message) {
		publishProgress(message);
	}

	/**
	 * The work of the task, on a background thread.
	 * 
	 * @param params
	 *            the request
	 * @return the result handed to the listener
	 * @throws Exception
	 *             handed to the listener's onTaskFailed
	 */
	protected abstract T performTaskInBackground(P params) throws Exception;

	/**
	 * Called on the main thread before the task runs: shows the dialog.
	 */
	public void onStartProgress() {

		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	/**
	 * Called on the main thread when the task ended: dismisses the dialog.
	 */
	public void onStopProgress() {

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				ItemDispenseLog.e(TAG, e);
			}
		}
	}

	@Override
	protected void onPreExecute() {
		onStartProgress();
	}

	@SafeVarargs
	@Override
	protected final T doInBackground(P... params) {

		try {
			return performTaskInBackground(params != null && params.length > 0 ? params[0] : null);
		} catch (Exception e) {
			ItemDispenseLog.e(TAG, "Task " + wsMethodName + " failed", e);
			exception = e;
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {

		if (progressDialog != null && values != null && values.length > 0) {
			progressDialog.setMessage(values[0]);
		}
	}

	@Override
	protected void onPostExecute(T result) {

		onStopProgress();

		if (taskCompleteListener != null) {
			if (exception != null) {
				taskCompleteListener.onTaskFailed(exception);
			} else {
				taskCompleteListener.onTaskCompleteSuccess(result);
			}
		}
	}

	@Override
	protected void onCancelled() {
		onStopProgress();
	}
}
