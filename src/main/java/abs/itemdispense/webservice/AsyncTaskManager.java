package abs.itemdispense.webservice;

import android.app.ProgressDialog;

/**
 * Manager class which sets up and executes an
 * {@link AbstractProgressableAsyncTask}.
 * 
 */
public final class AsyncTaskManager {

	/**
	 * Public constructor.
	 */
	public AsyncTaskManager() {
	}

	/**
	 * Setup the {@link OnAsyncTaskCompleteListener} listener and execute the
	 * task.
	 * 
	 * @param task
	 *            the task to run when user invoke something
	 * @param params
	 *            parameters passed to the doInBackground method of the task
	 * @param dialogMessage
	 *            message for display in the dialog
	 * @param taskCompleteListener
	 *            listener that will get notified when the task gets finishes
	 *            execution with either success or error status
	 */
	public <T, P> void executeTask(final AbstractProgressableAsyncTask<P, T> task, final P params, String dialogMessage,
			final OnAsyncTaskCompleteListener<T> taskCompleteListener) {

		if (dialogMessage != null) {
			
			ProgressDialog dialog = task.getProgressDialog();

			if (dialog != null) {

				dialog.setMessage(dialogMessage);
			}
		}
		task.setOnTaskCompletionListener(taskCompleteListener);

		if (params != null) {

			task.execute(params);
		}
	}
}
