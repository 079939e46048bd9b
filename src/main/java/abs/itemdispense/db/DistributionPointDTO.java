/*
 * Maps the distribution points of the web user between the SOAP synchronization answer and the
 * local table, and serves them as selectable values. getDTOFromSoap builds each point through the
 * id-only constructor, fills in its description and passes the list to saveDistributionPoints.
 * That method links each point to the web user and hands them to DatabaseHelper.replaceAllRows.
 * Equality and hashing rest on the id alone, matching the primary key.
 */
package abs.itemdispense.db;

import abs.itemdispense.dao.DatabaseHelper;
import abs.itemdispense.dao.DistributionPointDBManager;
import abs.itemdispense.util.Utils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * A distribution point (location) of the web user. Two points are equal when their ids are.
 */
@DatabaseTable(daoClass = DistributionPointDBManager.class, tableName = "DistributionPointDTO")
public class DistributionPointDTO {

	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_DESCRIPTION = "description";
	public static final String COLUMN_NAME_WEB_USER = "webUser";

	public static final String LIST_NAME = "distributionPointList";
	public static final String KEY_ID = "ID";
	public static final String KEY_DESCRIPTION = "DE";

	@SerializedName(KEY_ID)
	@DatabaseField(columnName = COLUMN_NAME_ID, id = true)
	private long id;

	@SerializedName(KEY_DESCRIPTION)
	@DatabaseField(columnName = COLUMN_NAME_DESCRIPTION)
	private String description;

	@DatabaseField(columnName = COLUMN_NAME_WEB_USER, foreign = true)
	private transient WebUserDTO webUser;

	public DistributionPointDTO() {
		// ORMLite and Gson need a no-arg constructor
	}

	/** A reference to the point with that id (for a foreign field). */
	DistributionPointDTO(long id) {
		// Package-private, so only code in this package can build such a reference; its
		// description stays null.
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object other) {
		// Compares ids only, so a reference built from an id equals the fully loaded row. For
		// example, new DistributionPointDTO(7) equals stored point 7, whatever that point's
		// description is.
		return other instanceof DistributionPointDTO && ((DistributionPointDTO) other).id == id;
	}

	@Override
	public int hashCode() {
		// Hashes the same long that equals compares, which keeps the two consistent for hash sets
		// and maps.
		return Long.hashCode(id);
	}

	@Override
	public String toString() {
		// Returns the description, which is null for an id-only reference.
		return description;
	}

	public static void getDTOFromSoap(SoapObject soWebUser, WebUserDTO webUser) {
		List<DistributionPointDTO> points = new ArrayList<>();
		for (SoapObject so : DTOUtils.soapItems(soWebUser, LIST_NAME)) {
			DistributionPointDTO point = new DistributionPointDTO(Utils.safelyParseLongAttr(so, KEY_ID));
			point.description = Utils.safelyParseStringAttr(so, KEY_DESCRIPTION);
			points.add(point);
		}
		saveDistributionPoints(points, webUser);
	}

	/**
	 * Replaces the stored distribution points with the given ones.
	 */
	public static void saveDistributionPoints(List<DistributionPointDTO> points, WebUserDTO webUser) {
		for (DistributionPointDTO point : points) {
			point.webUser = webUser;
		}
		DatabaseHelper.getInstance().replaceAllRows(DistributionPointDTO.class, points);
	}
}
