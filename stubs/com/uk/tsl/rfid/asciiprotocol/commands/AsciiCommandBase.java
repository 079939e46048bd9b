package com.uk.tsl.rfid.asciiprotocol.commands;

/**
 * STAND-IN of the TSL library (see AsciiCommander): a command for the reader.
 */
public abstract class AsciiCommandBase {
}
