/*
 * Text watcher that marks the compose draft as needing a save whenever watched text changes.
 */
package com.pelvara.oa.mail.activity;

import android.text.Editable;
import android.text.TextWatcher;

class DraftChangeWatcher
  implements TextWatcher
{
  final MessageComposeWeiboStyle activity;

  DraftChangeWatcher(MessageComposeWeiboStyle activity)
  {
    this.activity = activity;
  }

  @Override
public void afterTextChanged(Editable editable)
  {
  }

  @Override
public void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
public void onTextChanged(CharSequence text, int start, int before, int count)
  {
    // Set on every change, deletions included, and never cleared here, so undoing an edit still
    // leaves the flag set.
    this.activity.mDraftNeedsSaving = true;
  }
}
