/*
 * A vertical layout that turns a list of element models into editable or read-only form rows and
 * gathers their values back. Each model is handed to ElementUtil.create, and models that yield no
 * element are skipped. Every element kept is stored in templateAtoms and its view appended, so
 * list order matches view order. Validation, emptiness checks and conversion back to ElementModel
 * objects all walk templateAtoms in that order. The divider setting only affects items added after
 * it is set.
 */
package com.pelvara.app.oa.report.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.app.oa.report.model.ElementModel;
import com.pelvara.app.oa.report.templates.elements.AbstractElement;
import com.pelvara.app.oa.report.templates.elements.ElementUtil;
import com.pelvara.app.oa.report.templates.elements.TextElement;
import com.lanritor.contact.AtUtils;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

public class TemplateAtomLayout extends LinearLayout {

    /**
     * Elements in the order their views were added; clear empties this list together with the
     * views.
     */
    List<AbstractElement> templateAtoms = new ArrayList<>();

    /**
     * When true, every element after the first is added with a top margin; setMargins works in
     * pixels, so the gap is one pixel high.
     */
    private boolean needDivider = false;

    public TemplateAtomLayout(Context context) {
        super(context);
    }


    /**
     * needDivider is still false at this point, so the items added by this constructor get no
     * margin.
     */
    public TemplateAtomLayout(Context context, List<EModel> models, boolean editable) {
        super(context);
        setOrientation(VERTICAL);
        this.addTemplateItem(models, editable);
    }

    public TemplateAtomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateAtomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addTemplateItem(List<EModel> atoms, boolean editable) {
        if (atoms == null) {
            return;
        }

        for (int i = 0; i < atoms.size(); i++) {
            addTemplateItem(atoms.get(i), editable);
        }
    }

    /**
     * 将某一个元素加入控件
     *
     * @param atom
     * @param editable
     */
    public void addTemplateItem(EModel atom, boolean editable) {
        if (needDivider && templateAtoms.size() > 0) {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 1, 0, 0);
            addTemplateItem(atom, editable, params);
        } else {
            addTemplateItem(atom, editable, null);
        }
    }

    public void addTemplateItem(EModel atom, boolean editable, LayoutParams params) {
        // An element that ElementUtil cannot create is dropped without adding a view or a list
        // entry.
        AbstractElement acc = ElementUtil.create(atom);
        if (acc == null) {
            return;
        } else {
            acc.setEditable(editable);
            templateAtoms.add(acc);
            if (params == null) {
                addView(acc.createView(this));
            } else {
                addView(acc.createView(this), params);
            }
        }
    }

    public List<ElementModel> toModel() {
        List<ElementModel> ele = new ArrayList<>();
        for (int i = 0; i < templateAtoms.size(); i++) {
            // Elements that return null are left out, so the result can be shorter than
            // templateAtoms.
            ElementModel computeResult = templateAtoms.get(i).toElementModel();
            if (computeResult != null) {
                ele.add(computeResult);
            }
        }
        return ele;
    }

    /**
     * 验证是否可以提交
     *
     * @return
     */
    public boolean checkValid() {
        for (int i = 0; i < templateAtoms.size(); i++) {
            AbstractElement ele = templateAtoms.get(i);
            // Stops at the first required element that is empty, in display order, and names only
            // that one in the toast.
            if (ele.getModel().isRequired() && ele.isEmpty()) {
                Toast.makeText(getContext(), ele.getModel().getName() + "是必填项!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    public boolean checkValidAndScroll(final ScrollView scrollView) {
        for (int i = 0; i < templateAtoms.size(); i++) {
            AbstractElement ele = templateAtoms.get(i);
            if (ele.getModel().isRequired() && ele.isEmpty()) {
                // Scrolls to the missing element's position: this layout's top within its parent
                // plus the element view's top within this layout.
                final View emptyView=ele.createView(this);
                ele.hideLayout();
                scrollView.scrollTo(0,getTop() + emptyView.getTop() );
                Toast.makeText(getContext(), ele.getModel().getName() + "是必填项!", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    /**
     * 清空所有的模板元素
     */
    public void clear() {
        templateAtoms.clear();
        removeAllViews();

    }

    /**
     * Despite its name, this returns a view only when exactly one TextElement exists: its edit
     * text if editable, otherwise its text view. With no text elements, or with two or more, it
     * returns null.
     */
    public TextView findFirstEditText() {
        if (templateAtoms.isEmpty()) {
            return null;
        }
        int count = 0;
        TextView theView = null;

        for (int i = 0; i < templateAtoms.size(); i++) {
            if (templateAtoms.get(i) instanceof TextElement) {
                count++;
                if (templateAtoms.get(i).isEditable()) {
                    theView = ((TextElement) templateAtoms.get(i)).getEditText();
                } else {
                    theView = ((TextElement) templateAtoms.get(i)).getTextView();
                }

            }
        }

        if (count == 1) {
            return theView;
        } else {
            return null;
        }
    }

    public EditText findFocusedTextView() {
        if (templateAtoms.isEmpty()) {
            return null;
        }

        // Returns the edit text of the first TextElement whose edit text has focus, or null when
        // none does.
        for (int i = 0; i < templateAtoms.size(); i++) {
            AbstractElement ele = templateAtoms.get(i);
            if (ele instanceof TextElement) {
                TextElement textElement = (TextElement) ele;
                if (textElement.getEditText().isFocused()) {
                    return textElement.getEditText();
                }

            }
        }
        return null;
    }


    public boolean isEmpty() {
        // True when every element reports empty, and also when there are no elements.
        for (int i = 0; i < templateAtoms.size(); i++) {
            AbstractElement ele = templateAtoms.get(i);
            if (!ele.isEmpty()) {
                return false;
            }
        }

        return true;
    }


    /**
     * 高亮@内容
     *
     * @param userList
     * @param eventList
     */
    public void markAtString(List<UserMeta> userList, List<UserMeta> eventList) {
        // Highlights the current text of the single text element; with no text element, or with
        // several, nothing is done.
        TextView view = findFirstEditText();
        if (view == null) {
            return;
        } else {
            AtUtils.showUserMetaText(getContext(), view, getContext().getResources().getColor(R.color.replay_to_color), view.getText().toString(), userList, eventList);
        }
    }

    public void setNeedDivider(boolean needDivider) {
        this.needDivider = needDivider;
    }
}
