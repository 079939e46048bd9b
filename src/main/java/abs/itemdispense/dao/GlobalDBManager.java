package abs.itemdispense.dao;

import abs.itemdispense.db.GlobalDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The app's settings, one row per property name.
 */
public class GlobalDBManager extends AbstractDBManager<GlobalDTO, String> {

	public GlobalDBManager(ConnectionSource connectionSource, Class<GlobalDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The value stored for a setting, or null when it was never stored.
	 */
	public String queryForPropertyValue(String propertyName) {
		GlobalDTO global = queryForId(propertyName);
		return global == null ? null : global.getPropertyValue();
	}
}
