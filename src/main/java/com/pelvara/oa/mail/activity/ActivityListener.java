package com.pelvara.oa.mail.activity;

import com.pelvara.oa.mail.controller.MessagingListener;

/**
 * The MessagingListener the mail screens extend; they override the callbacks they show.
 */
public class ActivityListener extends MessagingListener {
}
