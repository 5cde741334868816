/* Replacement of the Gloop runtime's GloopBoolean (a property of type "boolean"), written from the plug-in's calls. */
package io.toro.gloop.object.property;

public class GloopBoolean extends GloopObject<Boolean> implements XmlAttributable {

	private boolean xmlAttribute;

	public GloopBoolean(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "boolean";
	}

	@Override
	public Class<Boolean> getTypeClass() {
		return Boolean.class;
	}

	@Override
	public Boolean convert(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equalsIgnoreCase(String.valueOf(value).trim())) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(String.valueOf(value).trim())) {
			return Boolean.FALSE;
		}
		throw new IllegalArgumentException("not a boolean: " + value);
	}

	@Override
	public boolean getXmlAttribute() {
		return xmlAttribute;
	}

	@Override
	public void setXmlAttribute(boolean xmlAttribute) {
		this.xmlAttribute = xmlAttribute;
	}
}
