package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.UniqueItemDTO;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Unique items (garments), found by their primary or secondary id code.
 */
public class UniqueItemDBManager extends AbstractDBManager<UniqueItemDTO, Long> {

	private static final String TAG = UniqueItemDBManager.class.getName();

	public UniqueItemDBManager(ConnectionSource connectionSource, Class<UniqueItemDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The item whose primary or secondary id is the code, or null.
	 */
	public UniqueItemDTO getUniqueItemByIdCode(String code) {
		try {
			return queryBuilder().where().eq(UniqueItemDTO.COLUMN_NAME_PRIMARY_ID, new SelectArg(code)).or()
					.eq(UniqueItemDTO.COLUMN_NAME_SECONDARY_ID, new SelectArg(code)).queryForFirst();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return null;
		}
	}
}
