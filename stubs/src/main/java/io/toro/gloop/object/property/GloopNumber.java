/* Replacement of the Gloop runtime's GloopNumber (a numeric property with optional bounds), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.math.BigDecimal;

public abstract class GloopNumber<N extends Number> extends GloopChoicesObject<N> {

	private N min;
	private N max;

	protected GloopNumber(String name) {
		super(name);
	}

	// The number in this property's type.
	protected abstract N of(BigDecimal number);

	@Override
	public N convert(Object value) {
		if (getTypeClass().isInstance(value)) {
			return getTypeClass().cast(value);
		}
		if (value instanceof Number || value instanceof String) {
			return of(new BigDecimal(value.toString().trim()));
		}
		throw new IllegalArgumentException("not a number: " + value);
	}

	public N getMin() {
		return min;
	}

	public void setMin(N min) {
		this.min = min;
	}

	public N getMax() {
		return max;
	}

	public void setMax(N max) {
		this.max = max;
	}

}
