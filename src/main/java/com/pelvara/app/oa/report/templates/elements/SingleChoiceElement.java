/*
 * Behaves as the multiple-choice element in every way except that the selection screen opens in
 * single-choice mode.
 */
package com.pelvara.app.oa.report.templates.elements;

import com.pelvara.app.oa.report.model.EModel;

/**
 * Description：单选元素
 */
public class SingleChoiceElement extends MultiChoiceElement {
    public SingleChoiceElement(EModel model) {
        super(model);
    }

    @Override
    protected boolean isSingleChoice() {
        return true;
    }
}
