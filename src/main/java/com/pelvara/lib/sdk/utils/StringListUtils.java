package com.pelvara.lib.sdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Stores a list of strings as one text with a separator and reads it back.
 */
public class StringListUtils {

    public interface Converter<T> {
        T convert(String s);
    }

    /**
     * ["a", "b"] with "..." gives "a...b".
     */
    public static String join(List<String> list, String separator) {
        return StringUtils.join(list, separator);
    }

    /**
     * The parts between the separators, each converted; "" gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> split(String text, String separator, Converter converter) {
        List<T> list = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return list;
        }
        for (String part : text.split(Pattern.quote(separator), -1)) {
            list.add((T) converter.convert(part));
        }
        return list;
    }
}
