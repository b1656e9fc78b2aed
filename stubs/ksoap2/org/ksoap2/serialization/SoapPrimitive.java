// Stand-in for the ksoap2 library: a response element that held only text.
package org.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    /** Returns the element's text exactly as received. */
    @Override
    public String toString() {
        return value;
    }
}
