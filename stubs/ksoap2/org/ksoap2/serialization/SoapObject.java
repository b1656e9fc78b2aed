// Stand-in for the ksoap2 library: a named SOAP element with an ordered list of named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /**
     * Appends a property. The value must be a String, SoapObject, SoapPrimitive, KvmSerializable
     * or null; anything else is rejected because the transport cannot write it.
     */
    public SoapObject addProperty(String name, Object value) {
        if (value != null && !(value instanceof String) && !(value instanceof SoapObject)
                && !(value instanceof SoapPrimitive) && !(value instanceof KvmSerializable)) {
            throw new IllegalArgumentException("Unsupported property type for " + name + ": "
                    + value.getClass().getName());
        }
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    /** Returns the first property with the given name. */
    public Object getProperty(String name) {
        int index = propertyNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    /** The name of the property at index; HttpTransportSE needs it to write the request. */
    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    /** An empty object prints as "anyType{}", which the app uses to recognise empty fields. */
    @Override
    public String toString() {
        if (propertyValues.isEmpty()) {
            return "anyType{}";
        }
        StringBuilder sb = new StringBuilder(name).append('{');
        for (int i = 0; i < propertyValues.size(); i++) {
            if (i > 0) {
                sb.append("; ");
            }
            sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i));
        }
        return sb.append('}').toString();
    }
}
