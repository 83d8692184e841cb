/*
 * Renders one reimbursement category as a vertical list: a header row with the category name, then
 * one row for each child field whose value is non-empty. setCatogory inflates the header and
 * passes each child to addItem with its index and whether it is the last child, which decides the
 * bottom divider. addItem picks a formatting branch from the child's type string, mostly stripping
 * double quotes from the raw value, and puts an image or attachment subview in place of the row
 * for "img" and "attachment". Contact, org and department values go through parseContact, which
 * can also make the row clickable.
 */
package com.pelvara.oa.views;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvara.oa.R;
import com.pelvara.oa.approval.element.BaseElement;
import com.pelvara.oa.model.ReimburseCategory;
import com.pelvara.oa.model.ReimburseChildren;
import com.pelvara.oa.util.AmountUtils;
import com.pelvara.oa.util.ScreenTextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ApprovalCatogoryView extends LinearLayout {

    Context mContext;
    private LayoutInflater mInflater;
    private Gson mGson;

    public ApprovalCatogoryView(Context context) {
        super(context);
        init(context);
    }

    public ApprovalCatogoryView(Context context, AttributeSet as) {
        super(context, as);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mGson = new Gson();
    }

    /**
     * 传入一个分类
     *
     * @param c
     */
    public void setCatogory(ReimburseCategory c) {
        // Inflated without a parent, so layout params on the XML root are not applied. Each call
        // appends, so calling setCatogory twice stacks two headers and their rows.
        View headerView = mInflater.inflate(R.layout.approval_catogory_view, null);
        ((TextView) headerView.findViewById(R.id.tv_approval_catogory_header)).setText(c.getName());
        addView(headerView);
        // A null child list leaves only the header.
        if (c.getChildren() != null) {
            for (int i = 0; i < (c.getChildren()).size(); i++) {
                if (!TextUtils.isEmpty(((ReimburseChildren) c.getChildren().get(i)).value)) {//value为空的不显示
                    // isBottom is measured against the full list size, not the last shown row.
                    // With three children whose third value is empty, rows 0 and 1 are added with
                    // isBottom false.
                    if (i == c.getChildren().size() - 1) {
                        addItem((ReimburseChildren) c.getChildren().get(i), i, true);//最后一项显示底部分割线
                    } else {
                        addItem((ReimburseChildren) c.getChildren().get(i), i, false);
                    }
                }
            }
        }
    }

    /**
     * 往这个分类里面加小项目
     *
     * @param c
     */
    public void addItem(ReimburseChildren c, int i, boolean isBottom) {
        View headerView = mInflater.inflate(R.layout.approval_catogory_item, null);
        TextView tvTitle = headerView.findViewById(R.id.tv_approval_catogory_item_title);
        TextView tvContent = headerView.findViewById(R.id.tv_approval_catogory_item_content);
        View vRightLogo = headerView.findViewById(R.id.v_approval_catogory_item_indicator);
        View vBottomLine = headerView.findViewById(R.id.view_approval_item_line);
        // Types that match no branch keep this empty text, but their row is still added.
        String finalString = "";
        // vResult is the view finally appended. The img and attachment branches replace it with
        // their own subview, or set it to null to skip the row.
        View vResult = headerView;
        ApprovalImageItemView approvalImageItemView = null;
        ApprovalFileItemView approvalFileItemView = null;

        HashMap map = (c.properties);
        Gson gson = new Gson();

        // The title falls back from the "displayName" property to the child's name, then to an
        // empty string.
        String nameStr = (String) (map.get("displayName"));
        if (nameStr == null || TextUtils.isEmpty(nameStr)) {
            if (c.name != null) {
                nameStr = c.name;
            } else {
                nameStr = "";
            }
        }
        tvTitle.setText(nameStr);

        if (c.type.equals("list")) {
            String items = (String) (c.properties.get("items"));
            try {
                // For "list", the "items" property is a JSON array string and the value is an
                // index into it. Items ["A","B"] with value "1" (after stripping quotes) yields
                // "B". A malformed array or an out-of-range index gives empty text.
                finalString = new JSONArray(items).get(Integer.parseInt(c.value.replace("\"", ""))).toString();
            } catch (JSONException e) {
                e.printStackTrace();
                finalString = "";
            }
        } else if (c.type.equals("date")) {//日期
            finalString = ScreenTextUtils.formatDate(c.value.replace("\"", ""));
        } else if (c.type.equals("text")) {//普通字符
            finalString = c.value.replace("\"", "");
        } else if (c.type.equals("textView")) {//只显示内容，隐藏标题和分割线
            // textView rows show only the content. The title, top and bottom lines and indicator
            // are hidden, and both backgrounds are made transparent.
            headerView.findViewById(R.id.v_approval_catogory_item_top_line).setVisibility(View.GONE);
            headerView.findViewById(R.id.tv_approval_catogory_item_title).setVisibility(View.GONE);
            headerView.findViewById(R.id.view_approval_item_line).setVisibility(View.GONE);
            headerView.findViewById(R.id.v_approval_catogory_item_indicator).setVisibility(View.GONE);
            headerView.setBackgroundColor(0);//透明色
            headerView.findViewById(R.id.tv_approval_catogory_item_content).setBackgroundColor(0);
            ((TextView) headerView.findViewById(R.id.tv_approval_catogory_item_content)).setTextColor(getResources().getColor(R.color.commen_text_blue));
            finalString = c.value.replace("\"", "");
        } else if (c.type.equals("number")) {//普通字符
            finalString = c.value.replace("\"", "");
        } else if (c.type.equals("time")) {//时间
            finalString = ScreenTextUtils.formatTime(c.value.replace("\"", ""));
        } else if (c.type.equals("datetime")) {//日期时间
            finalString = ScreenTextUtils.formatDateTime(c.value.replace("\"", ""));
        } else if (c.type.equals("textarea")) {//多行普通文本
            finalString = c.value.replace("\"", "");
        } else if (c.type.equals("url")) {//链接
            finalString = c.value.replace("\"", "");
            // The autolink mask is set here, before setText further down, so web addresses become
            // links when the text is applied.
            tvContent.setAutoLinkMask(Linkify.WEB_URLS);
        } else if (c.type.equals("amount")) {//金额，数字格式
            Double value = null;
            try {
                // A value that does not parse as a number leaves value null and the content empty.
                // "12.5" is parsed to 12.5 and passed to AmountUtils as a BigDecimal.
                value = Double.valueOf(c.value.replace("\"", ""));
            } catch (NumberFormatException e) {

            }
            if (value != null) {
                finalString = AmountUtils.formatAmount(new BigDecimal(value));
            } else {
                finalString = "";
            }
        } else if (c.type.equals("checkbox")) {

            List<LinkedHashMap<String, String>> items = null;
            // Unlike "list", here "items" is already a list of maps, and each entry is read by its
            // "value" key.
            items = (List<LinkedHashMap<String, String>>) (map.get("items"));

            StringBuilder strB = new StringBuilder();

            //兼容值为"[0,1]"带引号的情况
            String valueStr = c.value.replace("\"", "");
            JSONArray jsonArray = null;
            try {
                // A value of "[0,2]" appends the values of items 0 and 2, each followed by "、",
                // and the trailing separator is then cut. A value that is not a JSON array gives
                // empty text.
                jsonArray = new JSONArray(valueStr);

                //解析这个Json数组
                for (int it = 0; it < jsonArray.length(); it++) {
                    int indexValue = jsonArray.getInt(it);
                    //对应拿到的index去遍历出相应的字符串，然后拼起来
                    strB.append((items.get(indexValue)).get("value")).append("、");
                }
                // An empty array leaves the builder empty, so the content is empty.
                if (strB.length() > 1) {
                    if (strB.toString().endsWith("、")) {
                        finalString = strB.substring(0, strB.length() - 1);
                    } else {
                        finalString = strB.toString();
                    }
                } else {
                    finalString = "";
                }
            } catch (JSONException e) {
                finalString = "";
            }
        } else if (c.type.equals("radio")) {

            // radio and select store a plain index into the "items" list, so value "2" shows the
            // third item's "value" entry.
            int index = Integer.valueOf(c.value.replace("\"", ""));
            List<LinkedHashMap<String, String>> items = (List<LinkedHashMap<String, String>>) (map.get("items"));
            finalString = (items.get(index)).get("value");
        } else if (c.type.equals("select")) {
            int index = Integer.valueOf(c.value.replace("\"", ""));
            List<LinkedHashMap<String, String>> items = (List<LinkedHashMap<String, String>>) (map.get("items"));
            finalString = (items.get(index)).get("value");
        } else if (c.type.equals("contactSelect")) {
            //人员选择控件
            vRightLogo.setVisibility(View.VISIBLE);
            // parseContact builds the text and, when the JSON parses, attaches a click listener to
            // this row.
            finalString = parseContact(c.value, headerView);
        } else if (c.type.equals("org")) {
            //组织选择控件
            vRightLogo.setVisibility(View.VISIBLE);
            finalString = parseContact(c.value, headerView);
        } else if (c.type.equals("departmentSelect")) {
            //部门选择控件
            vRightLogo.setVisibility(View.VISIBLE);
            finalString = parseContact(c.value, headerView);
        } else if (c.type.equals("img")) {//图片选择器
            // An empty or null image list sets vResult to null, so no row appears. Otherwise an
            // ApprovalImageItemView replaces the inflated row, and vBottomLine is redirected to
            // its divider so isBottom still applies.
            List images = gson.fromJson(c.value, new ImageListType(this).getType());

            if (images != null && images.size() > 0) {
                vResult = approvalImageItemView = new ApprovalImageItemView(mContext);
                approvalImageItemView.getImageLayout().addImageView(images);
                approvalImageItemView.getTitleView().setText(nameStr);
                vBottomLine = approvalImageItemView.getBottomLine();
                finalString = "";
            } else {
                vResult = null;
            }
        } else if (c.type.equals("attachment")) {//附件选择器
            // Same pattern as img, using an ApprovalFileItemView that holds the attachment list.
            List files = gson.fromJson(c.value, new AttachmentListType(this).getType());

            if (files != null && files.size() > 0) {
                vResult = approvalFileItemView = new ApprovalFileItemView(mContext);
                approvalFileItemView.getFileView().addFileView(files);
                approvalFileItemView.getTitleView().setText(nameStr);
                vBottomLine = approvalFileItemView.getBottomLine();
                finalString = "";
            } else {
                vResult = null;
            }

        }

        // For img and attachment rows this text lands on the discarded inflated row, so it is not
        // shown.
        if (tvContent != null) {
            tvContent.setText(finalString);
        }
        if (vResult != null) {
            // Width fills this layout and height wraps the content, since the rows were inflated
            // without a parent.
            final LayoutParams layoutParams = new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (isBottom && vBottomLine != null) {
                vBottomLine.setVisibility(View.VISIBLE);
            }
            vResult.setLayoutParams(layoutParams);

            this.addView(vResult);
        }
    }

    /**
     * Deserializes value as a contact list with the shared Gson. A syntax error is logged and
     * leaves targets null, and then no click listener is set. In both cases the list, or null,
     * goes to BaseElement.parseContactsResult, which produces the returned text.
     */
    private String parseContact(String value, View headerView) {
        String resultStr;
        ArrayList targets = null;
        try {
            targets = this.mGson.fromJson(value, new ContactListType(this).getType());
        } catch (JsonSyntaxException e1) {
            e1.printStackTrace();
        }
        if (null != targets) {
            final ArrayList finalTargets = targets;
            headerView.setOnClickListener(new ContactClickListener(this, finalTargets));
        }
        resultStr = BaseElement.parseContactsResult(targets, mContext);
        return resultStr;
    }
}
