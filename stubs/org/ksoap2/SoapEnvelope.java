package org.ksoap2;

/**
 * STAND-IN of the ksoap2 library (see org.ksoap2.transport.HttpTransportSE):
 * the SOAP envelope: the version constant, the outgoing body and the parsed incoming body.
 * This stand-in writes and reads SOAP 1.1 only, whatever version is asked for.
 */
public class SoapEnvelope {

    public static final int VER11 = 110;

    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The outgoing body (a SoapObject). */
    public Object bodyOut;

    /** The incoming body: a SoapObject, or a SoapFault when the server answered with a fault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
