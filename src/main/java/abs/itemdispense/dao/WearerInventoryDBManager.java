package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.WearerInventoryDTO;

import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The inventory of each wearer: per product the normal size and the allowed quantity.
 */
public class WearerInventoryDBManager extends AbstractDBManager<WearerInventoryDTO, Long> {

	private static final String TAG = WearerInventoryDBManager.class.getName();

	public WearerInventoryDBManager(ConnectionSource connectionSource, Class<WearerInventoryDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The inventory rows of that wearer employment for that product.
	 */
	public List<WearerInventoryDTO> getWearerInventoryByProduct(long wearerEmploymentId, long productId) {
		try {
			return queryBuilder().where().eq(WearerInventoryDTO.COLUMN_NAME_WEARER_EMPLOYMENT, new SelectArg(wearerEmploymentId))
					.and().eq(WearerInventoryDTO.COLUMN_NAME_PRODUCT, new SelectArg(productId)).query();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return new ArrayList<>();
		}
	}
}
