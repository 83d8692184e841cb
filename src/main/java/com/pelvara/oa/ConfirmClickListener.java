/*
 * Holds whichever of three picking screens built it, with the other two fields left null. On a
 * click it branches on the first non-null field: the file chooser sets its own result and closes
 * here, while the dictionary and contact-import screens do their work through their own methods.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The confirm button of a picking screen: SearchByFileChooseActivity returns the files picked
 * ("selectedMaps"), CustomerDictsActivity the dictionary items picked, CrmImportContactsActivity
 * imports the contacts picked.
 */
class ConfirmClickListener implements View.OnClickListener {
    private SearchByFileChooseActivity fileChooser;
    private CustomerDictsActivity dictChooser;
    private CrmImportContactsActivity importer;

    ConfirmClickListener(SearchByFileChooseActivity activity) {
        this.fileChooser = activity;
    }

    ConfirmClickListener(CustomerDictsActivity activity) {
        this.dictChooser = activity;
    }

    ConfirmClickListener(CrmImportContactsActivity activity) {
        this.importer = activity;
    }

    @Override
    public void onClick(View v) {
        // Each constructor sets exactly one field, so exactly one branch runs and the order of the
        // checks does not matter.
        if (fileChooser != null) {
            Intent data = new Intent();
            data.putExtra("selectedMaps", fileChooser.selectedFiles);
            fileChooser.setResult(Activity.RESULT_OK, data);
            fileChooser.finish();
        } else if (dictChooser != null) {
            dictChooser.confirmSelection();
        } else if (importer != null) {
            // importSelectedContacts is static and takes the screen as its argument rather than
            // being called on it.
            CrmImportContactsActivity.importSelectedContacts(importer);
        }
    }
}
