package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.WearerAssignmentDBManager;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A unique item issued to a wearer employment. Rows come from the server (with the server's id) or
 * are created on this device when garments are issued (no server id until the next synchronization
 * uploads them; the server's answer then replaces them). The keys are those of the upload.
 */
@DatabaseTable(daoClass = WearerAssignmentDBManager.class, tableName = "WearerAssignmentDTO")
public class WearerAssignmentDTO {

	public static final String COLUMN_NAME_LOCAL_ID = "localId";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_WEARER_EMPLOYMENT = "wearerEmployment";
	public static final String COLUMN_NAME_UNIQUE_ITEM = "uniqueItem";
	public static final String COLUMN_NAME_ISSUE_DISTRIBUTION_POINT = "issueDistributionPoint";
	public static final String COLUMN_NAME_CLEAN_ISSUE_DATE = "cleanIssueDate";
	public static final String COLUMN_NAME_SOILED_COLLECTION_DATE = "soiledCollectionDate";
	public static final String COLUMN_NAME_RULE_TYPE = "ruleType";
	public static final String COLUMN_NAME_RULE_CONFIRMED = "ruleConfirmed";
	public static final String COLUMN_NAME_CREATED_ON_DEVICE = "createdOnDevice";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "wearerAssignmentList";
	public static final String KEY_ID = "ID";
	public static final String KEY_WEARER_EMPLOYMENT = "WID";
	public static final String KEY_UNIQUE_ITEM = "UD";
	public static final String KEY_ISSUE_DISTRIBUTION_POINT = "DD";
	public static final String KEY_CLEAN_ISSUE_DATE = "CD";
	public static final String KEY_SOILED_COLLECTION_DATE = "SD";

	/** Local row id, never sent. */
	@DatabaseField(columnName = COLUMN_NAME_LOCAL_ID, generatedId = true)
	private transient long localId;

	/** The server's id; null for an assignment created on this device. */
	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID)
	private Long id;

	@SerializedName(KEY_WEARER_EMPLOYMENT)
	private Long wearerEmploymentId;

	@DatabaseField(columnName = COLUMN_NAME_WEARER_EMPLOYMENT, foreign = true, foreignAutoRefresh = true)
	private transient WearerEmploymentDTO wearerEmployment;

	@SerializedName(KEY_UNIQUE_ITEM)
	private Long uniqueItemId;

	@DatabaseField(columnName = COLUMN_NAME_UNIQUE_ITEM, foreign = true, foreignAutoRefresh = true, index = true)
	private transient UniqueItemDTO uniqueItem;

	@SerializedName(KEY_ISSUE_DISTRIBUTION_POINT)
	private Long issueDistributionPointId;

	@DatabaseField(columnName = COLUMN_NAME_ISSUE_DISTRIBUTION_POINT, foreign = true, foreignAutoRefresh = true)
	private transient DistributionPointDTO issueDistributionPoint;

	/** Epoch millis. */
	@SerializedName(KEY_CLEAN_ISSUE_DATE)
	@DatabaseField(columnName = COLUMN_NAME_CLEAN_ISSUE_DATE)
	private Long cleanIssueDate;

	/** Epoch millis; null while the wearer holds the garment. */
	@SerializedName(KEY_SOILED_COLLECTION_DATE)
	@DatabaseField(columnName = COLUMN_NAME_SOILED_COLLECTION_DATE)
	private Long soiledCollectionDate;

	/** Warning found when scanned: 0 none, 1 size differs from the normal size, 2 over the allowed quantity, 3 both. */
	@DatabaseField(columnName = COLUMN_NAME_RULE_TYPE)
	private transient int ruleType;

	@DatabaseField(columnName = COLUMN_NAME_RULE_CONFIRMED)
	private transient boolean ruleConfirmed;

	@DatabaseField(columnName = COLUMN_NAME_CREATED_ON_DEVICE)
	private transient boolean createdOnDevice;

	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	public WearerAssignmentDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	public Long getId() {
		return id;
	}

	public WearerEmploymentDTO getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmploymentDTO wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public UniqueItemDTO getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItemDTO uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public DistributionPointDTO getIssueDistributionPoint() {
		return issueDistributionPoint;
	}

	public void setIssueDistributionPoint(DistributionPointDTO issueDistributionPoint) {
		this.issueDistributionPoint = issueDistributionPoint;
	}

	public Long getCleanIssueDate() {
		return cleanIssueDate;
	}

	public void setCleanIssueDate(Long cleanIssueDate) {
		this.cleanIssueDate = cleanIssueDate;
	}

	public Long getSoiledCollectionDate() {
		return soiledCollectionDate;
	}

	public int getRuleType() {
		return ruleType;
	}

	public void setRuleType(int ruleType) {
		this.ruleType = ruleType;
	}

	public boolean isRuleConfirmed() {
		return ruleConfirmed;
	}

	public void setRuleConfirmed(boolean ruleConfirmed) {
		this.ruleConfirmed = ruleConfirmed;
	}

	public void setCreatedOnDevice(boolean createdOnDevice) {
		this.createdOnDevice = createdOnDevice;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<WearerAssignmentDTO> assignments = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			WearerAssignmentDTO assignment = new WearerAssignmentDTO();
			assignment.id = DTOUtils.longOrNull(so, KEY_ID);
			assignment.wearerEmploymentId = DTOUtils.longOrNull(so, KEY_WEARER_EMPLOYMENT);
			assignment.uniqueItemId = DTOUtils.longOrNull(so, KEY_UNIQUE_ITEM);
			assignment.issueDistributionPointId = DTOUtils.longOrNull(so, KEY_ISSUE_DISTRIBUTION_POINT);
			assignment.cleanIssueDate = DTOUtils.longOrNull(so, KEY_CLEAN_ISSUE_DATE);
			assignment.soiledCollectionDate = DTOUtils.longOrNull(so, KEY_SOILED_COLLECTION_DATE);
			assignments.add(assignment);
		}
		saveWearerAssignments(assignments, webUser);
	}

	/**
	 * Replaces all the stored assignments, those created on the device included (the server's
	 * answer holds them once uploaded), with the given ones.
	 */
	public static void saveWearerAssignments(List<WearerAssignmentDTO> assignments, WebUserDTO webUser) {
		for (WearerAssignmentDTO assignment : assignments) {
			assignment.webUser = webUser;
			assignment.createdOnDevice = false;
			assignment.ruleConfirmed = true;
			assignment.wearerEmployment = DTOUtils.ref(assignment.wearerEmploymentId, WearerEmploymentDTO::new);
			assignment.uniqueItem = DTOUtils.ref(assignment.uniqueItemId, UniqueItemDTO::new);
			assignment.issueDistributionPoint = DTOUtils.ref(assignment.issueDistributionPointId, DistributionPointDTO::new);
		}
		DatabaseHelper.getInstance().replaceAllRows(WearerAssignmentDTO.class, assignments);
	}

	/**
	 * The assignments created on the device, with the ids of their references filled in, for the
	 * REST upload.
	 */
	public static List<WearerAssignmentDTO> populateAndGetWearerAssignmentForUpload() {
		List<WearerAssignmentDTO> assignments = DatabaseHelper.getInstance().getWearerAssignmentDbManager()
				.getAllWearerAssignmentCreatedOnDevice();
		for (WearerAssignmentDTO assignment : assignments) {
			assignment.wearerEmploymentId = assignment.wearerEmployment == null ? null : assignment.wearerEmployment.getId();
			assignment.uniqueItemId = assignment.uniqueItem == null ? null : assignment.uniqueItem.getId();
			assignment.issueDistributionPointId = assignment.issueDistributionPoint == null ? null
					: assignment.issueDistributionPoint.getId();
		}
		return assignments;
	}
}
