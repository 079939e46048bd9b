/*
 * Reads wearer employments from the local database for display lists: either all of them, or only
 * those of the distribution point currently selected in ItemDispenseApp. Both lists are sorted by
 * wearer name, ascending. A failing query is logged and returns an empty list instead of throwing,
 * so callers cannot tell a failure from a table with no matching rows.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.WearerEmploymentDTO;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Wearer employments (a wearer at a distribution point).
 */
public class WearerEmploymentDBManager extends AbstractDBManager<WearerEmploymentDTO, Long> {

	private static final String TAG = WearerEmploymentDBManager.class.getName();

	public WearerEmploymentDBManager(ConnectionSource connectionSource, Class<WearerEmploymentDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * All the employments ordered by wearer name.
	 */
	public List<WearerEmploymentDTO> getAllEmployments() {
		try {
			return queryBuilder().orderBy(WearerEmploymentDTO.COLUMN_NAME_WEARER_NAME, true).query();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return new ArrayList<>();
		}
	}

	/**
	 * The employments of the current distribution point (ItemDispenseApp), ordered by wearer name.
	 */
	public List<WearerEmploymentDTO> getAllEmploymentsForDistributionPoint() {
		try {
			// The point id is read on every call, so a change of the current point shows on the
			// next query. SelectArg binds it as a query parameter rather than splicing it into the
			// SQL text.
			return queryBuilder().orderBy(WearerEmploymentDTO.COLUMN_NAME_WEARER_NAME, true).where()
					.eq(WearerEmploymentDTO.COLUMN_NAME_DISTRIBUTION_POINT, new SelectArg(ItemDispenseApp.getCurrentDistributionPointId()))
					.query();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return new ArrayList<>();
		}
	}
}
