package com.zebra.sdk.comm;

/**
 * STAND-IN of the Zebra printer SDK (see BluetoothConnectionInsecure): the printer cannot be reached.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
