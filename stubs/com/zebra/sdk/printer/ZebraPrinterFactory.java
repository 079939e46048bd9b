package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

/**
 * STAND-IN of the Zebra printer SDK (see com.zebra.sdk.comm.BluetoothConnectionInsecure): gives a
 * printer that is ready to print.
 */
public final class ZebraPrinterFactory {

    private ZebraPrinterFactory() {
    }

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (connection == null) {
            throw new ConnectionException("No connection");
        }
        return PrinterStatus::new;
    }
}
