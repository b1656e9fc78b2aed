// Stand-in for the ksoap2 library: an object sent as an element with one child per indexed property.
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {

    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    /** Fills info.name (the child element name) for the property at index; properties may be null. */
    @SuppressWarnings("rawtypes") // raw, as implementers declare it
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
