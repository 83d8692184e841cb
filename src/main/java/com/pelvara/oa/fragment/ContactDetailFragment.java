/*
 * Shows one contact's email, mobile, phone, organisations, entry date and QQ, and lets the user
 * text or dial the shown numbers. setUser must be called before onCreateView for the rows to be
 * filled; onCreateView then fills each row from that User and hides rows whose value is empty.
 * bindUser rewrites the already created views for another user. It needs onCreateView to have run
 * first, because the TextViews are null until then. onClick builds the SMS and dial intents from
 * the text currently in the views, not from the User object.
 */
package com.pelvara.oa.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.image.display.BitmapDisplayer;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.util.ScreenTextUtils;


public class ContactDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView mobileView;
    private Button smsButton,callMobileButton,callPhoneButton;
    private TextView phoneView, emailView,orgView, entryDateView,qqView;
    private Context context;
    private YXUser currentUser;
    private boolean initialized = false;
    private DisplayImageOptions displayOptions;
    private BitmapDisplayer displayer;

    private User user;
    private ScrollView scrollView;
    /**
     * Tells the enclosing scrolling header whether this screen is scrolled below its top. Returns
     * false before the view exists, and direction is not used.
     */
    @Override
    public final boolean canScrollUp(int direction) {
        return this.scrollView != null && this.scrollView.getScrollY() > 0;
    }


    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.li_contact_detail,null);
        this.context = this.getActivity();
        this.currentUser = YXUser.currentUser(this.context);

        emailView = (TextView) view.findViewById(R.id.emailTextView);
        mobileView = view.findViewById(R.id.mobileTextView);
        orgView = (TextView) view.findViewById(R.id.org_textView);
        entryDateView = (TextView) view.findViewById(R.id.entrydateTextView);
        phoneView = view.findViewById(R.id.phoneTextView);
        qqView = (TextView) view.findViewById(R.id.qq_textView);

        scrollView = view.findViewById(R.id.scrollview);

        callMobileButton = (Button)view.findViewById(R.id.callImageView);
        callPhoneButton = (Button) view.findViewById(R.id.phoneImageView);
        smsButton = view.findViewById(R.id.smsImageView);

        callMobileButton.setOnClickListener(this);
        callPhoneButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);

        // Draws bitmaps as circles without animation. The options combine this displayer with
        // memory and disc caching and RGB_565, which uses two bytes per pixel instead of four.
        this.displayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);

        //initialDisplayOption的属性
        this.displayOptions = new DisplayImageOptions.Builder()
                .displayer(displayer)
                .showImageForEmptyUri(2130838353)
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Rows are filled only when setUser ran before the view was created; otherwise every row
        // keeps its layout defaults.
        if (user != null){

            String email = user.getEmail();
            String mobile = user.getMobile();
            String phone = user.getPhone();

            // With no email, mobile or phone at all, one view looked up by raw id is hidden
            // instead of the three rows. Otherwise each empty value hides only its own row.
            if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(email)) {
                view.findViewById(2131428165).setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(email)) {
                    view.findViewById(R.id.emailLayout).setVisibility(View.GONE);
                } else {
                    emailView.setText(email);
                }

                if (TextUtils.isEmpty(mobile)) {
                    view.findViewById(R.id.mobileLayout).setVisibility(View.GONE);
                } else {
                    mobileView.setText(mobile) ;
                }
                if (TextUtils.isEmpty(phone)){
                    view.findViewById(R.id.phoneLayout).setVisibility(View.GONE);
                } else {
                    phoneView.setText(phone);
                }
            }

            // Organisation names come from the organisations found for the user's id.
            UserDepartmentRelationModel relations = UserDepartmentRelationModel.getInstance(getActivity());
            String org = relations.getDepNamesByOrganizations(relations.queryOrgsByUserId(user.getUserId()));
            // getDepNamesByOrganizations always returns a string, so an empty result is what hides
            // this row.
            if (org == null || TextUtils.isEmpty(org)) {
                view.findViewById(R.id.orgLayout).setVisibility(View.GONE);
            } else {
                orgView.setText(org);
            }

            // Entry date and QQ follow the same rule: a null or empty value hides the row, and the
            // entry date is shown through ScreenTextUtils.formatDate.
            String entryDate = user.getEntryDate();
            if (entryDate == null || TextUtils.isEmpty(entryDate)) {
                view.findViewById(R.id.entryDateLayout).setVisibility(View.GONE);
            } else {
                entryDateView.setText(ScreenTextUtils.formatDate(entryDate));
            }

            String qq = user.getQq();
            if(qq == null || TextUtils.isEmpty(qq)) {
                view.findViewById(R.id.qqLayout).setVisibility(View.GONE);
            } else {
                qqView.setText(qq);
            }
        }

        return view;
    }

    /**
     * Only stores the user; onCreateView fills the views later. Calling this after the view exists
     * changes nothing on screen.
     */
    public final void setUser(User aUser){
        this.user = aUser;
    }


    /**
     * Unlike onCreateView, this sets every text directly and hides no rows. Only the call-phone
     * button is hidden when the phone is empty, and nothing here shows it again. A null user is
     * stored, and the views keep their old text.
     */
    public final void bindUser(User theUser){

        this.user = theUser;

        if(this.user != null) {
            emailView.setText(this.user.getEmail());
            mobileView.setText(this.user.getMobile());

            UserDepartmentRelationModel relations = UserDepartmentRelationModel.getInstance(getActivity());
            orgView.setText(relations.getDepNamesByOrganizations(relations.queryOrgsByUserId(this.user.getUserId())));
            entryDateView.setText(ScreenTextUtils.formatDate(this.user.getEntryDate()));

            String phone = this.user.getPhone();
            if(phone == null || TextUtils.isEmpty(phone)) {
                callPhoneButton.setVisibility(View.GONE);
            }
            phoneView.setText(this.user.getPhone());
            qqView.setText(this.user.getQq());
        }
    }

    @Override
    public void onClick(View v) {
        // Each action reads the number from its TextView, so it matches what is displayed. An
        // empty view yields a URI such as "tel:" with no number.
        switch (v.getId()){
            //发短信
            case R.id.smsImageView:
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the shown
                // mobile number, with an empty message body.
                Uri smsToUri = Uri.parse("smsto:"+mobileView.getText().toString());
                Intent sIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                sIntent.putExtra( "sms_body", "");
                startActivity(sIntent );
                break;
            //拨打手机
            case R.id.callImageView:
                Uri callMToUri = Uri.parse("tel:"+mobileView.getText().toString());
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                startActivity(new Intent(Intent.ACTION_DIAL, callMToUri));
                break;
            case R.id.phoneImageView:
                Uri callPToUri = Uri.parse("tel:"+phoneView.getText().toString());
                startActivity(new Intent(Intent.ACTION_DIAL, callPToUri));
                break;
        }
    }
}
