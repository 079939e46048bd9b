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
 * A flag that can be raised on a unique item (e.g. "repair"), list flagList.
 */
@DatabaseTable(tableName = "FlagDTO")
public class FlagDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "flagList";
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

	public FlagDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	/** A reference to the flag with that id (for a foreign field). */
	FlagDTO(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<FlagDTO> flags = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			FlagDTO flag = new FlagDTO(Utils.safelyParseLongAttr(so, KEY_ID));
			flag.description = Utils.safelyParseStringAttr(so, KEY_DESCRIPTION);
			flags.add(flag);
		}
		saveFlags(flags, webUser);
	}

	/**
	 * Replaces the stored flags with the given ones.
	 */
	public static void saveFlags(List<FlagDTO> flags, WebUserDTO webUser) {
		for (FlagDTO flag : flags) {
			flag.webUser = webUser;
		}
		DatabaseHelper.getInstance().replaceAllRows(FlagDTO.class, flags);
	}
}
