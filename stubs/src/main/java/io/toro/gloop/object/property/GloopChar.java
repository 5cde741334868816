/* Replacement of the Gloop runtime's GloopChar (a property of type "character" with optional bounds), written from the plug-in's calls. */
package io.toro.gloop.object.property;

public class GloopChar extends GloopChoicesObject<Character> {

	private Character min;
	private Character max;

	public GloopChar(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "character";
	}

	@Override
	public Class<Character> getTypeClass() {
		return Character.class;
	}

	@Override
	public Character convert(Object value) {
		if (value instanceof Character) {
			return (Character) value;
		}
		if (value instanceof String && ((String) value).length() == 1) {
			return ((String) value).charAt(0);
		}
		if (value instanceof Number) {
			return (char) ((Number) value).intValue();
		}
		throw new IllegalArgumentException("not a character: " + value);
	}

	public Character getMin() {
		return min;
	}

	public void setMin(Character min) {
		this.min = min;
	}

	public Character getMax() {
		return max;
	}

	public void setMax(Character max) {
		this.max = max;
	}
}
