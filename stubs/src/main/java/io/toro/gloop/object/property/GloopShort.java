/* Replacement of the Gloop runtime's GloopShort (a property of type "short"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopShort extends GloopNumber<Short> {

	public GloopShort(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "short";
	}

	@Override
	public Class<Short> getTypeClass() {
		return Short.class;
	}

	@Override
	protected Short of(BigDecimal number) {
		return number.shortValueExact();
	}
}
