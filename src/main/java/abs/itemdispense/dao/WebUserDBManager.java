package abs.itemdispense.dao;

import abs.itemdispense.db.WebUserDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Rows of the logged-in web user (one row after a synchronization).
 */
public class WebUserDBManager extends AbstractDBManager<WebUserDTO, Long> {

	public WebUserDBManager(ConnectionSource connectionSource, Class<WebUserDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}
}
