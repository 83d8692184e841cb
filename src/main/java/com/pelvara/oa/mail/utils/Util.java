/*
 * Static helpers for the mail client. They cover network-state queries, looking up and uploading
 * mail server settings over HTTP and XML-RPC, attachment naming and download checks, detecting and
 * cutting quoted text from message bodies, handling reply and forward subject prefixes, and
 * clearing per-account cache folders. Attachment checks follow one path: renderAttachments
 * collects the local attachment parts, populateMailAttachmentInfoFromPart turns each into a
 * MailAttachmentInfo, and uniqueAttachmentName rebuilds the on-disk path that
 * isPartDownloadedToSDCard tests. Quote stripping runs filterQuoteHtml, then HtmlConverter, then
 * filterQuoteText, which walks the body line by line and stops at the first marker that isQuoteTag
 * or isLineQuoteTag accepts. The deal* methods and dealTagText share the quotation template cached
 * in the static quotation field by getQuotationDiv.
 */
package com.pelvara.oa.mail.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.Account;
import com.pelvara.oa.mail.activity.setup.AccountSetupBasics;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.HtmlConverter;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.FolderMapProvider;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.mail.MailInfo;
import com.pelvara.oa.mail.mail.Message;
import com.pelvara.oa.mail.mail.MessagingException;
import com.pelvara.oa.mail.mail.Multipart;
import com.pelvara.oa.mail.mail.Part;
import com.pelvara.oa.mail.mail.Store;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.mail.store.LocalStore;
import com.pelvara.oa.net.GetMailInfoApi;
import com.pelvara.oa.net.GetMailInfoApi.GetMailInfoApiResponse;
import com.pelvara.oa.net.PostMailInfoAPI;
import com.pelvara.oa.DraftStore;
import com.pelvara.oa.sdk.log.AppLogger;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraSyncRestClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.select.Elements;
import org.jsoup.nodes.Document;
import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

/**
 * Suppresses lint's API-level warnings for the whole class; ellipsizeString guards its own work
 * with an SDK_INT check.
 */
@SuppressLint("NewApi")
public class Util {

    private static final String TAG = "Util";
    /**
     * Used with Pattern.matches, so a whole line must match: a line that starts with "On" and ends
     * with "wrote:", such as "On Monday someone wrote:", or the Chinese form that starts with 在
     * and ends with 写道：. Text after "wrote:" on the same line makes it fail.
     */
    private static final String REGREX = "On[^\\n]*wrote:\\n?|在[^\\n]*写道：\\n?";

    /**
     * Lazily filled cache of the quotation.html asset. A null or empty value makes getQuotationDiv
     * read the asset again.
     */
    public static String quotation = null;

    /**
     * Plain-text quote markers used by isQuoteTag and isLineQuoteTag. Most are tested with
     * contains, so a marker anywhere in a line counts. kLongChineseQuotationBoundText uses the
     * U+00A0 no-break space character where its html twin uses the &nbsp; entity.
     */
    static String kEnglishForwardedMsgBoundText = "Forwarded message";
    static String kChineseForwardedMsgBoundText = "以下是转发的邮件";
    static String kLongChineseQuotationBoundText = "-\u00a0转发邮件信息\u00a0-";
    static String kEnglishQuotationWithSpaceBoundText = "- Original -";
    static String kEnglishQuotationBoundText = "-Original-";
    static String kChineseQuotationWithSpaceBoundText = "- 原始邮件 -";
    static String kChineseQuotationBoundText = "-原始邮件-";
    static String kLineQuotationBoundText = "--";
    /**
     * A regex, not a literal. With Pattern.matches the entire line must be seven or more
     * underscores: "_______" matches, while six underscores or "_______ text" do not.
     */
    static String kLineQuotationUnderLineText = "_{7,}";
    /**
     * isLineQuoteTag checks this as a line prefix, so any line beginning with ">" counts as
     * quoted.
     */
    static String kAnchorBoundText = ">";
    static String kOLKSrcBodySection = "OLK_SRC_BODY_SECTION";
    static String kGmailQuoteClass = "gmail_quote";
    static String kOrigBodyId = "origbody";
    static String kOrigMsgId = "_origMsg";
    static String KNormalQuote = "blockquote";


    /**
     * HTML-source twins of the k* markers, read by isHtmlQuoteTag and isHtmlLineQuoteTag inside
     * dealTagText. Spaces are written as &nbsp; so they match raw markup rather than converted
     * text.
     */
    static String htmlEnglishForwardedMsgBoundText = "Forwarded&nbsp;message";
    static String htmlChineseForwardedMsgBoundText = "以下是转发的邮件";
    static String htmlLongChineseQuotationBoundText = "-&nbsp;转发邮件信息&nbsp;-";
    static String htmlEnglishQuotationWithSpaceBoundText = "-&nbsp;Original&nbsp;-";
    static String htmlEnglishQuotationBoundText = "-Original-";
    static String htmlChineseQuotationWithSpaceBoundText = "-&nbsp;原始邮件&nbsp;-";
    static String htmlChineseQuotationBoundText = "-原始邮件-";
    static String htmlLineQuotationBoundText = "--";
    static String htmlLineQuotationUnderLineText = "_{7,}";
    static String htmlAnchorBoundText = ">";
    static String htmlOLKSrcBodySection = "OLK_SRC_BODY_SECTION";
    static String htmlGmailQuoteClass = "gmail_quote";
    static String htmlOrigBodyId = "origbody";
    static String htmlOrigMsgId = "_origMsg";
    static String htmlNormalQuote = "blockquote";

    /*
     * 根据Uri获取附件缩略图
     */
    public static Bitmap getThumbnail(Uri uri) {
        Bitmap bitmap = null;
        ContentResolver resolver = PelvaraOAApplication.getInstance()
                .getContentResolver();
        String _id = "";
        // The projection order matters: index 2, read below, is the _ID column. The name and size
        // are only logged.
        Cursor cursor = resolver.query(uri, new String[]{
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.MediaColumns._ID
        }, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                _id = cursor.getString(2);
                if (GlobalField.DEBUG) {
                    AppLogger.e(TAG, "_id is: " + _id);
                    AppLogger.e(TAG, "name is: " + cursor.getString(0));
                    AppLogger.e(TAG, "size is: " + cursor.getString(1));
                }
            }
        } catch (Exception e) {

        } finally {
            // The cursor is closed in finally, so it is released even when reading a column
            // throws. The swallowed exception leaves _id as "", which skips the thumbnail lookup.
            if (cursor != null) {
                cursor.close();
            }
        }

        Bitmap bit = null;
        // The _ID string is parsed as a long to ask MediaStore for the MICRO_KIND thumbnail of
        // that image row.
        if (!StringUtils.isNullOrEmpty(_id))
            bit = MediaStore.Images.Thumbnails.getThumbnail(resolver,
                    Long.valueOf(_id), MediaStore.Images.Thumbnails.MICRO_KIND,
                    null);

        if (null != bit) {
            bitmap = bit;
        }
        return bitmap;
    }

    /**
     * 返回当前网络id
     *
     * @return
     */
    public static String getCurrentNetworkId() {
        String networkId;
        WifiManager wifiManager = (WifiManager) PelvaraOAApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) PelvaraOAApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm.getActiveNetworkInfo() != null) {
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
                // The SSID is returned exactly as WifiManager reports it, with no trimming.
                networkId = wifiManager.getConnectionInfo().getSSID();
            } else if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
                networkId = mobileInfo.getTypeName();
            } else {
                networkId = "";
            }
        } else {
            networkId = "";
        }

        return networkId;

    }


    /**
     * 判断当前网络是否是WIFI
     *
     * @return
     */
    public static boolean isCurrentWifiActive() {
        // False when offline. True only when the active network's type equals TYPE_WIFI.
        ConnectivityManager cm = (ConnectivityManager) PelvaraOAApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 获取当前网络类型 ConnectivityManager 或处于离线状态， 则将返回 -1）
     *
     * @return
     */
    public static int getCurrentActiveNetworkType() {
        // Returns one of the ConnectivityManager TYPE_* constants, or -1 when there is no active
        // network.
        ConnectivityManager cm = (ConnectivityManager) PelvaraOAApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null)
            return cm.getActiveNetworkInfo().getType();
        return -1;
    }

    /**
     * Takes a caller-supplied Context instead of the application instance. It returns false when
     * the service is missing, no network is active, or the active one is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo == null) {
                return false;
            } else {
                return networkinfo.isConnected();
            }
        }
    }

    /**
     * Runs a synchronous HTTP lookup of server settings for the given mail string. A status of 0
     * means success. Each present smtp, imap or pop3 sub-map supplies "addr" and a "ports" map.
     * The result is null when the status is non-zero, the result map is not a HashMap, or MailInfo
     * reports itself invalid. A MailInfo with no SMTP server is also dropped when the "result"
     * entry is present, and null is returned when that entry is absent.
     */
    public static MailInfo getMailInfoByHttpRequest(Context context, String mail) {

        MailInfo mailInfo = null;

        PelvaraSyncRestClient client = new PelvaraSyncRestClient();
        GetMailInfoApi api = new GetMailInfoApi(mail);
        BasicResponse basicResponse = client.executeSync(api);

        if (basicResponse.status == 0) {
            // The response is cast to GetMailInfoApiResponse, so the client must return that type
            // for this API.
            if (((GetMailInfoApiResponse) basicResponse).mResultMap instanceof HashMap) {
                HashMap<String, Object> tempResultMap = (HashMap<String, Object>) (((GetMailInfoApiResponse) basicResponse).mResultMap);
                // guideUrl is stored whenever the response carries it, even if no usable server
                // settings follow.
                if (tempResultMap.containsKey("guideUrl")) {
                    DraftStore.saveGuideUrl(context, (String) tempResultMap.get("guideUrl"));
                }
                if (tempResultMap.get("result") instanceof HashMap) {
                    HashMap<String, Object> tempResult =
                            (HashMap<String, Object>) tempResultMap.get("result");
                    mailInfo = new MailInfo();
                    if (tempResult.get("smtp") != null) {
                        mailInfo.setSmtpAddress((String) ((HashMap<String, Object>) tempResult.get("smtp")).get("addr"));
                        mailInfo.setSmtpPorts(
                                (HashMap<String, Integer>) ((HashMap<String, Object>) tempResult.get("smtp")).get("ports"));
                    }

                    if (tempResult.get("imap") != null) {
                        mailInfo.setImapAddress((String) ((HashMap<String, Object>) tempResult.get("imap")).get("addr"));
                        mailInfo.setImapPorts(
                                (HashMap<String, Integer>) ((HashMap<String, Object>) tempResult.get("imap")).get("ports"));
                    }

                    if (tempResult.get("pop3") != null) {
                        mailInfo.setPop3Address((String) ((HashMap<String, Object>) tempResult.get("pop3")).get("addr"));
                        mailInfo.setPop3Ports(
                                (HashMap<String, Integer>) ((HashMap<String, Object>) tempResult.get("pop3")).get("ports"));
                    }

                    // The default applies only when an SMTP address exists without ports. For
                    // example, {"smtp":{"addr":"smtp.D"}} ends with SMTP ports {"ssl":465}.
                    if (mailInfo.getSmtpAddress() != null && mailInfo.getSmtpPorts() == null) {
                        HashMap<String, Integer> ports = new HashMap<String, Integer>();
                        ports.put("ssl", 465);
                        mailInfo.setSmtpPorts(ports);
                    }

                    if (mailInfo.isInvalid()) {
                        mailInfo = null;
                    }
                }

            }
        } else {
            mailInfo = null;
        }
        return mailInfo;
    }

    /**
     * XML-RPC variant of the lookup, with different rules: success is code 200, the smtp entry is
     * read without a null check, and the 465 default applies even without an SMTP address. There
     * is no isInvalid check. Any exception, including a cast failure or a missing smtp or code
     * entry, returns null.
     */
    public static MailInfo getMailInfo(String mail) {
        MailInfo mailInfo = null;

        XMLRPCClient client = new XMLRPCClient("https://debug.mailhost.example/xmlrpc.php", "", "");
        try {
            Object result = client.call("qingyou.getMailInfo", "YOUR_API_KEY", mail);
            if (result instanceof HashMap) {
                HashMap<String, Object> tempResultMap = (HashMap<String, Object>) result;

                // Unboxing the code: a missing "code" key throws NullPointerException, which the
                // outer catch turns into a null result.
                if ((Integer) tempResultMap.get("code") == 200) {
                    if (tempResultMap.get("result") instanceof HashMap) {
                        HashMap<String, Object> tempResult =
                                (HashMap<String, Object>) tempResultMap.get("result");
                        mailInfo = new MailInfo();
                        mailInfo.setSmtpAddress(
                                (String) ((HashMap<String, Object>) tempResult.get("smtp"))
                                        .get("addr"));
                        mailInfo.setSmtpPorts(
                                (HashMap<String, Integer>) ((HashMap<String, Object>) tempResult
                                        .get("smtp")).get("ports"));

                        if (tempResult.get("imap") != null) {
                            mailInfo.setImapAddress(((String) ((HashMap<String, Object>) tempResult
                                    .get("imap")).get("addr")));
                            mailInfo.setImapPorts(
                                    (HashMap<String, Integer>) ((HashMap<String, Object>) tempResult
                                            .get("imap")).get("ports"));
                        }

                        if (tempResult.get("pop3") != null) {
                            mailInfo.setPop3Address(((String) ((HashMap<String, Object>) tempResult
                                    .get("pop3")).get("addr")));
                            mailInfo.setPop3Ports(
                                    (HashMap<String, Integer>) ((HashMap<String, Object>) tempResult
                                            .get("pop3")).get("ports"));
                        }

                        if (mailInfo.getSmtpPorts() == null) {
                            HashMap<String, Integer> ports = new HashMap<String, Integer>();
                            ports.put("ssl", 465);
                            mailInfo.setSmtpPorts(ports);
                        }
                    }
                }

            }
        } catch (Exception e) {
            mailInfo = null;
        }

        return mailInfo;
    }

    /**
     * Posts one provider's settings as JSON keyed by the mail string, for example
     * {mail:{"imap":{"addr":"imap.D","ssl":"993"},"smtp":{...}}}. The response is ignored. A
     * non-empty POP3 address sends "pop" and leaves out imap; otherwise imap is sent. The port map
     * of the chosen protocol and of SMTP must be non-null, because only JSONException is caught.
     */
    public static void addMailInfoByHttp(MailInfo info, String mail) {
        try {
            JSONObject allMailInfo = new JSONObject();
            JSONObject mailInfo = new JSONObject();
            JSONObject imapJSONObject = new JSONObject();
            JSONObject smtpJSONObject = new JSONObject();
            JSONObject pop3JSONObject = new JSONObject();

            // Both addresses are set before the branch, but only one of the imap or pop3 objects
            // is attached to the payload.
            imapJSONObject.put("addr", info.getImapAddress());

            smtpJSONObject.put("addr", info.getSmtpAddress());

            pop3JSONObject.put("addr", info.getPop3Address());
            if (!StringUtils.isNullOrEmpty(info.getPop3Address())) {
                // Ports are flattened into the same object as "addr", with values as strings:
                // {ssl:995} becomes "ssl":"995" next to "addr".
                for (Map.Entry<String, Integer> entry : info.getPop3Ports().entrySet()) {
                    pop3JSONObject.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                mailInfo.put("pop", pop3JSONObject);
            } else {
                for (Map.Entry<String, Integer> entry : info.getImapPorts().entrySet()) {
                    imapJSONObject.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                mailInfo.put("imap", imapJSONObject);
            }


            for (Map.Entry<String, Integer> entry : info.getSmtpPorts().entrySet()) {
                smtpJSONObject.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
            mailInfo.put("smtp", smtpJSONObject);

            allMailInfo.put(mail, mailInfo);

            PostMailInfoAPI api = new PostMailInfoAPI(allMailInfo.toString());
            PelvaraSyncRestClient client = new PelvaraSyncRestClient();
            client.executeSync(api);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Posts guessed defaults built from the domain alone. Domain D gives
     * {D:{"imap":{"addr":"imap.D","ssl":"993"},"smtp":{"addr":"smtp.D","ssl":"465"}}}. Unlike
     * addMailInfoByHttp, the key is the domain, not a full mail string.
     */
    public static void addDefaultMailInfoByHttp(
            AccountSetupBasics.ConfigProvider configProvider) {
        String domain = configProvider.domain;
        try {
            JSONObject imapJSONObject = new JSONObject();
            imapJSONObject.put("addr", "imap." + domain);
            imapJSONObject.put("ssl", "993");

            JSONObject smtpJSONObject = new JSONObject();
            smtpJSONObject.put("addr", "smtp." + domain);
            smtpJSONObject.put("ssl", "465");

            JSONObject mailInfo = new JSONObject();
            mailInfo.put("imap", imapJSONObject);
            mailInfo.put("smtp", smtpJSONObject);

            JSONObject allMailInfo = new JSONObject();
            allMailInfo.put(domain, mailInfo);

            PostMailInfoAPI api = new PostMailInfoAPI(allMailInfo.toString());
            PelvaraSyncRestClient client = new PelvaraSyncRestClient();
            client.executeSync(api);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens port entries into resultHashMap with values as strings, the same shape the JSON
     * loops in addMailInfoByHttp produce.
     */
    private static void reBuildMap(HashMap<String, Object> resultHashMap, HashMap<String, Integer> portsHashMap) {
        for (Map.Entry<String, Integer> value : portsHashMap.entrySet()) {
            resultHashMap.put(value.getKey(), String.valueOf(value.getValue()));
        }
    }

    /**
     * XML-RPC upload of settings. Here ports stay nested under "ports" with Integer values, and
     * the POP3 entry is keyed "pop3", not "pop". It prefers POP3 when its address is non-empty,
     * otherwise IMAP. Call failures are only logged.
     */
    public static void addMailInfo(MailInfo info, String mail) {
        XMLRPCClient client = new XMLRPCClient("https://debug.mailhost.example/xmlrpc.php", "", "");
        HashMap serverInfo = new HashMap();
        HashMap imapInfo = new HashMap();
        HashMap pop3Info = new HashMap();
        HashMap smtpInfo = new HashMap();

        imapInfo.put("addr", info.getImapAddress());
        imapInfo.put("ports", info.getImapPorts());

        pop3Info.put("addr", info.getPop3Address());
        pop3Info.put("ports", info.getPop3Ports());

        smtpInfo.put("addr", info.getSmtpAddress());
        smtpInfo.put("ports", info.getSmtpPorts());

        if (!StringUtils.isNullOrEmpty(info.getPop3Address())) {
            serverInfo.put("pop3", pop3Info);
        } else {
            serverInfo.put("imap", imapInfo);
        }
        serverInfo.put("smtp", smtpInfo);
        try {
            client.call("qingyou.addMailInfo", "YOUR_API_KEY", mail, serverInfo);
        } catch (XMLRPCException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回附件唯一地址
     *
     * @param accountUuid
     * @param name
     * @param messageId
     * @param attachmentId
     * @return
     */
    public static String uniqueAttachmentName(String accountUuid, String name, long messageId, long attachmentId) {
        StringBuilder nameBuilder = new StringBuilder();
        // Forward and back slashes become "_" so the name cannot add directory levels to the path.
        String fileName = name.replaceAll("[/\\\\]", "_");
        String extension = "";

        // Only the last dot splits the extension: "x.tar.gz" keeps "x.tar" as the base and "gz" as
        // the extension. A name with no dot leaves the extension empty, so the path ends with ".".
        if (fileName.lastIndexOf(".") != -1) {
            // Locale.US keeps lower-casing independent of the device language.
            extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase(Locale.US);
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        }

        nameBuilder.append(PelvaraOAApplication.getAttachmentPath(accountUuid))
                .append(File.separator)
                .append(fileName)
                .append("_")
                .append(messageId)
                .append(attachmentId)
                .append(".")
                .append(extension);

        return nameBuilder.toString();
    }

    /**
     * Maps a file to a file with the same name in a "thumbnail" sibling folder: "<dir>/a.png"
     * becomes "<dir>/thumbnail/a.png". The folder is created as a side effect, and a failed mkdirs
     * is not reported.
     */
    public static String uniqueAttachmentThumbnailName(File file) {
        String parentPath = file.getParent() + File.separator + "thumbnail" + File.separator;
        File thumbnailDir = new File(parentPath);
        if (!thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }
        return parentPath + file.getName();
    }

    /**
     * Returns the text after the last dot, lower-cased, or "" when there is no dot. "scan.JPG"
     * gives "jpg" and ".hidden" gives "hidden".
     */
    public static String getAttachmentExtension(String name) {
        String extension = "";

        if (name.lastIndexOf(".") != -1) {
            extension = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        }
        return extension;
    }

    /**
     * A case-insensitive match against a fixed list of image and vector formats. Null or empty
     * input gives false.
     */
    public static boolean isAttachmentPic(String extension) {
        boolean isPic =
                !TextUtils.isEmpty(extension) && ("ico".equalsIgnoreCase(extension) || "jpg".equalsIgnoreCase(extension)
                        || "bmp".equalsIgnoreCase(extension) || "gif".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(
                        extension) || "png".equalsIgnoreCase(extension) || "bmp".equalsIgnoreCase(extension)
                        || "pcx".equalsIgnoreCase(extension) || "tiff".equalsIgnoreCase(extension) || "tga".equalsIgnoreCase(
                        extension) || "exif".equalsIgnoreCase(extension) || "fpx".equalsIgnoreCase(extension)
                        || "svg".equalsIgnoreCase(extension) || "cdr".equalsIgnoreCase(extension) || "pcd".equalsIgnoreCase(
                        extension) || "dxf".equalsIgnoreCase(extension) || "ufo".equalsIgnoreCase(extension)
                        || "eps".equalsIgnoreCase(extension) || "ai".equalsIgnoreCase(extension) || "raw".equalsIgnoreCase(
                        extension) || "hdri".equalsIgnoreCase(extension) || "tif".equalsIgnoreCase(
                        extension));
        return isPic;
    }

    /**
     * The name comes from getAttachmentName, which may add an extension from the MIME type, so an
     * unnamed image/png part can still be detected.
     */
    public static boolean isAttachmentPic(Part part) {
        String attachmentName = getAttachmentName(part);
        String extension = getAttachmentExtension(attachmentName);
        return isAttachmentPic(extension);
    }

    /**
     * 判断是否所有附件都已经下载完成
     *
     * @param message
     * @param account
     * @return
     */
    public static boolean isMessageAttachmentsDownloadToSdcard(Message message, Account account) {
        boolean isDownload = true;

        try {
            List<Part> attachmentParts = new ArrayList<Part>();
            renderAttachments(message, 0, message, account, attachmentParts);

            if (attachmentParts.size() > 0) {
                for (Part attachmentPart : attachmentParts) {
                    if (!isPartDownloadedToSDCard(attachmentPart, message, account)) {
                        isDownload = false;
                        break;
                    }
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return isDownload;
    }

    /**
     * Returns infos in depth-first part order. Entries can be null, because
     * populateMailAttachmentInfoFromPart returns null for parts with a Content-ID or when it
     * fails.
     */
    public static List<MailAttachmentInfo> populateMailAttachments(Message message) {
        List<MailAttachmentInfo> attachments = new LinkedList<MailAttachmentInfo>();
        List<Part> attachmentParts = new ArrayList<Part>();
        try {
            renderAttachments(message, 0, message, null, attachmentParts);
            if (attachmentParts.size() > 0) {
                for (Part attachmentPart : attachmentParts) {
                    MailAttachmentInfo mailAttachmentInfo =
                            populateMailAttachmentInfoFromPart(attachmentPart, message);
                    attachments.add(mailAttachmentInfo);
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Depth-first walk. Multipart bodies are entered child by child, and only leaves of type
     * LocalStore.LocalAttachmentBodyPart are collected. Other leaves, such as non-local bodies,
     * are skipped. The message and account are passed down unchanged.
     */
    private static void renderAttachments(
            Part part,
            int depth,
            Message message,
            Account account,
            List<Part> attachmentParts)
            throws MessagingException {
        if (part.getBody() instanceof Multipart) {
            Multipart multipart = (Multipart) part.getBody();
            for (int i = 0, count = multipart.getCount(); i < count; i++) {
                renderAttachments(multipart.getBodyPart(i), depth + 1, message, account,
                        attachmentParts);
            }
        } else if (part instanceof LocalStore.LocalAttachmentBodyPart) {
            attachmentParts.add(part);
        }
    }

    /**
     * Builds display info for one local attachment. It returns null when the part has a Content-ID
     * or anything throws, including a ClassCastException when the part or message is not the local
     * type.
     */
    public static MailAttachmentInfo populateMailAttachmentInfoFromPart(
            Part part,
            Message message) {
        MailAttachmentInfo mailAttachmentInfo = null;

        try {
            LocalStore.LocalAttachmentBodyPart attachment =
                    (LocalStore.LocalAttachmentBodyPart) part;

            if (attachment.getContentId() == null) {

                String name = getAttachmentName(attachment);
                String contentDisposition = attachment.getDisposition();
                contentDisposition = MimeUtility.unfoldAndDecode(contentDisposition);
                String sizeParam = MimeUtility.getHeaderParameter(contentDisposition, "size");
                long size = 0;
                // The size comes only from the Content-Disposition "size" parameter. It stays 0
                // when absent or not a number.
                if (sizeParam != null) {
                    try {
                        size = Long.parseLong(sizeParam);
                    } catch (NumberFormatException e) { /* ignore */ }
                }
                MailAttachmentInfo attachmentInfo = new MailAttachmentInfo();
                attachmentInfo.name = name;
                attachmentInfo.messageID = ((LocalStore.LocalMessage) message).getId();
                attachmentInfo.type = AttachmentViewUtils.getFileType(name);
                attachmentInfo.category = AttachmentViewUtils.getCategory(attachmentInfo.type);
                // The cast to int keeps only the low 32 bits, so sizes above Integer.MAX_VALUE do
                // not survive.
                attachmentInfo.size = (int) size;
                attachmentInfo.attachmentID = attachment.getAttachmentId();
                mailAttachmentInfo = attachmentInfo;
            }
        } catch (Exception e) {
            QdLogger.v(TAG, "populateMailAttachmentInfoFromPart error : " + e);
        }

        return mailAttachmentInfo;
    }

    /**
     * 判断附件是否已经下载到SDCard
     */
    public static boolean isPartDownloadedToSDCard(Part part, Message message, Account account) {

        boolean isDownload = false;

        MailAttachmentInfo attachmentInfo = populateMailAttachmentInfoFromPart(part, message);
        if (attachmentInfo == null) {
            return isDownload;
        }

        File file = new File(uniqueAttachmentName(account.getUuid(), attachmentInfo.name,
                attachmentInfo.messageID, attachmentInfo.attachmentID));
        if (file.exists()) {
            isDownload = true;
        }

        return isDownload;
    }

    /**
     * Estimates how much text fits in the view's maximum lines, using the screen width per line
     * and the average character width. For example, 100 chars measuring 2000px, 1 line, a 1080px
     * screen and a 30px ellipsis give 20px per char, (1080-30)/20 = 52.5, rounded half up to 53
     * chars plus the ellipsis. Below API 14 the string is returned unchanged.
     */
    public static String ellipsizeString(String str, TextView view) {
        if (Build.VERSION.SDK_INT >= 14) {
            String ellipsisString = PelvaraOAApplication.getInstance().getResources().getString(R.string.mail_ellipsis);
            String subString = null;
            float ellipsisWidth = 0;
            float singleCharWidth = 0;
            float width = 0;
            int length;
            TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(view.getTextSize());
            width = paint.measureText(str);

            float maxWidth = view.getMaxLines()
                    * (PelvaraOAApplication.getInstance().getResources().getDisplayMetrics().widthPixels);

            // Text that already fits is returned untouched; only the else branch cuts it.
            if (width <= maxWidth) {
            } else {
                singleCharWidth = width / str.length();
                ellipsisWidth = paint.measureText(ellipsisString);
                // The average width treats every character alike, so mixed wide and narrow glyphs
                // can make the cut slightly long or short.
                length = new BigDecimal((maxWidth - ellipsisWidth) / singleCharWidth).setScale(0,
                        BigDecimal.ROUND_HALF_UP).intValue();
                subString = str.substring(0, length);
                str = subString + ellipsisString;
            }
        }
        return str;
    }

    public static String getAttachmentName(Part attachmentPart) {
        String contentType = attachmentPart.getContentType();
        contentType = MimeUtility.unfoldAndDecode(contentType);
        String contentDisposition = attachmentPart.getDisposition();
        contentDisposition = MimeUtility.unfoldAndDecode(contentDisposition);
        // A name parameter on Content-Type takes priority over a filename parameter on
        // Content-Disposition. Both headers are unfolded and decoded first.
        String name = MimeUtility.getHeaderParameter(contentType, "name");
        if (name == null) {
            name = MimeUtility.getHeaderParameter(contentDisposition, "filename");
        }
        // Without a name or filename parameter the name is "noname". In both branches the
        // extension for the content type, if one is known, is appended when the name lacks it.
        if (name == null) {
            String ext = MimeUtility.getExtensionByMimeType(contentType);
            String extStr = ext != null ? "." + ext : "";
            name = "noname" + extStr;
        } else {
            String ext = MimeUtility.getExtensionByMimeType(contentType);
            // The check ignores case, so "REPORT.PDF" with application/pdf keeps its name, while
            // "report" becomes "report.pdf".
            String extStr = ext != null && !name.toLowerCase(Locale.US).endsWith("." + ext) ? "." + ext : "";
            name = name + extStr;
        }
        return name;
    }

    /**
     * Local parts report their stored size. Other parts fall back to the Content-Disposition
     * "size" parameter. A null part, a missing value or a non-number gives 0.
     */
    public static long getAttachmentSize(Part attachmentPart) {
        long size = 0;
        if (attachmentPart != null) {
            if (attachmentPart instanceof LocalStore.LocalAttachmentBodyPart) {
                size = ((LocalStore.LocalAttachmentBodyPart) attachmentPart).getSize();
            } else {
                String contentDisposition = MimeUtility.unfoldAndDecode(attachmentPart.getDisposition());
                String sizeParam = MimeUtility.getHeaderParameter(contentDisposition, "size");
                if (sizeParam != null) {
                    try {
                        size = Long.parseLong(sizeParam);
                    } catch (NumberFormatException e) { /* ignore */ }
                }
            }
        }
        return size;
    }

    /**
     * Wraps the first element with the class in the quotation template, inserted before it, then
     * removes the original. After insertion the first match is the copy inside the template. With
     * n nested matches in the copy, its list holds 1+n elements, so index 1+n in the document's
     * list is the original. With no nesting, size is 1 and index 1 is removed. This holds only if
     * the template itself adds no element with that class.
     */
    private static Document dealElementClass(Document document, String className) {
        Document tempDocument = document;
        if (tempDocument.getElementsByClass(className) != null && tempDocument.getElementsByClass(className).first() != null) {
            String quotationHtml = getQuotationDiv();
            quotationHtml = quotationHtml.replace("!$quotation$!", tempDocument.getElementsByClass(className).first().toString());
            tempDocument.getElementsByClass(className).first().before(quotationHtml);
            int size = tempDocument.getElementsByClass(className).first().getElementsByClass(className).size();
            tempDocument.getElementsByClass(className).get(size).remove();
        }
        return tempDocument;
    }

    /**
     * Tag-name version of dealElementClass. It uses the same index step, with the same reliance on
     * the inserted copy coming first in document order.
     */
    private static Document dealElement(Document document, String elementName) {
        Document tempDocument = document;
        if (tempDocument.getElementsByTag(elementName) != null && tempDocument.getElementsByTag(elementName).first() != null) {
            String quotationHtml = getQuotationDiv();
            quotationHtml = quotationHtml.replace("!$quotation$!", tempDocument.getElementsByTag(elementName).first().toString());
            tempDocument.getElementsByTag(elementName).first().before(quotationHtml);
            int size = tempDocument.getElementsByTag(elementName).first().getElementsByTag(elementName).size();
            tempDocument.getElementsByTag(elementName).get(size).remove();
        }
        return tempDocument;
    }

    /**
     * getElementById returns the first element with that id. before() returns that element, so the
     * chained remove() drops the original once its wrapped copy sits in front of it.
     */
    private static Document dealElementId(Document document, String elementId) {
        Document tempDocument = document;
        if (tempDocument.getElementById(elementId) != null) {
            String quotationHtml = getQuotationDiv();
            quotationHtml = quotationHtml.replace("!$quotation$!", tempDocument.getElementById(elementId).toString());
            tempDocument.getElementById(elementId).before(quotationHtml).remove();
        }
        return tempDocument;
    }

    /**
     * Wraps every element with the tag. It walks from the last match to the first, so inserting a
     * copy after position i and removing index i leaves the indexes of earlier matches unchanged.
     * The list is queried again after each step because the inserted copy adds new matches.
     */
    private static Document dealElementTag(Document document, String elementTagName) {
        Document tempDocument = document;
        if (tempDocument.getElementsByTag(elementTagName) != null) {
            Elements elements = tempDocument.getElementsByTag(elementTagName);
            for (int i = elements.size() - 1; i >= 0; i--) {
                String quotationHtml = getQuotationDiv();
                quotationHtml = quotationHtml.replace("!$quotation$!", elements.get(i).toString());
                elements.get(i).after(quotationHtml);
                tempDocument.getElementsByTag(elementTagName).get(i).remove();
                elements = tempDocument.getElementsByTag(elementTagName);
            }
        }
        return tempDocument;
    }

    /**
     * Like filterQuoteText, but instead of dropping the quoted tail it wraps the tail, from the
     * first marker line onward, in the quotation template. Each line is tested against both the
     * HTML and the plain marker sets. Without a marker the body comes back as its lines joined by
     * "\n".
     */
    private static String dealTagText(String body) {
        String result;
        // Only one leading newline is removed; any further blank lines are kept as lines.
        if (body.startsWith("\n")) {
            body = body.substring(1);
        }

        BufferedReader reader = new BufferedReader(new StringReader(body));
        StringBuilder sb = new StringBuilder();
        String line;
        int currentCount = 0;
        try {
            while ((line = reader.readLine()) != null) {
                // The substring of body from sb.length() is the text from the current line onward
                // only while every consumed line was appended with exactly one "\n", so sb stays
                // the same length as the body text already read. Each line is tested both as HTML
                // source (with &nbsp; markers) and as plain text.
                boolean isFind = isHtmlQuoteTag(line) || isHtmlLineQuoteTag(body.substring(sb.length())) || isQuoteTag(line) || isLineQuoteTag(body.substring(sb.length()));
                if (!isFind) {
                    // currentCount is only written to the debug log; the cut position comes from
                    // sb.length().
                    currentCount += line.length();
                    AppLogger.debug("Util", "start:"+currentCount);
                    sb.append(line).append("\n");

                } else {
                    AppLogger.debug("Util", "find quoteTag:" + sb.length());
                    AppLogger.debug("Util", "find text:" + body.length());
                    String textstring = body.substring(sb.length());
                    AppLogger.debug("Util", "find textstring:" + textstring);
                    int start = textstring.indexOf("<div");

                    int end = textstring.indexOf("</div>");
                    String s = null;
                    // When "</div>" occurs before the first "<div", the text through that closing
                    // tag is left out of the wrapped tail. For example, "x</div><div>y" gives
                    // start 7 and end 1, so the tail becomes "<div>y". The 6 is the length of
                    // "</div>".
                    if (end < start) {

                        s = textstring.substring(end + 6);
                    } else {
                        s = textstring;
                    }
                    String quotationHtml = getQuotationDiv();
                    quotationHtml = quotationHtml.replace("!$quotation$!", s);
                    AppLogger.debug("Util", "find text quotation string:" + quotationHtml);
                    sb.append(quotationHtml).append("\n");
                    // Only the first marker counts; everything after it is already inside the
                    // wrapped tail.
                    break;
                }
            }
        } catch (IOException e) {
            return body;
        }
        // Drops the last "\n" that the loop appended, so the lines "a" and "b" give "a\nb", not
        // "a\nb\n".
        final int lastNewlinePos = sb.toString().lastIndexOf("\n");
        if (lastNewlinePos == -1) {
            result = sb.toString();
        } else {
            result = sb.toString().substring(0, lastNewlinePos);
        }
        return result;
    }

    /**
     * Tests one line of HTML source. The markers may appear anywhere in the line, except the
     * underscore rule, which must match the whole line.
     */
    public static boolean isHtmlQuoteTag(String line) {
        return line.contains(htmlLongChineseQuotationBoundText)
                || line.contains(htmlEnglishQuotationWithSpaceBoundText)
                || line.contains(htmlEnglishQuotationBoundText)
                || line.contains(htmlChineseQuotationWithSpaceBoundText)
                || line.contains(htmlChineseQuotationBoundText)
                || line.contains(htmlEnglishForwardedMsgBoundText)
                || line.contains(htmlChineseForwardedMsgBoundText)
                || Pattern.matches(htmlLineQuotationUnderLineText, line);
    }

    /**
     * Looks only at the first line of the given text and at most two lines after it. It returns
     * true when the first line matches REGREX, or when it contains "--" and the second or third
     * line starts with ">", or when it has no "--" and itself starts with ">". For example,
     * "--\nsig\n> x" is true, and so is "> x".
     */
    public static boolean isHtmlLineQuoteTag(String body) {
        boolean isLineQuote = false;
        BufferedReader reader;
        String line;

        reader = new BufferedReader(new StringReader(body));

        try {
            line = reader.readLine();
            if (Pattern.matches(REGREX, line)) {
                return true;
            }

            if (line != null && line.contains(htmlLineQuotationBoundText)) {
                line = reader.readLine();
                if (line != null && line.startsWith(Util.htmlAnchorBoundText)) {
                    isLineQuote = true;
                } else {
                    line = reader.readLine();
                    if (line != null && line.startsWith(Util.htmlAnchorBoundText)) {
                        isLineQuote = true;
                    }
                }
            } else {
                // A fresh reader makes readLine return the first line again, so the ">" test runs
                // on the same line that failed the "--" test.
                reader = new BufferedReader(new StringReader(body));
                line = reader.readLine();
                if (line != null && line.startsWith(Util.htmlAnchorBoundText)) {
                    isLineQuote = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isLineQuote;
    }

    /**
     * Callers replace the "!$quotation$!" placeholder in the returned template with quoted markup.
     * The asset is read into a buffer sized by available() and decoded as UTF-8. If loading fails,
     * the exception is logged, quotation stays null, null is returned, and the next call tries
     * again.
     */
    public static String getQuotationDiv() {
        if (quotation == null || quotation.length() <= 0) {
            InputStream in;
            try {
                in = PelvaraOAApplication.getInstance().getResources().getAssets().open("quotation.html");
                int length = in.available();
                byte[] buffer = new byte[length];
                in.read(buffer);
                in.close();
                quotation = new String(buffer, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return quotation;
    }

    /**
     * Keeps the lines before the first quote marker and drops that line and everything after it.
     * For example, "Thanks\n> old" gives "Thanks", and "Hi\nOn Monday someone wrote:\nx" gives
     * "Hi". A body with no marker comes back with its lines joined by "\n".
     */
    public static String filterQuoteText(String body) {
        String result;
        if (body.startsWith("\n")) {
            body = body.substring(1);
        }

        BufferedReader reader = new BufferedReader(new StringReader(body));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // The remaining text comes from the same offset rule as in dealTagText.
                // isLineQuoteTag needs it to see the lines after the current one, for example to
                // find the ">" line below a "--" line.
                boolean isFind = isQuoteTag(line) || isLineQuoteTag(body.substring(sb.length()));
                if (!isFind) {
                    sb.append(line).append("\n");
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            return body;
        }
        final int lastNewlinePos = sb.toString().lastIndexOf("\n");
        if (lastNewlinePos == -1) {
            result = sb.toString();
        } else {
            result = sb.toString().substring(0, lastNewlinePos);
        }
        return result;
    }

    /**
     * Removes the first element with the class in kGmailQuoteClass, then serialises the document.
     * Tabs, carriage returns and newlines are removed so source layout cannot turn into text line
     * breaks. Whitespace before "<a href" is dropped. The HTML is converted to text and whitespace
     * around each newline collapses to one "\n", so "a  \n   b" becomes "a\nb" before
     * filterQuoteText cuts the quote.
     */
    public static String filterQuoteHtml(String html) {
        org.jsoup.nodes.Document document = org.jsoup.parser.Parser.parse(html, "");
        if (document.getElementsByClass(kGmailQuoteClass) != null && document.getElementsByClass(kGmailQuoteClass).first() != null) {
            document.getElementsByClass(kGmailQuoteClass).first().remove();
        }
        html = document.toString();
        //去掉所有制表符和换行
        Pattern pattern = Pattern.compile("\t|\r|\n");
        Matcher matcher = pattern.matcher(html);
        html = matcher.replaceAll("");
        //去掉<a href前的空白
        html = html.replaceAll(" <a href", "<a href");
        html = html.replaceAll("\\s<a href", "<a href");
        return filterQuoteText(HtmlConverter.htmlToText(html).replaceAll("\\s*\n\\s*", "\n"));
    }

    /**
     * Plain-text twin of isHtmlQuoteTag. It is used once the body is text, where spaces are real
     * characters, not &nbsp; entities.
     */
    private static boolean isQuoteTag(String line) {
        return line.contains(kLongChineseQuotationBoundText)
                || line.contains(kEnglishQuotationWithSpaceBoundText)
                || line.contains(kEnglishQuotationBoundText)
                || line.contains(kChineseQuotationWithSpaceBoundText)
                || line.contains(kChineseQuotationBoundText)
                || line.contains(kEnglishForwardedMsgBoundText)
                || line.contains(kChineseForwardedMsgBoundText)
                || Pattern.matches(kLineQuotationUnderLineText, line);
    }

    /**
     * Plain-text twin of isHtmlLineQuoteTag, with the same three-line window and the same "--" and
     * ">" rules.
     */
    private static boolean isLineQuoteTag(String body) {
        boolean isLineQuote = false;
        BufferedReader reader;
        String line;

        reader = new BufferedReader(new StringReader(body));

        try {
            line = reader.readLine();
            if (Pattern.matches(REGREX, line)) {
                return true;
            }

            if (line != null && line.contains(kLineQuotationBoundText)) {
                line = reader.readLine();
                if (line != null && line.startsWith(Util.kAnchorBoundText)) {
                    isLineQuote = true;
                } else {
                    line = reader.readLine();
                    if (line != null && line.startsWith(Util.kAnchorBoundText)) {
                        isLineQuote = true;
                    }
                }
            } else {
                reader = new BufferedReader(new StringReader(body));
                line = reader.readLine();
                if (line != null && line.startsWith(Util.kAnchorBoundText)) {
                    isLineQuote = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isLineQuote;
    }

    /**
     * Compares the package of the top activity in the most recent task with this app's package. It
     * returns true when another app's activity is on top, and false when the task list is empty.
     */
    public static boolean isApplicationBroughtToBackground() {
        ActivityManager am = (ActivityManager) PelvaraOAApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            return !topActivity.getPackageName().equals(PelvaraOAApplication.getInstance().getPackageName());
        }
        return false;
    }


    /**
     * Decodes only the image bounds, so no pixel memory is allocated. Both ratios use integer
     * division, then the larger is doubled and raised to at least 3. A 4000x3000 image on a
     * 1080x1920 screen gives 3 and 1, so the result is 6. A 500x500 image gives 0, so the result
     * is 3. Screen sizes must be non-zero to avoid division by zero.
     */
    public static int getMaxScale(String filePath, int screenWidthpx, int screenHeightpx) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        int heightRatio = height / screenHeightpx;
        int widthRatio = width / screenWidthpx;
        int maxRatio = 2 * Math.max(heightRatio, widthRatio);
        maxRatio = Math.max(maxRatio, 3);

        return maxRatio;
    }

    /**
     * 判断邮件标题是否是回复或转发,如果是发送，只返回正文标题;如果是回复或转发，返回类似"回复：标题"等。
     *
     * @param mailTitle
     * @return
     */
    public static String patternReFwd(String mailTitle) {
        if (!StringUtils.isNullOrEmpty(mailTitle)) {
            String pattern = "^(Fwd?[:,：] *|Fw?[:,：] *|fwd?[:,：] *|fw?[:,：] *|转发[:,：] *|Re[:,：] *|re[:,：] *|RE[:,：] *|回复[:,：] *)";
            Pattern p = Pattern.compile(pattern);
            StringBuilder sBuilder = new StringBuilder();
            Matcher m = p.matcher(mailTitle);
            if (m.find()) {
                sBuilder.append(m.group());
                sBuilder.append(mailTitle.replaceAll("^(Fwd?[:,：] *|fwd?[:,：] *|Fw?[:,：] *|fw?[:,：] *|转发[:,：] *|Re[:,：] *|re[:,：] *|RE[:,：] *|回复[:,：] *)*", ""));
            } else {
                sBuilder.append(mailTitle);
            }
            mailTitle = sBuilder.toString();
        }
        return mailTitle;
    }

    /**
     * 判断邮件是否是回复或者转发
     *
     * @param mailTitle
     * @return
     */
    public static boolean isReplyOrForward(String mailTitle) {
        if (StringUtils.isNullOrEmpty(mailTitle))
            return false;

        String pattern = "^(Fwd?[:,：] *|Fw?[:,：] *|fwd?[:,：] *|fw?[:,：] *|转发[:,：] *|Re[:,：] *|re[:,：] *|RE[:,：] *|回复[:,：] *)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(mailTitle);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null body. Otherwise it wraps the text and lets CustomLinkify add link
     * spans for every Linkify kind, with variation passed through unchanged.
     */
    public static SpannableString formatText(int variation, String body2) {
        String body = body2;
        SpannableString spannableString = null;
        if (body == null) {
            return null;
        }
        spannableString = new SpannableString(body);
        CustomLinkify.addLinks(spannableString, Linkify.ALL, variation);

        return spannableString;
    }

    /**
     * 获取此任务的key
     *
     * @param account
     * @param attachment
     * @return
     */
    public static String getAttachmentTaskKey(Account account, MailAttachmentInfo attachment) {
        String fetchWay = account.getStoreUri();

        if (fetchWay.startsWith("imap")) {
            return account.getEmail() + attachment.attachmentID;
        }
        if (fetchWay.startsWith("pop3")) {
            return account.getEmail() + attachment.messageID;
        }
        return null;
    }

    /**
     * 根据value获取Map中key
     *
     * @param map
     * @param mailBodyValue
     * @return
     */
    public static int getKeyByValue(Map<Long, String> map, String mailBodyValue) {
        for (Map.Entry<Long, String> entry : map.entrySet()) {
            if (mailBodyValue.equals(entry.getValue())) {
                return entry.getKey().intValue();
            }
        }
        return -1;
    }

    /**
     * 根据key获取Map中value
     *
     * @param map
     * @param attachmentID
     * @return
     */
    public static String getValueByKey(Map<Long, String> map, long attachmentID) {
        for (Map.Entry<Long, String> entry : map.entrySet()) {
            if (entry.getKey().longValue() == attachmentID) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Reads the folder_mapping XML resource. A provider start tag whose domain matches, ignoring
     * case, creates the result, and later dict start tags fill in the folder names, with a later
     * dict overwriting an earlier one. The provider is returned at the next provider end tag. The
     * result is null when no domain matches or parsing throws, and the parser is closed in finally
     * either way. A matching provider with no dict comes back with only its domain set.
     */
    public static FolderMapProvider
    getLocalFolderMapping(String domain) {
        XmlResourceParser xml = PelvaraOAApplication.getInstance().getResources().getXml(R.xml.folder_mapping);
        FolderMapProvider provider = null;

        try {
            int xmlEventType;
            while ((xmlEventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                if ((xmlEventType == XmlResourceParser.START_TAG) && "provider".equals(xml
                        .getName()) && domain.equalsIgnoreCase(getXmlAttribute(xml, "domain"))) {
                    provider = new FolderMapProvider();
                    provider.domain = getXmlAttribute(xml, "domain");
                } else if ((xmlEventType == XmlResourceParser.START_TAG) && "dict".equals(xml
                        .getName())
                        && provider != null) {
                    provider.inboxFolderName = getXmlAttribute(xml, "INBOX");
                    provider.starredFolderName = getXmlAttribute(xml, "Starred");
                    provider.sentFolderName = getXmlAttribute(xml, "Sent");
                    provider.draftsFolderName = getXmlAttribute(xml, "Drafts");
                    provider.spamFolderName = getXmlAttribute(xml, "Spam");
                    provider.trashFolderName = getXmlAttribute(xml, "Trash");
                } else if ((xmlEventType == XmlResourceParser.END_TAG
                        && "provider".equals(xml.getName())
                        && provider != null)) {
                    return provider;
                }
            }
        } catch (Exception e) {
        } finally {
            xml.close();
        }
        return null;
    }

    /**
     * An attribute that names a resource, such as a string reference, is resolved to that string.
     * Otherwise the raw value is returned, or null when the attribute is absent.
     */
    public static String getXmlAttribute(XmlResourceParser xml, String name) {
        int resId = xml.getAttributeResourceValue(null, name, 0);
        if (resId == 0) {
            return xml.getAttributeValue(null, name);
        } else {
            return PelvaraOAApplication.getInstance().getResources().getString(resId);
        }
    }


    /**
     * 账户是否配置Pop3服务
     *
     * @param account
     * @return
     */
    public static boolean isAccountConfigPopServer(Account account) {
        // The decoded type must equal "POP3" exactly; isAccountConfigImapServer makes the same
        // check with "IMAP".
        return Store.decodeStoreUri(account.getStoreUri()).type.equals("POP3");
    }

    /**
     * 账户是否配置Imap服务
     *
     * @param account
     * @return
     */
    public static boolean isAccountConfigImapServer(Account account) {
        return Store.decodeStoreUri(account.getStoreUri()).type.equals("IMAP");
    }

    /**
     * 用#转义LIKE语句中的%_#字符
     * @param str
     * @return
     */
    public static String escapeLikeString(String str) {
        return str.replaceAll("(%|_|#)", "#$1");
    }

    /**
     * 清理临时文件
     *
     */
    public static void clearTmpFiles(String accountUuid) {
        File[] files;
        File directory;
        directory = Util.getAttachmentDirectory(accountUuid);
        if (directory != null && (files = directory.listFiles()) != null) {
            for (File file : files) {
                if (file.getName().endsWith(".tmp")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * 获取账户的附件缓存路径
     *
     * @param accountUuid
     *
     * @return
     *
     */
    public static File getAttachmentDirectory(String accountUuid) {
        // Only builds the File object; the folder is neither checked nor created here.
        File directory;
        String attachmentPath = PelvaraOAApplication.getAttachmentPath(accountUuid);
        directory = new File(attachmentPath);
        return directory;
    }

    /**
     * 删除账户的附件缓存目录
     *
     * @param accountUuid
     */
    public static void deleteAttachmentCache(String accountUuid) {
        // The decompress folder lies inside this path, so deleting the attachment cache removes it
        // too.
        delFolder(PelvaraOAApplication.getAttachmentPath(accountUuid));
    }

    /**
     * 删除账户的压缩包解压缓存目录
     *
     * @param accountUuid
     */
    public static void deleteDecompressTmpCache(String accountUuid) {
        delFolder(getDestFolder(accountUuid));
    }

    /**
     * 删除文件夹及所有文件
     *
     */
    private static void delFolder(String folderPath) {
        // The folder must be emptied first because File.delete removes a directory only when it is
        // empty.
        delAllFile(folderPath); //删除完里面所有内容
        File myFilePath = new File(folderPath);
        if (myFilePath.exists()) {
            myFilePath.delete(); //删除空文件夹
        }
    }

    /**
     * 删除文件夹里面的所有文件及文件夹
     *
     * @param path 文件夹完整绝对路径
     */
    private static void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        if (!file.isDirectory()) {
            return;
        }
        String[] tempList = file.list();
        File temp;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(temp.getAbsolutePath());//删除文件夹里面所有内容
                temp.delete();//删除空文件夹
            }
        }
    }

    /**
     * 获取目标文件夹（自定义）
     *
     * @param accountUuid
     *
     * @return string
     */
    private static String getDestFolder(String accountUuid) {
        // Archive extraction works in a "decompress" subfolder of the account attachment folder.
        return PelvaraOAApplication.getAttachmentPath(accountUuid) + File.separator + "decompress";
    }

    /**
     * 位图转字节
     *
     * @param source
     * @param recyle
     * @return
     */
    public static byte[] bmpToByteArray(final Bitmap source, boolean recyle) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (recyle) {
            //回收source位图
            source.recycle();
        }
        byte[] bitmapdata = bos.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes are already copied out by
            // toByteArray.
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmapdata;
    }
}
