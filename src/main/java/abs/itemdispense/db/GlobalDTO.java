package abs.itemdispense.db;

import abs.itemdispense.dao.GlobalDBManager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One setting of the app (see ItemDispenseApp): the property name is the id.
 */
@DatabaseTable(daoClass = GlobalDBManager.class, tableName = "GlobalDTO")
public class GlobalDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_PROPERTY_VALUE = "propertyValue";

	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private String id;

	@DatabaseField(columnName = COLUMN_NAME_PROPERTY_VALUE)
	private String propertyValue;

	public GlobalDTO() {
		// ORMLite needs a no-arg constructor
	}

	public GlobalDTO(String propertyName, String propertyValue) {
		this.id = propertyName;
		this.propertyValue = propertyValue;
	}

	public String getPropertyValue() {
		return propertyValue;
	}
}
