/*
 * Maps the products (garment types) between the SOAP synchronization answer and the local table,
 * and supplies the targets of the product foreign field of unique items. getDTOFromSoap reads each
 * item of productList, keyed by its server id. saveProducts links every product to the web user
 * before the full list goes to DatabaseHelper.replaceAllRows.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A product (garment type), list productList of the synchronization answer.
 */
@DatabaseTable(tableName = "ProductDTO")
public class ProductDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "productList";
	public static final String KEY_ID = "ID";
	public static final String KEY_DESCRIPTION = "DE";

	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private long id;

	@SerializedName(KEY_DESCRIPTION)
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION)
	private String description;

	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	public ProductDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	/** A reference to the product with that id (for a foreign field). */
	ProductDTO(long id) {
		// UniqueItemDTO uses this constructor through DTOUtils.ref as ProductDTO::new. ORMLite
		// writes only this id into the foreign column, and foreignAutoRefresh on that side loads
		// the description when the row is read.
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<ProductDTO> products = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			ProductDTO product = new ProductDTO(Utils.safelyParseLongAttr(so, KEY_ID));
			product.description = Utils.safelyParseStringAttr(so, KEY_DESCRIPTION);
			products.add(product);
		}
		saveProducts(products, webUser);
	}

	/**
	 * Replaces the stored products with the given ones.
	 */
	public static void saveProducts(List<ProductDTO> products, WebUserDTO webUser) {
		// Every row gets the same webUser, which is stored as its id in the webUser column.
		for (ProductDTO product : products) {
			product.webUser = webUser;
		}
		DatabaseHelper.getInstance().replaceAllRows(ProductDTO.class, products);
	}
}
