/*
 * Shows one row per AgoraUserData, each with a round avatar and the name of the matching contact.
 * The constructor stores the list and builds one hierarchy builder for circular, center-cropped
 * images with the man100 placeholder. loadAvatar turns that builder into a fresh hierarchy for
 * each view. RecyclerView's create and bind calls go to inflateViewHolder and fillViewHolder, and
 * ViewHolder gets its views through ButterKnife.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.agora.model.AgoraUserData;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailAdapter extends RecyclerView.Adapter{
    /**
     * Read by reference on every call; null means no rows.
     */
    private List<AgoraUserData> userData;
    private Context context;
    /**
     * Shared by every row and only built per view, so a change to it affects all later avatar
     * loads.
     */
    private GenericDraweeHierarchyBuilder hierarchyBuilder;
    private LayoutInflater inflater;

    public RecordDetailAdapter(Context context, List<AgoraUserData> data){
        this.userData = data;
        initContext(context);
    }

    /**
     * Runs once from the constructor; inflateViewHolder and loadAvatar both depend on the inflater
     * and builder it sets here.
     */
    private void initContext(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RoundingParams params = new RoundingParams();
        params.setRoundAsCircle(true);
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources())
                .setPlaceholderImage(context.getResources().getDrawable(R.drawable.man100), ScalingUtils.ScaleType.CENTER_CROP)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setRoundingParams(params);
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.agora_record_detail, parent, false);
        return new ViewHolder(view);
    }

    public void fillViewHolder(ViewHolder holderView, int position) {
        // The contact lookup takes a list, so the single user id is wrapped in one, and only the
        // first returned contact is used.
        AgoraUserData data = userData.get(position);
        List<Long> uids = new ArrayList<>();
        uids.add(data.getUserId());
        ArrayList<Contact> contacts = ContactDoc.getInstance().getContactsFromCollection(uids);
        // If no contact matches, the row shows the placeholder avatar and an empty name.
        if (contacts.size() > 0) {
            String avatar = contacts.get(0).getAvatar();
            if (avatar != null && avatar.length() > 0) {
                loadAvatar(avatar + "-small", holderView.avatarView);
            } else {
                loadAvatar("res:///" + R.drawable.man100, holderView.avatarView);
            }
            holderView.nameView.setText(contacts.get(0).getFullName());
        } else {
            loadAvatar(null, holderView.avatarView);
            holderView.nameView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == userData ? 0 : userData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        fillViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * The hierarchy is rebuilt on each call. An empty URL loads nothing, so the placeholder shows.
     */
    public void loadAvatar(String avatarUrl, SimpleDraweeView draweeView) {
        draweeView.setHierarchy(hierarchyBuilder.build());
        // Without a URL there is no request and the placeholder shows.
        ImageRequest req = TextUtils.isEmpty(avatarUrl) ? null
                : ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl)).setProgressiveRenderingEnabled(true).build();
        PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
        // Passing the view's current controller lets Fresco reuse it when the holder is recycled
        // instead of building one from scratch.
        controller.setOldController(draweeView.getController());
        // Animated images start playing as soon as they load.
        controller.setAutoPlayAnimations(true);
        controller.setImageRequest(req);
        draweeView.setController(controller.build());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * The fields are package-visible so ButterKnife can assign them.
         */
        @BindView(R.id.iv_avatar)
        SimpleDraweeView avatarView;
        @BindView(R.id.tv_name)
        TextView nameView;

        public ViewHolder(View item){
            super(item);
            ButterKnife.bind(this, item);
        }
    }
}
