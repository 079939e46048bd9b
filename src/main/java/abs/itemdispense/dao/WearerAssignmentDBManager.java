package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.util.Utils;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Garments issued to wearers, from the server or created on this device.
 */
public class WearerAssignmentDBManager extends AbstractDBManager<WearerAssignmentDTO, Long> {

	private static final String TAG = WearerAssignmentDBManager.class.getName();

	public WearerAssignmentDBManager(ConnectionSource connectionSource, Class<WearerAssignmentDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The current assignment of the item (the latest issue not yet collected soiled), or null.
	 */
	public WearerAssignmentDTO getWearerAssignmentByUniqueItem(UniqueItemDTO item) {
		try {
			return queryBuilder().orderBy(WearerAssignmentDTO.COLUMN_NAME_CLEAN_ISSUE_DATE, false).where()
					.eq(WearerAssignmentDTO.COLUMN_NAME_UNIQUE_ITEM, new SelectArg(item.getId())).and()
					.isNull(WearerAssignmentDTO.COLUMN_NAME_SOILED_COLLECTION_DATE).queryForFirst();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return null;
		}
	}

	/**
	 * The garments a wearer employment holds now (issued, not collected soiled).
	 */
	public List<WearerAssignmentDTO> getWearerAssignmentsByWearerEmployment(long wearerEmploymentId) {
		try {
			return queryBuilder().where().eq(WearerAssignmentDTO.COLUMN_NAME_WEARER_EMPLOYMENT, new SelectArg(wearerEmploymentId))
					.and().isNull(WearerAssignmentDTO.COLUMN_NAME_SOILED_COLLECTION_DATE).query();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return new ArrayList<>();
		}
	}

	/**
	 * The assignments created on this device, sent with the next synchronization.
	 */
	public List<WearerAssignmentDTO> getAllWearerAssignmentCreatedOnDevice() {
		return queryForEq(WearerAssignmentDTO.COLUMN_NAME_CREATED_ON_DEVICE, true);
	}

	/**
	 * Stores the assignments scanned on this device: those without a server id are marked as created
	 * on the device, and get the current time as clean issue date when they have none. No transaction
	 * of its own (a nested one would leave the caller's open): the caller's transaction makes the
	 * list one unit. Throws, so that the caller's transaction rolls back and the scanned list is kept.
	 */
	public void createListOfRecordsInBatch(final List<WearerAssignmentDTO> assignments) throws SQLException {
		try {
			for (WearerAssignmentDTO assignment : assignments) {
				if (assignment.getId() == null) {
					assignment.setCreatedOnDevice(true);
					if (assignment.getCleanIssueDate() == null) {
						assignment.setCleanIssueDate(Utils.getTsLong());
					}
				}
				create(assignment);
			}
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			throw e;
		}
	}
}
