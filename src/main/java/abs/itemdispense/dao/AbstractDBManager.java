package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseLog;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The ORMLite calls the app uses, without checked exceptions: an SQLException is logged and gives
 * null, an empty list or 0, so that the callers need not catch it.
 */
public abstract class AbstractDBManager<T, ID> extends BaseDaoImpl<T, ID> {

	private static final String TAG = AbstractDBManager.class.getName();

	protected AbstractDBManager(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	@Override
	public T queryForId(ID id) {
		try {
			return id == null ? null : super.queryForId(id);
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return null;
		}
	}

	@Override
	public List<T> queryForEq(String columnName, Object value) {
		try {
			return queryBuilder().where().eq(columnName, new SelectArg(value)).query();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return new ArrayList<>();
		}
	}

	@Override
	public CreateOrUpdateStatus createOrUpdate(T data) {
		try {
			return super.createOrUpdate(data);
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return new CreateOrUpdateStatus(false, false, 0);
		}
	}

	/**
	 * Deletes every row of this table; returns false when that failed.
	 */
	public boolean deleteAllRecords() {
		try {
			TableUtils.clearTable(getConnectionSource(), getDataClass());
			return true;
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return false;
		}
	}

	/** The first row whose column equals the value, or null. */
	protected T queryForFirstEq(String columnName, Object value) {
		try {
			return queryBuilder().where().eq(columnName, new SelectArg(value)).queryForFirst();
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return null;
		}
	}
}
