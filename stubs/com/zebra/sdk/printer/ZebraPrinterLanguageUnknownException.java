package com.zebra.sdk.printer;

/**
 * STAND-IN of the Zebra printer SDK (see com.zebra.sdk.comm.BluetoothConnectionInsecure).
 */
public class ZebraPrinterLanguageUnknownException extends Exception {
}
