package abs.itemdispense.db;

import abs.itemdispense.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongFunction;

import org.ksoap2.serialization.SoapObject;

/**
 * Small helpers shared by the DTOs for reading a synchronization answer.
 */
final class DTOUtils {

	private DTOUtils() {
	}

	/**
	 * The items of a list element (e.g. customerList) of the given SoapObject; empty when absent.
	 */
	static List<SoapObject> soapItems(SoapObject parent, String listName) {
		List<SoapObject> items = new ArrayList<>();
		Object list = parent.hasProperty(listName) ? parent.getProperty(listName) : null;
		if (list instanceof SoapObject) {
			SoapObject soList = (SoapObject) list;
			for (int i = 0; i < soList.getPropertyCount(); i++) {
				if (soList.getProperty(i) instanceof SoapObject) {
					items.add((SoapObject) soList.getProperty(i));
				}
			}
		}
		return items;
	}

	/**
	 * An id attribute or a date (epoch millis) attribute: null when absent or 0.
	 */
	static Long longOrNull(SoapObject so, String key) {
		long value = Utils.safelyParseLongAttr(so, key);
		return value == 0 ? null : value;
	}

	/**
	 * A reference to the row with that id for an ORMLite foreign field (only the id is written);
	 * null when there is no id.
	 */
	static <T> T ref(Long id, LongFunction<T> withId) {
		return id == null || id == 0 ? null : withId.apply(id);
	}
}
