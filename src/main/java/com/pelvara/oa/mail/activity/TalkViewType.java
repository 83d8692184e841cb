/*
 * Chooses a bubble's side: mail from others or the user's own.
 */
package com.pelvara.oa.mail.activity;

enum TalkViewType {
    OTHERS,
    ME

}
