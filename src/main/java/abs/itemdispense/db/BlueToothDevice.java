package abs.itemdispense.db;

/**
 * A paired Bluetooth device as listed in the settings spinners (which show toString, the name).
 */
public class BlueToothDevice {

	private final String name;
	private final String address;

	public BlueToothDevice(String name, String address) {
		this.name = name;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return name != null ? name : address;
	}
}
