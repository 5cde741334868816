/* Replacement of the Gloop runtime's GloopChoicesObject (a property whose value may be limited to a set of choices), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class GloopChoicesObject<R> extends GloopObject<R> implements XmlAttributable {

	private Set<R> choices = new LinkedHashSet<>();
	private boolean allowOtherValues = true;
	private boolean xmlAttribute;

	protected GloopChoicesObject(String name) {
		super(name);
	}

	public Set<R> getChoices() {
		return choices;
	}

	// Each choice is converted to the property's type (files give numbers as doubles).
	public void setChoices(Collection<?> choices) {
		this.choices = new LinkedHashSet<>();
		if (choices != null) {
			for (Object choice : choices) {
				this.choices.add(convert(choice));
			}
		}
	}

	public boolean isAllowOtherValues() {
		return allowOtherValues;
	}

	public boolean getAllowOtherValues() {
		return allowOtherValues;
	}

	public void setAllowOtherValues(boolean allowOtherValues) {
		this.allowOtherValues = allowOtherValues;
	}

	@Override
	public boolean getXmlAttribute() {
		return xmlAttribute;
	}

	@Override
	public void setXmlAttribute(boolean xmlAttribute) {
		this.xmlAttribute = xmlAttribute;
	}

	@Override
	public GloopChoicesObject<R> clone() {
		GloopChoicesObject<R> copy = (GloopChoicesObject<R>) super.clone();
		copy.choices = new LinkedHashSet<>(choices);
		return copy;
	}
}
