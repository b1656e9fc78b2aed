// Stand-in for the ksoap2 library: holds the outgoing and incoming SOAP bodies.
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in writes. */
    public static final int VER11 = 110;

    /** The request: a SoapObject whose namespace and name become the body element. */
    public Object bodyOut;

    /** The response, set by HttpTransportSE.call: a SoapObject built from the first body element. */
    public Object bodyIn;

    /** The version is accepted for compatibility; the envelope is always written as SOAP 1.1. */
    public SoapEnvelope(int version) {
    }
}
