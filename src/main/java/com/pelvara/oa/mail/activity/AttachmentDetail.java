/*
 * Shows a detail page for a local file whose path arrives in the FILE_PATH extra, started through
 * actionHandleAttachmentDetail. onCreate fills label/value rows with the name, size, absolute path
 * and modification time. For files whose name marks them as pictures, it also fills the pixel
 * width and height; for other files those two rows are hidden. Every colour and drawable id passes
 * through GlobalField.themeMode.getId before use. resetTheme reapplies the page and row
 * backgrounds through the same lookup.
 */
package com.pelvara.oa.mail.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.SizeFormatter;
import com.pelvara.oa.mail.utils.AttachmentViewUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AttachmentDetail extends BaseActivity {

    /**
     * Extras key shared by the launcher method and onCreate.
     */
    private static final String FILE_PATH = "FILE_PATH";

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance of this activity in the task, clearing
     * anything above it, instead of stacking a new one.
     */
    public static void actionHandleAttachmentDetail(Context context, String filePath) {
        Intent intent = new Intent(context, AttachmentDetail.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(FILE_PATH, filePath);
        context.startActivity(intent);
    }

    /**
     * Each row is a RelativeLayout holding an attachment_label and an attachment_value TextView.
     */
    private RelativeLayout attachmentName;
    private RelativeLayout attachmentSize;
    private RelativeLayout attachmentFilePath;
    private RelativeLayout attachmentModifyDate;
    private RelativeLayout attachmentWidth;
    private RelativeLayout attachmentHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_activity_attachment_detail);


        attachmentName = findViewById(R.id.attachment_name);
        attachmentSize = findViewById(R.id.attachment_size);
        attachmentFilePath = findViewById(R.id.attachment_filepath);
        attachmentModifyDate = findViewById(R.id.attachment_modify_date);
        attachmentWidth = findViewById(R.id.attachment_width);
        attachmentHeight = findViewById(R.id.attachment_height);


        Bundle bundle = getIntent().getExtras();
        // Assumes the intent carries FILE_PATH, as actionHandleAttachmentDetail sets; a null path
        // makes the File constructor throw NullPointerException.
        String filePath = bundle.getString(FILE_PATH);
        File file = new File(filePath);

        RelativeLayout headerLayout = findViewById(R.id.attachment_header);
        // The header title shows the bare file name, while the path row below shows the absolute
        // path.
        headerLayout.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ic_title_bg));
        TextView title = headerLayout.findViewById(R.id.attachment_title);
        title.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));
        title.setText(file.getName());


        // All rows reuse the same child ids, so each lookup is scoped to its own row layout rather
        // than to the activity.
        TextView name = attachmentName.findViewById(R.id.attachment_label);
        TextView nameValue = attachmentName.findViewById(R.id.attachment_value);
        name.setText(getResources().getString(R.string.attachment_detail_name));
        name.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));
        nameValue.setText(file.getName());
        nameValue.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));

        TextView size = attachmentSize.findViewById(R.id.attachment_label);
        TextView sizeValue = attachmentSize.findViewById(R.id.attachment_value);
        size.setText(getResources().getString(R.string.attachment_detail_size));
        size.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));


        // File.length() returns 0 for a missing file, so a bad path shows a zero size instead of
        // failing.
        sizeValue.setText(SizeFormatter.formatSize(this, file.length()));
        sizeValue.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));

        TextView filePathLabel = attachmentFilePath.findViewById(R.id.attachment_label);
        TextView filePathValue = attachmentFilePath.findViewById(R.id.attachment_value);
        filePathLabel.setText(getResources().getString(R.string.attachment_detail_filepath));
        filePathLabel.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));


        filePathValue.setText(file.getAbsolutePath());
        filePathValue.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));



        TextView lastModifiedLabel = attachmentModifyDate.findViewById(R.id.attachment_label);
        TextView lastModifiedValue = attachmentModifyDate.findViewById(R.id.attachment_value);
        lastModifiedLabel.setText(getResources().getString(R.string.attachment_detail_modifydate));
        lastModifiedLabel.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));

        // File.lastModified() returns 0 for a missing file, which formats as 1970-01-01 00:00:00
        // when the default time zone is UTC; Locale.US keeps the digits ASCII in any locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(file.lastModified());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        lastModifiedValue.setText(sdf.format(calendar.getTime()));
        lastModifiedValue.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));


        // The category is judged from the file name alone, not the file contents.
        if (AttachmentViewUtils.getCategory(file.getName()) == AttachmentViewUtils.Category.TYPE_PIC) {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // only read the image dimensions, without decoding the pixels
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills
            // outWidth/outHeight; if decoding fails they are -1, which is then shown as the width
            // and height.
            BitmapFactory.decodeFile(filePath, options);
            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;

            TextView widthLabel = attachmentWidth.findViewById(R.id.attachment_label);
            TextView widthValue = attachmentWidth.findViewById(R.id.attachment_value);
            widthLabel.setText(getResources().getString(R.string.attachment_detail_width));
            widthLabel.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));

            // The int is concatenated with the pixel suffix string, e.g. a 1920-wide image shows
            // "1920" followed by the R.string.attachment_detail_pixel text.
            widthValue.setText(imageWidth + getString(R.string.attachment_detail_pixel));
            widthValue.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));

            TextView heightLabel = attachmentHeight.findViewById(R.id.attachment_label);
            TextView heightValue = attachmentHeight.findViewById(R.id.attachment_value);
            heightLabel.setText(getResources().getString(R.string.attachment_detail_height));
            heightLabel.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));

            heightValue.setText(imageHeight + getString(R.string.attachment_detail_pixel));
            heightValue.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.mail_body)));


        } else {
            // GONE, unlike INVISIBLE, removes the rows from the layout so no blank space remains
            // for non-pictures.
            attachmentWidth.setVisibility(View.GONE);
            attachmentHeight.setVisibility(View.GONE);
        }
    }

    @Override
    protected void resetTheme() {
        // Reapplies the themed backgrounds whenever the theme is reset, starting with the page
        // root.
        super.resetTheme();
        findViewById(R.id.attachment_root_layout)
                .setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ic_bg_purple));
        // This view and its drawable are addressed by literal numeric ids rather than R constants,
        // yet still go through themeMode.getId.
        findViewById(2131427862)
                .setBackgroundResource(GlobalField.themeMode.getId(2130838095));


        //详情页
        findViewById(2131427423).
                setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ib_button_common_item_bg));
        // Each of these rows, again addressed by literal ids, gets the same themed common-item
        // background as the one above.
        findViewById(2131427427).
                setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ib_button_common_item_bg));
        findViewById(2131427431).
                setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ib_button_common_item_bg));
        findViewById(2131427440).
                setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ib_button_common_item_bg));
        findViewById(2131427444).
                setBackgroundResource(GlobalField.themeMode.getId(R.drawable.mail_ib_button_common_item_bg));
    }
}
