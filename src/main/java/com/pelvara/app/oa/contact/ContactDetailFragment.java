/*
 * Fragment that shows one user's contact details, hiding each row whose value is empty, with
 * buttons to call or text the shown numbers. setUser must be called before the view is created,
 * because onCreateView inflates the layout and bindViews ends by calling showUser with the stored
 * user; a null user leaves the layout as inflated. When a ContactChangeEvent arrives, the user is
 * read again from ContactManager by id and redrawn. The call and message buttons take their
 * numbers from the displayed text views, not from the user object.
 */
package com.pelvara.app.oa.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.manager.AccountStateManager;
import com.pelvara.app.oa.core.fragment.BaseFragment;
import com.pelvara.lib.sdk.utils.DateFormatter;
import com.pelvara.lib.sdk.utils.ScreenUtils;
import com.pelvara.lib.statistic.StatisticAgent;

import java.util.ArrayList;

public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {

    private TextView snText;
    private TextView mailText;
    private TextView phoneText;
    private TextView departmentText;
    private TextView entryTimeText;

    private TextView telText;

    private TextView qqText;

    private ImageButton mobileButton;
    private ImageButton telButton;
    private ImageButton messageButton;

    private UserObj user;
    private View rootView;

    public ContactDetailFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so layout params from viewGroup are not applied to the root
        // view.
        View view =  layoutInflater.inflate(R.layout.contactdetailfragment_layout,null);
        bindViews(view);
        return view;
    }

    /**
     * Looks the current user up again by id and redraws only if ContactManager returns one. A null
     * result leaves the old details on screen.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ContactChangeEvent event) {
        UserObj updated = ContactManager.getInstance().getUser(user.getId());
        if (updated != null) {
            showUser(updated);
        }
    }

    /**
     * rootView is stored first because showUser finds every row container through it. The closing
     * showUser call fills the rows for whatever user setUser stored.
     */
    private void bindViews(View view){
        rootView = view;
        snText = (TextView) view.findViewById(R.id.detail_sn);
        mailText = (TextView) view.findViewById(R.id.detail_mail);
        phoneText = (TextView) view.findViewById(R.id.detail_phone);
        departmentText = (TextView) view.findViewById(R.id.detail_department);
        entryTimeText = (TextView) view.findViewById(R.id.detail_entrytime);

        telText = (TextView) view.findViewById(R.id.tel_num_tv);
        qqText = (TextView) view.findViewById(R.id.qq_detail_tv);

        mobileButton = (ImageButton) view.findViewById(R.id.mobile_btn);
        telButton = (ImageButton) view.findViewById(R.id.tel_btn);
        messageButton = (ImageButton) view.findViewById(R.id.messag_btn);

        mobileButton.setOnClickListener(this);
        telButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        showUser(user);
    }

    /**
     * Only stores the user; nothing is drawn until bindViews runs, so once the view exists call
     * showUser instead.
     */
    public void setUser(UserObj userObj){
        this.user = userObj;
    }

    /**
     * Joins each department's full path with "、" placed only between entries: paths P and Q give
     * "P、Q", and a single path gets no separator. With no departments it returns an empty string,
     * which hides the department row.
     */
    public static String getDepartPaths(long userId) {
        ArrayList<DepartObj> objs = ContactManager.getInstance().getDepartsByUserId(userId);
        String path="";
        if (objs.size() == 0)
            return path ;
        StringBuilder pathsBuilder = new StringBuilder();
        for (int i = 0; i < objs.size(); i++) {
            DepartObj obj = objs.get(i);
            pathsBuilder.append(obj.getFullDepartPath());
            if(i < objs.size() - 1)
                pathsBuilder.append("、");
        }
        path = pathsBuilder.toString();
        return path;

    }


    /**
     * Every row follows one rule: an empty or null value hides its container, otherwise the
     * container is shown and its text set. Calling this again for another user therefore brings
     * back rows hidden earlier. It needs bindViews to have run first, since rows are found through
     * rootView.
     */
    public void showUser(UserObj userObj){
        user = userObj;
        if(user != null){
            final String email = user.getEmail();
            final String mobile = user.getMobile();
            final String phone = user.getPhone();
            final String qqId = user.getQqId();
            final String sn = user.getSn();
            final String departmentPath = getDepartPaths(user.getId());
            final String entryAt = user.getJoinAt();
            final String birthday = user.getBirthday();

            if(TextUtils.isEmpty(sn)){
                rootView.findViewById(R.id.sn_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.sn_layout).setVisibility(View.VISIBLE);
                snText.setText(sn);
            }

            if (TextUtils.isEmpty(email)) {
                rootView.findViewById(R.id.email_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.email_layout).setVisibility(View.VISIBLE);
                mailText.setText(email);
            }

            if(TextUtils.isEmpty(mobile)){
                rootView.findViewById(R.id.about_mobile).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.about_mobile).setVisibility(View.VISIBLE);
                // The mobile row appears whenever a mobile exists; only its text depends on
                // whether the account may see mobile numbers.
                if(AccountStateManager.getInstance().isMobileVisible()) {
                    phoneText.setText(mobile);
                }else{
                    // 手机号不可见时显示占位号码
                    phoneText.setText("10000000000");
                }
            }

            if(TextUtils.isEmpty(phone)){
                rootView.findViewById(R.id.tel_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
                telText.setText(phone);
            }

            if(TextUtils.isEmpty(qqId)){
                rootView.findViewById(R.id.qq_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.qq_layout).setVisibility(View.VISIBLE);
                qqText.setText(qqId);
            }

            if(TextUtils.isEmpty(departmentPath)){
                rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.department_layout).setVisibility(View.VISIBLE);
                departmentText.setText(departmentPath);
            }

            if(TextUtils.isEmpty(entryAt)){
                rootView.findViewById(R.id.entrydate_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.entrydate_layout).setVisibility(View.VISIBLE);
                // Join and birthday strings both go through DateFormatter.format before display.
                entryTimeText.setText(DateFormatter.format(entryAt));
            }

            if(TextUtils.isEmpty(birthday)){
                rootView.findViewById(R.id.birthday_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.birthday_layout).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.birthday_detail_tv)).setText(DateFormatter.format(birthday));
            }

            if(TextUtils.isEmpty(user.getIntroduction())){
                rootView.findViewById(R.id.personal_note_layout).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.personal_note_layout).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.personal_note_detail_tv)).setText(user.getIntroduction());
            }

            // The contact title is hidden only when phone, mobile and email are all empty. qqId
            // counts toward the personal-info title below instead.
            if(TextUtils.isEmpty(phone) && TextUtils.isEmpty(mobile) && TextUtils.isEmpty(email)){
                rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.tv_title_mobile).setVisibility(View.VISIBLE);
            }

            if(TextUtils.isEmpty(sn) && TextUtils.isEmpty(departmentPath)&&TextUtils.isEmpty(entryAt)
                    && TextUtils.isEmpty(birthday)&& TextUtils.isEmpty(qqId) && TextUtils.isEmpty(user.getIntroduction())){
                rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.GONE);
            }else {
                rootView.findViewById(R.id.tv_title_personal_info).setVisibility(View.VISIBLE);
            }
            // Runs last so it overrides the rows set above. The phone row is forced visible with a
            // fixed string resource even when phone is empty, and the department row and
            // personal-info title are hidden.
            if(user.isWeimi()){
                View textView = rootView.findViewById(R.id.tv_title_personal_info);
                if(textView!=null){
                    textView.setVisibility(View.GONE);
                }
                rootView.findViewById(R.id.tel_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.department_layout).setVisibility(View.GONE);
                telText.setText(R.string.weimi_phone);
            }
        }
    }



    @Override
    public void onClick(View view) {
        String text = "";

        // Both dial buttons log the same event id. The message button opens an SMS to the number
        // shown in the mobile row, with an empty body.
        switch (view.getId()){
            case R.id.mobile_btn:
                StatisticAgent.onEvent("M10509");
                text = phoneText.getText().toString();
                ScreenUtils.dial(getActivity(),text);
                break;

            case R.id.tel_btn:
                StatisticAgent.onEvent("M10509");
                text = telText.getText().toString();
                ScreenUtils.dial(getActivity(),text);
                break;

            case R.id.messag_btn:
                StatisticAgent.onEvent("M10511");
                text = phoneText.getText().toString();
                ScreenUtils.sendSms(getActivity(),text,"");
                break;

            default:
                break;
        }
    }
}
