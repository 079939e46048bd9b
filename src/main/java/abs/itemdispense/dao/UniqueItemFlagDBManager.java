package abs.itemdispense.dao;

import abs.itemdispense.db.UniqueItemFlagDTO;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Flags raised on unique items.
 */
public class UniqueItemFlagDBManager extends AbstractDBManager<UniqueItemFlagDTO, Long> {

	public UniqueItemFlagDBManager(ConnectionSource connectionSource, Class<UniqueItemFlagDTO> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * The flags created on this device (not yet replaced by a synchronization).
	 */
	public List<UniqueItemFlagDTO> getAllUIFlagsCreatedOnDevice() {
		return queryForEq(UniqueItemFlagDTO.COLUMN_NAME_CREATED_ON_DEVICE, true);
	}
}
