package abs.itemdispense.webservices.rest;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.dialogs.ItemDispenseProgressDialog;
import abs.itemdispense.webservices.ErrorCodes;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.IOException;

import org.ksoap2.transport.HttpResponseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a REST call: shows a progress dialog from its creation until the answer (none when the
 * context is null), hands a successful answer to {@link #onSuccessResponse(Object)}, and treats an
 * HTTP error status (an {@link HttpResponseException}) or an empty answer as a failure.
 * 
 * @param <T>
 *            the type of the answer
 */
public abstract class AbsRetrofitCallback<T> implements Callback<T> {

	private static final String TAG = AbsRetrofitCallback.class.getName();

	protected final Context context;
	protected ProgressDialog progressDialog;

	/** When true the subclass shows the failure itself; the default onFailure only closes the dialog. */
	private final boolean errorsShownByCaller;

	/**
	 * A callback whose default onFailure toasts the connection error.
	 * 
	 * @param context
	 *            the screen, or null
	 * @param message
	 *            the progress dialog message
	 */
	public AbsRetrofitCallback(Context context, String message) {
		this(context, message, false);
	}

	/**
	 * @param context
	 *            the screen, or null
	 * @param message
	 *            the progress dialog message
	 * @param errorsShownByCaller
	 *            true when the overriding onFailure shows the error (the default one then only closes
	 *            the dialog)
	 */
	public AbsRetrofitCallback(Context context, String message, boolean errorsShownByCaller) {

		this.context = context;
		this.errorsShownByCaller = errorsShownByCaller;

		if (context != null) {
			try {
				progressDialog = new ItemDispenseProgressDialog(context);
				if (message != null) {
					progressDialog.setMessage(message);
				}
				progressDialog.show();
			} catch (Exception e) {
				ItemDispenseLog.e(TAG, e);
			}
		}
	}

	/**
	 * The call succeeded.
	 * 
	 * @param result
	 *            the answer
	 */
	public abstract void onSuccessResponse(T result);

	@Override
	public void onResponse(Call<T> call, Response<T> response) {

		if (!response.isSuccessful()) {
			onFailure(call, new HttpResponseException("HTTP request failed, HTTP status: " + response.code(),
					response.code()));
		} else if (response.body() == null) {
			onFailure(call, new IOException("Empty answer"));
		} else {
			dismissProgressDialog();
			onSuccessResponse(response.body());
		}
	}

	@Override
	public void onFailure(Call<T> call, Throwable t) {

		ItemDispenseLog.e(TAG, "REST call failed", t);
		dismissProgressDialog();

		if (!errorsShownByCaller) {
			ErrorCodes.showConnectionErrorsOnTaskFail(t, context);
		}
	}

	protected void dismissProgressDialog() {

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				ItemDispenseLog.e(TAG, e);
			}
		}
	}
}
