/*
 * Supplies fragments and tab titles to a ViewPager from parallel lists set by setFragments,
 * setTitles and setIcons, all read with the same position index. createTabView builds a custom tab
 * view from the title and icon at one position. The setters only swap list references and call no
 * notify method, so the lists should be set before the pager reads them.
 */
package com.pelvara.app.oa.agora.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class ConferencePagerAdapter extends FragmentStatePagerAdapter{
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private List<Integer> icons = new ArrayList<>();
    private Context context;

    public ConferencePagerAdapter(FragmentManager fm, Context context){
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // An unset or empty list yields null rather than throwing.
        if(null == fragments || 0 == fragments.size())
            return null;
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        if(null == fragments)
            return 0;
        return fragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = null;
        // Any exception from the superclass is swallowed and null is returned for that page.
        try {
            obj = super.instantiateItem(container, position);
        }catch (Exception e){
            //忽略异常，返回null
        }
        return obj;
    }

    /**
     * The empty body skips the superclass step that removes the page's fragment and saves its
     * state, so this adapter does not remove pages once created.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        if(null == titles || 0 == titles.size())
            return null;
        return titles.get(position);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void setIcons(List<Integer> icons) {
        this.icons = icons;
    }

    /**
     * 创建自定义的tabView
     */
    public View createTabView(final int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.agora_tab_item, null);
        TextView title = convertView.findViewById(R.id.textView);
        title.setText(titles.get(position));
        ImageView icon = convertView.findViewById(R.id.imageView);
        icon.setImageResource(icons.get(position));
        return convertView;
    }
}
