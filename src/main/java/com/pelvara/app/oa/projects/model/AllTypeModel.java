/*
 * Holds a typed item with an optional NumberInfo whose raw element maps are turned into typed
 * objects on demand. getDisplayElement walks the raw maps and keeps only those whose "eleType"
 * string parses to 6. For each one it copies the seqNum, the value name and the id/text options
 * into a NumberElement. getOptions then turns one such element into selection rows. The two lookup
 * helpers read string-encoded integers from a map and fall back to -1.
 */
package com.pelvara.app.oa.projects.model;

import com.pelvara.lib.sdk.utils.CollectionUtils;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class AllTypeModel implements Serializable {
    public long id;
    public int type;
    public String name;

    public NumberInfo numberInfo;

    @JsonSerializable
    public static class NumberInfo implements Serializable {
        public int type;
        /**
         * Raw maps as parsed from JSON. getDisplayElement is what reads their "eleType", "seqNum"
         * and "value" entries.
         */
        public List<Map> elements;
    }

    public static class ElementValue implements Serializable {
        public String name;
        public List<ElementOptions> options;

    }

    public static class NumberElement implements Serializable {
        public int seqNum;
        public int eleType;// 6:list
        public ElementValue value;
    }


    public static class ElementOptions implements Serializable {
        public int id;
        public String text;
    }

    /*筛选出展示的元素数据
     *eleType == 6)的下拉单选*/
    public static List<NumberElement> getDisplayElement(List<Map> elements) {
        // Each kept map produces one element in input order, and maps of any other type are
        // dropped.
        List<NumberElement> list = new ArrayList<NumberElement>();
        for (Map map : elements) {
            int type = getElementEleType(map);
            if (type == 6) {
                NumberElement element = new NumberElement();
                element.seqNum = getElementSeqNum(map);
                element.eleType = 6;
                // The value and its options list are always created, so callers get an empty list
                // rather than null when the map has no usable "value".
                element.value = new ElementValue();
                element.value.options = new ArrayList<ElementOptions>();
                Object valueObj = map.get("value");
                if (valueObj instanceof Map) {
                    element.value.name = (String) ((Map) valueObj).get("name");
                    Object optionsObj = ((Map) valueObj).get("options");
                    if (optionsObj instanceof List) {
                        for (Object optionObj : (List) optionsObj) {
                            if (optionObj instanceof Map) {
                                Object idObj = ((Map) optionObj).get("id");
                                Object textObj = ((Map) optionObj).get("text");
                                // An option is copied only when both id and text are strings. For
                                // example, {"id":"4","text":"High"} is kept, while an option whose
                                // id is a JSON number is skipped.
                                if (idObj instanceof String && textObj instanceof String) {
                                    final ElementOptions options = new ElementOptions();
                                    options.id = StringUtils.toInt((String) idObj);
                                    options.text = (String) textObj;
                                    element.value.options.add(options);
                                }
                            }
                        }
                    }
                }

                list.add(element);
            }
        }
        return list;
    }

    public static int getElementEleType(Map map) {
        // Only a String value is parsed. A null map, a missing key or any other value type returns
        // -1, which never matches 6.
        if (map != null && map.get("eleType") instanceof String) {
            return StringUtils.toInt((String) map.get("eleType"));
        }
        return -1;
    }

    public static int getElementSeqNum(Map map) {
        // Follows the same rule as the type lookup: -1 marks a missing or non-string sequence
        // number.
        if (map != null && map.get("seqNum") instanceof String) {
            return StringUtils.toInt((String) map.get("seqNum"));
        }
        return -1;
    }

    public static List<MutiSelectModel> getOptions(NumberElement element) {
        List<MutiSelectModel> options = new ArrayList<MutiSelectModel>();
        // Anything other than a type-6 element with a value yields an empty list, never null.
        if (element == null || element.eleType != 6 || element.value == null) {
            return options;
        }
        List<ElementOptions> list = element.value.options;
        if (CollectionUtils.isEmpty(list)) {
            return options;
        }

        for (ElementOptions op : list) {
            // For example, an option with id 4 and text "High" becomes MutiSelectModel("4",
            // "High").
            options.add(new MutiSelectModel(String.valueOf(op.id), op.text));
        }

        return options;
    }

    public int getNumberInfoType() {
        // Returns 0 when numberInfo is absent, so callers cannot tell that case apart from an
        // explicit type of 0.
        return numberInfo == null ? 0 : numberInfo.type;
    }
}
