package abs.itemdispense.webservice;

/**
 * Listener notified on the main thread when an {@link AbstractProgressableAsyncTask} ends.
 * 
 * @param <T>
 *            the result type of the task
 */
public interface OnAsyncTaskCompleteListener<T> {

	/**
	 * The task finished without an exception.
	 * 
	 * @param result
	 *            what the task returned
	 */
	void onTaskCompleteSuccess(T result);

	/**
	 * The task threw an exception.
	 * 
	 * @param exception
	 *            what the task threw
	 */
	void onTaskFailed(Exception exception);
}
