// Stand-in for ksoap2's SoapPrimitive (org.ksoap2.serialization): a text value read from a SOAP reply.
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
