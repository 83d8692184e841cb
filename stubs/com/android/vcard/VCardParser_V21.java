// Stand-in for the Android vCard library (com.android.vcard, not served by any registry): reads vCard 2.1 text: unfolds lines,
// splits group, name, parameters and values, decodes QUOTED-PRINTABLE values in their CHARSET.
package com.android.vcard;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VCardParser_V21 implements VCardParser {
    private final List<VCardInterpreter> interpreters = new ArrayList<>();

    @Override
    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    @Override
    public void parse(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
        List<String> lines = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            if (!lines.isEmpty() && (line.startsWith(" ") || line.startsWith("\t"))) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + line.substring(1));
            } else if (!lines.isEmpty() && lines.get(lines.size() - 1).toUpperCase().contains("QUOTED-PRINTABLE")
                    && lines.get(lines.size() - 1).endsWith("=")) {
                String last = lines.get(lines.size() - 1);
                lines.set(lines.size() - 1, last.substring(0, last.length() - 1) + line);
            } else if (line.length() > 0) {
                lines.add(line);
            }
        }
        for (VCardInterpreter i : interpreters) {
            i.onVCardStarted();
        }
        for (String l : lines) {
            int colon = l.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String head = l.substring(0, colon);
            String value = l.substring(colon + 1);
            if (head.equalsIgnoreCase("BEGIN") && value.trim().equalsIgnoreCase("VCARD")) {
                for (VCardInterpreter i : interpreters) {
                    i.onEntryStarted();
                }
                continue;
            }
            if (head.equalsIgnoreCase("END") && value.trim().equalsIgnoreCase("VCARD")) {
                for (VCardInterpreter i : interpreters) {
                    i.onEntryEnded();
                }
                continue;
            }
            VCardProperty property = parseProperty(head, value);
            for (VCardInterpreter i : interpreters) {
                i.onPropertyCreated(property);
            }
        }
        for (VCardInterpreter i : interpreters) {
            i.onVCardEnded();
        }
    }

    private VCardProperty parseProperty(String head, String value) {
        VCardProperty property = new VCardProperty();
        String[] parts = head.split(";");
        String name = parts[0];
        int dot = name.lastIndexOf('.');
        // The group before the dot is dropped here; the library keeps it in the property's group
        // list.
        property.setName((dot >= 0 ? name.substring(dot + 1) : name).toUpperCase());
        for (int k = 1; k < parts.length; k++) {
            int eq = parts[k].indexOf('=');
            if (eq < 0) {
                // 2.1 allows a bare value, such as ;HOME or ;QUOTED-PRINTABLE.
                String bare = parts[k].toUpperCase();
                property.addParameter(bare.equals("QUOTED-PRINTABLE") || bare.equals("BASE64") ? "ENCODING" : "TYPE", bare);
            } else {
                property.addParameter(parts[k].substring(0, eq).toUpperCase(), parts[k].substring(eq + 1));
            }
        }
        Collection<String> charsets = property.getParameters("CHARSET");
        Charset charset = Charset.forName(charsets == null ? "UTF-8" : charsets.iterator().next());
        Collection<String> encodings = property.getParameters("ENCODING");
        // A BASE64 value stays as its text here, while the library decodes it to bytes.
        byte[] bytes = encodings != null && encodings.iterator().next().equalsIgnoreCase("QUOTED-PRINTABLE")
                ? decodeQuotedPrintable(value) : value.getBytes(Charset.forName("ISO-8859-1"));
        String decoded = new String(bytes, charset);
        property.setRawValue(decoded);
        List<String> values = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < decoded.length(); k++) {
            char c = decoded.charAt(k);
            if (c == '\\' && k + 1 < decoded.length()) {
                sb.append(decoded.charAt(++k));
            } else if (c == ';') {
                values.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        values.add(sb.toString());
        property.setValues(values);
        return property;
    }

    private static byte[] decodeQuotedPrintable(String value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if (c == '=' && k + 2 < value.length()) {
                out.write(Integer.parseInt(value.substring(k + 1, k + 3), 16));
                k += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }
}
