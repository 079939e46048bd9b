package com.zebra.sdk.printer;

/**
 * STAND-IN of the Zebra printer SDK (see com.zebra.sdk.comm.BluetoothConnectionInsecure): the
 * printer's state; the stand-in printer is always ready.
 */
public class PrinterStatus {

    public boolean isReadyToPrint = true;
    public boolean isPaused;
    public boolean isHeadOpen;
    public boolean isPaperOut;
}
