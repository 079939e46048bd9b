package abs.itemdispense.dao;

import abs.itemdispense.db.ConfigurationDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Configuration properties sent by the server (e.g. SETTINGSPASSWORDIDA).
 */
public class ConfigurationDBManager extends AbstractDBManager<ConfigurationDTO, Long> {

	public ConfigurationDBManager(ConnectionSource connectionSource, Class<ConfigurationDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The configuration row of that property, or null.
	 */
	public ConfigurationDTO getConfigurationByPropertyName(String propertyName) {
		return queryForFirstEq(ConfigurationDTO.COLUMN_NAME_PROPERTY_NAME, propertyName);
	}
}
