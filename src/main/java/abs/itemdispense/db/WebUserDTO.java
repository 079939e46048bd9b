/*
 * Holds the signed-in web user as one ORMLite row and applies a server sync to the local database
 * and to the app-wide settings kept in ItemDispenseApp. There are two entry points. getDTOFromSoap
 * builds the user from a SOAP response and stores it only when the WEC code is OK, while
 * saveRestWebUser takes an object that Gson has already filled from JSON. Both paths run the same
 * steps: take the password and app version from ItemDispenseApp, push the user's settings into
 * ItemDispenseApp, call deleteAllRecords and then createOrUpdate on the web user DAO, and hand
 * each child list to its own DTO class in one fixed order. The plain List fields carry Gson input,
 * and the transient ForeignCollection fields are the ORMLite view of the same child tables.
 */
package abs.itemdispense.db;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WebUserDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * daoClass makes ORMLite build WebUserDBManager as this table's DAO; both save paths reach the
 * table through DatabaseHelper's getWebUserDbManager.
 */
@DatabaseTable(daoClass = WebUserDBManager.class, tableName = "WebUserDTO")
public class WebUserDTO implements Serializable {

	/**
	 * Log tag for the timestamped start and end lines written around each child-list save.
	 */
	private final static String TAG = WebUserDTO.class.getName();

	
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_USER = "userName";
	public static final String COLUMN_NAME_PASSWORD = "password";
	public static final String COLUMN_NAME_READ_ONLY = "readOnly";
	public static final String COLUMN_NAME_ERROR_CODE = "errorCode";
	public static final String COLUMN_NAME_ABS_INTERFACE_VERSION = "absInterfaceVersion";
	public static final String COLUMN_NAME_APP_VERSION = "appVersion";
	public static final String COLUMN_NAME_SIZE_RULE = "sizeRule";
	public static final String COLUMN_NAME_OVER_ISSUE_RULE = "overIssueRule";
	public static final String COLUMN_NAME_DEFAULT_DISTRIBUTION_POINT = "defaultDistrPoint";
	
	/**
	 * Primary key, bound from WUID by Gson and by getDTOFromSoap; createOrUpdate decides between
	 * insert and update on this value.
	 */
	@SerializedName("WUID")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ID, dataType = DataType.LONG, id = true)
	private long id;

	/**
	 * The width of 30 applies when ORMLite creates the table; the same width is used for password,
	 * absInterfaceVersion and appVersion.
	 */
	@SerializedName("WUN")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_USER, dataType = DataType.STRING, width = 30)
	private String userName;

	/**
	 * Gson binds the key ID here, but both save paths overwrite the field with
	 * ItemDispenseApp.getWebUserPassword() before createOrUpdate, so the value held by the app is
	 * the one stored.
	 */
	@SerializedName("ID")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_PASSWORD, dataType = DataType.STRING, width = 30)
	private String password;
		
	/**
	 * Gson binds the key WUT here, as getDTOFromSoap reads it, and saveRestWebUser passes this
	 * field to ItemDispenseApp.setWebUserType.
	 */
	@SerializedName("WUT")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_READ_ONLY, dataType = DataType.BOOLEAN)
	private boolean readOnly;

	/**
	 * Server result code: getDTOFromSoap saves the user and its lists only when this is OK, while
	 * saveRestWebUser never reads it.
	 */
	@SerializedName("WEC")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ERROR_CODE, dataType = DataType.STRING, width = 10)
	private String errorCode;

	/**
	 * Copied into ItemDispenseApp.setAbsVersionInterface on every save, in both paths.
	 */
	@SerializedName("AVERS")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_ABS_INTERFACE_VERSION, dataType = DataType.STRING, width = 30)
	private String absInterfaceVersion;
	
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_APP_VERSION, dataType = DataType.STRING, width = 30)
	private String appVersion;
	
	@SerializedName("SR")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_SIZE_RULE, dataType = DataType.STRING, width = 10)
	private String sizeRule;
	
	@SerializedName("OIR")
	@DatabaseField(canBeNull = false, columnName = COLUMN_NAME_OVER_ISSUE_RULE, dataType = DataType.STRING, width = 10)
	private String overIssueRule;
	
	/**
	 * The only mapped column without canBeNull = false; being a primitive long, it stays 0 when
	 * the JSON has no DDP key.
	 */
	@SerializedName("DDP")
	@DatabaseField(columnName = COLUMN_NAME_DEFAULT_DISTRIBUTION_POINT, dataType = DataType.LONG)
	private long defaultDistrPoint;

	@SerializedName("customerList")
	private List<CustomerDTO> customerListTemp;
	
	/**
	 * Because the field is transient, Gson and Java serialization skip it; ORMLite fills it from
	 * CustomerDTO rows whose foreign field refers to this user.
	 */
	@ForeignCollectionField
	private transient ForeignCollection<CustomerDTO> customerList;

	/**
	 * Each pair below follows the customer pattern: a Gson input list beside the transient ORMLite
	 * collection for the same child type.
	 */
	@SerializedName("distributionPointList")
	private List<DistributionPointDTO> distributionPointListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<DistributionPointDTO> distributionPointList;
	
	@SerializedName("wearerEmploymentList")
	private List<WearerEmploymentDTO> wearerEmploymentListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<WearerEmploymentDTO> wearerEmploymentList;
	
	@SerializedName("productList")
	private List<ProductDTO> productListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<ProductDTO> productList;
		
	@SerializedName("sizeDefinitionList")
	private List<SizeDefinitionDTO> sizeDefinitionListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<SizeDefinitionDTO> sizeDefinitionList;
	
	@SerializedName("flagList")
	private List<FlagDTO> flagListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<FlagDTO> flagList;
	
	@SerializedName("uniqueItemList")
	private List<UniqueItemDTO> uniqueItemListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<UniqueItemDTO> uniqueItemList;
	
	/**
	 * Unlike the other Gson lists, this one has no Temp suffix and no ForeignCollection partner,
	 * and only saveRestWebUser reads it.
	 */
	@SerializedName("uniqueItemFlagList")
	private List<UniqueItemFlagDTO> uniqueItemFlagList;
	
	@SerializedName("wearerAssignmentList")
	private List<WearerAssignmentDTO> wearerAssignmentListTemp;
	
	@ForeignCollectionField
	private transient ForeignCollection<WearerAssignmentDTO> wearerAssignmentList;
	
	/**
	 * Also lacks a ForeignCollection partner; configurations get into the database only through
	 * ConfigurationDTO's save methods.
	 */
	@SerializedName("configurationList")
	private List<ConfigurationDTO> configurationListTemp;
	
	public WebUserDTO() {
		// ORMLite needs a no-arg constructor
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getAbsInterfaceVersion() {
		return absInterfaceVersion;
	}

	public void setAbsInterfaceVersion(String absInterfaceVersion) {
		this.absInterfaceVersion = absInterfaceVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getSizeRule() {
		return sizeRule;
	}

	public void setSizeRule(String sizeRule) {
		this.sizeRule = sizeRule;
	}

	public String getOverIssueRule() {
		return overIssueRule;
	}

	public void setOverIssueRule(String overIssueRule) {
		this.overIssueRule = overIssueRule;
	}

	public long getDefaultDistrPoint() {
		return defaultDistrPoint;
	}

	public void setDefaultDistrPoint(long defaultDistrPoint) {
		this.defaultDistrPoint = defaultDistrPoint;
	}

	/**
	 * These collection getters return what ORMLite assigned; Gson never fills them, because the
	 * fields are transient.
	 */
	public ForeignCollection<CustomerDTO> getCustomerList() {
		return customerList;
	}

	public void setCustomerList(ForeignCollection<CustomerDTO> customerList) {
		this.customerList = customerList;
	}

	public ForeignCollection<DistributionPointDTO> getDistributionPointList() {
		return distributionPointList;
	}

	public void setDistributionPointList(
			ForeignCollection<DistributionPointDTO> distributionPointList) {
		this.distributionPointList = distributionPointList;
	}

	public ForeignCollection<WearerEmploymentDTO> getWearerEmploymentList() {
		return wearerEmploymentList;
	}

	public void setWearerEmploymentList(
			ForeignCollection<WearerEmploymentDTO> wearerEmploymentList) {
		this.wearerEmploymentList = wearerEmploymentList;
	}
	
	
	public ForeignCollection<ProductDTO> getProductList() {
		return productList;
	}

	public void setProductList(ForeignCollection<ProductDTO> productList) {
		this.productList = productList;
	}

	public ForeignCollection<SizeDefinitionDTO> getSizeDefinitionList() {
		return sizeDefinitionList;
	}

	public void setSizeDefinitionList(ForeignCollection<SizeDefinitionDTO> sizeDefinitionList) {
		this.sizeDefinitionList = sizeDefinitionList;
	}
	
	public ForeignCollection<FlagDTO> getFlagList() {
		return flagList;
	}

	public void setFlagList(ForeignCollection<FlagDTO> flagList) {
		this.flagList = flagList;
	}
	
	public ForeignCollection<UniqueItemDTO> getUniqueItemList() {
		return uniqueItemList;
	}

	public void setUniqueItemList(ForeignCollection<UniqueItemDTO> uniqueItemList) {
		this.uniqueItemList = uniqueItemList;
	}
	
	public ForeignCollection<WearerAssignmentDTO> getWearerAssignmentList() {
		return wearerAssignmentList;
	}

	public void setWearerAssignmentList(ForeignCollection<WearerAssignmentDTO> wearerAssignmentList) {
		this.wearerAssignmentList = wearerAssignmentList;
	}

	/*
	 * SOAP Objects
	 */
	
   private boolean webUserType;
   
	/**
	 * Returns null when the response lacks webuserAttr. Otherwise it returns a new object whose
	 * errorCode is set. With WEC equal to OK, the object is also filled, written and pushed into
	 * ItemDispenseApp. With any other code, for example ERR, nothing is written and the app
	 * settings stay unchanged.
	 */
	public static WebUserDTO getDTOFromSoap(SoapObject response, String webuserAttr) {
		WebUserDTO result = null;
		
		if (response.hasProperty(webuserAttr)) {
			// WebuserDTO data type
			SoapObject soWebuser = (SoapObject) response.getProperty(webuserAttr);
			WebUserDTO wuDto = new WebUserDTO();				
			// SOAP Data validation
			String errCode = Utils.safelyParseStringAttr(soWebuser, "WEC");
			wuDto.setErrorCode(errCode);
			
			// The comparison is case-sensitive, so a code such as ok or OK with padding counts as
			// not OK.
			if (errCode.equals("OK")) {
			
				wuDto.setId(Utils.safelyParseLongAttr(soWebuser, "WUID"));
				wuDto.setUserName(Utils.safelyParseStringAttr(soWebuser, "WUN"));
				// The password is not read from the response; it comes from the value
				// ItemDispenseApp holds.
				wuDto.setPassword(ItemDispenseApp.getWebUserPassword());
				// WUT is read into readOnly here, as in the Gson mapping.
				wuDto.setReadOnly(Utils.safelyParseBooleanAttr(soWebuser, "WUT"));
				wuDto.setAbsInterfaceVersion(Utils.safelyParseStringAttr(soWebuser, "AVERS"));
				// The version comes from ItemDispenseApp; unlike saveRestWebUser, this path does
				// not call retrieveInternalApplicationVersion when that value is empty.
				wuDto.setAppVersion(ItemDispenseApp.getAppVersion());
				wuDto.setDefaultDistrPoint(Utils.safelyParseLongAttr(soWebuser, "DDP"));
				wuDto.setSizeRule(Utils.safelyParseStringAttr(soWebuser, "SR"));
				wuDto.setOverIssueRule(Utils.safelyParseStringAttr(soWebuser, "OIR"));
				
				// Create Configuration Parameter Singleton
				ItemDispenseApp.setWebUserID(wuDto.getId());
				// These setters run before any database call, so ItemDispenseApp already holds the
				// new settings if a later save throws.
				ItemDispenseApp.setWebUserType(wuDto.isReadOnly());
				ItemDispenseApp.setAbsVersionInterface(wuDto.getAbsInterfaceVersion());
				ItemDispenseApp.setAppVersion(wuDto.getAppVersion());
				// The sync time is the device timestamp from Utils.getTsLong() taken here, not a
				// value from the server.
				ItemDispenseApp.setLastSyncronization(Utils.getTsLong());
				ItemDispenseApp.setSizeRule(wuDto.getSizeRule());
				ItemDispenseApp.setOverIssueRule(wuDto.getOverIssueRule());
				ItemDispenseApp.setDefaultDistributionPoint(wuDto.getDefaultDistrPoint());
				
				//  Delete all records
				DatabaseHelper.getInstance().getWebUserDbManager().deleteAllRecords();
				
				// save it in DB
				DatabaseHelper.getInstance().getWebUserDbManager().createOrUpdate(wuDto);
				
				// Save Customers
				getCustomerListFromSoap(soWebuser, wuDto);
				
				// Save Distribution Points
				getDistributionPointListFromSoap(soWebuser, wuDto);
				
				// Save products
				getProductListFromSoap(soWebuser, wuDto);
				
				// Save sizes
				getSizeDefinitionListFromSoap(soWebuser, wuDto);
				
				// Save wearer employmnet
				getWearerEmploymentListFromSoap(soWebuser, wuDto);
				
				// Save flags
				getFlagListFromSoap(soWebuser, wuDto);
				
				// Save unique items
				getUniqueItemListFromSoap(soWebuser, wuDto);
				
				// Save unique item flags
				getUniqueItemFlagListFromSoap(soWebuser, wuDto);

				// Save wearer assignments
				getWearerAssignmentListFromSoap(soWebuser, wuDto);
				
				// Save configurations
				getConfigurationListFromSoap(soWebuser, wuDto);
			}
			
			// Reached for any WEC value, so a caller has to check getErrorCode to tell a stored
			// sync from a rejected one.
			result = wuDto;
		}
		
		return result;
		
	}
	
	/**
	 * Each child helper below works the same way: it does nothing when soWebuser lacks the list's
	 * property, and otherwise it logs a timestamped start, passes the whole soWebuser and the
	 * already saved user to the child DTO's getDTOFromSoap, and logs the end.
	 */
	private static void getConfigurationListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {		
		if (soWebuser.hasProperty("configurationList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving configuration list");
			ConfigurationDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving configuration list");
		}
	}

	/**
	 * Runs after the unique item and unique item flag lists and before configurations in
	 * getDTOFromSoap.
	 */
	private static void getWearerAssignmentListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {		
		if (soWebuser.hasProperty("wearerAssignmentList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving wearer assignment list");
			WearerAssignmentDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving wearer assignment list");
		}
		
	}

	/**
	 * Called right after the unique item list, the same order saveRestWebUser uses.
	 */
	private static void getUniqueItemFlagListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {		
		if (soWebuser.hasProperty("uniqueItemFlagList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving uniqueitem flag list");
			UniqueItemFlagDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving uniqueitem flag list");
		}
		
	}

	/**
	 * Called after flags and before unique item flags.
	 */
	private static void getUniqueItemListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("uniqueItemList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving uniqueitem list");
			UniqueItemDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving uniqueitem list");
		}
		
	}

	/**
	 * Called after wearer employment and before unique items.
	 */
	private static void getFlagListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("flagList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving flag list");
			FlagDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving flag list");
		}
	}

	/**
	 * Called after size definitions, the same position wearer employment has in saveRestWebUser.
	 */
	private static void getWearerEmploymentListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("wearerEmploymentList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving wearerEmployment list");
			WearerEmploymentDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving wearerEmployment list");
		}
	}

	/**
	 * Called after products and before wearer employment.
	 */
	private static void getSizeDefinitionListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("sizeDefinitionList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving sizeDefinition list");
			SizeDefinitionDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving sizeDefinition list");
		}
	}

	/**
	 * Called after distribution points and before size definitions.
	 */
	private static void getProductListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("productList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving product list");
			ProductDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving product list");
		}
	}

	/**
	 * Called after customers and before products.
	 */
	private static void getDistributionPointListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("distributionPointList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving distributionPoint list");
			DistributionPointDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving distributionPoint list");
		}
	}

	/**
	 * The first child list saved, once the web user row has been written by createOrUpdate.
	 */
	private static void getCustomerListFromSoap(SoapObject soWebuser, WebUserDTO wuDto) {
		if (soWebuser.hasProperty("customerList")) {
			ItemDispenseLog.d(TAG, Utils.getTs() + ": Start saving customer list");
			CustomerDTO.getDTOFromSoap(soWebuser, wuDto);
			ItemDispenseLog.d(TAG, Utils.getTs() + ": End saving customer list");
		}
	}
	
	/**
	 * Stores a user that Gson built from a REST response. Unlike getDTOFromSoap it checks no error
	 * code and returns nothing: it sets the password and app version, updates ItemDispenseApp,
	 * rewrites the user row and then saves each non-empty input list in the SOAP path's order.
	 */
	public static void saveRestWebUser(WebUserDTO wudto) {
		// Replaces whatever Gson bound from the ID key.
		wudto.setPassword(ItemDispenseApp.getWebUserPassword());
		// When the app has no cached version, it is first read from the application context, so
		// the row and ItemDispenseApp then hold the same value.
		if (Utils.isEmptyString(ItemDispenseApp.getAppVersion())) {
			ItemDispenseApp.setAppVersion(ItemDispenseApp.retrieveInternalApplicationVersion(ItemDispenseApp.getContext()));
		}
		wudto.setAppVersion(ItemDispenseApp.getAppVersion());  

		// Create Configuration Parameter Singleton
		ItemDispenseApp.setWebUserID(wudto.getId());
		// As in the SOAP path, ItemDispenseApp is updated before the table is touched.
		ItemDispenseApp.setWebUserType(wudto.isReadOnly());
		ItemDispenseApp.setAbsVersionInterface(wudto.getAbsInterfaceVersion());
		ItemDispenseApp.setAppVersion(wudto.getAppVersion());
		ItemDispenseApp.setLastSyncronization(Utils.getTsLong());
		ItemDispenseApp.setSizeRule(wudto.getSizeRule());
		ItemDispenseApp.setOverIssueRule(wudto.getOverIssueRule());
		ItemDispenseApp.setDefaultDistributionPoint(wudto.getDefaultDistrPoint());
		
		//  Delete all records
		DatabaseHelper.getInstance().getWebUserDbManager().deleteAllRecords();
		
		// save it in DB
		DatabaseHelper.getInstance().getWebUserDbManager().createOrUpdate(wudto);
		
		// save all the lists
		// Customer List
		if (!Utils.isEmptyList(wudto.customerListTemp)) {
			// A list is handed on only when Utils.isEmptyList does not report it empty, so a list
			// Gson left unset or empty does not reach its DTO's save method.
			CustomerDTO.saveCustomers(wudto.customerListTemp, wudto);
		}
		// Distribution Point
		if (!Utils.isEmptyList(wudto.distributionPointListTemp)) {
			// Every save call here receives the user object that was just written, the same one
			// passed to the SOAP child savers.
			DistributionPointDTO.saveDistributionPoints(wudto.distributionPointListTemp, wudto);
		}		
		//Products
		if (!Utils.isEmptyList(wudto.productListTemp)) {
			ProductDTO.saveProducts(wudto.productListTemp, wudto);
		}	
		// Size Definition List
		if (!Utils.isEmptyList(wudto.sizeDefinitionListTemp)) {
			SizeDefinitionDTO.saveSizeDefinitionList(wudto.sizeDefinitionListTemp, wudto);
		}	
		// Wearer Employment
		if (!Utils.isEmptyList(wudto.wearerEmploymentListTemp)) {
			WearerEmploymentDTO.saveWearerEmployment(wudto.wearerEmploymentListTemp, wudto);
		}
		// Flags
		if (!Utils.isEmptyList(wudto.flagListTemp)) {
			FlagDTO.saveFlags(wudto.flagListTemp, wudto);
		}	
		// Unique Item
		if (!Utils.isEmptyList(wudto.uniqueItemListTemp)) {
			UniqueItemDTO.saveUniqueItems(wudto.uniqueItemListTemp, wudto);
		}
		// Unique Item Flags
		if (!Utils.isEmptyList(wudto.uniqueItemFlagList)) {
			// Reads uniqueItemFlagList, the one input list whose name has no Temp suffix.
			UniqueItemFlagDTO.saveUniqueItemFlag(wudto.uniqueItemFlagList, wudto);
		}
		// Wearer Assignment List
		if (!Utils.isEmptyList(wudto.wearerAssignmentListTemp)) {
			WearerAssignmentDTO.saveWearerAssignments(wudto.wearerAssignmentListTemp, wudto);
		}
		// Configuration List
		if (!Utils.isEmptyList(wudto.configurationListTemp)) {
			// The configuration list is saved last in both paths.
			ConfigurationDTO.saveConfigurationList(wudto.configurationListTemp, wudto);
		}
	}

}
