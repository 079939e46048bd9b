package com.uk.tsl.rfid.asciiprotocol.commands;

/**
 * STAND-IN of the TSL library (see AsciiCommander): a short beep and vibration of the reader.
 */
public class AlertCommand extends AsciiCommandBase {
}
