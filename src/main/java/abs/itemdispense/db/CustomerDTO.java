/*
 * Maps the customers of the web user between the SOAP synchronization answer, Gson and the local
 * table. getDTOFromSoap builds one row per item of customerList, using the server id as primary
 * key. saveCustomers then links each row to the web user before the whole list goes to
 * DatabaseHelper.replaceAllRows.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A customer of the web user (list customerList of the synchronization answer).
 */
@DatabaseTable(tableName = "CustomerDTO")
public class CustomerDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_NAME = "name";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "customerList";
	public static final String KEY_ID = "ID";
	public static final String KEY_NAME = "CN";

	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private long id;

	@SerializedName(KEY_NAME)
	@DatabaseField(columnName = COLUMN_NAME_NAME)
	private String name;

	/**
	 * As a foreign field, the table stores only the web user's id. Being transient keeps it out of
	 * Gson output by default.
	 */
	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	public CustomerDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<CustomerDTO> customers = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			CustomerDTO customer = new CustomerDTO();
			customer.id = Utils.safelyParseLongAttr(so, KEY_ID);
			customer.name = Utils.safelyParseStringAttr(so, KEY_NAME);
			customers.add(customer);
		}
		saveCustomers(customers, webUser);
	}

	/**
	 * Replaces the stored customers with the given ones.
	 */
	public static void saveCustomers(List<CustomerDTO> customers, WebUserDTO webUser) {
		// The link is set here rather than in getDTOFromSoap, so a list built elsewhere and passed
		// straight in gets it too.
		for (CustomerDTO customer : customers) {
			customer.webUser = webUser;
		}
		DatabaseHelper.getInstance().replaceAllRows(CustomerDTO.class, customers);
	}
}
