/* Replacement of the Gloop runtime's GloopBigInteger (a property of type "bigInteger"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;
import java.math.BigInteger;

public class GloopBigInteger extends GloopNumber<BigInteger> {

	public GloopBigInteger(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "bigInteger";
	}

	@Override
	public Class<BigInteger> getTypeClass() {
		return BigInteger.class;
	}

	@Override
	protected BigInteger of(BigDecimal number) {
		return number.toBigIntegerExact();
	}
}
