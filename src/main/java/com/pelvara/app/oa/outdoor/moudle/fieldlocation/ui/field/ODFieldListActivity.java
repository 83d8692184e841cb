/*
 * Shows the stay points of one trace in a list, along with the date, the person's avatar and the
 * total distance. The two static starters put the same extras into the intent, differing only in
 * the type flag. Type 1 sets the title from the creator's name, and type 0 sets a fixed title for
 * the user's own trace. The stays are copied out of FieldLocationAll and reversed before
 * filtering. The filtered list is then handed to ODFieldListAdapter.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.ui.field;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.outdoor.model.FieldInfo;
import com.pelvara.app.oa.outdoor.model.FieldLocationAll;
import com.pelvara.app.oa.outdoor.model.FieldStay;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.base.ODBaseActivity;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.util.ODDateUtils;
import com.pelvara.lib.sdk.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ODFieldListActivity extends ODBaseActivity{
    private FieldInfo fieldInfo;
    private FieldLocationAll locationAll;
    private int listType;
    /**
     * The intent extra key for the list type, shared by the starters and onCreate. A missing extra
     * reads as 0, which shows the user's own title.
     */
    private static String typeKey="type_tag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_field_list_activity);
        fieldInfo=(FieldInfo)getIntent().getSerializableExtra("bundle_key");
        locationAll=(FieldLocationAll) getIntent().getSerializableExtra("field_location_detail_all");
        listType=getIntent().getIntExtra(typeKey, 0);
        initView();
    }


    private void initView(){
        // For type 1 without a creator name, no title is set here, so the activity keeps whatever
        // title it already has.
        if (listType==1){
            if (fieldInfo!=null&&fieldInfo.getCreatedByIdInfo()!=null&&!TextUtils.isEmpty(fieldInfo.getCreatedByIdInfo().fullname)) {
                setTitle(fieldInfo.getCreatedByIdInfo().fullname + "的轨迹");
            }
        }else{
            setTitle("我的轨迹");
        }

        // The avatar is loaded in its small size, and only when creator info is present.
        if (fieldInfo!=null&&fieldInfo.getCreatedByIdInfo()!=null){
            ((SimpleDraweeView)findViewById(R.id.photo)).setImageURI(Uri.parse(ImageUtil.getImageUrl(fieldInfo.getCreatedByIdInfo().avatar,ImageUtil.ImageType.IAMGAE_SMALL)));
        }

        RecyclerView recyclerView=findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        BaseRecyclerAdapter<FieldStay,ODFieldListAdapter.ViewHolder> adapter=new ODFieldListAdapter(this);
        recyclerView.setAdapter(adapter);
        if (fieldInfo!=null){
            // The compact trace date is converted into the display date format. An empty result
            // leaves the date text unchanged.
            String dayString=ODDateUtils.convertDateFormat(fieldInfo.getTraceDate(), ODDateUtils.compactDateFormat, ODDateUtils.dateFormat);
            if (!TextUtils.isEmpty(dayString)) {
                ((TextView) findViewById(R.id.date_text)).setText(dayString);
            }
        }

        // Without the detail extra, the list stays empty and the distance text is not set.
        if (locationAll!=null) {
            List<FieldStay> stays = new ArrayList<FieldStay>(locationAll.getStayPoints());
            // Reverses a copy of the deserialized stay list before filtering, so the adapter gets
            // the stays in the opposite order to the one they arrived in.
            Collections.reverse(stays);
            adapter.setItems(LocationUtil.filterStays(stays));
            ((TextView) findViewById(R.id.far_text)).setText(getResources().getString(R.string.od_field_far, locationAll.getTotalDistance()));
        }
    }

    /**
     * Opens the list for another person's trace, with type 1.
     */
    public static void runActivity(Context context,FieldInfo fieldInfo,FieldLocationAll locationAll){
        Intent intent=new Intent(context,ODFieldListActivity.class);
        intent.putExtra("bundle_key",fieldInfo);
        intent.putExtra("field_location_detail_all",locationAll);
        intent.putExtra(typeKey,1);
        context.startActivity(intent);
    }

    /**
     * Opens the list for the user's own trace, with type 0.
     */
    public static void runMineActivity(Context context,FieldInfo fieldInfo,FieldLocationAll locationAll){
        Intent intent=new Intent(context,ODFieldListActivity.class);
        intent.putExtra("bundle_key",fieldInfo);
        intent.putExtra("field_location_detail_all",locationAll);
        intent.putExtra(typeKey,0);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.od_field_list_right_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The list menu item just finishes this activity and returns to whichever screen started
        // it.
        if (item.getItemId()==R.id.list){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
