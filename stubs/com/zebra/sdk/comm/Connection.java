package com.zebra.sdk.comm;

/**
 * STAND-IN of the Zebra printer SDK, which cannot be had here (see BluetoothConnectionInsecure).
 */
public interface Connection {

    void open() throws ConnectionException;

    void write(byte[] data) throws ConnectionException;

    void close() throws ConnectionException;
}
