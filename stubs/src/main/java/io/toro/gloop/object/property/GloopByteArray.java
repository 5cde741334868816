/* Replacement of the Gloop runtime's GloopByteArray (a property of type "byte[]"; text values are Base64), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.util.Base64;

public class GloopByteArray extends GloopObject<byte[]> {

	public GloopByteArray(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "byte[]";
	}

	@Override
	public Class<byte[]> getTypeClass() {
		return byte[].class;
	}

	@Override
	public byte[] convert(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		if (value instanceof String) {
			return Base64.getDecoder().decode((String) value);
		}
		throw new IllegalArgumentException("not a byte array: " + value);
	}
}
