/*
 * Displays one email. The screen starts from an EmailAbstract passed in the launch intent and
 * shows its header fields at once. It then posts a mailInfo request and, when the reply arrives,
 * replaces the header with the fetched EmailDetailInfo, fills the recipient rows, loads the body
 * into the WebView and lists the attachments. The star, trash, move, read and delete actions each
 * post one request built from emailDetail's folder id and identity. On success they change
 * emailAbstract in place and post it on the default EventBus, so subscribers see the new mark
 * flag, read status or folder id. emailDetail stays null until the fetch succeeds, and this class
 * makes the bottom bar visible only in bindEmailDetail.
 */
package com.pelvara.app.oa.mail.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailDetailInfo;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.FolderDialog;
import com.pelvara.app.oa.mail.util.FolderListDialog;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.TitleContentDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two models of the same message: the summary handed in by the caller and the detail fetched
 * from the server. Server requests read ids from the detail, and result updates are written to the
 * summary.
 */
public class ViewEmailActivity extends EmailBaseActivity {

    /**
     * Intent extra key for the Serializable EmailAbstract. actionStart writes it and onCreate
     * reads it back.
     */
    public static final String EMAIL_ABSTRACT = "mail.email_abstract";

    private WebView webView;
    /**
     * The summary from the intent. Its markFlag decides whether toggleStar stars or unstars the
     * message. Its readStatus decides whether the message is marked read after loading. It is also
     * the object posted on EventBus after each successful action.
     */
    private EmailAbstract emailAbstract;
    /**
     * Null until loadMailInfo succeeds. Every action handler and the view-all links dereference it
     * for folder id, identity and the full recipient lists.
     */
    private EmailDetailInfo emailDetail;
    private AttachLayout attachLayout;
    /**
     * Built on the first move request and reused afterwards. Its listener reads emailDetail's
     * folder id at click time, not at creation time.
     */
    FolderDialog folderDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_email);
        ButterKnife.bind(this);

        setTitle(R.string.mail_content_detail);
        setNaviLeftListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ViewEmailActivity.this.finish();
            }
        });
        setNaviTitle(getString(R.string.mail_content_detail));
        webView = findViewById(R.id.re_mail_content);
        // The WebView client and cookies are set up here, before loadMailInfo can call
        // loadMailContent from its network callback.
        configureWebView(webView);
        emailAbstract = (EmailAbstract) getIntent().getSerializableExtra(EMAIL_ABSTRACT);
        // Everything below dereferences emailAbstract, so a missing extra closes the screen before
        // any request is sent.
        if (emailAbstract == null) {
            finish();
            return;
        }
        if (emailAbstract.getMarkFlag() == 1) {
            findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
        }
        attachLayout = findViewById(R.id.mail_attachments);
        // A markFlag of 1 shows the mark icon and labels the star button as cancel-star. Any other
        // value hides the icon and offers starring. toggleStar uses the same mapping after it
        // flips the flag.
        if(emailAbstract.getMarkFlag() == 1) {
            findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
            setTextView(R.id.mail_star, R.string.mail_cancel_star);
        } else {
            findViewById(R.id.iv_mail_mark).setVisibility(View.GONE);
            setTextView(R.id.mail_star, R.string.mail_list_starmark);
        }
        // The summary fills the header immediately. bindEmailDetail overwrites the same views once
        // the detail request returns.
        bindEmailAbstract(emailAbstract);
        loadMailInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this exact request/result code pair is handled. The result intent's data string is
        // handed to attachLayout.setFileDownloaded.
        if (requestCode == 101 && resultCode == 102) {
            attachLayout.setFileDownloaded(data.getDataString());
        }
    }

    /**
     * Sends the message's eid, folder id and current read status as a JSON body. If putting a
     * field throws, the error is logged and the request still goes out with whatever fields were
     * set.
     */
    private void loadMailInfo() {
        JSONObject params = new JSONObject();
        try {
            params.put("emailIdentity", emailAbstract.getEid());
            params.put("folderId", emailAbstract.getFolderId());
            params.put("status", emailAbstract.getReadStatus());
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        // A progress dialog covers the request. The callback's onBeforeResult dismisses it.
        showDialog();
        PelvaraRestClient.postResult(this, MailNet.buildUrl("action/mail/mailInfo.do"), MailNet.getAuthParams(),
                params.toString(), new MailHttpCallBack() {
                    @Override
                    public void onBeforeResult() {
                        dismissDialog();
                    }

                    @Override
                    public void onMailResult(String raw, JSONObject result, JSONArray resultList, String ext) {
                        // With no parsed result, the raw response text is shown as a toast and the
                        // screen keeps showing the summary only.
                        if (result != null) {
                            bindEmailDetail(JSONUtils.getJSONObject(result, "results"));
                            // Only a message whose passed-in readStatus is 0 triggers
                            // setReadStatus(true). Opening a message with any other status sends
                            // just the detail request.
                            if (emailAbstract.getReadStatus() == 0) {
                                setReadStatus(true);
                            }
                        }else {
                            showToast(raw);
                        }
                    }
                });
    }

    private void bindEmailDetail(JSONObject detail) {
        // The detail is rebuilt from the "results" object of the response. All later actions
        // depend on this assignment.
        emailDetail = EmailDetailInfo.formJson(detail);
        findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_mail_subject, emailDetail.getSubject());
        // The sender is built as HTML: the name, followed by the address inside angle-bracket
        // entities in grey #999999. The same Spanned fills both the sender line of the simple
        // header and the sender line of the complete header.
        Spanned spanned = Html.fromHtml(emailDetail.getFromName() + "<font color='#999999'>&lt;" + emailDetail.getFromAddr() + "&gt</font>");
        setTextView(R.id.tv_mail_from, spanned);
        setTextView(R.id.tv_mail_sender, spanned);
        // With zero attachments, the first indicator turns INVISIBLE so it keeps its space, and
        // the second turns GONE so it takes none.
        if (emailDetail.getAttachCount() > 0) {
            setTextView(R.id.tv_mail_attach_count, emailDetail.getAttachCount() + "");
            setTextView(R.id.tv_mail_attach_count_2, emailDetail.getAttachCount() + "");
        } else {
            findViewById(R.id.layout_mail_attach_1).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_mail_attach_2).setVisibility(View.GONE);
        }

        // An empty To list hides the whole row. More than ten recipients shows only the first ten
        // via subList(0, 10) and reveals view_all_to. For example, 12 recipients gives 10 chips
        // plus the link, while exactly 10 shows all 10 and hides the link.
        if (emailDetail.getToContacts().isEmpty()) {
            findViewById(R.id.layout_mail_to).setVisibility(View.GONE);
        } else {
            ContactAutoLayout toLayout = findViewById(R.id.ll_mail_to);
            if (emailDetail.getToContacts().size() > 10) {
                toLayout.addNormalContact(emailDetail.getToContacts().subList(0, 10));
                findViewById(R.id.view_all_to).setVisibility(View.VISIBLE);
            } else {
                toLayout.addNormalContact(emailDetail.getToContacts());
                findViewById(R.id.view_all_to).setVisibility(View.GONE);
            }
        }

        // Cc follows the same rule as To: hide the row when empty, and cap the list at ten with a
        // view-all link.
        if (emailDetail.getCcContacts().isEmpty()) {
            findViewById(R.id.layout_mail_cc).setVisibility(View.GONE);
        } else {
            ContactAutoLayout ccLayout = findViewById(R.id.ll_mail_cc);
            if (emailDetail.getCcContacts().size() > 10) {
                ccLayout.addNormalContact(emailDetail.getCcContacts().subList(0, 10));
                findViewById(R.id.view_all_cc).setVisibility(View.VISIBLE);
            } else {
                ccLayout.addNormalContact(emailDetail.getCcContacts());
                findViewById(R.id.view_all_cc).setVisibility(View.GONE);
            }
        }


        // Bcc follows the same hide-or-cap-at-ten rule as To and Cc.
        if (emailDetail.getBccContacts().isEmpty()) {
            findViewById(R.id.layout_mail_bcc).setVisibility(View.GONE);
        } else {
            ContactAutoLayout bccLayout = findViewById(R.id.ll_mail_bcc);
            if (emailDetail.getBccContacts().size() > 10) {
                bccLayout.addNormalContact(emailDetail.getBccContacts().subList(0, 10));
                findViewById(R.id.view_all_bcc).setVisibility(View.VISIBLE);
            } else {
                bccLayout.addNormalContact(emailDetail.getBccContacts());
                findViewById(R.id.view_all_bcc).setVisibility(View.GONE);
            }
        }



        // The send time is formatted with the fixed pattern year, month, day, then HH:mm:ss in
        // 24-hour time.
        setTextView(R.id.tv_mail_send_time, DateUtils.formatDate(emailDetail.getSendTime(), "yyyy年M月d日 HH:mm:ss"));
        // The bottom bar is shown last, so its actions become reachable only after emailDetail is
        // set.
        loadMailContent(emailDetail.getMailContent());
        addAttachments();
        findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
    }

    /**
     * Fills the simple header from the summary alone. Unlike bindEmailDetail, it sets only
     * tv_mail_from and hides just tv_mail_attach_count when there are no attachments.
     */
    private void bindEmailAbstract(EmailAbstract abs) {
        findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
        setTextView(R.id.tv_mail_subject, abs.getSubject());
        setTextView(R.id.tv_mail_from, Html.fromHtml(abs.getFromName() + "<font color='#999999'>&lt;" + abs.getFromAddr() + "&gt</font>"));
        if (abs.getAttachNum() > 0) {
            setTextView(R.id.tv_mail_attach_count, abs.getAttachNum() + "");
        } else {
            findViewById(R.id.tv_mail_attach_count).setVisibility(View.INVISIBLE);
        }
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        // Wide viewport plus overview mode lays out wide HTML and then scales it down to the
        // screen width. Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }

        // Every link navigation in the body is sent out as an ACTION_VIEW intent, and returning
        // true keeps the WebView on the message. When no app can handle the URL, the failure is
        // only logged.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PelvaraLog.error(ViewEmailActivity.class.getName(), e.toString());
                }
                return true;
            }
        });

        // Each cookie the REST client holds for the base URL is written to the WebView's cookie
        // store as name=value. The WebView therefore sends the same cookies when it requests
        // resources under that URL.
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie同步
        Map<String, String> cookies = PelvaraRestClient.getCookies(MailNet.getBaseUrl());
        for (Map.Entry<String, String> entry : cookies.entrySet()) {
            cookieManager.setCookie(MailNet.getBaseUrl(), entry.getKey() + "=" + entry.getValue());
        }
        // On Lollipop and later the cookie store is flushed directly. Older versions sync through
        // CookieSyncManager, which must be created before getInstance is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * A viewport meta tag sets the width to the device width at scale 1 and allows user scaling.
     * Images are sized automatically.
     */
    private static final String BODY_HEADER = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" " +
            "\"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">" +
            "<head>" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> " +
            "<style>img{width:auto; height:auto;}</style>" +
            "</head><body>";
    private static final String BODY_FOOTER = "</body></html>";

    /**
     * Puts the message body between an XML declaration plus BODY_HEADER and BODY_FOOTER. The
     * content is inserted as-is, without escaping.
     */
    private String wrapHtml(String content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + BODY_HEADER
                + content + BODY_FOOTER;
    }

    private void loadMailContent(String content) {
        String wrappedHtml = wrapHtml(content);
        // Relative URLs in the body resolve against the mail server base URL, which is the URL the
        // cookies were synced for in configureWebView. The history URL is left null.
        webView.loadDataWithBaseURL(MailNet.getBaseUrl(), wrappedHtml, "text/html", "UTF-8", null);
    }

    /**
     * 跳转查看邮件详情
     *
     * @param context
     * @param abs     邮件摘要
     */
    public static void actionStart(Context context, @NonNull EmailAbstract abs) {
        // onCreate reads this extra back with getSerializableExtra. If it arrives as null, the new
        // screen finishes immediately.
        Intent intent = new Intent(context, ViewEmailActivity.class);
        intent.putExtra(EMAIL_ABSTRACT, abs);
        context.startActivity(intent);
    }

    @OnClick({R.id.mail_star, R.id.mail_reply_or_transmit, R.id.mail_trash, R.id.mail_more, R.id.tv_mail_fold_header,
            R.id.tv_mail_unfold_header, R.id.view_all_to,
            R.id.view_all_cc, R.id.view_all_bcc})
    void onClick(View view) {
        // Dispatches on the clicked view's id. Only the fold and unfold branches run without
        // emailDetail.
        if (view.getId() == R.id.mail_star) {
            toggleStar();
        } else if (view.getId() == R.id.mail_reply_or_transmit) {
            showReplyMenu();
        } else if (view.getId() == R.id.mail_trash) {
            // Folder 3 is the destFolderId that moveToTrash sends. A message already in that
            // folder gets a confirmation dialog and a permanent delete, while a message in any
            // other folder is moved there without asking.
            if (3 == emailDetail.getFolderId()) {
                showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Both dialog buttons dismiss the dialog stored in the inherited
                        // mCustomTitleContentDialog field, if it is set. The confirm button then
                        // runs deleteEmail.
                        TitleContentDialog mCustomTitleContentDialog = ViewEmailActivity.this.mCustomTitleContentDialog;
                        if (mCustomTitleContentDialog != null  ) {
                            mCustomTitleContentDialog.dismiss();
                        }
                        deleteEmail();
                    }
                }, getString(R.string.mail_cancel), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        TitleContentDialog mCustomTitleContentDialog = ViewEmailActivity.this.mCustomTitleContentDialog;
                        if (mCustomTitleContentDialog != null  ) {
                            mCustomTitleContentDialog.dismiss();
                        }
                    }
                });
            } else {
                moveToTrash();
            }
        } else if (view.getId() == R.id.mail_more) {
            showMoreMenu();
        } else if (view.getId() == R.id.tv_mail_fold_header) {
            // Folding and unfolding only swap the visibility of the two header layouts. No data is
            // reloaded.
            findViewById(R.id.ll_mail_simple_header).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_mail_complete_header).setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_mail_unfold_header) {
            findViewById(R.id.ll_mail_simple_header).setVisibility(View.GONE);
            findViewById(R.id.ll_mail_complete_header).setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.view_all_to) {
            // The view-all screens receive the full name and address arrays, not the ten entries
            // shown inline.
            DisplayContactActivity.startContact(this, emailDetail.getToNames(), emailDetail.getToAddrs(), getString(R.string.mail_to));
        } else if (view.getId() == R.id.view_all_cc) {
            DisplayContactActivity.startContact(this, emailDetail.getCcNames(), emailDetail.getCcAddrs(), getString(R.string.mail_cc));
        } else if (view.getId() == R.id.view_all_bcc) {
            DisplayContactActivity.startContact(this, emailDetail.getBccNames(), emailDetail.getBccAddrs(), getString(R.string.mail_bcc));
        }
    }

    /**
     * The direction comes from emailAbstract.markFlag. A flag of 0 calls the star endpoint, and
     * any other value calls the unstar endpoint. For example, flag 0 posts setStaredMulF, and on
     * SUCCESS the flag becomes 1, the icon appears and the button reads cancel-star.
     */
    private void toggleStar() {
        JSONObject params = new JSONObject();
        try {
            // The single message is sent inside one-element arrays for both folder ids and
            // identities.
            params.put("folderIds", new JSONArray().put(emailDetail.getFolderId()));
            params.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        String url = emailAbstract.getMarkFlag() == 0 ? MailNet.buildUrl("action/index/setStaredMulF.do") :
                MailNet.buildUrl("action/index/setUnstaredMulF.do");
        PelvaraRestClient.postResult(this, url, MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
            @Override
            public void onMailResult(String raw, JSONObject result, JSONArray resultList, String ext) {
                if (result != null && "SUCCESS".equals(JSONUtils.getString(result, "results")) ) {
                    showToast(R.string.email_option_succeed);
                    // The flip maps 1 to 0 and every other value to 1. The flag is changed only
                    // after the server reports SUCCESS.
                    emailAbstract.setMarkFlag(emailAbstract.getMarkFlag() == 1 ? 0 : 1);
                    EventBus.getDefault().post(emailAbstract);
                    if (emailAbstract.getMarkFlag() == 1) {
                        findViewById(R.id.iv_mail_mark).setVisibility(View.VISIBLE);
                        setTextView(R.id.mail_star, R.string.mail_cancel_star);
                    } else {
                        findViewById(R.id.iv_mail_mark).setVisibility(View.GONE);
                        setTextView(R.id.mail_star, R.string.mail_list_starmark);
                    }
                } else {
                    showToast(R.string.email_option_failed);
                }
            }
        });
    }


    /**
     * Moves the message to a folder picked from a reused dialog. Unlike trash and delete, a
     * successful move leaves the screen open.
     */
    private void showMoveFolderDialog() {
        // 移动到文件夹
        if (folderDialog == null) {
            folderDialog = new FolderDialog(this, new FolderListDialog.OnPopItemClickListener() {
                @Override
                public void onPopItemClick(final int folderId) {
                    // Choosing the current folder is rejected with a toast and no request. Because
                    // emailDetail's folder id is updated after each successful move, a second move
                    // compares against the new folder.
                    if (folderId == emailDetail.getFolderId()) {
                        showToast(R.string.email_move_not_allowed);
                        return;
                    }
                    JSONObject params = new JSONObject();
                    JsonHelp.put(params, "srcFolderIds", new JSONArray().put(emailDetail.getFolderId()));
                    JsonHelp.put(params, "destFolderIds", new JSONArray().put(folderId));
                    JsonHelp.put(params, "emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
                    PelvaraRestClient.postResult(ViewEmailActivity.this,
                            MailNet.buildUrl("action/index/moveMailMulF.do"),
                            MailNet.getAuthParams(),
                            params.toString(), new MailHttpCallBack() {
                                @Override
                                public void onMailResult(String raw, JSONObject result, JSONArray resultList, String ext) {
                                    if (result != null && "SUCCESS".equals(JsonHelp.getString(result, "results"))) {
                                        // Both models take the new folder id, keeping later star,
                                        // read and move requests aimed at the right folder.
                                        emailDetail.setFolderId(folderId);
                                        emailAbstract.setFolderId(folderId);
                                        EventBus.getDefault().post(emailAbstract);
                                        showToast(R.string.email_move_succeed);
                                    } else {
                                        showToast(R.string.email_move_failed);
                                    }
                                }
                            });
                }
            });
        }
        // The dialog is reused, so its highlighted folder is refreshed from the summary on every
        // show.
        folderDialog.setSelectedFolderId(emailAbstract.getFolderId());
        folderDialog.show();
    }

    /**
     * Offers three items: mark unread, move and permanent delete, with delete in red. The sheet
     * closes after any item is tapped.
     */
    private void showMoreMenu() {
        ArrayList<ActionSheetItem> items = new ArrayList<>(3);
        items.add(new ActionSheetItem(getString(R.string.mail_list_dialog_bjwwd), new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                // Sends the unread request regardless of the current read status. setReadStatus
                // reports the outcome with a toast.
                setReadStatus(false);
            }
        }));
        items.add(new ActionSheetItem(getString(R.string.mail_list_move), new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                showMoveFolderDialog();
            }
        }));
        items.add(new ActionSheetItem(getString(R.string.mail_thoroughly_delete), R.color.color_red, new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                // Same confirm-then-delete flow as the trash button in folder 3, but offered here
                // from any folder.
                showDialog("", true, getString(R.string.mail_delete_content), getString(R.string.mail_thoroughly_delete), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        TitleContentDialog mCustomTitleContentDialog = ViewEmailActivity.this.mCustomTitleContentDialog;
                        if (mCustomTitleContentDialog != null  ) {
                            mCustomTitleContentDialog.dismiss();
                        }
                        deleteEmail();
                    }
                }, getString(R.string.mail_cancel), new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        TitleContentDialog mCustomTitleContentDialog = ViewEmailActivity.this.mCustomTitleContentDialog;
                        if (mCustomTitleContentDialog != null  ) {
                            mCustomTitleContentDialog.dismiss();
                        }
                    }
                });
            }
        }));
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, items, true);
        dialog.setDismissOnItemClick(true);
        dialog.show();
    }

    /**
     * Sends a single srcFolderId and destFolderId 3 instead of the list-shaped fields used by the
     * other actions. The request is built inside the try, so a JSONException skips sending
     * altogether.
     */
    private void moveToTrash() {
        JSONObject params = new JSONObject();
        try {
            params.put("srcFolderId", emailDetail.getFolderId());
            params.put("destFolderId", 3);
            params.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
            PelvaraRestClient.postResult(this, MailNet.buildUrl("/action/index/moveMail.do"),
                    MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
                        @Override
                        public void onMailResult(String rawData, JSONObject result, JSONArray resultList, String ext) {
                            if (result != null && "SUCCESS".equals(JSONUtils.getString(result, "results"))) {
                                showToast(R.string.email_option_succeed);
                                // On success, the summary is posted with folder id 3 and the
                                // screen closes.
                                emailAbstract.setFolderId(3);
                                EventBus.getDefault().post(emailAbstract);
                                finish();
                            } else {
                                showToast(R.string.email_option_failed);
                            }
                        }
                    });
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
    }


    /**
     * Offers three replies to the loaded detail: reply, forward and reply-all, passed to
     * EditEmailActivity as ActionType values.
     */
    private void showReplyMenu() {
        ArrayList<ActionSheetItem> items = new ArrayList<>(2);
        items.add(new ActionSheetItem("回复", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY);
            }
        }));
        items.add(new ActionSheetItem("转发", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.FORWARD);
            }
        }));
        items.add(new ActionSheetItem("回复全部", new ActionSheetItem.OnSheetItemClickListener() {
            @Override
            public void onItemClick(View view, Dialog dialog) {
                // When the detail reports isBlind, reply-all goes through a dialog that lets the
                // user choose between reply-all and replying to the sender only. Each button
                // starts the editor and then dismisses the dialog.
                if (emailDetail.isBlind()) {
                    showDialog( "", true,  getString(R.string.mail_warring_to_reply_all), getString(R.string.email_reply_all), new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY_ALL);
                            TitleContentDialog mCustomTitleContentDialog = ViewEmailActivity.this.mCustomTitleContentDialog;
                            if (mCustomTitleContentDialog != null  ) {
                                mCustomTitleContentDialog.dismiss();
                            }
                        }
                    }, getString(R.string.mail_reply_sender), new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY);
                            TitleContentDialog mCustomTitleContentDialog = ViewEmailActivity.this.mCustomTitleContentDialog;
                            if (mCustomTitleContentDialog != null  ) {
                                mCustomTitleContentDialog.dismiss();
                            }
                        }
                    });
                    // This dereferences mCustomTitleContentDialog without a null check, so it
                    // relies on the showDialog call just above having set that field.
                    ViewEmailActivity.this.mCustomTitleContentDialog.setCanceledOnTouchOutside(true);
                }else {
                    EditEmailActivity.startAction(ViewEmailActivity.this, emailDetail, ActionType.REPLY_ALL);
                }
            }
        }));
        ActionSheetAlertDialog dialog = new ActionSheetAlertDialog(this, items, true);
        dialog.setDismissOnItemClick(true);
        dialog.show();
    }

    private void addAttachments() {
        // Both the count and the id array must be non-empty. The loop then reads the parallel
        // name, id, size and URL arrays at each index below getAttachCount(), so each array needs
        // at least that many entries.
        if (emailDetail.getAttachCount() > 0 && emailDetail.getAttachIds().length > 0) {
            String[] attachNames = emailDetail.getAttachNames();
            String[] attachUrls = emailDetail.getAttachUrls();
            long[] attachSize = emailDetail.getAttachSizes();
            String[] attachIds = emailDetail.getAttachIds();
            for (int i = 0; i < emailDetail.getAttachCount(); i++) {
                // Attachment URLs are joined to the base URL. For example, with a count of 2,
                // entries 0 and 1 are added, each as base URL plus its own URL string.
                attachLayout.addRemoteAttach(attachNames[i], attachIds[i], attachSize[i],
                        MailNet.getBaseUrl() + attachUrls[i], false);
            }
        }
    }

    /**
     * 设置邮件是否已读
     *
     * @param readStatus true为标记为已读，false 为标记为未读
     */
    private void setReadStatus(boolean readStatus) {
        JSONObject params = new JSONObject();
        try {
            params.put("folderIds", new JSONArray().put(emailDetail.getFolderId()));
            params.put("emailIdentitys", new JSONArray().put(emailDetail.getEmailIdentity()));
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        // Marking read runs automatically after loading, so it gives no feedback either way.
        // Marking unread is user-initiated and toasts success or failure. Both set readStatus (1
        // or 0) and post the summary only on SUCCESS.
        if (readStatus) {
            PelvaraRestClient.postResult(this,
                    MailNet.buildUrl("action/index/setReadedMulF.do"),
                    MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
                        @Override
                        public void onMailResult(String rawData, JSONObject result, JSONArray resultList, String ext) {
                            if (result != null && "SUCCESS".equals(JSONUtils.getString(result, "results"))) {
                                emailAbstract.setReadStatus(1);
                                EventBus.getDefault().post(emailAbstract);
                            }
                        }
                    });
        } else {
            PelvaraRestClient.postResult(this,
                    MailNet.buildUrl("action/index/setUnreadMulF.do"),
                    MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
                        @Override
                        public void onMailResult(String rawData, JSONObject result, JSONArray resultList, String ext) {
                            if (result != null && "SUCCESS".equals(JSONUtils.getString(result, "results"))) {
                                emailAbstract.setReadStatus(0);
                                EventBus.getDefault().post(emailAbstract);
                                showToast(R.string.email_option_succeed);
                            } else {
                                showToast(R.string.email_option_failed);
                            }
                        }
                    });
        }
    }

    /**
     * Sends the single folder id with a one-element identity array.
     */
    private void deleteEmail() {
        JSONObject params = new JSONObject();
        try {
            params.put("folderId", emailDetail.getFolderId());
            JSONArray jsonArray = new JSONArray().put(emailDetail.getEmailIdentity());
            params.put("emailIdentitys", jsonArray);
        } catch (JSONException e) {
            PelvaraLog.error(getClass().getName(), e.toString());
        }
        // The request is issued with App.context rather than this activity. The callback still
        // shows its toast and calls finish on this activity.
        PelvaraRestClient.postResult(App.context, MailNet.buildUrl("action/index/delMail.do"),
                MailNet.getAuthParams(), params.toString(), new MailHttpCallBack() {
                    @Override
                    public void onMailResult(String rawData, JSONObject result, JSONArray resultList, String ext) {
                        if (result != null && "SUCCESS".equals(JSONUtils.getString(result, "results"))) {
                            showToast(R.string.email_option_succeed);
                            // On success, the summary is posted with folder id -1 and the screen
                            // closes.
                            emailAbstract.setFolderId(-1);
                            EventBus.getDefault().post(emailAbstract);
                            finish();
                        } else {
                            showToast(R.string.email_option_failed);
                        }
                    }
                });

    }
}
