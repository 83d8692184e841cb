/*
 * Contact-picker form element: it holds chosen user ids in selectedIds and preset users in
 * userMetas, shows them in a row, and when editable opens the contact book for a multi-selection
 * that replaces selectedIds. If bind supplied a settings helper, a checkbox saves the current ids
 * as the default under settingKey. onChanged fills in saved defaults only while nothing is
 * selected yet. getAllIds merges both lists, and isEmpty is true only when both lists are empty.
 */
package com.pelvara.app.oa.report.templates.elements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.DefaultSettingUtil;
import com.pelvara.app.oa.report.model.EModel;
import com.pelvara.design.view.CheckBox;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserMeta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactElement extends AbstractElement implements DefaultSettingUtil.Observer {

    boolean excludeCurrentUser;
    /**
     * Users supplied through setUserMetas. bindViews shows their names in place of the id text.
     */
    List<UserMeta> userMetas = new ArrayList<>();
    List<Long> selectedIds = new ArrayList<>();

    transient View rootView;
    int iconRes;
    transient CheckBox defaultCheckBox;
    transient TextView detailText;

    public ContactElement(EModel model) {
        super(model);
    }

    /**
     * Joins full names with "、": two users A and B give "A、B", and an empty list gives an empty
     * string.
     */
    private String buildUserNames() {
        StringBuilder sb = new StringBuilder();
        int position = 0;
        for (UserMeta meta : userMetas) {
            if (position == 0) {
                sb.append(meta.fullname);
            } else {
                sb.append("、").append(meta.fullname);
            }
            position++;
        }
        return sb.toString();
    }

    @Override
    public void onChanged(JSONObject jsonObject) {
        //已有选中的人员时不使用默认设置
        if (selectedIds.size() > 0) {
            return;
        }
        try {
            // Reads the saved id array under settingKey. A missing key or a bad entry throws
            // JSONException, which ends the loop early and skips the refresh.
            JSONArray array = jsonObject.getJSONArray(settingKey);
            for (int i = 0; i < array.length(); ++i) {
                //java int 溢出
                long userId = array.getLong(i);
                selectedIds.add(userId);
            }
            refreshDetailText();
            // The default box is checked only when saved ids exist and bindViews has already
            // looked up the checkbox.
            if (array.length() > 0 && defaultCheckBox != null) {
                defaultCheckBox.setChecked(true);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public View createView(final ViewGroup parent) {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            rootView = inflater.inflate(R.layout.layout_detail_item_common, parent, false);
            // The click listener is attached only when the row is first inflated, so editable must
            // be set before the first createView.
            if (editable) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactBookParam.ISelect iSelect = new ContactBookParam.ISelect() {
                            @Override
                            public boolean onSelect(List<Long> ids, int depid) {
                                // The picker result replaces the whole selection rather than
                                // adding to it.
                                selectedIds.clear();
                                selectedIds.addAll(ids);
                                refreshDetailText();
                                return true;
                            }
                        };
                        ContactBookParam param = ContactBookParam.buildMultiSelectParam(model.getName(), selectedIds, iSelect);
                        //排除自己
                        if (excludeCurrentUser) {
                            param.excludeIds = new ArrayList<>();
                            param.excludeIds.add(ContactDoc.getOrgIdLong());
                        }
                        ContactBookActivity.runActivity(parent.getContext(), param);
                    }
                });
            }
        }
        // bindViews runs on every call and re-applies the model and list state to the cached row.
        bindViews();
        return rootView;
    }

    @Override
    public boolean isEmpty() {
        return ((selectedIds == null || selectedIds.isEmpty()) && (userMetas == null || userMetas.isEmpty()));
    }

    @Override
    public void hideLayout() {
        if (rootView != null) {
            Utils.highlightView(rootView.findViewById(R.id.items_layout));
        }
    }

    public void addSelectedIds(List<Long> ids) {
        if (ids != null) {
            selectedIds.addAll(ids);
        }
    }

    /**
     * Selected ids come first, followed by the userMetas ids converted with StringUtils.toLong. An
     * id present in both lists appears twice.
     */
    public List<Long> getAllIds() {
        List<Long> ids = new ArrayList<>(selectedIds);
        for (UserMeta meta : userMetas) {
            ids.add(StringUtils.toLong(meta.id));
        }
        return ids;
    }

    void bindViews() {
        ImageView itemIcon = rootView.findViewById(R.id.item_img);
        TextView itemTitle = rootView.findViewById(R.id.item_title);
        ImageView icon = rootView.findViewById(R.id.item_option_icon);
        detailText = rootView.findViewById(R.id.item_detail);

        itemIcon.setImageResource(iconRes);
        itemTitle.setText(model.getName());
        if (!TextUtils.isEmpty(model.getSimpleProperty())) {
            detailText.setHint(model.getSimpleProperty());
        }
        if (!selectedIds.isEmpty()) {
            detailText.setText(Contact.buildIdsString(selectedIds));
        }
        // When userMetas is non-empty, its names overwrite the id text set just above.
        if (!userMetas.isEmpty()) {
            detailText.setText(buildUserNames());
        }


        View requiredFlag = rootView.findViewById(R.id.tv_asterisk);
        if (model.isRequired()) {
            requiredFlag.setVisibility(View.VISIBLE);
        } else {
            requiredFlag.setVisibility(View.GONE);
        }

        if (null != settingUtil) {
            defaultCheckBox = rootView.findViewById(R.id.btn_set_default);
            defaultCheckBox.setVisibility(View.VISIBLE);
            defaultCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckChangeListener() {
                @Override
                public void onCheckChanged(CheckBox button, boolean isChecked) {
                    // Checking the box saves the current ids, and unchecking it saves an empty
                    // array; SimpleCallBack receives the checkbox itself.
                    settingUtil.updateField(settingKey, isChecked ? new JSONArray(selectedIds) : new JSONArray(), new DefaultSettingUtil.SimpleCallBack(button));
                }
            });
        }

        if (editable) {
            icon.setImageResource(R.drawable.schedule_arrow_right);
        } else {
            icon.setVisibility(View.GONE);
        }

    }

    /**
     * Only true has an effect: it hides the default box and gives detailText padding, a rounded
     * background and a lock icon. False leaves the views unchanged.
     */
    public void setLocked(boolean isLocked) {
        if (isLocked) {
            if (null != defaultCheckBox)
                defaultCheckBox.setVisibility(View.GONE);
            if (null != detailText) {
                int padding = Utils.dp2px(3.0F);
                detailText.setPadding(padding, padding, padding, padding);
                Resources resources = detailText.getContext().getResources();
                detailText.setBackgroundDrawable(Utils.createRoundDrawable(5, resources.getColor(R.color.color_F3F9FF)));
                Drawable lockDrawable = resources.getDrawable(R.drawable.ic_admin_lock);
                lockDrawable.setBounds(0, 0, lockDrawable.getMinimumWidth(), lockDrawable.getMinimumHeight());
                detailText.setCompoundDrawables(lockDrawable, null, null, null);
            }
        }
    }

    void refreshDetailText() {
        if (detailText == null) {
            return;
        }
        // This always renders ids, so after a selection or an arrival of defaults it replaces any
        // names shown from userMetas.
        detailText.setText(Contact.buildIdsString(selectedIds));
    }

    public void setExcludeCurrentUser(boolean exclude) {
        this.excludeCurrentUser = exclude;
    }

    /**
     * Null becomes a new empty list. Otherwise the given list itself is stored, so addSelectedIds
     * and later picks modify the caller's list.
     */
    public void setSelectedIds(List<Long> ids) {
        if (ids == null) {
            selectedIds = new ArrayList<>();
        } else {
            this.selectedIds = ids;
        }
    }

    public void setIconRes(@DrawableRes int res) {
        this.iconRes = res;
    }

    public void setUserMetas(List<UserMeta> userMetas) {
        this.userMetas.clear();
        if (userMetas != null) {
            this.userMetas.addAll(userMetas);
        }
    }

}
