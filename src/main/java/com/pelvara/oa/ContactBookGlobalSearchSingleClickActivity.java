/*
 * Uses the base search screen with a single-click adapter that receives the trigger key, and can
 * also pass string filters through the intent.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelvara.oa.adapter.GlobalSearchSingleClickAdapter;

import java.io.Serializable;
import java.util.List;

public class ContactBookGlobalSearchSingleClickActivity extends
		ContactBookGlobalSearchActivity implements View.OnClickListener {

	public static void launchByKey(Context context, int searchType, String key) {
		Intent intent = new Intent(context,
				ContactBookGlobalSearchSingleClickActivity.class);
		intent.putExtra("contactSearchType", searchType);
        intent.putExtra("_intent_key", key);
		((Activity) context).startActivityForResult(intent,
				1001);
	}

    /**
     * filters is cast to Serializable, so the list's runtime type must implement it; the base
     * onCreate keeps the filters only when that list is an ArrayList.
     */
    public static void launchByKeyFilters(Context context, int searchType, String key, List<String> filters) {
        Intent intent = new Intent(context,
                ContactBookGlobalSearchSingleClickActivity.class);
        intent.putExtra("contactSearchType", searchType);
        intent.putExtra("_intent_key", key);
        intent.putExtra("_intent_filters", (Serializable) filters);
        ((Activity) context).startActivityForResult(intent,
                1001);
    }

	@Override
	protected final void initViews() {
		super.initViews();
		// Replaces the base adapter after super.initViews, so the list view is given the adapter
		// again.
		adapter = new GlobalSearchSingleClickAdapter(this, contacts);
        ((GlobalSearchSingleClickAdapter) adapter).setKey(intentKey);
		listView.setAdapter(adapter);
	}


}
