package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/**
 * STAND-IN of the ksoap2 library (see org.ksoap2.transport.HttpTransportSE):
 * the envelope that HttpTransportSE writes (from the output SoapObject) and fills (bodyIn).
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
