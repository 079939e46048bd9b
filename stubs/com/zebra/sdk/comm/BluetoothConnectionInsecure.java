package com.zebra.sdk.comm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN of the Zebra printer SDK, which cannot be had here. Instead of a Bluetooth link to a
 * printer, the bytes written are appended to the file "&lt;address with ':' replaced by '_'&gt;.zpl"
 * in the folder that the system property zebra.printer.dir names (default java.io.tmpdir), so that
 * a run can read what was printed. A connection without a Bluetooth address cannot be opened.
 */
public class BluetoothConnectionInsecure implements Connection {

    private final String address;
    private boolean open;

    public BluetoothConnectionInsecure(String address) {
        this.address = address;
    }

    /** The file that stands for the printer of that address. */
    public static File getPrinterFile(String address) {
        String dir = System.getProperty("zebra.printer.dir", System.getProperty("java.io.tmpdir"));
        return new File(dir, address.replace(':', '_') + ".zpl");
    }

    @Override
    public void open() throws ConnectionException {
        if (address == null || address.trim().isEmpty()) {
            throw new ConnectionException("No printer address");
        }
        open = true;
    }

    @Override
    public void write(byte[] data) throws ConnectionException {
        if (!open) {
            throw new ConnectionException("Connection not open");
        }
        File file = getPrinterFile(address);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (IOException e) {
            throw new ConnectionException("Cannot write to " + file, e);
        }
    }

    @Override
    public void close() {
        open = false;
    }
}
