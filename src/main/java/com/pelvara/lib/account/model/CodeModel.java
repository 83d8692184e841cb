package com.pelvara.lib.account.model;

/**
 * 登录验证码接口的返回：图片验证码(uuid、base)与登录失败次数及锁定信息
 */
public class CodeModel {
    public String uuid;
    /**
     * The captcha image as a uri the image view can load (a data: uri).
     */
    public String base;
    public int count;
    public boolean locked;
    public String lockMsg;
    public int lockTime;
}
