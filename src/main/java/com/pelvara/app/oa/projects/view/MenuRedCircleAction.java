/*
 * Wraps a menu item view with an icon and a red dot. `bindView` must run first, because until then
 * every other method does nothing, since each checks its view reference for null.
 */
package com.pelvara.app.oa.projects.view;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.pelvara.app.oa.R;

public class MenuRedCircleAction {
    private View rootView;
    private ImageView redCircleView;
    private ImageView iconView;

    public void hideRedCircle(){
        if(redCircleView != null){
            redCircleView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the dot and icon inside the given view; if either id is absent, that view's methods
     * stay no-ops.
     */
    public void bindView(View view){
        rootView = view;
        redCircleView = view.findViewById(R.id.iv_red_circle);
        iconView = view.findViewById(R.id.iv_icon);
    }

    public void setIconRes(@DrawableRes int iconId){
        if(iconView != null){
            iconView.setImageResource(iconId);
        }
    }

    public void setItemClickListener(View.OnClickListener listener){
        if(rootView != null){
            rootView.setOnClickListener(listener);
        }
    }

    public void showRedCircle(){
        if(redCircleView != null){
            redCircleView.setVisibility(View.VISIBLE);
        }
    }
}
