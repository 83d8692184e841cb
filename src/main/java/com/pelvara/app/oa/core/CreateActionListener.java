package com.pelvara.app.oa.core;

import com.pelvara.lib.statistic.PelvaraAgent;

/**
 * Description：点击事件监听器，
 * <pre>
 *     1.如果拦截，则不会再执行点击之后的默认动作
 *     2.如果不拦截，则执行默认动作
 * </pre>
 */
public class CreateActionListener {

    /**
     * 点击@按钮，系统会自动跳转选择人的界面。<br>
     * 如果自己需要拦截，实现自己的功能逻辑，请重写此函数
     *
     * @return 是否被拦截, true代表不会再进行跳转，false则进行原有的跳转
     */
    public boolean interceptNotifyClick() {
        // The event is tracked before returning; an override that does not call super skips this
        // tracking.
        PelvaraAgent.trackEvent("");
        return false;
    }

    /**
     * 点击文件按钮，系统会自动跳转选择文件的界面。<br>
     * 如果自己需要拦截，实现自己的功能逻辑，请重写此函数
     *
     * @return 是否被拦截, true代表不会再进行跳转，false则进行原有的跳转
     */
    public boolean interceptFileClick() {
        PelvaraAgent.trackEvent("");
        return false;
    }

    /**
     * 点击图片按钮，系统会自动跳转选择图片的界面。<br>
     * 如果自己需要拦截，实现自己的功能逻辑，请重写此函数
     *
     * @return 是否被拦截, true代表不会再进行跳转，false则进行原有的跳转
     */
    public boolean interceptImageClick() {
        PelvaraAgent.trackEvent("");
        return false;
    }

    /**
     * 点击投票按钮，系统会自动跳转编辑投票的界面。<br>
     * 如果自己需要拦截，实现自己的功能逻辑，请重写此函数
     *
     * @return 是否被拦截, true代表不会再进行跳转，false则进行原有的跳转
     */
    public boolean interceptVoteClick() {
        PelvaraAgent.trackEvent("");
        return false;

    }

    /**
     * 点击回执按钮，系统会切换回执选项。<br>
     * 如果自己需要拦截，实现自己的功能逻辑，请重写此函数
     *
     * @return 是否被拦截, true代表不会再切换，false则进行原有的切换
     */
    public boolean interceptReceiptClick() {
        PelvaraAgent.trackEvent("");
        return false;
    }

    /**
     * 点击签名按钮，系统会自动跳转编辑签名的界面。<br>
     * 如果自己需要拦截，实现自己的功能逻辑，请重写此函数
     *
     * @return 是否被拦截, true代表不会再进行跳转，false则进行原有的跳转
     */
    public boolean interceptSignatureClick() {
        // Unlike the other methods, this one tracks no event.
        return false;
    }
}
