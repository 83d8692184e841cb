/*
 * Holds app-wide constants and mutable static state that the mail code shares. This covers remote
 * method names and an endpoint, debug and sound switches, default attachment image sizes, the
 * one-tap download thread with its button, the current theme mode, screen metrics, fling values,
 * paging limits, folder-name prefixes, known mail domains and server-setting keys. Loading the
 * class reads dimension resources through PelvaraOAApplication, so the first access must come
 * after the application instance exists.
 */
package com.pelvara.oa.mail.global;

import android.widget.ImageButton;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.utils.OfflineDownloadThread;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;

public class GlobalField {

    public static final int XYRate = 1;
    public static final float ATTACHMENT_SIZE_RATE = 1.371f;

    /**
     * Remote method names use a dotted prefix.name form and sit beside the endpoint URL they are
     * paired with.
     */
    public static final String METHOD_ADD_MAILINFO = "qingyou.addMailInfo";
    public static final String METHOD_GET_MAILINFO = "qingyou.getMailInfo";
    public static final String END_POINT_MAILINFO = "https://debug.example/xmlrpc.php";
    public static final String APP_KEY_88YUN = "YOUR_APP_KEY";


    //是否开启debug模式
    public static boolean DEBUG = true;
    /**
     * DEBUG and ENABLE_SOUND are not final, so unlike the constants around them they can be
     * switched at runtime and every reader sees the new value.
     */
    public static boolean ENABLE_SOUND = false;

    /**
     * These are read when the class first loads, so PelvaraOAApplication.getInstance() must already give
     * working resources at that point. getDimension returns pixels as a float, and the cast
     * truncates, e.g. 120.75 becomes 120.
     */
    public static final int DEFAULT_ATTACHMENT_IMG_WIDTH = (int) PelvaraOAApplication.getInstance()
            .getResources().getDimension(R.dimen.load_img_view_default_width);
    public static final int DEFAULT_ATTACHMENT_IMG_HEIGHT = (int) PelvaraOAApplication.getInstance()
            .getResources().getDimension(R.dimen.load_img_view_default_height);

    //=============================一键下载==================================
    //一键下载正在拉取邮件信息的后台线程
    public static OfflineDownloadThread downloadMailTask = null;
    //同步的按钮，按钮要操控其状态
    public static ImageButton btnDownload = null;

    //============================主题模式===================================
    public static ThemeMode themeMode = ThemeMode.LIGHT;

    //============================邮件发送失败通知用户或取消用户通知标志==========
    public static boolean blNotifySendFail = false;
    //============================手机屏幕信息==========================
    public static int screenWidth = 0;
    /**
     * screenWidth, screenHeight and statusBarHeight start at 0, and screenDensity at the float
     * default 0.0, until something assigns them; any code reading them earlier gets those zeros.
     */
    public static int screenHeight = 0;
    public static int statusBarHeight = 0;
    public static float screenDensity;


    public static final long FLING_DURATION = 200;
    /**
     * FLING_DURATION is fixed, but FLING_LENGTH and FLING_SPEED are mutable and stay at 0 until
     * assigned.
     */
    public static int FLING_LENGTH = 0;

    public static int FLING_SPEED = 0;

    //邮箱列表页，加载更多最少显示条数， 达到此上限可以加载更多
    public static final int LIST_MODE_VISIBLE_LIMIT_NUM = 20;
    //卡片模式每次加载最少显示条数，达到此上限可以加载更多
    public static final int CARD_MODE_VISIBLE_LIMIT_NUM = 5;
    //邮件详情页(搜索结果详情页),加载更多, 最少显示条数
    public static final int MIM_VISIBLE_LIMIT_NUM = 10;

    public static final String REGREX_GMAIL = "[Gmail]/";
    public static final String REGREX_QQ = "其他文件夹/";

    //===============================邮箱一键登录=================================
    public static String[] emailAddresses = {
            "@gmail.com",
            "@163.com",
            "@qq.com",
            "@hotmail.com",
            "@outlook.com",
            "@126.com",
            "@sina.com",
            "@sina.cn",
            "@yahoo.com.cn",
            "@yahoo.cn",
            "@yahoo.com",
            "@yahoo.com.tw",
            "@yahoo.com.hk",
            "@sohu.com",
            "@vip.qq.com",
            "@139.com",
            "@tom.com",
            "@live.cn",
            "@21cn.com",
            "@msn.com",
            "@189.cn",
            "@yeah.net",
            "@foxmail.com",
            "@wo.com.cn"
    };


    /**
     * Lowercase keys that name protocols (imap, pop3, smtp), security options (ssl, starttls,
     * nossl, plain) and the address and ports fields.
     */
    public static final String KEY_IMAP = "imap";
    public static final String KEY_ADDR = "addr";
    public static final String KEY_PLAIN = "plain";
    public static final String KEY_NO_SSL = "nossl";
    public static final String KEY_POP3 = "pop3";
    public static final String KEY_SMTP = "smtp";
    public static final String KEY_PORT = "ports";
    public static final String KEY_SSL = "ssl";
    public static final String KEY_START_TLS = "starttls";
}
