// Stand-in for the ksoap2-android library: posts a SOAP 1.1 envelope over HttpURLConnection and
// reads the response (also on an HTTP error status) back into the envelope.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private static final int TIMEOUT = 20000;
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.createRequestData();
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            // No User-Agent header is set, so HttpURLConnection's default is sent; ksoap2's
            // HttpTransportSE sends its own User-Agent value.
            con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            con.setRequestProperty("SOAPAction", soapAction);
            con.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = con.getOutputStream()) {
                out.write(request);
            }
            int status = con.getResponseCode();
            InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
            if (in == null) throw new IOException("HTTP " + status);
            try (InputStream body = in) {
                envelope.parseResponse(body);
            } catch (IOException e) {
                if (e instanceof SoapFault || status < 400) throw e;
                throw new IOException("HTTP " + status, e);
            }
            if (status >= 400) throw new IOException("HTTP " + status);
        } finally {
            con.disconnect();
        }
    }
}
