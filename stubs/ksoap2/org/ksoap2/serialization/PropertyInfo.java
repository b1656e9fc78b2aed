// Stand-in for the ksoap2 library: the name and type of one KvmSerializable property.
package org.ksoap2.serialization;

public class PropertyInfo {

    @SuppressWarnings("rawtypes")
    public static final Class STRING_CLASS = String.class;

    public String name;
    public Object type;
}
