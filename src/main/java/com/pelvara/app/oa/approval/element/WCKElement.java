/*
 * Builds one composite form element out of the "children" list in an ApprovalOptionsModel's
 * properties. The constructor parses each child into a WckModel, builds a child
 * ApprovalOptionsModel from it (type, display name, required flag, items and any prefilled value
 * from the form's value map) and hands that to BaseFormFactory. The first getView call stacks the
 * resulting child views into one inflated container. getData returns the parsed child definitions,
 * not what the user entered.
 */
package com.pelvara.app.oa.approval.element;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.approval.base.BaseFormFactory;
import com.pelvara.app.oa.approval.core.IElement;
import com.pelvara.app.oa.approval.model.ApprovalOptionsModel;
import com.pelvara.app.oa.approval.model.WckModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WCKElement implements IElement<ArrayList<WckModel>> {
    private Context context;

    private List<IElement> elements = new ArrayList<>();

    View rootView;

    private ArrayList<WckModel> models;

    /**
     * 当前表单的数据
     */
    private Map<String, Object> values;


    public WCKElement(Context context, ApprovalOptionsModel model, boolean editable) {
        this.context = context;
        Gson gson = new Gson();
        // Serializing the untyped "children" entry and parsing it back with a TypeToken turns
        // generic maps into typed WckModel objects.
        models = gson.fromJson(
                gson.toJson(model.properties.get("children")),
                new TypeToken<ArrayList<WckModel>>() {
                }.getType());
        // Unchecked cast: the model's value must be a Map keyed by child keys, and it must be
        // non-null whenever there are children, because the loop reads from it.
        values = (Map<String, Object>) model.getValue();

        for (int i = 0; i < models.size(); i++) {
            WckModel wckModel = models.get(i);
            ApprovalOptionsModel optionsModel = new ApprovalOptionsModel();
            optionsModel.setType(wckModel.getExternalType());
            optionsModel.setName(wckModel.getDisplayName());
            // Spaces are stripped from the child key before lookup, so a key "Start Date" reads
            // the entry "StartDate". The stored value is a list of maps.
            ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) values.get(wckModel.getKey().replace(" ", ""));
            if (null != list) {
                // Only the first map of the list is used.
                Map<String, Object> map = list.get(0);
                // Attachment children get their "ajaxResult" wrapped in a one-item list. Every
                // other type takes the map's "index" entry as its value.
                if (wckModel.getExternalType().equals("attachment")) {
                    List<Object> attachments = new ArrayList<>();
                    attachments.add(map.get("ajaxResult"));
                    optionsModel.setValue(attachments);
                } else {
                    optionsModel.setValue(map.get("index"));
                }
            }

            Map<String, Object> properties = new HashMap<>();
            properties.put("required", wckModel.isRequired());
            properties.put("items", wckModel.getItems());
            optionsModel.setProperties(properties);
            optionsModel.setWck(true);

            IElement element = BaseFormFactory.createElement
                    (context, optionsModel, editable);
            // The factory's null results are dropped, so elements can be shorter than models, and
            // the view shows only the created children.
            if (null != element) {
                elements.add(element);
            }

        }
    }


    @Override
    public View getView() {
        // The view is built once. Later calls return the same instance, with the child views
        // already attached.
        if (rootView == null)
            populateLayout();
        return rootView;
    }


    private void populateLayout() {
        rootView = LayoutInflater.from(context).inflate(R.layout.element_wck, null);
        LinearLayout container = rootView.findViewById(R.id.container);
        // Clears anything the layout file placed in the container before the child views are added
        // in model order.
        container.removeAllViews();

        for (int i = 0; i < elements.size(); i++) {
            container.addView(elements.get(i).getView());
        }
    }



    @Override
    public ArrayList<WckModel> getData() {
        // Returns the parsed definitions. Values edited in the child elements are not collected
        // here.
        return models;
    }


    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
    }


    @Override
    public ApprovalOptionsModel getOptionsModel() {
        return null;
    }


    @Override
    public void setOnDataChangedListener(OnDataChangedListener listener) {

    }

    @Override
    public boolean isValid() {
        return false;
    }


    @Override
    public String getKey() {
        // Key and type are both the fixed string "wck", so every instance reports the same key.
        return "wck";
    }

    @Override
    public String getType() {
        return "wck";
    }

    @Override
    public String getLabel() {
        return null;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }
}
