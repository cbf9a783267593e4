// Stand-in for ksoap2's HttpTransportSE (org.ksoap2.transport): POSTs a SOAP 1.1 envelope to the URL over
// HttpURLConnection with its SOAPAction and reads the reply (a 500 reply carries the Fault).
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;
	private HttpURLConnection connection;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		// Only a SoapSerializationEnvelope works in this stub, as any other SoapEnvelope throws
		// ClassCastException here, unlike ksoap2, whose call serializes any SoapEnvelope.
		SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
		byte[] body = env.createRequestData();
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body);
		}
		InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null)
			throw new IOException("HTTP " + connection.getResponseCode());
		try (InputStream i = in) {
			env.parseResponse(i);
		}
	}

	public void reset() {
		if (connection != null)
			connection.disconnect();
		connection = null;
	}
}
