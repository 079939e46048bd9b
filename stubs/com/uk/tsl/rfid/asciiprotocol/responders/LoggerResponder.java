package com.uk.tsl.rfid.asciiprotocol.responders;

import android.util.Log;

/**
 * STAND-IN of the TSL library (see AsciiCommander): logs every received line and takes none.
 */
public class LoggerResponder implements IAsciiCommandResponder {

    private static final String TAG = "TSL";

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        Log.d(TAG, "Received: " + fullLine);
        return false;
    }
}
