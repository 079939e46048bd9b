/*
 * Maps sizes, each with a short code and a description, between the SOAP synchronization answer
 * and the local table. getDTOFromSoap reads the ID, SC and DE attributes of each
 * sizeDefinitionList item. saveSizeDefinitionList then sets the web user on each size before
 * DatabaseHelper.replaceAllRows stores the list. Unique items point to these rows through the
 * id-only constructor.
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
 * A size (code such as "M" and description such as "Medium"), list sizeDefinitionList.
 */
@DatabaseTable(tableName = "SizeDefinitionDTO")
public class SizeDefinitionDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_CODE = "code";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "sizeDefinitionList";
	public static final String KEY_ID = "ID";
	public static final String KEY_CODE = "SC";
	public static final String KEY_DESCRIPTION = "DE";

	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private long id;

	@SerializedName(KEY_CODE)
	@DatabaseField(columnName = COLUMN_NAME_CODE)
	private String code;

	@SerializedName(KEY_DESCRIPTION)
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION)
	private String description;

	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	public SizeDefinitionDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	/** A reference to the size with that id (for a foreign field). */
	SizeDefinitionDTO(long id) {
		// UniqueItemDTO uses this constructor as SizeDefinitionDTO::new in DTOUtils.ref. Such an
		// object carries only the id; its code and description stay null until ORMLite refreshes
		// it from the table.
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<SizeDefinitionDTO> sizes = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			SizeDefinitionDTO size = new SizeDefinitionDTO(Utils.safelyParseLongAttr(so, KEY_ID));
			size.code = Utils.safelyParseStringAttr(so, KEY_CODE);
			size.description = Utils.safelyParseStringAttr(so, KEY_DESCRIPTION);
			sizes.add(size);
		}
		saveSizeDefinitionList(sizes, webUser);
	}

	/**
	 * Replaces the stored sizes with the given ones.
	 */
	public static void saveSizeDefinitionList(List<SizeDefinitionDTO> sizes, WebUserDTO webUser) {
		// The web user is stored as a foreign key, one id per size. Because the field is
		// transient, it is left out of Gson output.
		for (SizeDefinitionDTO size : sizes) {
			size.webUser = webUser;
		}
		DatabaseHelper.getInstance().replaceAllRows(SizeDefinitionDTO.class, sizes);
	}
}
