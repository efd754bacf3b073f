// Stand-in for the ksoap2-android library: the SOAP envelope a request is written into and its
// response is read back from; SoapSerializationEnvelope holds the wire format.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;

    public final int version;
    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request as SOAP 1.1 XML (UTF-8). */
    public abstract byte[] createRequestData();

    /** Reads a response envelope into bodyIn; throws SoapFault for a fault, IOException if unreadable. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
