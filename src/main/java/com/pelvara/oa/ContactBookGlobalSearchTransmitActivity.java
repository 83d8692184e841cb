/*
 * Uses the base search screen with the transmit adapter, which is given the trigger key.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvara.oa.adapter.GlobalSearchTransmitAdapter;

public class ContactBookGlobalSearchTransmitActivity extends
		ContactBookGlobalSearchActivity implements View.OnClickListener {

  public static void launchTransmit(Context context, int searchType) {
    Intent intent = new Intent(context,
      ContactBookGlobalSearchTransmitActivity.class);
    intent.putExtra("contactSearchType", searchType);
    ((Activity) context).startActivityForResult(intent,
      1001);
  }

  @Override
  protected final void initViews() {
    super.initViews();
    adapter = new GlobalSearchTransmitAdapter(this, contacts);
    ((GlobalSearchTransmitAdapter) adapter).setKey(intentKey);
    listView.setAdapter(adapter);
  }

}
