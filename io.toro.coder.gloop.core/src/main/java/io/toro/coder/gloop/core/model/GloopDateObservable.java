/*
 * Wraps a date property, exposing its XML schema type and its list of date format patterns as
 * observable values, with a change event on each write. Two immutable constant lists hold sample
 * SimpleDateFormat-style patterns and XML Schema date and time type names. The default value is
 * handled here: a blank string is stored as null before it reaches the shared default-value
 * setter.
 */
package io.toro.coder.gloop.core.model;

import com.google.common.collect.ImmutableList;

import io.toro.gloop.object.property.GloopDate;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GloopDateObservable extends GloopObjectObservable<GloopDate> {

    public static final String P_XML_TYPE = "xmlType";
    public static final String P_DATE_FORMATS = "dateFormats";

    /**
     * ImmutableList rejects modification, so a caller that needs an editable list must copy it
     * first.
     */
    public static final List<String> DEFAULT_FORMATS = ImmutableList.of("dd/MM/yyyy HH:mm:ss z", "dd-MM-yyyy HH:mm:ss z", "yyyy.MM.dd G 'at' HH:mm:ss z", "EEE, MMM d, ''yy",
            "h:mm a", "hh 'o''clock' a, zzzz", "K:mm a, z", "yyyyy.MMMMM.dd GGG hh:mm aaa", "EEE, d MMM yyyy HH:mm:ss Z", "yyMMddHHmmssZ", "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "YYYY-'W'ww-u");

    public static final List<String> XML_TYPES = ImmutableList.of("date", "dateTime", "duration", "gDay", "gMonth", "gMonthDay", "gYear", "gYearMonth", "time");

    public GloopDateObservable(GloopObjectObservable<?> parent, GloopDate gloopDate) {
        super(parent, gloopDate);
    }

    public String getXmlType() {
        return gloopObject.getXmlType();
    }

    public void setXmlType(String xmlType) {
        String oldXmlType = gloopObject.getXmlType();
        gloopObject.setXmlType(xmlType);
        firePropertyChange(P_XML_TYPE, oldXmlType, xmlType);
    }

    public List<String> getDateFormats() {
        return gloopObject.getDateFormats();
    }

    public void setDateFormats(List<String> dateFormats) {
        List<String> oldDateFormats = gloopObject.getDateFormats();
        gloopObject.setDateFormats(dateFormats);
        firePropertyChange(P_DATE_FORMATS, oldDateFormats, dateFormats);
    }

    @Override
    public Object getPropertyValue(String propertyName) {
        switch (propertyName) {
        case P_XML_TYPE:
            return getXmlType();
        case P_DATE_FORMATS:
            return getDateFormats();
        }
        return super.getPropertyValue(propertyName);
    }

    @Override
    public boolean setPropertyValue(String propertyName, Object value) {
        switch (propertyName) {
        case P_XML_TYPE:
            setXmlType((String) value);
            return true;
        // Example: "" or "   " becomes null before storing. A non-blank string, or any non-String
        // value, is passed on unchanged. This case is answered here and never reaches the parent's
        // setPropertyValue.
        case P_DEFAULT_VALUE:
            value = (value instanceof String && StringUtils.isBlank((String) value)) ? null : value;
            setDefaultValue(value);
            return true;
        case P_DATE_FORMATS:
            setDateFormats((List<String>) value);
            return true;
        }
        return super.setPropertyValue(propertyName, value);
    }

}
