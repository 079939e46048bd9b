/*
 * Reads the wearer employments from the server's SOAP answer (list wearerEmploymentList), each
 * with its nested wearer inventory, and stores them for the web user. getDTOFromSoap builds every
 * employment and keeps its inventory items in wearerInventoryListTemp. It then calls
 * saveWearerEmployment, which is also the way in for employments Gson builds from JSON.
 * saveWearerEmployment sets the web user and the distribution point reference, links each
 * inventory item to its employment, and writes the employment rows and then the inventory rows.
 * The stored inventory is read back through the foreign collection wearerInventoryList.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WearerEmploymentDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A wearer employed at a distribution point, with the wearer's inventory (per product the normal
 * size and the allowed quantity), which travels nested under wearerInventoryList.
 */
@DatabaseTable(daoClass = WearerEmploymentDBManager.class, tableName = "WearerEmploymentDTO")
public class WearerEmploymentDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_WEARER_NAME = "wearerName";
	public static final String COLUMN_NAME_FUNCTION = "function";
	public static final String COLUMN_NAME_DISTRIBUTION_POINT = "distributionPoint";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "wearerEmploymentList";
	public static final String KEY_ID = "ID";
	public static final String KEY_WEARER_NAME = "WN";
	public static final String KEY_FUNCTION = "FN";
	public static final String KEY_DISTRIBUTION_POINT = "DD";

	/**
	 * The server's id is the primary key as it comes (id = true, not generated), so a wearer sent
	 * twice ends up under one key.
	 */
	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private long id;

	@SerializedName(KEY_WEARER_NAME)
	@DatabaseField(columnName = COLUMN_NAME_WEARER_NAME)
	private String wearerName;

	@SerializedName(KEY_FUNCTION)
	@DatabaseField(columnName = COLUMN_NAME_FUNCTION)
	private String function;

	/** The id as sent by the server; the column is the foreign field below. */
	@SerializedName(KEY_DISTRIBUTION_POINT)
	private Long distributionPointId;

	/**
	 * Stays null until saveWearerEmployment builds it from distributionPointId; Gson skips it
	 * because it is transient.
	 */
	@DatabaseField(columnName = COLUMN_NAME_DISTRIBUTION_POINT, foreign = true, foreignAutoRefresh = true)
	private transient DistributionPointDTO distributionPoint;

	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	/**
	 * Receives the nested inventory from Gson or getDTOFromSoap; it is never a column, and
	 * saveWearerEmployment turns it into WearerInventoryDTO rows.
	 */
	@SerializedName(WearerInventoryDTO.LIST_NAME)
	private List<WearerInventoryDTO> wearerInventoryListTemp;

	/**
	 * Read from the stored WearerInventoryDTO rows that point to this employment; being transient,
	 * Gson neither fills nor sends it.
	 */
	@ForeignCollectionField
	private transient ForeignCollection<WearerInventoryDTO> wearerInventoryList;

	public WearerEmploymentDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	/** A reference to the employment with that id (for a foreign field). */
	WearerEmploymentDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getWearerName() {
		return wearerName;
	}

	public String getFunction() {
		return function;
	}

	public DistributionPointDTO getDistributionPoint() {
		return distributionPoint;
	}

	public ForeignCollection<WearerInventoryDTO> getWearerInventoryList() {
		return wearerInventoryList;
	}

	@Override
	public String toString() {
		return wearerName;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<WearerEmploymentDTO> employments = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			// safelyParseLongAttr gives 0 when ID is absent or not a number, so such an employment
			// is stored under id 0.
			WearerEmploymentDTO employment = new WearerEmploymentDTO(Utils.safelyParseLongAttr(so, KEY_ID));
			employment.wearerName = Utils.safelyParseStringAttr(so, KEY_WEARER_NAME);
			employment.function = Utils.safelyParseStringAttr(so, KEY_FUNCTION);
			employment.distributionPointId = DTOUtils.longOrNull(so, KEY_DISTRIBUTION_POINT);
			// An employment without inventory gets an empty list here, not null.
			employment.wearerInventoryListTemp = new ArrayList<>();
			for (SoapObject soInventory : DTOUtils.soapItems(so, WearerInventoryDTO.LIST_NAME)) {
				employment.wearerInventoryListTemp.add(WearerInventoryDTO.fromSoap(soInventory));
			}
			employments.add(employment);
		}
		saveWearerEmployment(employments, webUser);
	}

	/**
	 * Replaces the stored employments, and the whole wearer inventory, with the given ones.
	 */
	public static void saveWearerEmployment(List<WearerEmploymentDTO> employments, WebUserDTO webUser) {
		// The items of all employments go into one list, so a single replace covers the whole
		// inventory table, not just one wearer's part.
		List<WearerInventoryDTO> inventory = new ArrayList<>();
		for (WearerEmploymentDTO employment : employments) {
			employment.webUser = webUser;
			employment.distributionPoint = DTOUtils.ref(employment.distributionPointId, DistributionPointDTO::new);
			// A Gson-built employment whose JSON had no wearerInventoryList leaves this null.
			if (employment.wearerInventoryListTemp != null) {
				for (WearerInventoryDTO item : employment.wearerInventoryListTemp) {
					// Must run before the items are written, since it sets the employment, product
					// and size columns that the row stores.
					item.resolveReferences(employment);
					inventory.add(item);
				}
			}
		}
		// The employments are written before the inventory rows that refer to them.
		DatabaseHelper.getInstance().replaceAllRows(WearerEmploymentDTO.class, employments);
		DatabaseHelper.getInstance().replaceAllRows(WearerInventoryDTO.class, inventory);
	}
}
