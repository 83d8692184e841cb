/*
 * Parses a bundled vCard 2.1 raw resource when the activity is created and shows the resulting
 * display name in a text view. The inner interpreter adds every parsed property to one VCardEntry,
 * which is read after parsing ends.
 */
package com.android.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vcard.VCardEntry;
import com.android.vcard.VCardInterpreter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardProperty;
import com.android.vcard.tests.VCardParserTests;

import java.io.InputStream;

import lijie.android.com.R;

public class TestVCardActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new VCardParserTests();
        setContentView(R.layout.main);
        String name = null;
        try {
            VCardParser parser = new VCardParser_V21();
            MockVCardInterpreter builder = new MockVCardInterpreter();
            parser.addInterpreter(builder);
            InputStream is = getResources().openRawResource(R.raw.v21_simple_1);
            try {
                parser.parse(is);
            } finally {
                is.close();
            }
            // If anything above throws, the exception is printed, name stays null, and the text
            // view is given null.
            name = builder.getEntry().getDisplayName();
            System.out.println("name:" + name);
        } catch(Exception e) {
            e.printStackTrace();
        }
        TextView tv = findViewById(R.id.text);
        tv.setText(name);
    }

    /**
     * The entry start and end callbacks do nothing, so properties from every vCard in the stream
     * accumulate into this single entry.
     */
    private class MockVCardInterpreter implements VCardInterpreter {
        VCardEntry entry = new VCardEntry();

        public VCardEntry getEntry() {
            return entry;
        }

        public void onPropertyCreated(VCardProperty property) {
            entry.addProperty(property);
        }

        public void onVCardEnded() {
        }

        public void onEntryStarted() {
        }

        public void onEntryEnded() {
        }

        public void onVCardStarted() {
        }
    }
}
