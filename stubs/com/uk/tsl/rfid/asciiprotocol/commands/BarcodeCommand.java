package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

/**
 * STAND-IN of the TSL library (see AsciiCommander): the responder of the barcode lines ("BC: " then
 * the barcode).
 */
public class BarcodeCommand implements IAsciiCommandResponder {

    public interface IBarcodeReceivedDelegate {
        void barcodeReceived(String barcode);
    }

    private IBarcodeReceivedDelegate barcodeReceivedDelegate;

    public void setBarcodeReceivedDelegate(IBarcodeReceivedDelegate delegate) {
        this.barcodeReceivedDelegate = delegate;
    }

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        if (fullLine == null || !fullLine.startsWith("BC:") || barcodeReceivedDelegate == null) {
            return false;
        }
        barcodeReceivedDelegate.barcodeReceived(fullLine.substring(3).trim());
        return true;
    }
}
