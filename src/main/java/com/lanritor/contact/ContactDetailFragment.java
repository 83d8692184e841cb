/*
 * Shows one user's contact details. onCreateView inflates the layout, and initViews binds the
 * views and calls loadDetail. loadDetail requests the user's detail through the REST client and
 * passes the response data, or null on error, to bindDetail. bindDetail falls back to a model
 * built from the held UserObj, shows each row only when its value is present, and hides a section
 * title when all of its rows are empty. The call and message buttons act on the text in the mobile
 * field, and a contact book change event reloads the user from ContactDoc.
 */
package com.lanritor.contact;

import com.pelvara.app.oa.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvara.design.app.BaseFragment;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.sdk.net.request.BaseRequest;
import com.pelvara.lib.sdk.net.request.GetRequest;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.Utils;
import com.pelvara.lib.statistic.PelvaraAgent;

public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {

    private UserObj user;
    private TextView snView, mailView, mobileView, departmentView, entryDateView, qqView;
    private ImageButton mobileButton, messageButton;
    private UserDetailPhoneView phonesView;
    private View rootView;

    /**
     * Must run after initViews, because it reads rootView and the bound text views; each row
     * container is looked up by id on every call.
     */
    private void bindDetail(@Nullable UserDetailModel detailModel) {

        if (null == detailModel) {
            // On a failed request the page still shows what the local UserObj holds.
            detailModel = UserDetailModel.buildFromUserObj(user);
        }
        if (TextUtils.isEmpty(detailModel.sn)) {
            rootView.findViewById(R.id.sn_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.sn_layout).setVisibility(View.VISIBLE);
            snView.setText(detailModel.sn);
        }

        if (TextUtils.isEmpty(detailModel.email)) {
            rootView.findViewById(R.id.email_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.email_layout).setVisibility(View.VISIBLE);
            mailView.setText(detailModel.email);
        }

        if (TextUtils.isEmpty(detailModel.mobile)) {
            rootView.findViewById(R.id.about_mobile).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.about_mobile).setVisibility(View.VISIBLE);
            // The text depends on the SecurePref user status, and onClick dials or texts whichever
            // string is set here.
            if (SecurePref.getInstance().getUserStatus())
                mobileView.setText(detailModel.mobile);
            else
                mobileView.setText("10000000000");
        }

        String[] phones = null;
        // phone holds comma-separated numbers: "a,b" gives two entries. "," splits into an empty
        // array and hides the row, and an empty phone leaves phones null.
        if (!TextUtils.isEmpty(detailModel.phone))
            phones = detailModel.phone.split(",");

        if (null == phones || 0 == phones.length) {
            rootView.findViewById(R.id.tel_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
            phonesView.setPhones(phones);
        }

        if (TextUtils.isEmpty(detailModel.qq)) {
            rootView.findViewById(R.id.qq_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.qq_layout).setVisibility(View.VISIBLE);
            qqView.setText(detailModel.qq);
        }

        if (TextUtils.isEmpty(detailModel.directDepartmentStr)) {
            rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.department_layout).setVisibility(View.VISIBLE);
            departmentView.setText(detailModel.directDepartmentStr);
        }

        String joinedAt = detailModel.joinedAt;
        // A "0" date counts as missing, and birthday below follows the same rule.
        if (TextUtils.isEmpty(joinedAt) || "0".equals(joinedAt)) {
            rootView.findViewById(R.id.entrydate_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.entrydate_layout).setVisibility(View.VISIBLE);
            entryDateView.setText(DateUtils.formatDate(joinedAt));
        }

        if (TextUtils.isEmpty(detailModel.birthday) || "0".equals(detailModel.birthday)) {
            rootView.findViewById(R.id.birthday_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.birthday_layout).setVisibility(View.VISIBLE);
            TextView viewTV = rootView.findViewById(R.id.birthday_detail_tv);
            String birthday = DateUtils.formatDate(detailModel.birthday);
            viewTV.setText(birthday);
        }
        if (TextUtils.isEmpty(detailModel.introduction)) {
            rootView.findViewById(R.id.personal_note_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.personal_note_layout).setVisibility(View.VISIBLE);
            TextView viewTV = rootView.findViewById(R.id.personal_note_detail_tv);
            viewTV.setText(detailModel.introduction);
        }

        // The contact heading stays visible if any one of phone, mobile, email or qq is non-empty.
        if (TextUtils.isEmpty(detailModel.phone) && TextUtils.isEmpty(detailModel.mobile) && TextUtils.isEmpty(detailModel.email) && TextUtils.isEmpty(detailModel.qq)) {
            rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.VISIBLE);
        }

        // This check treats a "0" date as empty too, matching the rows hidden above.
        if (TextUtils.isEmpty(detailModel.sn) && TextUtils.isEmpty(detailModel.directDepartmentStr) && (TextUtils.isEmpty(joinedAt) || "0".equals(joinedAt))
                && (TextUtils.isEmpty(detailModel.birthday) || "0".equals(detailModel.birthday))
                && TextUtils.isEmpty(detailModel.introduction)) {
            rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.VISIBLE);
        }

        // This runs last, so it overrides the visibility set above: the personal info heading and
        // department row are hidden, and the phone row shows a single number taken from a string
        // resource.
        if (user.isWeimi()) {
            View personalInfoView = rootView.findViewById(R.id.tv_title_personal_info);
            if (null != personalInfoView) {
                personalInfoView.setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
            phonesView.setPhones(new String[]{getString(R.string.weimi_phone)});
        }
    }

    /**
     * Stores the inflated view as rootView, which bindDetail relies on. It ends by loading
     * whatever user was set earlier, so setUser must be called before the view is created.
     */
    private void initViews(View contentView) {
        rootView = contentView;
        snView = contentView.findViewById(R.id.detail_sn);
        mailView = contentView.findViewById(R.id.detail_mail);
        mobileView = contentView.findViewById(R.id.detail_phone);
        departmentView = contentView.findViewById(R.id.detail_department);
        entryDateView = contentView.findViewById(R.id.detail_entrytime);
        qqView = contentView.findViewById(R.id.qq_detail_tv);

        mobileButton = contentView.findViewById(R.id.mobile_btn);
        messageButton = contentView.findViewById(R.id.messag_btn);
        phonesView = contentView.findViewById(R.id.contact_phone_view);
        mobileButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        loadDetail(user);
    }

    /**
     * Replaces the held user even when the new one is null. A null user sends no request, and the
     * rows keep their layout state.
     */
    public void loadDetail(UserObj newUser) {
        user = newUser;
        if (null != user) {
            // The request path is the contacts/v2 endpoint followed by the user's id. Tagging the
            // request with this fragment associates it with this screen.
            BaseRequest baseRequest = PelvaraRestClient.get("contacts/v2/" + this.user.id);
            baseRequest.tag(this);
            ((GetRequest) baseRequest).execute(new WbgResponseCallback<WbgResponse<UserDetailModel>>() {
                @Override
                public void onError(String errcode, String errmsg) {
                    super.onError(errcode, errmsg);
                    bindDetail(null);
                }

                @Override
                public void onSuccess(WbgResponse<UserDetailModel> wbgResponse) {
                    super.onSuccess(wbgResponse);
                    bindDetail(wbgResponse.data);
                }
            });
        }
    }

    /**
     * Only stores the user; nothing is loaded until initViews or a later loadDetail call.
     */
    public void setUser(UserObj user) {
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if (v == mobileButton) {
            PelvaraAgent.trackEvent("M10509");
            // The event is tracked before the dialer or SMS screen is opened, and both use the
            // displayed mobile text rather than the model.
            Utils.callPhone(getActivity(), mobileView.getText().toString());
        } else if (v == messageButton) {
            PelvaraAgent.trackEvent("M10511");
            Utils.sendSms(getActivity(), mobileView.getText().toString(), "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.contactdetailfragment_layout, container, false);
        initViews(contentView);
        return contentView;
    }

    /**
     * Looks the user up again by the current user's id, so user must already be non-null when the
     * event arrives.
     */
    public void onEventMainThread(OnContactBookChanged orgChanged) {
        loadDetail(ContactDoc.getInstance().getUser(user.getId()));
    }
}
