/*
 * Stand-in for the ksoap2 library (not the library): written for this project from the way the app
 * calls it, because ksoap2 is not served by the package registries. See the README.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * A SOAP Fault read from an answer; its message is the fault string.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
