/*
 * Maps the garments known to the server between the SOAP synchronization answer, Gson and the
 * local table. getDTOFromSoap reads each uniqueItemList item, keeping the product and size as
 * plain ids. saveUniqueItems turns those ids into id-only ProductDTO and SizeDefinitionDTO
 * references before DatabaseHelper.replaceAllRows stores the list. On read, foreignAutoRefresh
 * fills product and sizeDefinition from their own tables, while the plain id fields are not
 * columns and stay null.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.UniqueItemDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A unique item (one garment): its id codes (primary, e.g. the RFID EPC, and secondary, e.g. a
 * barcode), its product and its size.
 */
@DatabaseTable(daoClass = UniqueItemDBManager.class, tableName = "UniqueItemDTO")
public class UniqueItemDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_PRIMARY_ID = "primaryId";
	public static final String COLUMN_NAME_SECONDARY_ID = "secondaryId";
	public static final String COLUMN_NAME_PRODUCT = "product";
	public static final String COLUMN_NAME_SIZE_DEFINITION = "sizeDefinition";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "uniqueItemList";
	public static final String KEY_ID = "ID";
	public static final String KEY_PRIMARY_ID = "PI";
	public static final String KEY_SECONDARY_ID = "SI";
	public static final String KEY_PRODUCT = "PD";
	public static final String KEY_SIZE_DEFINITION = "SZ";

	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private long id;

	/**
	 * Both id codes are indexed, so a search by either code need not scan every row.
	 */
	@SerializedName(KEY_PRIMARY_ID)
	@DatabaseField(columnName = COLUMN_NAME_PRIMARY_ID, index = true)
	private String primaryId;

	@SerializedName(KEY_SECONDARY_ID)
	@DatabaseField(columnName = COLUMN_NAME_SECONDARY_ID, index = true)
	private String secondaryId;

	/**
	 * This product id exists only for data exchange. It has no DatabaseField, so it is not stored
	 * and is null on rows read back from the table; getProduct gives the product then.
	 */
	@SerializedName(KEY_PRODUCT)
	private Long productId;

	@DatabaseField(columnName = COLUMN_NAME_PRODUCT, foreign = true, foreignAutoRefresh = true)
	private transient ProductDTO product;

	@SerializedName(KEY_SIZE_DEFINITION)
	private Long sizeDefinitionId;

	@DatabaseField(columnName = COLUMN_NAME_SIZE_DEFINITION, foreign = true, foreignAutoRefresh = true)
	private transient SizeDefinitionDTO sizeDefinition;

	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	public UniqueItemDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	/** A reference to the item with that id (for a foreign field). */
	UniqueItemDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public String getSecondaryId() {
		return secondaryId;
	}

	public ProductDTO getProduct() {
		return product;
	}

	public SizeDefinitionDTO getSizeDefinition() {
		return sizeDefinition;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<UniqueItemDTO> items = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			UniqueItemDTO item = new UniqueItemDTO(Utils.safelyParseLongAttr(so, KEY_ID));
			item.primaryId = Utils.safelyParseStringAttr(so, KEY_PRIMARY_ID);
			item.secondaryId = Utils.safelyParseStringAttr(so, KEY_SECONDARY_ID);
			// longOrNull turns a missing or 0 PD into null. The ref call in saveUniqueItems then
			// stores that as no product, rather than as a reference to product 0.
			item.productId = DTOUtils.longOrNull(so, KEY_PRODUCT);
			item.sizeDefinitionId = DTOUtils.longOrNull(so, KEY_SIZE_DEFINITION);
			items.add(item);
		}
		saveUniqueItems(items, webUser);
	}

	/**
	 * Replaces the stored unique items with the given ones.
	 */
	public static void saveUniqueItems(List<UniqueItemDTO> items, WebUserDTO webUser) {
		for (UniqueItemDTO item : items) {
			item.webUser = webUser;
			// For example, productId 42 gives new ProductDTO(42), and the product column stores
			// 42. A null productId leaves the column null.
			item.product = DTOUtils.ref(item.productId, ProductDTO::new);
			item.sizeDefinition = DTOUtils.ref(item.sizeDefinitionId, SizeDefinitionDTO::new);
		}
		DatabaseHelper.getInstance().replaceAllRows(UniqueItemDTO.class, items);
	}
}
