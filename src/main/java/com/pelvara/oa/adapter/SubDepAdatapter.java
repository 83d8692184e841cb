/*
 * Lists the contents of one organization as a mix of sub-organization rows, contact rows and
 * section header rows, choosing the row kind from each item's runtime class. Items arrive through
 * setObjectList, which copies them into the adapter's own list. getItemViewType classifies each
 * item, and getView inflates a layout per kind, caches a SubDepViewHolder in its tag and then
 * fills it. Organization rows show an initial and a member count from getOrganizationNumber, which
 * queries the organization and user-department models. Contact rows show name, job title, a
 * manager label, a founder or role icon, invitation status and a circular avatar loaded through
 * ImageLoader.
 */
package com.pelvara.oa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SubDepAdatapter extends BaseAdapter {

    /**
     * View type ids; they must stay between 0 and getViewTypeCount() - 1 because ListView uses
     * them to index its pools of recycled rows.
     */
    public static final int TYPE_ORG = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SECTION = 2;
    protected Context mContext;
    protected List<Object> mObjectList;
    LayoutInflater mLayoutInflater;
    /**
     * Organization being browsed; only its manager id is read here, to flag the manager's contact
     * row.
     */
    protected Organization mOrganization;
    /**
     * Shared avatar options for contact rows, built once in the constructor.
     */
    protected DisplayImageOptions mContactImageDisplayOptions;

    /**
     * Copies the models into the adapter's own list object rather than keeping the caller's list.
     */
    public void setObjectList(List<Object> models) {
        mObjectList.clear();
        mObjectList.addAll(models);
    }

    public SubDepAdatapter(Context context, Organization organization) {
        this.mOrganization = organization;
        this.mContext = context;
        mObjectList = new ArrayList<Object>();
        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BitmapDisplayerImpl bitmapDisplay = new BitmapDisplayerImpl(
                DisplayShape.CIRCLE, DisplayAnim.NONE);
        // Avatars show the default avatar while loading and when the URL is empty, are cached in
        // memory and on disk, and are decoded as RGB_565, which takes two bytes per pixel instead
        // of four.
        mContactImageDisplayOptions = new DisplayImageOptions.Builder()
                .displayer(bitmapDisplay)// 圆形头像，无动画
                .showStubImage(R.drawable.avatar_default)
                .showImageForEmptyUri(R.drawable.avatar_default).cacheInMemory()
                .cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return mObjectList.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three type constants; getItemViewType must not return a value outside them.
        return 3;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row, which is what keeps section
        // rows from being clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case TYPE_ORG:
                return true;
            case TYPE_CONTACT:
                return true;
            case TYPE_SECTION:
                return false;
            default:
                return true;
        }
    }

    /**
     * Anything that is neither an Organization nor a ContactsModel, including null, is treated as
     * a section header.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = mObjectList.get(position);
        if (obj instanceof Organization) {
            return TYPE_ORG;
        } else if (obj instanceof ContactsModel) {
            return TYPE_CONTACT;
        } else {
            return TYPE_SECTION;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubDepViewHolder subDepViewHolder;
        Object object = mObjectList.get(position);
        int itemType = getItemViewType(position);
        // Because each view type has its own pool, a recycled convertView comes from a row of the
        // same type, so the cached holder has the fields this type needs.
        if (convertView == null) {
            subDepViewHolder = new SubDepViewHolder();
            switch (itemType) {
                case TYPE_ORG:
                    // Rows are inflated with no parent, so the layout root's layout parameters are
                    // not resolved against the list.
                    convertView = mLayoutInflater.inflate(
                            R.layout.layout_select_contact_below_organization,
                            null);
                    subDepViewHolder.checkBox = (CheckBox) convertView
                            .findViewById(R.id.organization_check);
                    subDepViewHolder.initialView = (TextView) convertView
                            .findViewById(R.id.avatar);
                    subDepViewHolder.divider = (View) convertView
                            .findViewById(R.id.divider);
                    subDepViewHolder.extraView = (View) convertView
                            .findViewById(R.id.extra);
                    subDepViewHolder.orgNameView = (TextView) convertView
                            .findViewById(R.id.organization_name);
                    subDepViewHolder.organizationNumberView = (TextView) convertView
                            .findViewById(R.id.organizationNumber);
                    break;
                case TYPE_CONTACT:
                    convertView = mLayoutInflater.inflate(
                            R.layout.layout_select_contact_contact, null);
                    subDepViewHolder.prefixTextView = (TextView) convertView
                            .findViewById(R.id.prefix);
                    subDepViewHolder.avatarView = (ImageView) convertView
                            .findViewById(R.id.avatar);
                    subDepViewHolder.divider = (View) convertView
                            .findViewById(R.id.divider);
                    subDepViewHolder.statusTextView = (TextView) convertView
                            .findViewById(R.id.select_contact_type);
                    subDepViewHolder.suffixTextView = (TextView) convertView
                            .findViewById(R.id.suffix);
                    subDepViewHolder.adminIconView = (ImageView) convertView.findViewById(R.id.icon_admin);
                    subDepViewHolder.roleIconView = (ImageView) convertView.findViewById(R.id.icon_role);
                    subDepViewHolder.jobTitleView = (TextView) convertView
                            .findViewById(R.id.contact_job_titles);
                    subDepViewHolder.contactNameView = (TextView) convertView
                            .findViewById(R.id.organization_name);
                    subDepViewHolder.managerTextView = (TextView) convertView
                            .findViewById(R.id.org_select_contact_manager);
                    break;
                // Section rows bind nothing; their holder stays empty and the layout is shown as
                // inflated.
                case TYPE_SECTION:
                    convertView = mLayoutInflater.inflate(
                            R.layout.view_contact_index, null);
                    break;
            }
            convertView.setTag(subDepViewHolder);
        } else {
            subDepViewHolder = (SubDepViewHolder) convertView.getTag();
        }
        switch (itemType) {
            case TYPE_ORG:
                Organization organization = (Organization) object;
                // The member count is recomputed through model queries each time the row is bound.
                subDepViewHolder.organizationNumberView
                        .setText(getOrganizationNumber(organization));
                String orgName = organization.getFullname();
                // The initial is the first character of the trimmed name, e.g. "  Sales" gives
                // "S"; a blank name falls back to a fixed character.
                if (orgName.trim().length() > 0) {
                    char firstChar = orgName.trim().charAt(0);
                    String initialText = String.valueOf(firstChar);
                    subDepViewHolder.initialView.setText(initialText);
                } else {
                    subDepViewHolder.initialView.setText("部");
                }
                // The divider is hidden when the next row is a section header; the last row keeps
                // its divider because the first test fails there.
                if (position < getCount() - 1
                        && getItemViewType(position + 1) == TYPE_SECTION) {
                    subDepViewHolder.divider.setVisibility(View.GONE);
                } else {
                    subDepViewHolder.divider.setVisibility(View.VISIBLE);
                }
                subDepViewHolder.orgNameView.setText(organization.getFullname());
                break;
            case TYPE_CONTACT:
                ContactsModel joinContact = (ContactsModel) object;
                String fullName = null;
                // Any exception from getFullname is logged and leaves the name null, which the
                // name view shows as empty text.
                try {
                    fullName = ((ContactsModel) object).getFullname();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String jobTitle = joinContact.getJobTitle();
                if (!TextUtils.isEmpty(jobTitle)) {
                    subDepViewHolder.jobTitleView.setVisibility(View.VISIBLE);
                    subDepViewHolder.jobTitleView.setText(jobTitle);
                } else {
                    subDepViewHolder.jobTitleView.setVisibility(View.GONE);
                    subDepViewHolder.jobTitleView.setText("");
                }

                // A non-manager row hides the manager label with INVISIBLE, so the label keeps its
                // space in the layout.
                if (mOrganization.getManagerId().equals(
                        joinContact.getContactId())) {
                    subDepViewHolder.managerTextView.setVisibility(View.VISIBLE);
                } else {
                    subDepViewHolder.managerTextView.setVisibility(View.INVISIBLE);
                }

                subDepViewHolder.contactNameView.setText(fullName);
                // Only type 0 gets the status, icon, avatar and divider handling; any other type
                // just hides the status text and both icons.
                int type = joinContact.getType();
                switch (type) {
                    case 0:
                        subDepViewHolder.statusTextView.setVisibility(View.VISIBLE);
                        boolean isAdmin = false;
                        // A contact counts as admin when its roles JSON array holds the string
                        // "1", e.g. ["3","1"]; a roles value that fails to parse is logged and
                        // leaves isAdmin false.
                        if (!TextUtils.isEmpty(joinContact.getRoles())) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(joinContact.getRoles());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (jsonArray.getString(i).equals("1")) {
                                        isAdmin = true;
                                        break;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Precedence: the founder icon for a root contact, then the role icon for
                        // an admin, each only when status is neither 2 nor 0; otherwise both icons
                        // are hidden and status 2 or 0 shows its invitation text in red.
                        if (joinContact.getRoot().equals("true") && (joinContact.getStatus() != 2 && joinContact.getStatus() != 0)) {
                            subDepViewHolder.statusTextView.setVisibility(View.GONE);
                            subDepViewHolder.adminIconView.setVisibility(View.VISIBLE);
                            subDepViewHolder.adminIconView.setImageResource(R.drawable.icon_founder);
                            subDepViewHolder.roleIconView.setVisibility(View.GONE);
                        } else if (isAdmin && (joinContact.getStatus() != 2 && joinContact.getStatus() != 0)) {
                            subDepViewHolder.statusTextView.setVisibility(View.GONE);
                            subDepViewHolder.roleIconView.setVisibility(View.VISIBLE);
                            subDepViewHolder.roleIconView.setImageResource(R.drawable.icon_role);
                            subDepViewHolder.adminIconView.setVisibility(View.GONE);
                        } else {
                            if (subDepViewHolder.adminIconView != null) {
                                subDepViewHolder.adminIconView.setVisibility(View.GONE);
                                subDepViewHolder.roleIconView.setVisibility(View.GONE);
                            }
                            if (joinContact.getStatus() == 2) {
                                subDepViewHolder.statusTextView.setText(R.string.select_user_uninvited);
                                subDepViewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.text_red_ff6b62));
                            } else if (joinContact.getStatus() == 0) {
                                subDepViewHolder.statusTextView.setText(R.string.select_user_invited);
                                subDepViewHolder.statusTextView.setTextColor(mContext.getResources().getColor(R.color.text_red_ff6b62));
                            } else {
                                subDepViewHolder.statusTextView.setVisibility(View.GONE);
                                subDepViewHolder.adminIconView.setVisibility(View.GONE);
                                subDepViewHolder.roleIconView.setVisibility(View.GONE);
                            }
                        }
                        subDepViewHolder.avatarView.setVisibility(View.VISIBLE);
                        subDepViewHolder.prefixTextView.setVisibility(View.GONE);
                        subDepViewHolder.suffixTextView.setVisibility(View.GONE);
                        String imageUrl = "";
                        // An empty avatar goes straight to the default drawable without
                        // ImageLoader; otherwise "/small" is appended, e.g. "a9" loads "a9/small".
                        if (joinContact.getAvatar() != null && !TextUtils.isEmpty(joinContact.getAvatar())) {
                            imageUrl = joinContact.getAvatar() + "/small";
                        }
                        if (TextUtils.isEmpty(imageUrl)) {
                            subDepViewHolder.avatarView.setImageResource(R.drawable.avatar_default);
                        } else {
                            ImageLoader.getInstance().displayImage(imageUrl, subDepViewHolder.avatarView, mContactImageDisplayOptions);
                        }

                        // Contact rows hide the divider only on the last row of the list.
                        if (position == getCount() - 1) {
                            subDepViewHolder.divider.setVisibility(View.GONE);
                        } else {
                            subDepViewHolder.divider.setVisibility(View.VISIBLE);
                        }

                        break;
                    default:
                        subDepViewHolder.statusTextView.setVisibility(View.GONE);
                        subDepViewHolder.adminIconView.setVisibility(View.GONE);
                        subDepViewHolder.roleIconView.setVisibility(View.GONE);
                        break;
                }

                break;
            case TYPE_SECTION:
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Counts distinct user ids across the organizations returned for this one as parent and across
     * its related contacts, and returns the count as text. Each child's userIds is parsed as a
     * JSON array, and a parse failure is logged before the loop moves on to the next child.
     * Contacts from the user-department model, queried with the current user's admin flag, are
     * added when their id is not already present. Example: children holding ["1","2"] and
     * ["2","3"] plus contacts "3" and "4" give "4". Duplicates are found with List.contains, so
     * the cost grows with the square of the id count.
     */
    protected String getOrganizationNumber(Organization organization) {
        List<String> allUserIdStrings = new ArrayList<String>();
        List<Organization> organizations = OrganizationModel.getInstance(mContext).queryOrganizationByParentOrgId(organization.getOrganizationId());
        for (Organization org : organizations) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(org.getUserIds());

                for (int i = 0; i < jsonArray.length(); i++) {
                    String userIdString = jsonArray.getString(i);
                    if (!allUserIdStrings.contains(userIdString)) {
                        allUserIdStrings.add(userIdString);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<ContactsModel> dcs = UserDepartmentRelationModel.getInstance(mContext).
                queryByDepartmentId(organization.getOrganizationId(), YXUser.isAdmin(mContext));
        for (int i = 0; i < dcs.size(); i++) {
            if (!allUserIdStrings.contains(dcs.get(i).getContactId())) {
                allUserIdStrings.add(dcs.get(i).getContactId());
            }
        }
        return String.valueOf(allUserIdStrings.size());
    }

}
