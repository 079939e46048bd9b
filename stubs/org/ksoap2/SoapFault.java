package org.ksoap2;

import java.io.IOException;

/**
 * STAND-IN of the ksoap2 library (see org.ksoap2.transport.HttpTransportSE):
 * a SOAP Fault read from an answer; its message is the fault string.
 */
public class SoapFault extends IOException {

    public SoapFault(String faultstring) {
        super(faultstring);
    }
}
