/*
 * Meeting UI controller whose show callback does nothing, so the meeting view, activity and
 * meeting brief are left as they are.
 */
package com.pelvara.app.oa.agora.utils;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.alimeeting.uisdk.AliMeetingBrief;
import com.alibaba.alimeeting.uisdk.AliMeetingUIManager;

final class PassiveMeetingUiController implements AliMeetingUIManager.AliMeetingUiController {
    @Override
    public void show(View meetingView, FragmentActivity activity, AliMeetingBrief meetingBrief) {
        // 不对会议界面做自定义处理
    }
}
