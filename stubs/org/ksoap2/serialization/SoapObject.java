package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN of the ksoap2 library (see org.ksoap2.transport.HttpTransportSE):
 * an XML element of a SOAP message: a namespace and a name, attributes (name -> value), and
 * properties (ordered child elements; a value is a SoapObject or a text value). In a parsed
 * answer attribute values and text properties are Strings.
 */
public class SoapObject {

    private final String namespace;
    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<>();
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    /** An anonymous element (its name is the property name it is added under). */
    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace == null ? "" : namespace;
        this.name = name == null ? "" : name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addAttribute(String attributeName, Object value) {
        attributes.put(attributeName, value);
        return this;
    }

    public boolean hasAttribute(String attributeName) {
        return attributes.containsKey(attributeName);
    }

    /** The attribute's value, or null when absent. */
    public Object getAttribute(String attributeName) {
        return attributes.get(attributeName);
    }

    /** The attribute names in insertion (document) order. */
    public List<String> getAttributeNames() {
        return new ArrayList<>(attributes.keySet());
    }

    public SoapObject addProperty(String propertyName, Object value) {
        propertyNames.add(propertyName);
        propertyValues.add(value);
        return this;
    }

    public boolean hasProperty(String propertyName) {
        return propertyNames.contains(propertyName);
    }

    /** The first property of that name, or null when absent. */
    public Object getProperty(String propertyName) {
        int index = propertyNames.indexOf(propertyName);
        return index < 0 ? null : propertyValues.get(index);
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append(attributes).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            sb.append(i == 0 ? "" : "; ").append(propertyNames.get(i)).append('=').append(propertyValues.get(i));
        }
        return sb.append('}').toString();
    }
}
