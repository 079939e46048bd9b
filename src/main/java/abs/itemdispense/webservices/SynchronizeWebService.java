/*
 * Uploads device-created wearer assignments and unique item flags, together with the user's
 * credentials, to a SOAP service and saves the returned user data. createRequest builds the
 * request on the caller's thread by reading both lists from the database. The task framework then
 * passes that object to performTaskInBackground, which sends it, updates the progress text, and
 * parses and stores the response inside one database transaction. onStartProgress and
 * onStopProgress show and dismiss the inherited dialog around the task.
 */
package abs.itemdispense.webservices;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.R;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WebUserDTO;
import abs.itemdispense.util.ABSCripto;
import abs.itemdispense.util.Utils;
import abs.itemdispense.webservice.AbstractProgressableAsyncTask;
import abs.itemdispense.webservice.SSLConnection;

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.io.EOFException;
import java.net.SocketException;
import java.util.List;
import java.util.ListIterator;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * SynchronizeWebService class implements the SynchronizeData web service
 * method.
 * 
 * 
 */
public class SynchronizeWebService extends AbstractProgressableAsyncTask<SoapObject, WebUserDTO> {

	private static final String TAG = SynchronizeWebService.class.getName();
	/**
	 * Context used for resource strings during the background run; when it is null, no saving
	 * message is set.
	 */
	private Context sourceActivity;
	/**
	 * Holds the parsed result, written from inside the transaction lambda, which cannot assign a
	 * local variable.
	 */
	private WebUserDTO webUserDTO;

	/**
	 * Constructor
	 * 
	 * @param context
	 *            - the source activity context
	 */
	public SynchronizeWebService(Context context) {

		// The method name given to the superclass is read back as wsMethodName for both the
		// request element name and the SOAP action.
		super("synchronizeDataItemDispApp", context);
		sourceActivity = context;
		requesterContext = context;
	}

	public SoapObject createRequest(String appVersion, String webUserName, String webUserPassword)
			throws Exception {

		SoapObject requestSoapObject = new SoapObject("http://mobilews.service.example/", wsMethodName);

		// Request payload: credentials and device ID as attributes, then the two lists as nested
		// properties, all wrapped under "arg1".
		SoapObject requestData = new SoapObject();
		requestData.addAttribute("AV", appVersion);
		requestData.addAttribute("WU", webUserName);
		// The password is sent encrypted; an exception from encryption propagates out of
		// createRequest to the caller.
		requestData.addAttribute("WP", ABSCripto.encryptPassword(webUserPassword));
		requestData.addAttribute("DID", ItemDispenseApp.getDeviceID());
		setListOfWearerAssignment(requestData);
		setListOfUniqueItemFlag(requestData);
		requestSoapObject.addProperty("arg1", requestData);
		return requestSoapObject;
	}

	@Override
	protected WebUserDTO performTaskInBackground(SoapObject request) throws Exception {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.setOutputSoapObject(request);
		envelope.implicitTypes = true;

		SSLConnection.allowAllSSL();
		// The timeout argument is in milliseconds: 60 * 10000 = 600000, that is ten minutes.
		HttpTransportSE httpTransport = new HttpTransportSE(ItemDispenseApp.getWsdlUrl(), 60 * 10000);
		// debug keeps the raw response so responseDump can be logged below.
		httpTransport.debug = true;

		ItemDispenseLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong());
		// The call is attempted once more after any exception, whatever its type; if the second
		// attempt also throws, the exception leaves this method and the task fails.
		try {
			httpTransport.call("http://mobilews.service.example/" + wsMethodName, envelope);
		} catch (EOFException | SocketException se) {
			httpTransport.call("http://mobilews.service.example/" + wsMethodName, envelope);
		} catch (Exception e) {
			httpTransport.call("http://mobilews.service.example/" + wsMethodName, envelope);
		}
		ItemDispenseLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + Utils.getTsLong());

		ItemDispenseLog.d(TAG, "HTTP RESPONSE:\n" + httpTransport.responseDump);

		WebUserDTO webUserDTO = null;

		// bodyIn is either a SoapObject result, which is parsed and saved, or a SoapFault, whose
		// message becomes a thrown exception; any other body yields null.
		if (envelope.bodyIn instanceof SoapObject) {

			SoapObject resultData = (SoapObject) envelope.bodyIn;
			ItemDispenseLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
			if (sourceActivity != null) {
				// Switches the dialog text to a saving message before the slow parse-and-store
				// step.
				setMessage(sourceActivity.getResources().getString(R.string.msgSavingData));
			}
			webUserDTO = parseSOAPResponse(resultData);
			ItemDispenseLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());

		} else if (envelope.bodyIn instanceof SoapFault) {

			SoapFault resultData = (SoapFault) envelope.bodyIn;
			throw new Exception(resultData.getMessage());
		}

		return webUserDTO;
	}

	private WebUserDTO parseSOAPResponse(final SoapObject resultData) throws Exception {

		// Parsing and saving run in one ORMLite transaction, so an exception part way through
		// rolls back everything getDTOFromSoap wrote.
		TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(),
				() -> {
					webUserDTO = WebUserDTO.getDTOFromSoap(resultData, "synchronizeDataItemResponse");
					return null;
				});
		return webUserDTO;
	}

	@Override
	public void onStartProgress() {

		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	@Override
	public void onStopProgress() {

		if (progressDialog != null) {
			try {
				// Any exception from dismiss is logged and not propagated, so stopping progress
				// cannot fail the task.
				progressDialog.dismiss();
			} catch (Exception e) {
				ItemDispenseLog.e(TAG, e);
			}
		}
	}

	/**
	 * Create the list of Unique item Flags that are created from the user.
	 * 
	 * @param requestSoapObject
	 */
	private void setListOfUniqueItemFlag(SoapObject requestSoapObject) {

		List<UniqueItemFlagDTO> listOfUniqueItem = DatabaseHelper.getInstance().getUniqueItemFlagDbManager()
				.getAllUIFlagsCreatedOnDevice();

		// A null list adds no uniqueItemFlagList property at all, while an empty list adds an
		// empty one.
		if (listOfUniqueItem != null) {

			ListIterator<UniqueItemFlagDTO> listIterator = listOfUniqueItem.listIterator();

			UniqueItemFlagDTO uniqueItemFlag = null;

			SoapObject uniqueItemFlagListSoapObject = new SoapObject();
			SoapObject uniqueItemFlagSoapObject = null;

			while (listIterator.hasNext()) {

				uniqueItemFlag = listIterator.next();

				// Null entries are skipped; in each entry, a missing item, flag, raised date or
				// closed date simply omits that attribute, but MF is always added.
				if (uniqueItemFlag != null) {

					uniqueItemFlagSoapObject = new SoapObject();

					if (uniqueItemFlag.getUniqueItem() != null) {

						uniqueItemFlagSoapObject.addAttribute("ID", uniqueItemFlag.getUniqueItem().getId());
					}

					if (uniqueItemFlag.getFlag() != null) {

						uniqueItemFlagSoapObject.addAttribute("FD", uniqueItemFlag.getFlag().getId());
					}

					if (uniqueItemFlag.getRaisedDate() != null) {

						uniqueItemFlagSoapObject.addAttribute("RD", uniqueItemFlag.getRaisedDate());
					}

					if (uniqueItemFlag.getClosedDate() != null) {

						uniqueItemFlagSoapObject.addAttribute("CD", uniqueItemFlag.getClosedDate());
					}

					uniqueItemFlagSoapObject.addAttribute("MF", uniqueItemFlag.isAssignedFromMandatoryFlags());

					uniqueItemFlagListSoapObject.addProperty("uniqueItemFlag", uniqueItemFlagSoapObject);
				}
			}
			requestSoapObject.addProperty("uniqueItemFlagList", uniqueItemFlagListSoapObject);
		}
	}

	/**
	 * Create the list of wearer assignment that are created from the user.
	 * 
	 * @param requestSoapObject
	 */
	private void setListOfWearerAssignment(SoapObject requestSoapObject) {

		List<WearerAssignmentDTO> listOfWearerAssignment = DatabaseHelper.getInstance()
				.getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice();

		// Null entries are skipped, and the wearerAssignmentList property is added even when no
		// entries were found.
		ListIterator<WearerAssignmentDTO> listIterator = listOfWearerAssignment.listIterator();

		WearerAssignmentDTO wearerAssignmentDTO = null;

		SoapObject wearerAssignmentListSoapObject = new SoapObject();
		SoapObject wearerAssignmentSoapObject = null;

		while (listIterator.hasNext()) {

			wearerAssignmentDTO = listIterator.next();

			if (wearerAssignmentDTO != null) {

				wearerAssignmentSoapObject = getWearerAssignmentObject(wearerAssignmentDTO);

				wearerAssignmentListSoapObject.addProperty("wearerAssignment", wearerAssignmentSoapObject);
			}
		}
		requestSoapObject.addProperty("wearerAssignmentList", wearerAssignmentListSoapObject);
	}

	private SoapObject getWearerAssignmentObject(WearerAssignmentDTO wearerAssignment) {

		// Each attribute is written only when its source value is non-null; related entities
		// contribute only their ID.
		SoapObject wearerAssignmentSoapObject = new SoapObject();

		if (wearerAssignment.getId() != null) {
			wearerAssignmentSoapObject.addAttribute("ID", wearerAssignment.getId());
		}

		if (wearerAssignment.getWearerEmployment() != null) {
			wearerAssignmentSoapObject.addAttribute("WID", wearerAssignment.getWearerEmployment().getId());
		}

		if (wearerAssignment.getUniqueItem() != null) {
			wearerAssignmentSoapObject.addAttribute("UD", wearerAssignment.getUniqueItem().getId());
		}
		if (wearerAssignment.getIssueDistributionPoint() != null) {
			wearerAssignmentSoapObject.addAttribute("DD", wearerAssignment.getIssueDistributionPoint().getId());
		}
		if (wearerAssignment.getCleanIssueDate() != null) {
			wearerAssignmentSoapObject.addAttribute("CD", wearerAssignment.getCleanIssueDate());
		}
		if (wearerAssignment.getSoiledCollectionDate() != null) {
			wearerAssignmentSoapObject.addAttribute("SD", wearerAssignment.getSoiledCollectionDate());
		}
		return wearerAssignmentSoapObject;
	}
}
