/* Replacement of the Gloop runtime's GloopBigDecimal (a property of type "bigDecimal"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public class GloopBigDecimal extends GloopNumber<BigDecimal> {

	public GloopBigDecimal(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "bigDecimal";
	}

	@Override
	public Class<BigDecimal> getTypeClass() {
		return BigDecimal.class;
	}

	@Override
	protected BigDecimal of(BigDecimal number) {
		return number;
	}
}
