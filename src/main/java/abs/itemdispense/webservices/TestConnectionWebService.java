/*
 * Sends the testConnection SOAP 1.1 request on the background thread of the base task, so a screen
 * passed in sees the progress dialog and the listener gets the outcome. The result is the trimmed
 * version text from the answer, preferring its "return" property and otherwise its first property.
 * A SOAP fault turns into the service-unavailable code, and any other answer shape into the
 * unexpected code. Transport exceptions are not caught here, so they reach the listener's
 * onTaskFailed through the base class.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.webservice.AbstractProgressableAsyncTask;
import abs.itemdispense.webservice.SSLConnection;

import android.content.Context;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * TestConnectionWebService class implements the testConnection web service method: its result is
 * the interface version of the server, or an error code known by {@link ErrorCodes}.
 */
public class TestConnectionWebService extends AbstractProgressableAsyncTask<SoapObject, String> {

	private static final String TAG = TestConnectionWebService.class.getName();
	private static final String NAMESPACE = "http://mobilews.service.example/";
	/**
	 * Thirty seconds, in milliseconds, as HttpTransportSE expects its timeout.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - the source activity context, or null
	 */
	public TestConnectionWebService(Context context) {

		// The method name is both the request element name and, after NAMESPACE, the SOAPAction
		// sent by call.
		super("testConnection", context);
	}

	public SoapObject createRequest() {

		// The method takes no arguments, so the request carries no properties.
		return new SoapObject(NAMESPACE, wsMethodName);
	}

	@Override
	protected String performTaskInBackground(SoapObject request) throws Exception {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// With implicitTypes ksoap2 leaves out the xsi:type attributes on what it writes.
		envelope.implicitTypes = true;

		SSLConnection.allowAllSSL();
		HttpTransportSE httpTransport = new HttpTransportSE(ItemDispenseApp.getWsdlUrl(), TIMEOUT);
		// Without debug, ksoap2 leaves responseDump unset and the log line below has nothing to
		// show.
		httpTransport.debug = true;
		httpTransport.call(NAMESPACE + wsMethodName, envelope);

		ItemDispenseLog.d(TAG, "HTTP RESPONSE:\n" + httpTransport.responseDump);

		// A fault means the server answered but could not serve the call, which is reported as a
		// code rather than thrown.
		if (envelope.bodyIn instanceof SoapFault) {

			ItemDispenseLog.d(TAG, "Test connection fault: " + ((SoapFault) envelope.bodyIn).getMessage());
			return ErrorCodes.CODE_SERVICE_UNAVAILABLE;
		}
		if (envelope.bodyIn instanceof SoapObject) {

			SoapObject response = (SoapObject) envelope.bodyIn;
			// An answer without "return" falls back to its first property, and an empty answer
			// gives null, which leads to the unexpected code.
			Object version = response.hasProperty("return") ? response.getProperty("return")
					: response.getPropertyCount() > 0 ? response.getProperty(0) : null;
			// A value that is not a String, or is only blanks, is not a version. For example, "
			// 2.1 " returns "2.1", and "  " returns CODE_UNEXPECTED.
			if (version instanceof String && !((String) version).trim().isEmpty()) {
				return ((String) version).trim();
			}
		}
		// Also reached when bodyIn is neither a fault nor a SoapObject.
		return ErrorCodes.CODE_UNEXPECTED;
	}
}
