// Stand-in for the ksoap2-android library: a SOAP element with ordered named properties. Property
// values are SoapObjects (complex or empty elements; an empty one prints as "anyType{}"), Strings
// (simple content) or null (xsi:nil).
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public Object getProperty(String name) {
        for (PropertyInfo p : properties)
            if (name.equals(p.name)) return p.getValue();
        throw new RuntimeException("illegal property: " + name);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo propertyInfo) {
        PropertyInfo p = properties.get(index);
        propertyInfo.name = p.name;
        propertyInfo.type = p.type;
        propertyInfo.setValue(p.getValue());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo p : properties)
            sb.append(p.name).append('=').append(p.getValue()).append("; ");
        return sb.append('}').toString();
    }
}
