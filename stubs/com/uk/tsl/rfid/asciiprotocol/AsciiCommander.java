package com.uk.tsl.rfid.asciiprotocol;

import com.uk.tsl.rfid.asciiprotocol.commands.AsciiCommandBase;
import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN of the TSL ASCII protocol library (the RFID/barcode reader), which cannot be had here.
 * It keeps only what the app calls. There is no Bluetooth link: connect(address) succeeds at once
 * for a well-formed Bluetooth address, the commands are taken and need no answer, and a run
 * hands it the lines a reader would send with receiveLine, e.g. "EP: 3034F87E8C000000000001A5" for
 * a transponder or "BC: 09186280" for a barcode; each line goes to the responders in the order they
 * were added until one of them takes it.
 */
public class AsciiCommander {

    public enum ConnectionState { DISCONNECTED, CONNECTING, CONNECTED }

    private final List<IAsciiCommandResponder> responders = new CopyOnWriteArrayList<>();
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    private String connectedAddress;

    public AsciiCommander(Context context) {
        // The real commander talks to the reader through the context's Bluetooth; none here.
    }

    /** Connects to the reader of that Bluetooth address; a malformed address leaves it disconnected. */
    public void connect(String address) {
        if (address != null && BluetoothAdapter.checkBluetoothAddress(address)) {
            connectedAddress = address;
            connectionState = ConnectionState.CONNECTED;
        } else {
            connectionState = ConnectionState.DISCONNECTED;
        }
    }

    public void disconnect() {
        connectedAddress = null;
        connectionState = ConnectionState.DISCONNECTED;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public boolean isConnected() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public String getConnectedAddress() {
        return connectedAddress;
    }

    public void addResponder(IAsciiCommandResponder responder) {
        responders.add(responder);
    }

    public void removeResponder(IAsciiCommandResponder responder) {
        responders.remove(responder);
    }

    /** The library's responder of synchronous commands; commands here need none. */
    public void addSynchronousResponder() {
        // Nothing to add: executeCommand does not wait for an answer.
    }

    /** Takes the command; there is no reader to send it to. */
    public void executeCommand(AsciiCommandBase command) {
    }

    /**
     * A line as the reader sends it. Ignored when not connected. Returns whether a responder took it.
     */
    public boolean receiveLine(String line) {
        if (!isConnected()) {
            return false;
        }
        for (IAsciiCommandResponder responder : responders) {
            if (responder.processReceivedLine(line, false)) {
                return true;
            }
        }
        return false;
    }
}
