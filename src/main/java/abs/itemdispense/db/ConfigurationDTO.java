/*
 * Holds the configuration properties sent by the server as name/value pairs and rebuilds the local
 * table from each synchronization answer. getDTOFromSoap reads every item of configurationList
 * into a new row and hands the list to saveConfigurationList, which passes the whole list to
 * DatabaseHelper.replaceAllRows. The PN and PV keys name both the SOAP attributes and the Gson
 * fields.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.ConfigurationDBManager;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A configuration property sent by the server, e.g. SETTINGSPASSWORDIDA (the settings password).
 */
@DatabaseTable(daoClass = ConfigurationDBManager.class, tableName = "ConfigurationDTO")
public class ConfigurationDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_PROPERTY_NAME = "propertyName";
	public static final String COLUMN_NAME_PROPERTY_VALUE = "propertyValue";

	public static final String LIST_NAME = "configurationList";
	public static final String KEY_PROPERTY_NAME = "PN";
	public static final String KEY_PROPERTY_VALUE = "PV";

	/** Local row id, never sent. */
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
	private transient long id;

	/**
	 * The column is indexed, so a lookup by property name need not scan every row.
	 */
	@SerializedName(KEY_PROPERTY_NAME)
	@DatabaseField(columnName = COLUMN_NAME_PROPERTY_NAME, index = true)
	private String propertyName;

	@SerializedName(KEY_PROPERTY_VALUE)
	@DatabaseField(columnName = COLUMN_NAME_PROPERTY_VALUE)
	private String propertyValue;

	public ConfigurationDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<ConfigurationDTO> configurations = new ArrayList<>();
		// soapItems yields nothing when configurationList is missing, and the empty list still
		// goes on to saveConfigurationList.
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			ConfigurationDTO configuration = new ConfigurationDTO();
			configuration.propertyName = Utils.safelyParseStringAttr(so, KEY_PROPERTY_NAME);
			configuration.propertyValue = Utils.safelyParseStringAttr(so, KEY_PROPERTY_VALUE);
			configurations.add(configuration);
		}
		saveConfigurationList(configurations, webUser);
	}

	/**
	 * Replaces the stored configuration properties with the given ones.
	 */
	public static void saveConfigurationList(List<ConfigurationDTO> configurations, WebUserDTO webUser) {
		// Each row gets a fresh generated id when it is inserted, since id is a generatedId
		// column. The property name, not the id, is what tells one setting from another.
		DatabaseHelper.getInstance().replaceAllRows(ConfigurationDTO.class, configurations);
	}
}
