/*
 * Fresco image view that shows a contact's avatar as a circle and opens that contact's detail
 * screen when tapped. The setContact overloads store an id and an avatar URL, taken directly from
 * a Contact or UserMeta or looked up in ContactDoc. Each overload then calls setImage, which loads
 * the small version of the URL, or a fixed resource when no URL is present.
 */
package com.pelvara.app.oa.core.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.R;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.ImageUtil;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactDoc;
import com.lanritor.contact.UserContactDetailActivity;
import com.lanritor.contact.UserMeta;

public class AvatarView extends SimpleDraweeView {
    private Context mContext;
    private String mAvatarUrl;
    /**
     * Set by setContact and read by the click handler.
     */
    private String mId;

    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    public AvatarView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init(context);
    }

    /**
     * Every constructor calls this, so all instances get the same scale type, the man100 drawable
     * as placeholder and failure image, circle rounding and the click handler.
     */
    private void init(Context context) {
        mContext = context;
        GenericDraweeHierarchy hierarchy = getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setPlaceholderImage(mContext.getResources().getDrawable(R.drawable.man100),
                ScalingUtils.ScaleType.FIT_CENTER);
        hierarchy.setFailureImage(mContext.getResources().getDrawable(R.drawable.man100),
                ScalingUtils.ScaleType.FIT_CENTER);

        hierarchy.setRoundingParams(RoundingParams.asCircle());

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty id shows the toast "用户不存在~" ("user does not exist") instead of
                // opening the detail screen.
                if (mId != null && !TextUtils.isEmpty(mId)) {
                    UserContactDetailActivity.runActivity(mContext, mId);
                } else {
                    App.showToast("用户不存在~");
                }
            }
        });
    }

    /**
     * A null or empty URL loads a bundled resource by its numeric id. Any other URL is passed
     * through ImageUtil to get its small variant.
     */
    private void setImage() {
        if(mAvatarUrl == null || TextUtils.isEmpty(mAvatarUrl)){
            setImageURI(Uri.parse("res:///2131232536"));
        }else{
            setImageURI(ImageUtil.getImageUrl(mAvatarUrl, ImageUtil.ImageType.IAMGAE_SMALL));
        }

    }

    public void setContact(@NonNull Contact contact) {
        mId = contact.getSId();
        mAvatarUrl = contact.getAvatar();
        setImage();
    }

    public void setContact(@NonNull UserMeta contact) {
        mId = contact.id;
        mAvatarUrl = contact.avatar;
        setImage();
    }

    /**
     * The id is stored as a decimal string, so 1024 becomes "1024". The avatar comes from the
     * ContactDoc entry for that id.
     */
    public void setContact(long contactId) {
        mId = String.valueOf(contactId);
        mAvatarUrl = ContactDoc.getInstance().getContact(contactId).getAvatar();
        setImage();
    }

    /**
     * mId keeps the given string, while the lookup uses StringUtils.toLong of it.
     */
    public void setContact(@NonNull String contactId) {
        mId = contactId;
        mAvatarUrl = ContactDoc.getInstance().getContact(StringUtils.toLong(contactId)).getAvatar();
        setImage();
    }

    /**
     * Returns "" rather than null when no avatar has been set; getContactId does the same for the
     * id.
     */
    public String getContactAvatar() {
        if (mAvatarUrl == null) return "";
        return mAvatarUrl;
    }

    public String getContactId() {
        if (mId == null) return "";
        return mId;
    }
}
