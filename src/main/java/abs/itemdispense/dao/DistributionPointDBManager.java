/*
 * Adds one read to the common DAO for choosing a location: all distribution points sorted by
 * description. A failed query is logged and turned into an empty list, as in AbstractDBManager.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.DistributionPointDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Distribution points (locations) of the web user.
 */
public class DistributionPointDBManager extends AbstractDBManager<DistributionPointDTO, Long> {

	private static final String TAG = DistributionPointDBManager.class.getName();

	public DistributionPointDBManager(ConnectionSource connectionSource, Class<DistributionPointDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * All the points ordered by description.
	 */
	public List<DistributionPointDTO> getAllDistrPointsAlphabetically() {
		try {
			// true sorts ascending, so A comes before Z.
			return queryBuilder().orderBy(DistributionPointDTO.COLUMN_NAME_DESCRIPTION, true).query();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			// A new empty list lets callers loop over the result or build an adapter without a
			// null check.
			return new ArrayList<>();
		}
	}
}
