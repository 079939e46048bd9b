/*
 * Synchronizes the device with a SOAP web service and saves the reply in the local database.
 * createRequest builds the request from the app version, username, encrypted password and device
 * ID, plus the wearer assignments and unique item flags the database holds as created on the
 * device. performTaskInBackground sends such a request, retrying once on any failure, and passes a
 * SoapObject reply to parseSOAPResponse, which builds the WebUserDTO inside one database
 * transaction. A SOAP fault becomes an exception. sourceActivity supplies the status text and is
 * handed to the parsing code, while onStartProgress and onStopProgress show and hide the dialog.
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

import android.content.Context;

import com.j256.ormlite.misc.TransactionManager;

import java.io.EOFException;
import java.net.SocketException;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SyncronizeWebService extends AbstractProgressableAsyncTask<SoapObject, WebUserDTO> {
    private static final String TAG = "SyncronizeWebService";

    /**
     * Refers to this task so the anonymous Callable in parseSOAPResponse, where this means the
     * Callable, can pass the task to WebUserDTO.getDTOFromSoap.
     */
    private final AbstractProgressableAsyncTask thisTaskInstance;
    private Context sourceActivity;
    /**
     * Set inside the transaction callback, because the Callable returns nothing, and read back by
     * parseSOAPResponse afterwards.
     */
    private WebUserDTO webUserDTO;
    
    public SyncronizeWebService(Context parentActivity) {
        super("synchronizeDataItemDispApp", parentActivity);
        this.sourceActivity = parentActivity;
        this.requesterContext = parentActivity;
        this.thisTaskInstance = this;
    }
    
    /**
     * Replaces the context later used for the saving message and passed to the parser; null skips
     * the message.
     */
    public void setSourceActivity(Context activity) {
        this.sourceActivity = activity;
    }
    
    public SoapObject createRequest(String appVersion, String username, String password) throws Exception {
        // The namespace and wsMethodName name the operation, and the same two, joined, form the
        // SOAP action in performTaskInBackground.
        SoapObject request = new SoapObject("http://absws4mobile.webservices.absgroup/", wsMethodName);

        SoapObject inputDataSynchronize = new SoapObject();
        inputDataSynchronize.addAttribute("AV", appVersion);
        inputDataSynchronize.addAttribute("WU", username);

        // The plain password never goes into the request; only the ABSCripto.encryptPassword
        // result is sent, as WP.
        String encriptedPassword = ABSCripto.encryptPassword(password);
        inputDataSynchronize.addAttribute("WP", encriptedPassword);
        inputDataSynchronize.addAttribute("DID", ItemDispenseApp.getDeviceID());
        
        // I insert Wearer Assignment and Flags created on device.
        setListOfWearerAssignment(inputDataSynchronize);
        setListOfUniqueItemFlag(inputDataSynchronize);
        
        // All input travels as a single child named arg1 of the operation element.
        request.addProperty("arg1", inputDataSynchronize);

        return request;
    } // end CreateRequest
    
    @Override
    protected WebUserDTO performTaskInBackground(SoapObject params) throws Exception {
        // SOAP 1.2 envelope; implicitTypes leaves type attributes off the serialized elements.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.setOutputSoapObject(params);
        envelope.implicitTypes = true;

        // The timeout is in milliseconds, so 600000 gives the call ten minutes; debug keeps the
        // raw response for the log below.
        HttpTransportSE transportSE = new HttpTransportSE(ItemDispenseApp.getWSDL_URL(), 600000);
        transportSE.debug = true;
        
        ItemDispenseLog.d(TAG, "Start TIME of web service CALL: " + Utils.getTsLong());
        
        // Any exception from the first call, network or not, triggers exactly one more call on the
        // same envelope, and an exception from that second call propagates to the caller.
        try {
            transportSE.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        } catch(EOFException e) {
            transportSE.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope); // if is a network error retry one more time
        } catch(SocketException e) {
            transportSE.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        } catch(Exception e) {
            transportSE.call("http://absws4mobile.webservices.absgroup/" + wsMethodName, envelope);
        }
        
        ItemDispenseLog.d(TAG, "END TIME of web service CALL - TRANSFER TIME: " + Utils.getTsLong());

        ItemDispenseLog.d(TAG, "HTTP RESPONSE:\n" + transportSE.responseDump);
        
        // Stays null when the body is neither a SoapObject nor a SoapFault.
        WebUserDTO dto = null;
        
        if(envelope.bodyIn instanceof SoapObject) {
            SoapObject responseSOAPObj = (SoapObject)envelope.bodyIn;
            ItemDispenseLog.d(TAG, "Start TIME of parsing + saving DATA in DB" + Utils.getTsLong());
            
            if (sourceActivity != null) {
                setMessage(sourceActivity.getResources().getString(R.string.msgSavingData));
            }
            
            dto = parseSOAPResponse(responseSOAPObj);
            
            ItemDispenseLog.d(TAG, "End TIME of parsing + saving DATA in DB" + Utils.getTsLong());
        } else if(envelope.bodyIn instanceof SoapFault) {
            SoapFault fault = (SoapFault)envelope.bodyIn;
            throw new Exception(fault.getMessage());
        }
        
        return dto;
        
    } // end PerformTaskInBackground

    private WebUserDTO parseSOAPResponse(final SoapObject response) throws Exception {
        // callInTransaction commits when the Callable returns and rolls back when it throws, so
        // database writes made through this connection source during parsing are undone and an
        // exception reaches the caller.
        TransactionManager.callInTransaction(DatabaseHelper.getInstance().getConnectionSource(), 
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        webUserDTO =  WebUserDTO.getDTOFromSoap(
                            response, 
                            "synchronizeDataItemResponse", 
                            sourceActivity,
                            thisTaskInstance);
                        
                        return null;
                    }
        });
        
        return webUserDTO; 
    } // end parseSOAPResponse
    
    @Override
    public void onStartProgress() {
        if (progressDialog != null) progressDialog.show();
    }

    @Override
    public void onStopProgress() {
        if (progressDialog != null) {
            // An exception from dismiss is logged together with the dialog's context instead of
            // being propagated.
            try {
                progressDialog.dismiss();
            } catch(Exception e) {
                String aux = (progressDialog.getContext() != null) 
                        ? progressDialog.getContext().toString() : "Context NULL";
                ItemDispenseLog.e(TAG, "Error on onStartProgress" + e.getMessage() + aux, e);
            }
        }
    } // end onStopProgress
    
    /**
     * Set list of UniqueItemFlags created on Device.
     * @param inputDataSynchronize the request object the list is added to
     */
    private void setListOfUniqueItemFlag(SoapObject inputDataSynchronize) {
        List<UniqueItemFlagDTO> uniqueItemFlagList = 
                DatabaseHelper.getInstance().getUniqueItemFlagDbManager().getAllUIFlagsCreatedOnDevice();
        // Null entries are skipped, and a null item, flag or date just leaves out its attribute,
        // while MF is always sent. With no flags, an empty uniqueItemFlagList element is still
        // added.
        ListIterator<UniqueItemFlagDTO> ui = uniqueItemFlagList.listIterator();
        SoapObject listUniqueItemFlag = new SoapObject();
        while (ui.hasNext()) {
            UniqueItemFlagDTO uniqueItemFlag = ui.next();
            if (uniqueItemFlag != null) {
                SoapObject soapUniqueItemFlag = new SoapObject();
                if (uniqueItemFlag.getUniqueItem() != null)
                    soapUniqueItemFlag.addAttribute("ID", uniqueItemFlag.getUniqueItem().getId());
                if (uniqueItemFlag.getFlag() != null)
                    soapUniqueItemFlag.addAttribute("FD", uniqueItemFlag.getFlag().getId());
                if (uniqueItemFlag.getRaisedDate() != null)
                    soapUniqueItemFlag.addAttribute("RD", uniqueItemFlag.getRaisedDate());
                if (uniqueItemFlag.getClosedDate() != null)
                    soapUniqueItemFlag.addAttribute("CD", uniqueItemFlag.getClosedDate());
                soapUniqueItemFlag.addAttribute("MF", uniqueItemFlag.isAssignedFromMandatoryFlags());
                listUniqueItemFlag.addProperty("uniqueItemFlag", soapUniqueItemFlag);
            }
        }
        inputDataSynchronize.addProperty("uniqueItemFlagList", listUniqueItemFlag);
    }

    private void setListOfWearerAssignment(SoapObject inputDataSynchronize) {
        List<WearerAssignmentDTO> wearerAssignmentList = 
                DatabaseHelper.getInstance().getWearerAssignmentDbManager().getAllWearerAssignmentCreatedOnDevice();
        // Built the same way as the flag list: each non-null assignment becomes one
        // wearerAssignment child, with ID, WID, UD, DD, CD and SD sent only when present, and an
        // empty list still yields an empty wearerAssignmentList element.
        ListIterator<WearerAssignmentDTO> ui = wearerAssignmentList.listIterator();
        SoapObject listWearerAssignment = new SoapObject();
        while (ui.hasNext()) {
            WearerAssignmentDTO wearerAssignment = ui.next();
            if (wearerAssignment != null) {
                SoapObject soapWearerAssignment = new SoapObject();
                if (wearerAssignment.getId() != null)
                    soapWearerAssignment.addAttribute("ID", wearerAssignment.getId());
                if (wearerAssignment.getWearerEmployment() != null)
                    soapWearerAssignment.addAttribute("WID", wearerAssignment.getWearerEmployment().getId());
                if (wearerAssignment.getUniqueItem() != null)
                    soapWearerAssignment.addAttribute("UD", wearerAssignment.getUniqueItem().getId());
                if (wearerAssignment.getIssueDistributionPoint() != null)
                    soapWearerAssignment.addAttribute("DD", wearerAssignment.getIssueDistributionPoint().getId());
                if (wearerAssignment.getCleanIssueDate() != null)
                    soapWearerAssignment.addAttribute("CD", wearerAssignment.getCleanIssueDate());
                if (wearerAssignment.getSoiledCollectionDate() != null)
                    soapWearerAssignment.addAttribute("SD", wearerAssignment.getSoiledCollectionDate());
                listWearerAssignment.addProperty("wearerAssignment", soapWearerAssignment);
            }
        }
        inputDataSynchronize.addProperty("wearerAssignmentList", listWearerAssignment);
    }

} // end SynchronizeWebService
