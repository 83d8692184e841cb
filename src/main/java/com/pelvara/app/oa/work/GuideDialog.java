/*
 * Shows a menu of four guide topics, each an image plus a label. Tapping either view of a topic
 * hides the menu and shows that topic's first picture in one image view. Each tap on the image
 * then advances through the topic's pictures, and a tap after the last one dismisses the dialog.
 * onGroupClick fills imageIds and resets imageIndex, and showNextImage reads and advances them.
 */
package com.pelvara.app.oa.work;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.app.oa.R;

import java.util.ArrayList;
import java.util.List;

public class GuideDialog extends Dialog {

    /**
     * The views are inflated and wired here, before the dialog is shown.
     */
    public GuideDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    ImageView imageContainer;
    View relativeLayout;
    ImageView closeImage;
    ImageView image01;
    TextView text01;
    ImageView image02;
    TextView text02;
    ImageView image03;
    TextView text03;
    ImageView image04;
    TextView text04;

    /**
     * Position in imageIds of the next picture to show.
     */
    int imageIndex;
    List<Integer> imageIds = new ArrayList<>();

    /**
     * One listener serves all eight menu views; onGroupClick tells them apart by id.
     */
    View.OnClickListener clickListener = view -> onGroupClick(view);

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_guide, null, false);
        imageContainer = view.findViewById(R.id.imgContainer);
        relativeLayout = view.findViewById(R.id.relative);
        closeImage = view.findViewById(R.id.imgClose);
        image01 = view.findViewById(R.id.img01);
        text01 = view.findViewById(R.id.tv001);
        image02 = view.findViewById(R.id.img02);
        text02 = view.findViewById(R.id.tv002);
        image03 = view.findViewById(R.id.img03);
        text03 = view.findViewById(R.id.tv003);
        image04 = view.findViewById(R.id.img04);
        text04 = view.findViewById(R.id.tv004);

        image01.setOnClickListener(clickListener);
        text01.setOnClickListener(clickListener);
        image02.setOnClickListener(clickListener);
        text02.setOnClickListener(clickListener);
        image03.setOnClickListener(clickListener);
        text03.setOnClickListener(clickListener);
        image04.setOnClickListener(clickListener);
        text04.setOnClickListener(clickListener);

        closeImage.setOnClickListener(view1 -> onCloseClick(view1));
        imageContainer.setOnClickListener(view1 -> showNextImage(view1));

        setContentView(view);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void showNextImage(View view) {
        // E.g. topic 02 has 2 pictures: after onGroupClick the index is 1, one tap shows the
        // second picture and makes it 2, and the next tap finds 2 == size and dismisses.
        if (imageIndex == imageIds.size()) {
            dismiss();
            return;
        }
        imageContainer.setImageDrawable(getContext().getResources().getDrawable(imageIds.get(imageIndex++)));
    }

    private void onGroupClick(View view) {
        // The list and index are reset so each topic starts from its first picture.
        imageIndex = 0;
        imageIds.clear();
        if (view.getId() == R.id.img01 || view.getId() == R.id.tv001) {
            imageIds.add(R.drawable.ic_img01_01);
            imageIds.add(R.drawable.ic_img01_02);
            imageIds.add(R.drawable.ic_img01_03);
            imageIds.add(R.drawable.ic_img01_04);
            imageIds.add(R.drawable.ic_img01_05);
        } else if (view.getId() == R.id.img02 || view.getId() == R.id.tv002) {
            imageIds.add(R.drawable.ic_img02_01);
            imageIds.add(R.drawable.ic_img02_02);
        } else if (view.getId() == R.id.img03 || view.getId() == R.id.tv003) {
            imageIds.add(R.drawable.ic_img03_01);
            imageIds.add(R.drawable.ic_img03_02);
        } else if (view.getId() == R.id.img04 || view.getId() == R.id.tv004) {
            imageIds.add(R.drawable.ic_img04_01);
            imageIds.add(R.drawable.ic_img04_02);
            imageIds.add(R.drawable.ic_img04_03);
            imageIds.add(R.drawable.ic_img04_04);
        }
        // Hides the whole menu so only the picture area stays visible.
        relativeLayout.setVisibility(View.GONE);
        image01.setVisibility(View.GONE);
        text01.setVisibility(View.GONE);
        image02.setVisibility(View.GONE);
        text02.setVisibility(View.GONE);
        image03.setVisibility(View.GONE);
        text03.setVisibility(View.GONE);
        image04.setVisibility(View.GONE);
        text04.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
        // Shows picture 0 and moves the index to 1. This get needs imageIds to be non-empty, which
        // holds for the eight menu ids handled above.
        imageContainer.setImageDrawable(getContext().getResources().getDrawable(imageIds.get(imageIndex++)));
    }
}
