package com.pelvara.oa;

import android.widget.TextView;

import com.pelvara.oa.views.MenuItem;
import com.pelvara.oa.views.OptionMenu;

/**
 * A module's title menu: the entry picked becomes the title, and the screen shows its list.
 */
abstract class TabMenuSwitch implements OptionMenu.OptionMenuItemClickListener {
    private final TextView title;

    TabMenuSwitch(TextView title) {
        this.title = title;
    }

    abstract void show(int id);

    @Override
    public void onMenuItemClicked(MenuItem item) {
        if (title != null) {
            title.setText(item.getTitle());
        }
        show(item.getId());
    }
}
