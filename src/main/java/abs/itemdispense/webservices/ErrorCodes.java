/*
 * Maps server error codes to localized toast messages and maps connection exceptions to
 * connectivity messages. hasGenericAndLoginErrorsThenDisplay answers whether a code string is an
 * error and shows its message only when asked, so callers can test a response silently.
 * showConnectionErrorsOnTaskFail handles thrown failures, with a one-argument form that falls back
 * to the application context. Both end in CustomToast.showLong.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.util.CustomToast;

import android.content.Context;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.ksoap2.transport.HttpResponseException;

public class ErrorCodes {

	/**
	 * Codes recognized in responses; CODE_OK has no case in the switch below, so "OK" counts as no
	 * error, like any other unlisted string.
	 */
	public static final String CODE_SERVICE_UNAVAILABLE = "1000";
	public static final String CODE_OK = "OK";
	public static final String CODE_UNEXPECTED = "999";
	public static final String GENERIC_ERROR = "-999";
	public static final String SYSTEM_USER_INACTIVE = "1003";
	public static final String WEB_USER_NOT_FOUND = "WU001";
	public static final String WEB_USER_NOT_ACTIVE = "WU002";
	public static final String WEB_USER_READONLY = "WU003";
	public static final String WEB_USER_NO_CUSTOMERS = "WU004";
	public static final String WEB_USER_PASSWORD_NOT_MATCH = "WU005";
	public static final String WEB_USER_NO_LOCATION_DEFINED = "WU006";
	public static final String WEB_USER_NO_WEARERS_FOUND = "WU007";
	public static final String WEB_USER_ITEM_DISP_NOT_LICENSED = "WU008";
	public static final String WEB_USER_INQUIRY_ONLY = "WU009";
	public static final String WEB_USER_SIZE_RULE = "WU010";
	public static final String WEB_USER_OVER_ISSUE_RULE = "WU011";
	public static final String WEB_USER_SOILED_SCAN = "WU012";

	/**
	 * Private Constructor. This class can be used only without creating object
	 */
	private ErrorCodes() {
	}

	/**
	 * Log tag, used only when an unclassified failure is logged.
	 */
	private static final String TAG = ErrorCodes.class.getName();

	/**
	 * Parse error code and display appropriate message.
	 * 
	 * @param context
	 * @param errorCode
	 */
	public static boolean hasGenericAndLoginErrorsThenDisplay(Context context, String errorCode,
			final boolean showErrorsOnToast) {

		// A null code is treated as an error and reported with the unexpected-error message, so a
		// response that carries no code never passes as success.
		if (errorCode != null) {

			switch (errorCode) {

			case CODE_SERVICE_UNAVAILABLE:
				return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_SERVICE_UNAVAILABLE);

			case SYSTEM_USER_INACTIVE:
				return showLongToastMessage(context, showErrorsOnToast, R.string.SYSTEM_USER_INACTIVE);

			case WEB_USER_NOT_ACTIVE:
				return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_USER_NOT_ACTIVE);

			case WEB_USER_READONLY:
				return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_USER_READONLY);

			case WEB_USER_NO_CUSTOMERS:
				return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_USER_NO_CUSTOMERS);

			// An unknown user and a wrong password both produce the same invalid-login message.
			case WEB_USER_PASSWORD_NOT_MATCH:
			case WEB_USER_NOT_FOUND:
				return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_LOGIN_INVALID_SYS_USER);

			case WEB_USER_NO_LOCATION_DEFINED:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_NO_LOCATION_DEFINED);

			case WEB_USER_NO_WEARERS_FOUND:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_NO_WEARERS_FOUND);

			case WEB_USER_ITEM_DISP_NOT_LICENSED:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_ITEMDISP_NOTLICENSED);

			case WEB_USER_INQUIRY_ONLY:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_INQUIRY_ONLY);

			case WEB_USER_SIZE_RULE:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_SIZERULE);

			case WEB_USER_OVER_ISSUE_RULE:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_OVERISSUE_RULE);

			case WEB_USER_SOILED_SCAN:
				return showLongToastMessage(context, showErrorsOnToast, R.string.WEB_USER_SOILEDSCAN);

			// "-999" and "999" share the unexpected-error message.
			case GENERIC_ERROR:
			case CODE_UNEXPECTED:
				return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_UNEXPECTED);

			// Any other string, including a version string returned by the connection test, is not
			// an error; nothing is shown and false is returned.
			default:
				return false;
			}

		} else {

			return showLongToastMessage(context, showErrorsOnToast, R.string.CODE_UNEXPECTED);
		}
	}

	/**
	 * Show a long toast with message or ignore message.
	 * 
	 * @param context
	 * @param showErrorsOnToast
	 *            - allow to show message or ignore
	 * @param resourceMessage
	 *            - resource id of the message
	 * @return
	 */
	private static boolean showLongToastMessage(Context context, final boolean showErrorsOnToast, int resourceMessage) {

		// Returns true whether or not the toast is shown, because the result reports that the code
		// was an error; the flag only controls display, and callers pass false when they have no
		// context.
		if (showErrorsOnToast) {

			CustomToast.showLong(context, resourceMessage);
		}
		return true;
	}

	/**
	 * This method is called when task fail and we need to show error message
	 * 
	 * @param throwable
	 */
	public static void showConnectionErrorsOnTaskFail(final Throwable throwable) {

		// ItemDispenseApp.getContext() supplies the context; if it returns null, the two-argument
		// form shows nothing.
		showConnectionErrorsOnTaskFail(throwable, ItemDispenseApp.getContext());
	}

	/**
	 * This method is called when task fail and we need to show error message
	 * 
	 * @param throwable
	 */
	public static void showConnectionErrorsOnTaskFail(final Throwable throwable, final Context context) {

		// With no context nothing happens, not even logging, since no resource strings can be
		// resolved.
		if (context != null) {

			if (throwable instanceof ConnectException) {

				CustomToast.showLong(context, context.getResources().getString(R.string.CODE_DEVICE_CONNECTIVITY));

			} else if (throwable instanceof SocketTimeoutException) {

				CustomToast.showLong(context, context.getResources().getString(R.string.CODE_TEST_CONN_TIMEOUT));

			} else if (throwable instanceof HttpResponseException) {

				// The message is the service-unavailable text, a period, the httpError text and
				// the numeric HTTP status, so a 503 response ends in "503".
				CustomToast.showLong(context,
						context.getResources().getString(R.string.CODE_SERVICE_UNAVAILABLE) + "."
								+ context.getResources().getString(R.string.httpError)
								+ ((HttpResponseException) throwable).getStatusCode());

			} else {

				// Only this fallback branch logs the throwable; the recognized network exceptions
				// just show their message.
				ItemDispenseLog.e(TAG, throwable);
				CustomToast.showLong(context, context.getResources().getString(R.string.CODE_SERVICE_UNAVAILABLE));
			}
		}
	}
}
