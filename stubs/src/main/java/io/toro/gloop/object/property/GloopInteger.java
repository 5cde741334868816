/* Replacement of the Gloop runtime's GloopInteger (a property of type "integer"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopInteger extends GloopNumber<Integer> {

	public GloopInteger(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "integer";
	}

	@Override
	public Class<Integer> getTypeClass() {
		return Integer.class;
	}

	@Override
	protected Integer of(BigDecimal number) {
		return number.intValueExact();
	}
}
