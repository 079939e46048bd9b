/*
 * Opens the app's SQLite file through ORMLite and keeps one shared helper in a static field. init
 * closes any previous helper, clears ORMLite's DAO cache and builds a new one; getInstance creates
 * the helper on first use. onCreate creates every table in TABLES order, and onUpgrade drops and
 * recreates them all, so a version change discards the stored data. The get...DbManager methods
 * hand out the DAOs of single tables, and clearAllTables and replaceAllRows empty or refill tables
 * in place.
 */
package abs.itemdispense.dao;

import abs.itemdispense.ItemDispenseApp;
import abs.itemdispense.ItemDispenseLog;
import abs.itemdispense.db.ConfigurationDTO;
import abs.itemdispense.db.CustomerDTO;
import abs.itemdispense.db.DistributionPointDTO;
import abs.itemdispense.db.FlagDTO;
import abs.itemdispense.db.GlobalDTO;
import abs.itemdispense.db.ProductDTO;
import abs.itemdispense.db.SizeDefinitionDTO;
import abs.itemdispense.db.UniqueItemDTO;
import abs.itemdispense.db.UniqueItemFlagDTO;
import abs.itemdispense.db.WearerAssignmentDTO;
import abs.itemdispense.db.WearerEmploymentDTO;
import abs.itemdispense.db.WearerInventoryDTO;
import abs.itemdispense.db.WebUserDTO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's SQLite database, opened through ORMLite. One instance per Application: init(Context)
 * (called from ItemDispenseApp.onCreate) replaces the previous one, getInstance() hands it out.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getName();

	public static final String DATABASE_NAME = "itemdispense.db";
	/**
	 * Raising this makes SQLite call onUpgrade on an existing file, which drops and recreates
	 * every table.
	 */
	private static final int DATABASE_VERSION = 1;

	/** Every table, parents before the tables that reference them. */
	private static final Class<?>[] TABLES = { GlobalDTO.class, WebUserDTO.class, ConfigurationDTO.class,
			CustomerDTO.class, DistributionPointDTO.class, ProductDTO.class, SizeDefinitionDTO.class,
			WearerEmploymentDTO.class, WearerInventoryDTO.class, FlagDTO.class, UniqueItemDTO.class,
			UniqueItemFlagDTO.class, WearerAssignmentDTO.class };

	/**
	 * Read and written only inside the synchronized init and getInstance.
	 */
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Drops the helper of a previous Application (and ORMLite's DAO cache) and opens a new one.
	 */
	public static synchronized void init(Context context) {
		if (instance != null) {
			instance.close();
		}
		// Cached DAOs belong to the old helper's connection source, so they are dropped before the
		// new helper hands out its own.
		DaoManager.clearCache();
		// The application context is kept, so the helper does not hold on to an Activity.
		instance = new DatabaseHelper(context.getApplicationContext());
	}

	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			// This is the fallback when getInstance runs before init; it uses the context kept by
			// ItemDispenseApp.
			init(ItemDispenseApp.getContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			for (Class<?> table : TABLES) {
				// Tables are created in the array's order, and createTableIfNotExists leaves an
				// existing table and its rows alone.
				TableUtils.createTableIfNotExists(connectionSource, table);
			}
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			// Rethrown unchecked, so the failure reaches the code that opened the database instead
			// of leaving some tables missing.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// ignoreErrors true lets the loop go on past a table that does not exist.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
		}
		// This runs even if a drop failed; createTableIfNotExists then keeps any table still
		// present.
		onCreate(database, connectionSource);
	}

	/**
	 * Empties every table, the settings included.
	 */
	public void clearAllTables() {
		for (Class<?> table : TABLES) {
			try {
				// Each table has its own try, so one failure does not stop the other tables from
				// being emptied.
				TableUtils.clearTable(getConnectionSource(), table);
			} catch (SQLException e) {
				ItemDispenseLog.e(TAG, e);
			}
		}
	}

	/**
	 * Replaces all the rows of a table with the given ones (a synchronization answer). A row that
	 * cannot be written is logged and skipped.
	 */
	public <T> void replaceAllRows(Class<T> table, List<T> rows) {
		try {
			// The DAO is fetched first, so if that fails the table is left untouched rather than
			// emptied.
			Dao<T, ?> dao = getDao(table);
			TableUtils.clearTable(getConnectionSource(), table);
			for (T row : rows) {
				try {
					// Each row is created on its own. For example, with 10 rows and one rejected,
					// 9 end up in the table.
					dao.create(row);
				} catch (SQLException e) {
					ItemDispenseLog.e(TAG, e);
				}
			}
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
		}
	}

	private <D extends Dao<T, ?>, T> D manager(Class<T> table) {
		try {
			// getDao's type parameter D lets each getter below receive its own manager class; on
			// failure the getter returns null.
			return getDao(table);
		} catch (SQLException e) {
			ItemDispenseLog.e(TAG, e);
			return null;
		}
	}

	public WebUserDBManager getWebUserDbManager() {
		return manager(WebUserDTO.class);
	}

	public ConfigurationDBManager getConfigurationDbManager() {
		return manager(ConfigurationDTO.class);
	}

	public DistributionPointDBManager getDistributionPointDbManager() {
		return manager(DistributionPointDTO.class);
	}

	public WearerEmploymentDBManager getWearerEmploymentDbManager() {
		return manager(WearerEmploymentDTO.class);
	}

	public UniqueItemDBManager getUniqueItemDbManager() {
		return manager(UniqueItemDTO.class);
	}

	public WearerAssignmentDBManager getWearerAssignmentDbManager() {
		return manager(WearerAssignmentDTO.class);
	}

	public UniqueItemFlagDBManager getUniqueItemFlagDbManager() {
		return manager(UniqueItemFlagDTO.class);
	}

	public WearerInventoryDBManager getWearerInventoryDbManager() {
		return manager(WearerInventoryDTO.class);
	}

	public GlobalDBManager getGlobalDbManager() {
		return manager(GlobalDTO.class);
	}
}
