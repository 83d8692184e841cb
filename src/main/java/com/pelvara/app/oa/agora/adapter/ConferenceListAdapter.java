/*
 * Binds a list of CallingRecordModel call records to RecyclerView rows. RecyclerView calls
 * onCreateViewHolder, which hands off to inflateViewHolder to inflate agora_conference_item into a
 * ViewHolder. It then calls onBindViewHolder, which hands off to fillViewHolder to fill one row.
 * Each row shows a call-type icon, the participants' names looked up in ContactDoc, a direction
 * label, a duration and the creation time. Taps on a row go to the clickListener inherited from
 * BaseRecyclerAdapter.
 */
package com.pelvara.app.oa.agora.adapter;

import com.pelvara.app.oa.agora.utils.AgoraUtils;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.CallingRecordModel;
import com.pelvara.app.oa.agora.model.UserStatusModel;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.core.adapter.BaseRecyclerAdapter;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ConferenceListAdapter extends BaseRecyclerAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so rows read whatever the caller's list holds at bind time;
     * null is allowed and gives zero rows.
     */
    private List<CallingRecordModel> records;

    public ConferenceListAdapter(Context context, List<CallingRecordModel> records){
        this.context = context;
        this.records = records;
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.agora_conference_item, parent, false);
        return new ViewHolder(view);
    }

    public void fillViewHolder(ViewHolder holder, int position) {
        // The bound position is captured for the click callback, while the record itself is read
        // through the holder's adapter position on the next line.
        final int index = position;
        CallingRecordModel model = records.get(holder.getAdapterPosition());
        // The creator id is parsed once so it can be compared with each principal's numeric id in
        // the duration lookup below.
        long createId = StringUtils.toLong(model.createdById);
        // Only types 0 and 1 set an icon; any other type leaves whatever drawable the holder
        // showed for its previous row.
        if(model.type == 0){
            holder.typeIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.agora_conference_item_voice));
        }else if(model.type == 1){
            holder.typeIconView.setImageDrawable(context.getResources().getDrawable(R.drawable.agora_conference_item_video));
        }
        ArrayList<String> principals = model.getPrincipals();
        ArrayList<Contact> datas = ContactDoc.getInstance().getContactsFromCollection(Contact.toLongIds(principals));
        String principalsStr = "";
        // Every name except the last gets a trailing 、 separator and the last is appended bare, so
        // contacts A, B, C give A、B、C, and no contacts give an empty string.
        for(int i = 0; i < datas.size() - 1; i ++){
            principalsStr += datas.get(i).getFullName()+"、";
        }
        if(!datas.isEmpty()){
            principalsStr += datas.get(datas.size() - 1).getFullName();
        }
        holder.principalsView.setText(principalsStr);
        // An incoming value of 0 shows 呼入; every other value shows 呼出.
        if(0 == model.incoming){
            holder.comingView.setText("呼入");
        }else{
            holder.comingView.setText("呼出");
        }
        // With detail data, the duration comes from the principal whose id equals the creator's
        // id; if none matches, time stays empty and the view is cleared.
        if(null != model.detail && null != model.detail.principals){
            //有详细信息，从中查找对应的时长
            String time = "";
            for(int i = 0; i < model.detail.principals.size(); ++i){
                UserStatusModel data = model.detail.principals.get(i);
                if(createId == data.principalId){
                    // Status 3 measures from that principal's createdAt up to the current clock,
                    // so the text keeps the value from bind time until the row is bound again.
                    if(3 == data.status){
                        long createlAt = data.createdAt;
                        long currentAt = System.currentTimeMillis();
                        time = AgoraUtils.formatDuration(currentAt - createlAt);
                        break;
                    }else {
                        // Any other status uses the stored span: start 1000 and over 61000 pass
                        // 60000 to formatDuration.
                        long start = data.start;
                        long over = data.over;
                        time = AgoraUtils.formatDuration(over - start);
                        break;
                    }
                }
            }
            holder.timeView.setText(time);
        }else{
            // Without detail, the record's talkSeconds value is shown as given, with no
            // formatting.
            holder.timeView.setText(model.talkSeconds);

        }
        String createTime = DateUtils.formatDateTime(model.createdAt);
        holder.createTimeView.setText(createTime);
        // A new listener is set on each bind, replacing the one left from the holder's previous
        // row.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickListener.onItemClick(v, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == records ? 0 : records.size() ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillViewHolder((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up the five row views once per holder, so binding only sets their contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView typeIconView;
        public TextView principalsView;
        public TextView comingView;
        public TextView timeView;
        public TextView createTimeView;

        public ViewHolder(View item) {
            super(item);
            typeIconView = item.findViewById(R.id.iv_calling_type);
            principalsView = item.findViewById(R.id.tv_calling_principals);
            comingView = item.findViewById(R.id.tv_calling_coming);
            timeView = item.findViewById(R.id.tv_calling_time);
            createTimeView = item.findViewById(R.id.tv_calling_create_time);
        }
    }
}
