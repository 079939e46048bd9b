package com.uk.tsl.rfid.asciiprotocol.commands;

/**
 * STAND-IN of the TSL library (see AsciiCommander): a command sent to the reader as one line.
 */
public abstract class AsciiCommandBase {

    public abstract String getCommandLine();
}
