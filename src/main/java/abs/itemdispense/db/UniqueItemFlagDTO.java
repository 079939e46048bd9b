package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.UniqueItemFlagDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A flag raised on a unique item. The keys are those of the upload (ID is the unique item's id),
 * so that an uploaded flag comes back in the same form.
 */
@DatabaseTable(daoClass = UniqueItemFlagDBManager.class, tableName = "UniqueItemFlagDTO")
public class UniqueItemFlagDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_UNIQUE_ITEM = "uniqueItem";
	public static final String COLUMN_NAME_FLAG = "flag";
	public static final String COLUMN_NAME_RAISED_DATE = "raisedDate";
	public static final String COLUMN_NAME_CLOSED_DATE = "closedDate";
	public static final String COLUMN_NAME_MANDATORY_FLAG = "assignedFromMandatoryFlags";
	public static final String COLUMN_NAME_CREATED_ON_DEVICE = "createdOnDevice";

	public static final String LIST_NAME = "uniqueItemFlagList";
	public static final String KEY_UNIQUE_ITEM = "ID";
	public static final String KEY_FLAG = "FD";
	public static final String KEY_RAISED_DATE = "RD";
	public static final String KEY_CLOSED_DATE = "CD";
	public static final String KEY_MANDATORY_FLAG = "MF";

	/** Local row id, never sent. */
	@DatabaseField(columnName = COLUMN_NAME_ID, generatedId = true)
	private transient long id;

	@SerializedName(KEY_UNIQUE_ITEM)
	private Long uniqueItemId;

	@DatabaseField(columnName = COLUMN_NAME_UNIQUE_ITEM, foreign = true, foreignAutoRefresh = true)
	private transient UniqueItemDTO uniqueItem;

	@SerializedName(KEY_FLAG)
	private Long flagId;

	@DatabaseField(columnName = COLUMN_NAME_FLAG, foreign = true, foreignAutoRefresh = true)
	private transient FlagDTO flag;

	/** Epoch millis. */
	@SerializedName(KEY_RAISED_DATE)
	@DatabaseField(columnName = COLUMN_NAME_RAISED_DATE)
	private Long raisedDate;

	/** Epoch millis, null while the flag is open. */
	@SerializedName(KEY_CLOSED_DATE)
	@DatabaseField(columnName = COLUMN_NAME_CLOSED_DATE)
	private Long closedDate;

	@SerializedName(KEY_MANDATORY_FLAG)
	@DatabaseField(columnName = COLUMN_NAME_MANDATORY_FLAG)
	private boolean assignedFromMandatoryFlags;

	/** True for a flag raised on this device and not yet replaced by a synchronization. */
	@DatabaseField(columnName = COLUMN_NAME_CREATED_ON_DEVICE)
	private transient boolean createdOnDevice;

	public UniqueItemFlagDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	public UniqueItemDTO getUniqueItem() {
		return uniqueItem;
	}

	public FlagDTO getFlag() {
		return flag;
	}

	public Long getRaisedDate() {
		return raisedDate;
	}

	public Long getClosedDate() {
		return closedDate;
	}

	public boolean isAssignedFromMandatoryFlags() {
		return assignedFromMandatoryFlags;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<UniqueItemFlagDTO> flags = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			UniqueItemFlagDTO flag = new UniqueItemFlagDTO();
			flag.uniqueItemId = DTOUtils.longOrNull(so, KEY_UNIQUE_ITEM);
			flag.flagId = DTOUtils.longOrNull(so, KEY_FLAG);
			flag.raisedDate = DTOUtils.longOrNull(so, KEY_RAISED_DATE);
			flag.closedDate = DTOUtils.longOrNull(so, KEY_CLOSED_DATE);
			flag.assignedFromMandatoryFlags = Utils.safelyParseBooleanAttr(so, KEY_MANDATORY_FLAG);
			flags.add(flag);
		}
		saveUniqueItemFlag(flags, webUser);
	}

	/**
	 * Replaces the stored item flags, those created on the device included, with the given ones.
	 */
	public static void saveUniqueItemFlag(List<UniqueItemFlagDTO> flags, WebUserDTO webUser) {
		for (UniqueItemFlagDTO flag : flags) {
			flag.createdOnDevice = false;
			flag.uniqueItem = DTOUtils.ref(flag.uniqueItemId, UniqueItemDTO::new);
			flag.flag = DTOUtils.ref(flag.flagId, FlagDTO::new);
		}
		DatabaseHelper.getInstance().replaceAllRows(UniqueItemFlagDTO.class, flags);
	}

	/**
	 * The flags created on the device, with the ids of their unique item and flag filled in, for
	 * the REST upload.
	 */
	public static List<UniqueItemFlagDTO> populateAndGetItemFlagsForUpload() {
		List<UniqueItemFlagDTO> flags = DatabaseHelper.getInstance().getUniqueItemFlagDbManager()
				.getAllUIFlagsCreatedOnDevice();
		for (UniqueItemFlagDTO flag : flags) {
			flag.uniqueItemId = flag.uniqueItem == null ? null : flag.uniqueItem.getId();
			flag.flagId = flag.flag == null ? null : flag.flag.getId();
		}
		return flags;
	}
}
