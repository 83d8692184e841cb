/*
 * Builds the input control for one report template item from its type code, returning null when no
 * control applies.
 */
package com.pelvara.app.oa.report.templates.elements;

import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.templates.model.EType;

/**
 * 按模板项的类型生成控件
 */
public class ElementUtil {

    /**
     * 未知或为空的类型返回null
     */
    public static AbstractElement create(EModel atom) {
        // Checked first so that neither a null item nor a null type reaches EType.map.
        if (atom == null || atom.getType() == null) {
            return null;
        }
        // Date and datetime share DateElement; any type without a case here gives null.
        switch (EType.map(atom.getType())) {
            case TEXTAREA:
                return new TextElement(atom);
            case DATE:
            case DATETIME:
                return new DateElement(atom);
            case AMOUNT:
                return new AmountElement(atom);
            case NUMBER:
                return new NumberElement(atom);
            case SELECT:
                return new DropListElement(atom);
            case CHECKBOX:
                return new MultiChoiceElement(atom);
            case RADIO:
                return new SingleChoiceElement(atom);
            default:
                return null;
        }
    }
}
