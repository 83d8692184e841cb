package com.pelvara.oa.approval.element;

import android.app.Activity;
import android.content.Intent;

import com.pelvara.oa.adapter.PreviewAdapter;
import com.pelvara.oa.photo.PreviewActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a picture of an image element previews the element's pictures; while editable, the
 * preview may drop some, which come back as a PreviewItemsEvent under the element's key.
 */
public class ImageElementPreviewListener implements com.pelvara.uicomp.widget.DeleteableListView.OnImageClickListener {

    private final ImageElement element;

    public ImageElementPreviewListener(ImageElement element) {
        this.element = element;
    }

    @Override
    public void onImageClicked(int position) {
        List<String> paths = element.getPathList();
        if (paths == null || paths.isEmpty()) {
            return;
        }
        ArrayList<PreviewAdapter.PreviewItem> items = new ArrayList<PreviewAdapter.PreviewItem>();
        for (String path : paths) {
            PreviewAdapter.PreviewItem item = new PreviewAdapter.PreviewItem();
            item.path = path;
            items.add(item);
        }
        Intent intent = new Intent(element.getContext(), PreviewActivity.class);
        intent.putExtra("mode", element.isEidt ? 1 : 0);
        intent.putExtra("items", items);
        intent.putExtra("position", position);
        intent.putExtra("_key", element.getKey());
        ((Activity) element.getContext()).startActivityForResult(intent, 1003);
    }
}
