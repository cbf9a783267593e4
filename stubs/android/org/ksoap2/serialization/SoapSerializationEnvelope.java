// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2.serialization): writes the SOAP 1.1 envelope of a
// SoapObject and reads the reply body's first primitive (a Fault becomes an IOException).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/**
	 * Returns the single SoapPrimitive that parseResponse stored, or null before any parse.
	 * ksoap2's own getResponse instead returns the first property of the parsed body, or a Vector
	 * of all of them when there are several.
	 */
	public Object getResponse() {
		return bodyIn;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The request document (UTF-8). */
	public byte[] createRequestData() {
		SoapObject o = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV
				+ "\"><v:Body><n0:" + o.name + " xmlns:n0=\"" + esc(o.namespace) + "\">");
		for (String[] p : o.properties)
			sb.append('<').append(p[0]).append(p[1] == null ? "/>" : ">" + esc(p[1]) + "</" + p[0] + ">");
		return sb.append("</n0:").append(o.name).append("></v:Body></v:Envelope>").toString()
				.getBytes(StandardCharsets.UTF_8);
	}

	/** Reads the reply: bodyIn becomes the first primitive of the body's first element. */
	public void parseResponse(InputStream in) throws IOException {
		Document d;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			d = f.newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IOException("not a SOAP reply: " + e.getMessage());
		}
		Element body = (Element) d.getElementsByTagNameNS(ENV, "Body").item(0);
		Element first = body == null ? null : firstChild(body);
		if (first == null)
			throw new IOException("empty SOAP body");
		if ("Fault".equals(first.getLocalName()))
			throw new IOException("SOAP fault: " + first.getTextContent().trim());
		Element value = firstChild(first);
		bodyIn = new SoapPrimitive((value != null ? value : first).getTextContent());
	}

	private static Element firstChild(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
}
