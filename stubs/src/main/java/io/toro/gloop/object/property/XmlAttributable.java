/* Replacement of the Gloop runtime's XmlAttributable (a simple-valued property that may be written as an XML attribute), written from the plug-in's calls. */
package io.toro.gloop.object.property;

public interface XmlAttributable {

	boolean getXmlAttribute();

	void setXmlAttribute(boolean xmlAttribute);
}
