// Stand-in for the ksoap2-android library: writes the request SoapObject as a SOAP 1.1 envelope
// (dotNet: parameters in the method's namespace) and reads the response body into SoapObjects,
// matching elements by local name (prefixes such as "diffgr:" dropped).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /** The first child of the operation's response element, or null if it has none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        SoapObject response = (SoapObject) bodyIn;
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    @Override
    public byte[] createRequestData() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\"><v:Header /><v:Body>");
        writeElement(sb, request.name, request.namespace, request);
        return sb.append("</v:Body></v:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private void writeElement(StringBuilder sb, String name, String namespace, Object value) {
        sb.append('<').append(name);
        if (namespace != null) sb.append(" xmlns=\"").append(escape(namespace)).append('"');
        if (value == null) {
            sb.append(" i:nil=\"true\" />");
            return;
        }
        sb.append('>');
        if (value instanceof SoapObject) {
            SoapObject so = (SoapObject) value;
            for (PropertyInfo p : so.properties)
                writeElement(sb, p.name, dotNet ? null : "", p.getValue());
        } else {
            sb.append(escape(value.toString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setCoalescing(true);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            envelope = builder.parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("unreadable SOAP response: " + e.getMessage(), e);
        }
        Element body = child(envelope, "Body");
        Element response = body == null ? null : child(body, null);
        if (!"Envelope".equals(envelope.getLocalName()) || response == null)
            throw new IOException("no SOAP body in response");
        if ("Fault".equals(response.getLocalName())) {
            Element code = child(response, "faultcode"), text = child(response, "faultstring");
            // Only faultcode and faultstring are kept; ksoap2's SoapFault also carries faultactor
            // and detail, which this stub never fills.
            bodyIn = new SoapFault(code == null ? "" : code.getTextContent(), text == null ? "" : text.getTextContent());
            throw (SoapFault) bodyIn;
        }
        bodyIn = read(response);
    }

    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }

    private static Object read(Element e) {
        if ("true".equals(e.getAttributeNS(XSI, "nil"))) return null;
        SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) {
                PropertyInfo p = new PropertyInfo();
                p.name = n.getLocalName();
                p.setValue(read((Element) n));
                so.addProperty(p);
            }
        if (so.getPropertyCount() > 0) return so;
        String text = e.getTextContent();
        // Simple text content comes back as a plain String here, whereas ksoap2 returns a
        // SoapPrimitive whose toString gives that text, so code casting to SoapPrimitive fails
        // only against the real library.
        return text.isEmpty() ? new SoapObject(e.getNamespaceURI(), "anyType") : text;
    }
}
