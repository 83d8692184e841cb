package com.pelvara.oa;

import com.pelvara.oa.adapter.OpenLocalFileScanImageAdapter;
import com.pelvara.oa.adapter.ScanImageAdapter;

import java.util.ArrayList;

/**
 * The image viewer over local files ("image_url_list" holds their paths).
 */
public class OpenLocalFileScanImagesActivity extends ScanImagesActivity {

    @Override
    protected ScanImageAdapter createAdapter(ArrayList<String> paths) {
        return new OpenLocalFileScanImageAdapter(this, paths);
    }
}
