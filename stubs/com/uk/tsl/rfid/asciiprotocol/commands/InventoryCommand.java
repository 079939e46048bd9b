package com.uk.tsl.rfid.asciiprotocol.commands;

import com.uk.tsl.rfid.asciiprotocol.responders.IAsciiCommandResponder;

/**
 * STAND-IN of the TSL library (see AsciiCommander): the inventory command, which keeps the output
 * power set on it, and the responder of the transponder lines ("EP: " then the EPC in hex).
 */
public class InventoryCommand extends AsciiCommandBase implements IAsciiCommandResponder {

    public interface ITransponderReceivedDelegate {
        void transponderReceived(String epc, boolean moreAvailable);
    }

    private int outputPower = 30;
    private ITransponderReceivedDelegate transponderReceivedDelegate;

    public void setOutputPower(int outputPower) {
        this.outputPower = outputPower;
    }

    public void setTransponderReceivedDelegate(ITransponderReceivedDelegate delegate) {
        this.transponderReceivedDelegate = delegate;
    }

    @Override
    public boolean processReceivedLine(String fullLine, boolean moreLinesAvailable) {
        if (fullLine == null || !fullLine.startsWith("EP:") || transponderReceivedDelegate == null) {
            return false;
        }
        transponderReceivedDelegate.transponderReceived(fullLine.substring(3).trim(), moreLinesAvailable);
        return true;
    }
}
