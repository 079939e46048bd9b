/*
 * Stand-in for the ksoap2 library (not the library): written for this project from the way the app
 * calls it, because ksoap2 is not served by the package registries. See the README.
 */
package org.ksoap2;

/**
 * The SOAP envelope: the version constants, the outgoing body and the parsed incoming body.
 * This stand-in always writes a SOAP 1.1 envelope and reads 1.1 or 1.2 answers.
 */
public class SoapEnvelope {

    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";

    /** The version asked for (kept, not used: the envelope written is SOAP 1.1). */
    public int version;

    /** The outgoing body (a SoapObject). */
    public Object bodyOut;

    /** The incoming body: a SoapObject, or a SoapFault when the server answered with a fault. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
