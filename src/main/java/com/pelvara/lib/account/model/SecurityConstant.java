/*
 * Integer codes for security-setting operations: result codes, paired close/open codes per
 * security item, and module-source codes that source2Moudle turns into Chinese module names.
 */
package com.pelvara.lib.account.model;

/**
 * 安全设置
 */

public class SecurityConstant {

    //操作结果相关定义
    public static final int SUCCESS = 1;    //成功
    public static final int FAIL = 2;       //失败
    public static final int ABANDON = 3;    //放弃

    //操作项目相关定义
    public static final int CLOSE_SMS = 10;                 //关闭多次验证
    /**
     * Each pair follows one rule: the tens digit picks the item and the units digit is 0 to close,
     * 1 to open, e.g. 21 opens fingerprint.
     */
    public static final int OPEN_SMS = 11;                 //开启多次验证
    public static final int CLOSE_FINGERPRINT = 20;         //关闭指纹
    public static final int OPEN_FINGERPRINT = 21;         //打开指纹

    public static final int CLOSE_GESTURE = 30;             //关闭默认密码验证
    public static final int OPEN_GESTURE = 31;             //开启默认密码验证

    public static final int CLOSE_INDEPENDENT_PWD = 40;     //关闭独立密码
    public static final int OPEN_INDEPENDENT_PWD = 41;     //开启独立密码

    public static final int CLOSE_FACE_VERIFY = 50;        //关闭人脸识别
    public static final int OPEN_FACE_VERIFY = 51;         //开启人脸识别


    /**
     * These reuse the values 1 to 3 that the result codes also use, so context decides which
     * meaning applies.
     */
    public static final int MODULE_SOURCE_APPROVAL = 1;
    public static final int MODULE_SOURCE_LOGIN = 2;
    public static final int MODULE_SOURCE_SECURITY_CENTER = 3;


    /**
     * Any source other than 1, 2 or 3 falls through the switch and yields an empty string.
     */
    public static String source2Moudle(int source){
        String moduleName = "";
        switch (source){
            case MODULE_SOURCE_APPROVAL:
                moduleName = "审批";
                break;
            case MODULE_SOURCE_LOGIN:
                moduleName = "登录";
                break;
            case MODULE_SOURCE_SECURITY_CENTER:
                moduleName = "安全中心";
                break;

        }
        return moduleName;
    }

}
