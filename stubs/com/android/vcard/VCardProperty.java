// Stand-in for the Android vCard library (com.android.vcard, not served by any registry): one property line of a card: its
// name, its parameters and its values.
package com.android.vcard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VCardProperty {
    private String name;
    private final Map<String, Collection<String>> parameters = new HashMap<>();
    private List<String> values = new ArrayList<>();
    private String rawValue;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addParameter(String type, String value) {
        Collection<String> list = parameters.get(type);
        if (list == null) {
            list = new ArrayList<>();
            parameters.put(type, list);
        }
        list.add(value);
    }

    public Collection<String> getParameters(String type) {
        return parameters.get(type);
    }

    public void setRawValue(String rawValue) {
        this.rawValue = rawValue;
    }

    public String getRawValue() {
        return rawValue;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<String> getValueList() {
        return values;
    }
}
