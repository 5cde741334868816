/* Replacement of the Gloop runtime's GloopDate (a property of type "date" with its accepted text formats), written from the plug-in's calls. */
package io.toro.gloop.object.property;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GloopDate extends GloopObject<Date> implements XmlAttributable {

	private List<String> dateFormats = new ArrayList<>();
	private String xmlType;
	private boolean xmlAttribute;

	public GloopDate(String name) {
		super(name);
	}

	@Override
	public String getType() {
		return "date";
	}

	@Override
	public Class<Date> getTypeClass() {
		return Date.class;
	}

	// A date, epoch milliseconds, or text in one of the date formats (else ISO-8601).
	@Override
	public Date convert(Object value) {
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		if (value instanceof String) {
			for (String format : dateFormats) {
				try {
					return new SimpleDateFormat(format).parse((String) value);
				} catch (ParseException | IllegalArgumentException e) {
					// try the next format
				}
			}
			return Date.from(Instant.parse((String) value));
		}
		throw new IllegalArgumentException("not a date: " + value);
	}

	public List<String> getDateFormats() {
		return dateFormats;
	}

	public void setDateFormats(List<String> dateFormats) {
		this.dateFormats = dateFormats == null ? new ArrayList<>() : new ArrayList<>(dateFormats);
	}

	public String getXmlType() {
		return xmlType;
	}

	public void setXmlType(String xmlType) {
		this.xmlType = xmlType;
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
	public GloopDate clone() {
		GloopDate copy = (GloopDate) super.clone();
		copy.dateFormats = new ArrayList<>(dateFormats);
		return copy;
	}
}
