/*
 * Builds the JSON body of the synchronization upload: app version, login name, encrypted password,
 * device id, and the device's wearer assignments and unique item flags. Callers fill it through
 * the setters, and Gson writes each field under the short key given in @SerializedName.
 */
package abs.itemdispense.db.rest;

import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of the REST synchronization request: the same content, and keys, as the SOAP request
 * of SynchronizeWebService.
 */
public class ItemDispenseSynchronizeRequestDTO {

	@SerializedName("AV")
	private String appVersion;

	@SerializedName("WU")
	private String webUserLoginName;

	/** Already encrypted (ABSCripto.encryptPassword). */
	@SerializedName("WP")
	private String webUserPassword;

	@SerializedName("DID")
	private String deviceID;

	/**
	 * Each assignment is written with its own short keys; its transient fields (local id, rule
	 * flags, web user) are left out by Gson.
	 */
	@SerializedName("wearerAssignmentList")
	private List<WearerAssignmentDTO> wearerAssignmentList;

	@SerializedName("uniqueItemFlagList")
	private List<UniqueItemFlagDTO> uniqueItemFlagList;

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setWebUserLoginName(String webUserLoginName) {
		this.webUserLoginName = webUserLoginName;
	}

	public void setWebUserPassword(String webUserPassword) {
		this.webUserPassword = webUserPassword;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setWearerAssignmentList(List<WearerAssignmentDTO> wearerAssignmentList) {
		this.wearerAssignmentList = wearerAssignmentList;
	}

	public void setUniqueItemFlagList(List<UniqueItemFlagDTO> uniqueItemFlagList) {
		this.uniqueItemFlagList = uniqueItemFlagList;
	}
}
