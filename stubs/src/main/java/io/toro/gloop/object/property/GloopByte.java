/* Replacement of the Gloop runtime's GloopByte (a property of type "byte"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopByte extends GloopNumber<Byte> {

	public GloopByte(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "byte";
	}

	@Override
	public Class<Byte> getTypeClass() {
		return Byte.class;
	}

	@Override
	protected Byte of(BigDecimal number) {
		return number.byteValueExact();
	}
}
