/* Replacement of the Gloop runtime's GloopString (a property of type "string" with length limits and an input type), written from the plug-in's calls. */
package io.toro.gloop.object.property;

public class GloopString extends GloopChoicesObject<String> {

	private String inputType;
	private Integer minLength;
	private Integer maxLength;

	public GloopString(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "string";
	}

	@Override
	public Class<String> getTypeClass() {
		return String.class;
	}

	@Override
	public String convert(Object value) {
		return value == null ? null : value.toString();
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public Integer getMinLength() {
		return minLength;
	}

	public void setMinLength(Integer minLength) {
		this.minLength = minLength;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(Integer maxLength) {
		this.maxLength = maxLength;
	}
}
