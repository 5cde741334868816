/* Replacement of the Gloop runtime's GloopLong (a property of type "long"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopLong extends GloopNumber<Long> {

	public GloopLong(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "long";
	}

	@Override
	public Class<Long> getTypeClass() {
		return Long.class;
	}

	@Override
	protected Long of(BigDecimal number) {
		return number.longValueExact();
	}
}
