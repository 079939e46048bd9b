/*
 * Holds one product of a wearer's inventory with its normal size and allowed quantity. Items are
 * built by fromSoap or by Gson, which fill only the ids and the quantity.
 * WearerEmploymentDTO.saveWearerEmployment then calls resolveReferences to set the foreign fields
 * before storing the rows.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.WearerInventoryDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.ksoap2.serialization.SoapObject;

/**
 * One product of a wearer's inventory: the wearer's normal size and the quantity the wearer may
 * hold. Sent nested in each wearer employment (list wearerInventoryList), saved by
 * WearerEmploymentDTO.
 */
@DatabaseTable(daoClass = WearerInventoryDBManager.class, tableName = "WearerInventoryDTO")
public class WearerInventoryDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_WEARER_EMPLOYMENT = "wearerEmployment";
	public static final String COLUMN_NAME_PRODUCT = "product";
	public static final String COLUMN_NAME_SIZE_DEFINITION = "sizeDefinition";
	public static final String COLUMN_NAME_ALLOWED_QUANTITY = "allowedQuantity";

	public static final String LIST_NAME = "wearerInventoryList";
	public static final String KEY_PRODUCT = "PD";
	public static final String KEY_SIZE_DEFINITION = "SZ";
	public static final String KEY_ALLOWED_QUANTITY = "AQ";

	/**
	 * Local key only; Gson skips it because it is transient, and it is filled when the row is
	 * stored.
	 */
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
	private transient long id;

	/**
	 * Not part of the data received; resolveReferences sets it to the employment the item was
	 * nested in.
	 */
	@DatabaseField(columnName = COLUMN_NAME_WEARER_EMPLOYMENT, foreign = true)
	private transient WearerEmploymentDTO wearerEmployment;

	@SerializedName(KEY_PRODUCT)
	private Long productId;

	@DatabaseField(columnName = COLUMN_NAME_PRODUCT, foreign = true, foreignAutoRefresh = true)
	private transient ProductDTO product;

	@SerializedName(KEY_SIZE_DEFINITION)
	private Long sizeDefinitionId;

	/** The wearer's normal size for this product. */
	@DatabaseField(columnName = COLUMN_NAME_SIZE_DEFINITION, foreign = true, foreignAutoRefresh = true)
	private transient SizeDefinitionDTO sizeDefinition;

	/**
	 * Read from JSON or SOAP and stored as is; 0 when SOAP gives no AQ.
	 */
	@SerializedName(KEY_ALLOWED_QUANTITY)
	@DatabaseField(columnName = COLUMN_NAME_ALLOWED_QUANTITY)
	private int allowedQuantity;

	public WearerInventoryDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	public ProductDTO getProduct() {
		return product;
	}

	public SizeDefinitionDTO getSizeDefinition() {
		return sizeDefinition;
	}

	public int getAllowedQuantity() {
		return allowedQuantity;
	}

	static WearerInventoryDTO fromSoap(SoapObject so) {
		WearerInventoryDTO item = new WearerInventoryDTO();
		item.productId = DTOUtils.longOrNull(so, KEY_PRODUCT);
		item.sizeDefinitionId = DTOUtils.longOrNull(so, KEY_SIZE_DEFINITION);
		// The attribute is parsed as a long and cast, so a value outside the int range would wrap
		// around; a missing or non-numeric value gives 0.
		item.allowedQuantity = (int) Utils.safelyParseLongAttr(so, KEY_ALLOWED_QUANTITY);
		return item;
	}

	/** Sets the foreign fields from the ids received. */
	void resolveReferences(WearerEmploymentDTO employment) {
		// The employment comes from the caller, not from an id, because the item carries no
		// employment key of its own.
		wearerEmployment = employment;
		product = DTOUtils.ref(productId, ProductDTO::new);
		sizeDefinition = DTOUtils.ref(sizeDefinitionId, SizeDefinitionDTO::new);
	}
}
