// Stand-in for the Android vCard library (com.android.vcard, not served by any registry): collects the properties of a card and
// names it from FN, else from the parts of N.
package com.android.vcard;

import java.util.ArrayList;
import java.util.List;

public class VCardEntry {
    private final List<VCardProperty> properties = new ArrayList<>();

    public void addProperty(VCardProperty property) {
        properties.add(property);
    }

    public String getDisplayName() {
        String structured = null;
        for (VCardProperty p : properties) {
            if ("FN".equalsIgnoreCase(p.getName()) && p.getRawValue() != null && p.getRawValue().length() > 0) {
                return p.getRawValue();
            }
            if ("N".equalsIgnoreCase(p.getName()) && structured == null) {
                // N is family;given;middle;prefix;suffix.
                List<String> v = p.getValueList();
                int[] order = {3, 1, 2, 0, 4};
                StringBuilder sb = new StringBuilder();
                for (int i : order) {
                    if (i < v.size() && v.get(i).length() > 0) {
                        if (sb.length() > 0) {
                            sb.append(' ');
                        }
                        sb.append(v.get(i));
                    }
                }
                structured = sb.toString();
            }
        }
        return structured;
    }
}
