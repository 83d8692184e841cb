/*
 * Shows a centered modal dialog for a free-account notice whose title, body and tip type come from
 * a FreeUserTip config. onCreate sizes the window, reads the current user's company list to decide
 * whether the account-switch button appears, then adjusts button visibility, labels and enabled
 * state for the FreeUserTipType parsed from the config. onClick routes button taps: notice and buy
 * send requests through the REST client with listeners that hold this dialog, help opens the
 * service URL, and the cancel button either closes the dialog or cleans the account, depending on
 * tip type and company count. show and dismiss do nothing once the owning activity is finishing.
 */
package com.pelvara.oa.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelvara.oa.AppEnvironment;
import com.pelvara.oa.R;
import com.pelvara.oa.model.CompanyModel;
import com.pelvara.app.oa.work.model.ServerConfig.FreeUserTip;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.FreeRegisterBuyApi;
import com.pelvara.oa.net.FreeRegisterNoticeApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.AccountCleaner;
import com.pelvara.oa.util.JsonUtils;

import java.util.ArrayList;

public final class FreeUserTipDialog extends Dialog implements View.OnClickListener {

    /**
     * Constant names must match tipConfig.tipType strings exactly, because onCreate parses them
     * with valueOf; an unknown string throws IllegalArgumentException there.
     */
    public enum FreeUserTipType {
        admin_1,
        admin_15_un,
        admin_15_reject,
        admin_30,
        admin_apply ,
        admin_reject_apply ,
        admin_un_apply,
        //普通员工模板
        customer_15,
        customer_30
    }

    Handler handler = new FreeUserTipDialogHandler(this);

    TextView tipTextView;

    Button buyButton;
    Button noticeButton;
    private Button webButton;
    private Button serviceButton;
    private Button closeButton;

    private TextView contentView;

    private TextView titleView;
    private View noticeLayout;


    private FreeUserTip tipConfig;

    /**
     * Kept as an Activity for the isFinishing checks and for starting the browser; the constructor
     * casts the context, so a non-Activity context throws ClassCastException.
     */
    Activity activity;

    private FreeUserTipType currentTipType;
    /**
     * Set in onCreate when the user belongs to more than one company; it decides serviceButton
     * visibility and what a tap on that button does.
     */
    private boolean hasMultipleCompanies;

    public FreeUserTipDialog(Context context, FreeUserTip tipConfig) {
        super(context, 2131165237);
        this.activity = (Activity) context;
        this.tipConfig = tipConfig;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setCancelable(false) is called later, so back presses and outside taps do not close the
        // dialog; only the buttons can.
        setCanceledOnTouchOutside(true);
        setContentView(2130903249);

        Window window = getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // Width is 90% of the screen, truncated to int: a 1080 px screen gives 972 px.
        double dialogWidth = AppEnvironment.screenWidth * 0.9;
        wl.width = (int) (dialogWidth);
        window.setAttributes(wl);
        this.setCancelable(false);

        titleView = (TextView) findViewById(R.id.dialog_title);
        contentView = (TextView) findViewById(R.id.content);
        noticeLayout = findViewById(R.id.layout_notice);
        noticeButton = (Button) findViewById(R.id.bt_notice);
        webButton = (Button) findViewById(R.id.web_help);
        buyButton = (Button) findViewById(R.id.buy);
        serviceButton = (Button) findViewById(R.id.cancel);
        closeButton = (Button) findViewById(R.id.bt_cancel);
        tipTextView = (TextView) findViewById(R.id.tip);

        YXUser yxUser = YXUser.currentUser(activity);
        if (yxUser != null) {
            org.json.JSONArray json = JsonUtils.toJsonArray(yxUser.companyList);
            ArrayList<CompanyModel> list = CompanyModel.builderList(json);
            // A null user, a null list or a single company all leave hasMultipleCompanies false.
            if (list != null && list.size() > 1)
                hasMultipleCompanies = true;
        }
        if (hasMultipleCompanies) {
            serviceButton.setVisibility(View.VISIBLE);
        }

        webButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        serviceButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        noticeButton.setOnClickListener(this);

        // tipConfig must be non-null here; its title and content fill the header and body.
        titleView.setText(tipConfig.title);
        contentView.setText(tipConfig.content);

        currentTipType = FreeUserTipType.valueOf(tipConfig.tipType);
        switch (currentTipType) {
            // admin_1 is the only type that shows the close button and always shows the relabeled
            // service button, whatever the company count; its service tap dismisses.
            case admin_1 :
                closeButton.setVisibility(View.VISIBLE);
                serviceButton.setText(2131231297);
                serviceButton.setVisibility(View.VISIBLE);
                break;
            // admin_15_un keeps the layout's default buttons and labels.
            case admin_15_un:
                break;
            case admin_15_reject:
                webButton.setText(2131230781);
                break;
            case admin_30 :
                webButton.setVisibility(View.GONE);
                break;
            // The three apply states show the tip text and disable the relabeled buy button, so no
            // buy request can be sent from them; admin_apply also hides the help button.
            case admin_apply :
                tipTextView.setVisibility(View.VISIBLE);
                buyButton.setText(2131231696);
                buyButton.setEnabled(false);
                webButton.setVisibility(View.GONE);
                break;
            case admin_reject_apply :
                tipTextView.setVisibility(View.VISIBLE);
                buyButton.setText(2131231696);
                buyButton.setEnabled(false);
                break;
            case admin_un_apply :
                tipTextView.setVisibility(View.VISIBLE);
                buyButton.setText(2131231696);
                buyButton.setEnabled(false);
                break;
            // Both customer types share one layout: the notice button is shown and the notice
            // layout is hidden.
            case customer_15 :
            case customer_30 :
                noticeButton.setVisibility(View.VISIBLE);
                noticeLayout.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public final void show() {
        // Both show and dismiss are skipped while the activity is finishing, so the dialog is not
        // added to or removed from a window that is going away.
        if (!activity.isFinishing()) {
            super.show();
        }
    }

    @Override
    public final void dismiss() {
        if (!activity.isFinishing()) {
            super.dismiss();
        }
    }

    @Override
    public final void onClick(View v) {


        switch (v.getId()) {
            case R.id.bt_notice :
                FreeRegisterNoticeApi freeRegisterNoticeApi = new FreeRegisterNoticeApi();
                // The response handler is built with a listener holding this dialog before the
                // request executes; the handler is not stored here.
                new PelvaraHttpResponseHandler(
                        getContext(),
                        freeRegisterNoticeApi,
                        new FreeRegisterNoticeListener(this));
                PelvaraRestClient.execute(freeRegisterNoticeApi);
                break;
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.buy:

                FreeRegisterBuyApi freeRegisterBuyApi = new FreeRegisterBuyApi();
                new PelvaraHttpResponseHandler(
                        getContext(),
                        freeRegisterBuyApi,
                        new FreeRegisterBuyListener(this));
                PelvaraRestClient.execute(freeRegisterBuyApi);
                break;
            case R.id.web_help:
                String url = AppEnvironment.getServiceUrl();
                // Any failure to start a viewer, such as no app handling the URL, is swallowed and
                // the dialog stays open.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                } catch (Exception e) {
                    // no app can open the link
                }
                break;
            case R.id.cancel:
                // admin_1 treats this button as close; other types clean the account only when
                // there are several companies, and otherwise the tap does nothing.
                switch (currentTipType) {
                    case admin_1:
                        dismiss();
                        break;
                    default:
                        if (hasMultipleCompanies) {
                            //切换账套
                            AccountCleaner.clean(activity);
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }


}
