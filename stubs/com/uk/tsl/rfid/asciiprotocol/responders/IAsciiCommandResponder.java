package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * STAND-IN of the TSL library (see AsciiCommander): receives the lines the reader sends.
 */
public interface IAsciiCommandResponder {

    /** Returns true when the line was taken, so later responders do not see it. */
    boolean processReceivedLine(String fullLine, boolean moreLinesAvailable);
}
