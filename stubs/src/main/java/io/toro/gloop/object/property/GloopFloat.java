/* Replacement of the Gloop runtime's GloopFloat (a property of type "float"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopFloat extends GloopNumber<Float> {

	public GloopFloat(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "float";
	}

	@Override
	public Class<Float> getTypeClass() {
		return Float.class;
	}

	@Override
	protected Float of(BigDecimal number) {
		return number.floatValue();
	}
}
