// Stand-in for ksoap2's SoapEnvelope (org.ksoap2), which no registry here serves: the SOAP version constant and
// the request object of a small SOAP 1.1 client (with SoapSerializationEnvelope and HttpTransportSE).
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	protected Object bodyOut, bodyIn;

	/** Only SOAP 1.1 is written. */
	public SoapEnvelope(int version) {
	}
}
