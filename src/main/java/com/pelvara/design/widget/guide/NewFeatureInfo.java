package com.pelvara.design.widget.guide;

import android.net.Uri;

/**
 * One page of the new-feature introduction.
 */
public class NewFeatureInfo {

    public String title;
    public String description;
    public Uri imageUri;
}
