/* Replacement of the Gloop runtime's GloopDouble (a property of type "double"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopDouble extends GloopNumber<Double> {

	public GloopDouble(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "double";
	}

	@Override
	public Class<Double> getTypeClass() {
		return Double.class;
	}

	@Override
	protected Double of(BigDecimal number) {
		return number.doubleValue();
	}
}
