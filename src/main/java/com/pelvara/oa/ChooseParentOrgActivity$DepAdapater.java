/*
 * Renders ChooseParentOrgActivity.orgs as an indented tree. Each row's depth is taken from the
 * number of leading spaces in the organization's full name. That depth picks one of three level
 * icons and an indent built by repeating contact_retract, and the spaces are stripped from the
 * displayed name. The adapter reads the activity's orgs, checkable and selectedOrgs fields
 * directly, so the activity must fill them before the list is drawn. In checkable mode each row
 * shows a checkbox reflecting membership in selectedOrgs, with a CheckTouchListener attached.
 */
package com.pelvara.oa;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.dao.Organization;

import java.util.HashMap;

public class ChooseParentOrgActivity$DepAdapater extends BaseAdapter{
	final ChooseParentOrgActivity activity;
	
	public ChooseParentOrgActivity$DepAdapater(ChooseParentOrgActivity activity){
    	this.activity = activity;
    }
    
    @Override
    public int getCount() {
        return activity.orgs.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.orgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Organization org = (Organization) getItem(position);
        DepViewHolder vh;
        // Inflates and looks up child views once per new row and keeps them in the tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            vh = new DepViewHolder(activity);
            convertView = activity.getLayoutInflater().inflate(R.layout.dep_item, null);
            vh.nameView = (TextView) convertView.findViewById(R.id.dep_item_name);
            vh.retractView = (TextView) convertView.findViewById(R.id.dep_item_retract);
            vh.levelIcon = (ImageView) convertView.findViewById(R.id.dep_level_icon);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.dep_checkbox);
            convertView.setTag(vh);
        } else {
            vh = (DepViewHolder) convertView.getTag();
        }
        HashMap<String,String> levelAndRetract=getLevelAndRetract(org.getFullname());
        int level=Integer.parseInt(levelAndRetract.get("level"));
        // Levels 0 and 1 have their own icons, and every deeper level shares the third. For
        // example, "   Sales" (three spaces) gives level 3 and parent_level_three.
        switch (level) {
            case 0:
                vh.levelIcon.setImageResource(R.drawable.parent_level_one);
                break;
            case 1:
                vh.levelIcon.setImageResource(R.drawable.parent_level_two);
                break;
            default:
                vh.levelIcon.setImageResource(R.drawable.parent_level_three);
                break;
        }
        vh.nameView.setText(levelAndRetract.get("fullname"));
        vh.retractView.setText(levelAndRetract.get("retract"));
        // Set on every bind because a recycled row keeps the previous row's checkbox state.
        vh.checkBox.setVisibility(activity.checkable ? View.VISIBLE : View.GONE);
        if(activity.checkable){
	        vh.checkBox.setChecked(activity.selectedOrgs.contains(org));
	        vh.checkBox.setOnTouchListener(new CheckTouchListener(this,org,vh));
        }
        
        return convertView;
    }

    /**
     * Prepends contact_retract reType times: 0 gives "", 2 gives the string twice.
     */
    private String getDepFullname(int reType) {
        String str = "";
        for (int i = 0; i < reType; i++) {
            str = activity.getResources().getString(R.string.contact_retract) + str;
        }
        return str;
    }
    
    private HashMap<String, String> getLevelAndRetract(String fullname) {
    	HashMap<String, String> map = new HashMap<String, String>();
    	int start=0;
        // Finds the first non-space character. For an empty or all-space name no break happens and
        // start stays 0, so level is 0 and the whole name is kept.
        for (int i = 0; i < fullname.length(); i++) {
            if(' ' == fullname.charAt(i)){
            	continue;
            }
        	start = i;
        	break;
        }    	
    	
    	String superDepart = fullname.substring(0,start);   //根据名称前导空格的个数判断部门层级。空格越多，层级越深。
        int level = 0;
        // Level is the count of leading spaces. For "  Dev", start is 2, level is 2, the retract
        // holds two indents and the name shown is "Dev".
        if (superDepart.length() > 0) {
            level = superDepart.length();
        }
        map.put("level", String.valueOf(level));
        map.put("retract", getDepFullname(level));
        map.put("fullname", fullname.substring(start,fullname.length())); //substring()方法的返回值包含起始索引对应的字符，不包含结束索引对应的字符
        return map;
    }

}
