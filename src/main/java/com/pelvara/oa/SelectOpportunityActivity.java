/*
 * Lets the user pick a sales opportunity from a list filled on a background thread and narrow it
 * by typing. onCreate reads the select type, an optional customer and a preselected opportunity
 * from the intent. It builds the adapter over the shared opportunities list, then starts
 * OpportunityLoader and wires OpportunitySearchWatcher and the confirm listener.
 * filterOpportunities hands the adapter either that same list or a new filtered list built from
 * it.
 */
package com.pelvara.oa;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvara.oa.adapter.SelectOpportunityAdapter;
import com.pelvara.oa.model.CrmModel.CustomerModel;
import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.views.crm.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SelectOpportunityActivity extends RootActivity {

    private ClearEditText searchEditText;

    private ListView opportunityList;

    /**
     * Only set when selectType is 1; for any other type it stays null.
     */
    CustomerModel customer;

    /**
     * Defaults to 2 when the intent has no "selectType" extra.
     */
    int selectType;

    /**
     * The same list object is given to the adapter and scanned by filterOpportunities, so both see
     * whatever is put into it.
     */
    List<OpportunityModel> opportunities = new ArrayList<OpportunityModel>();

    SelectOpportunityAdapter adapter;

    /**
     * Null when the intent has no "opportunity" extra.
     */
    OpportunityModel selectedOpportunity;

    private Button confirmButton;

    private TextView backButton;

    private TextView titleText;

    /**
     * Filters the list by name, or by the pinyin of the name when the keyword has no Chinese characters.
     */
    void filterOpportunities(String keyword) {
        List<OpportunityModel> filtered = new ArrayList<OpportunityModel>();
        if (TextUtils.isEmpty(keyword)) {
            // An empty or null keyword hands the adapter the original list itself, not a copy,
            // restoring the full list.
            filtered = opportunities;
        } else if (containsChinese(keyword)) {
            for (OpportunityModel opportunity : opportunities) {
                if (opportunity.getName().contains(keyword)) {
                    filtered.add(opportunity);
                }
            }
        } else {
            for (OpportunityModel opportunity : opportunities) {
                // Otherwise the keyword is matched against the pinyin form of the name.
                // String.contains is case-sensitive, so the keyword must match the casing that
                // toPinyin produces.
                if (ScreenTextUtils.toPinyin(opportunity.getName()).contains(keyword)) {
                    filtered.add(opportunity);
                }
            }
        }
        adapter.updateList(filtered);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm_select_opportunity);

        Intent intent = getIntent();
        selectType = intent.getIntExtra("selectType", 2);
        if (selectType == 1) {
            customer = (CustomerModel) intent
                    .getSerializableExtra("must_be_the_customer");
        }
        selectedOpportunity = (OpportunityModel) intent
                .getSerializableExtra("opportunity");

        opportunityList = findViewById(R.id.opportunityList);
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(new BackClickListener(this));
        titleText = findViewById(R.id.titleText);
        titleText.setText("选择机会");
        titleText.setVisibility(View.VISIBLE);
        searchEditText = findViewById(R.id.searchEditText);
        confirmButton = findViewById(R.id.confirm_button);

        // The adapter gets the preselected opportunity along with the list it displays.
        adapter = new SelectOpportunityAdapter(this, opportunities,
                selectedOpportunity);
        opportunityList.setAdapter(adapter);

        showLoading();
        new Thread(new OpportunityLoader(this)).start();

        searchEditText.addTextChangedListener(new OpportunitySearchWatcher(this));

        confirmButton.setOnClickListener(new ConfirmOpportunityClickListener(this));
    }

    /**
     * True as soon as one character passes ScreenTextUtils.isChinese; null or empty input returns
     * false.
     */
    static boolean containsChinese(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            char[] chars = str.toCharArray();
            for (char ch : chars) {
                if (ScreenTextUtils.isChinese(ch)) {
                    return true;
                }
            }
        }
        return result;
    }
}
