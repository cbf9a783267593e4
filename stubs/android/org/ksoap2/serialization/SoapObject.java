// Stand-in for ksoap2's SoapObject (org.ksoap2.serialization): a SOAP call's method name, namespace and its
// properties in order, written out by SoapSerializationEnvelope.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	final String namespace, name;
	final List<String[]> properties = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		properties.add(new String[] { name, value == null ? null : value.toString() });
		return this;
	}
}
