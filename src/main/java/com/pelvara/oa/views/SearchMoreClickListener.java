/*
 * Opens the single-type search screen for a result group, carrying over the keyword the group was
 * found with.
 */
package com.pelvara.oa.views;

import android.view.View;

import com.pelvara.oa.SearchByTypeActivity;
import com.pelvara.oa.model.SearchResultGroupModel;
import com.pelvara.oa.util.ScreenTextUtils;

/**
 * "More" under a group of search results searches that type alone with the same words.
 */
public class SearchMoreClickListener implements View.OnClickListener {

    private final SearchResultGroupView view;
    private final SearchResultGroupModel model;
    private final String keyWord;

    public SearchMoreClickListener(SearchResultGroupView view, SearchResultGroupModel model, String keyWord) {
        this.view = view;
        this.model = model;
        this.keyWord = keyWord;
    }

    @Override
    public void onClick(View v) {
        // docTypeId is a string in the model and is parsed to an int with ScreenTextUtils.parseInt
        // before the intent is built.
        view.getContext().startActivity(SearchByTypeActivity.createIntent(view.getContext(),
                ScreenTextUtils.parseInt(model.docTypeId), keyWord));
    }
}
