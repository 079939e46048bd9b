/*
 * Stand-in for the ksoap2 library (not the library): written for this project from the way the app
 * calls it, because ksoap2 is not served by the package registries. See the README.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * The envelope that HttpTransportSE writes (from the output SoapObject) and fills (bodyIn).
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Kept for the callers; this stand-in never writes xsi:type attributes. */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }
}
