package com.zebra.sdk.printer;

import com.zebra.sdk.comm.ConnectionException;

/**
 * STAND-IN of the Zebra printer SDK (see com.zebra.sdk.comm.BluetoothConnectionInsecure).
 */
public interface ZebraPrinter {

    PrinterStatus getCurrentStatus() throws ConnectionException;
}
