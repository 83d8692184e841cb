/*
 * Shows the contents of an archive attachment, or of a folder extracted from one, and lets the
 * user open entries, save the archive, view its details and re-read entry names with another
 * character encoding. onCreate reads a path and an account from the intent. A directory is listed
 * straight into fileList and fileNameArray, which the list adapter reads. A file gets a new
 * destination folder and is handed to AsyncDecompressFileTask. Tapping a subfolder or a nested zip
 * or rar starts another instance through the static launch helpers, and vertical drags reported by
 * the list slide the bottom bar by changing its bottom margin. ORGIN_ZIP_FILE_PATH, listener and
 * encodeType are static and shared by every instance, so setZipFilePath has to be called before
 * the save and info buttons are used.
 */
package com.pelvara.oa.mail.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.BaseFlingActivity.QiduoFlingListener;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.Utility;
import com.pelvara.oa.mail.mail.internet.MimeUtility;
import com.pelvara.oa.mail.utils.FileDecompress.DecodeResult;
import com.pelvara.oa.mail.utils.FileDecompress.RarDecompression;
import com.pelvara.oa.mail.utils.FileDecompress.ZipDecompression;
import com.pelvara.oa.mail.utils.Util;
import com.pelvara.oa.mail.view.FileListView;
import com.pelvara.oa.mail.view.FileListView.ScrollListener;
import com.pelvara.oa.sdk.log.AppLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileBrowser extends BaseFlingActivity implements OnClickListener,
        OnItemClickListener, QiduoFlingListener,ScrollListener {

    /**
     * The only id onCreateDialog builds a dialog for; any other id yields null.
     */
    private static final int DIALOG_PROGRESS = 1;

    private static final String EXTRA_FILE_NAME = "FileName";

    /**
     * Static and shared by all instances, set through setZipFilePath and read only by the save and
     * info buttons; it is separate from ZIP_FILE_PATH, the path this instance was opened with.
     */
    private static String ORGIN_ZIP_FILE_PATH = "";

    /**
     * Path from the intent; used as the archive when single entries are extracted on tap, and
     * checked for a ".rar" suffix by the encode button.
     */
    private String ZIP_FILE_PATH = "";

    /**
     * Folder under the account directory that top-level archives are extracted into; onCreate also
     * checks whether an incoming path contains it to tell nested archives from top-level ones.
     */
    private static String UNPACK_DIR = "decompress";
    
    private static final String EXTRA_ACCOUNT = "Account";

    /**
     * Speed of the bottom bar's settle animation in pixels per millisecond; getAnimation divides
     * the distance by it, so a 100 px move lasts 500 ms.
     */
    private static final float VELOCITY = 0.2F;
    
    /**
     * Largest bottom margin the bar can be dragged to, read from a dimension resource in onCreate.
     */
    private float bottomBarBottomMargin;
    
    /**
     * Stays 0 until the first pre-draw measures the bar; the bar can be pushed down to a margin of
     * minus this value, which hides it.
     */
    float bottomBarHeight;

    /**
     * Row labels for FileListAdapter, index-aligned with fileList; onCreate fills it only when the
     * intent names a directory, and getCount reads its length.
     */
    String[] fileNameArray;

    Handler mainHandler;

    LayoutInflater layoutInflater;

    /**
     * The path named in the intent, either the archive itself or a folder to list.
     */
    File decompressedFile;

    /**
     * Extraction target; stays null when a directory is opened, and the encoding popup checks for
     * that before re-extracting.
     */
    File destFile;

    /**
     * When true, the encode button refuses to offer other encodings.
     */
    boolean isEncrypted = false;

    /**
     * Base directory whose path plus one separator convertToArray strips from each entry.
     */
    private String CURRENT_DIR = "";

    /**
     * Archive name before its last dot; left null when a directory is opened.
     */
    private String decompressFolderName;

    String extension;

    private String fileName;

    private View mTopView;

    /**
     * Static callback shared by every instance; onCreate calls unpackSuccess on it, and
     * resetReadListener clears it before a nested archive is opened.
     */
    public static ZipAttachmentReadListener listener;
    
    private View mainView;

    /**
     * Files for the current listing, in the same order as fileNameArray.
     */
    List<File> fileList = new ArrayList<File>();

    /** The row drawn pressed; -1 for none. */
    int mTouchItemPosition = -1;

    private TextView packageName;
    private ImageButton othButton;
    private ImageButton saveButton;
    private ImageButton infoButton;
    private ImageButton encodeButton;

    LinearLayout bottomBar;

    /**
     * Labels shown in the encoding popup, each "type - decoded name", rebuilt on every press of
     * the encode button.
     */
    ArrayList<String> encodeList = new ArrayList<String>();

    FileListView fileListView;

    private ListView lvPopupList;
    private EncodeListAdapter encodeAdapter;

    PopupWindow mPopupWindow;
    /**
     * Encoding used when a single zip entry is extracted on tap; being static, a choice made in
     * one instance carries over to later ones.
     */
    static String encodeType = "GBK";
    
    private String mAccount;

    /**
     * Cleared before a nested archive is opened, so the new instance's onCreate does not call the
     * callback again.
     */
    public static void resetReadListener() {
        listener = null;
    }

    public static void setZipFilePath(String ZipFilePath) {
        ORGIN_ZIP_FILE_PATH = ZipFilePath;
    }

    /**
     * Both launch helpers put the path under the same extra; onCreate decides by isDirectory
     * whether to list or extract.
     */
    public static void actionFileBrower(Context context, String file, String account) {
        Intent i = new Intent(context, FileBrowser.class);
        i.putExtra(EXTRA_FILE_NAME, file);
        i.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(i);
    }

    public static void actionDirectoryBrower(Context context, String dir, String account) {
        Intent i = new Intent(context, FileBrowser.class);
        i.putExtra(EXTRA_FILE_NAME, dir);
        i.putExtra(EXTRA_ACCOUNT, account);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, otherwise Android throws.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_file_browser);
        mAccount = getIntent().getStringExtra(EXTRA_ACCOUNT);
        bottomBarBottomMargin = getResources().getDimensionPixelSize(R.dimen.file_browser_botton_bar_height);
        mainHandler = new Handler();
        this.setFlingListener(this);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initLayout creates encodeAdapter, which iniPopupWindow then binds to the popup list, so
        // this order matters.
        initLayout();
        initEditLayout();
        iniPopupWindow();
        mainView = findViewById(R.id.main_view);
        bottomBar = findViewById(R.id.bottom_bar);
        // The bar's height is 0 before layout, so it is read once at the first pre-draw; the
        // listener removes itself, and returning false cancels only that one drawing pass.
        bottomBar.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        bottomBar.getViewTreeObserver().removeOnPreDrawListener(this);
                        bottomBarHeight = bottomBar.getHeight();
                        return false;
                    }
                });
        fileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        ZIP_FILE_PATH = fileName;
        decompressedFile = new File(fileName);
        // The name must contain a dot, since substring(0, -1) throws otherwise; "report_2.zip"
        // gives folder "report_2" and extension "zip".
        if (!decompressedFile.isDirectory()) {
            String name = decompressedFile.getName();
            decompressFolderName = name.substring(0, name.lastIndexOf("."));
            extension = name.substring(name.lastIndexOf(".") + 1);
        }
        packageName.setText(getPackageName(decompressedFile.getName()));
        // Children are added as absolute files in the order list() returns them, keeping fileList
        // aligned with fileNameArray.
        if (decompressedFile.exists() && decompressedFile.isDirectory()) {
            CURRENT_DIR = decompressedFile.getAbsolutePath();
            fileNameArray = decompressedFile.list();
            for (String element : fileNameArray) {
                File tempFile = new File(decompressedFile.getAbsolutePath(), element);
                fileList.add(tempFile);
            }
            // The file list adapter is attached only in this branch.
            fileListView.setAdapter(new FileListAdapter(this));
            fileListView.setOnItemClickListener(this);
        } else {
        	int i = 1;
            // pick a destination folder that does not exist yet by appending "(n)"
            if (!fileName.contains(UNPACK_DIR)) {
                // Top-level archive: "a.zip" goes to ".../decompress/a", or "a(1)", "a(2)" and so
                // on while those directories exist; CURRENT_DIR is the chosen folder itself.
                destFile = new File(getDestFolder() + decompressFolderName);
                while (destFile.exists() && destFile.isDirectory()) {
                    destFile = new File(getDestFolder() + decompressFolderName + "("
                            + (i++) + ")");
                }
                CURRENT_DIR = destFile.getAbsolutePath();
            } else {
                // Nested archive, already under the unpack folder: ".../decompress/a/b.zip" is
                // extracted beside itself into ".../decompress/a/b", or "b(1)" if that exists.
                destFile = new File(fileName.substring(0, fileName.lastIndexOf(".")));
                int j = 1;
                while (destFile.exists() && destFile.isDirectory()) {
                    destFile = new File(fileName.substring(0, fileName.lastIndexOf(".")) + "("
                            + (j++) + ")");
                }
                // Here CURRENT_DIR is the parent of destFile, e.g. ".../decompress/a", and not the
                // new folder.
                CURRENT_DIR = destFile.getAbsolutePath().substring(0,
                        destFile.getAbsolutePath().lastIndexOf("/"));
            }
            // The loops above only stop at a path that is not an existing directory, so this
            // normally creates the folder.
            if (!destFile.exists() || !destFile.isDirectory()) {
                destFile.mkdirs();
            }
            AppLogger.log("FileBrowser A", destFile.getAbsolutePath());
            new AsyncDecompressFileTask(this, decompressedFile.getAbsolutePath(),
                    destFile.getAbsolutePath(), extension).execute();
        }
        // Reached after both branches, so the callback runs whether a folder was listed or an
        // extraction was started.
        if (listener!= null) {
            listener.unpackSuccess();
        }
        

    }
    
    private void initLayout(){
    	fileListView = findViewById(R.id.files_list);
        fileListView.setListener(this);
        packageName = (TextView)findViewById(R.id.package_name_text);
        encodeAdapter = new EncodeListAdapter(this);
        mTopView = findViewById(R.id.top_view);
    }
    
    /**
     * Drops the last underscore part but keeps the extension: "report_123.zip" becomes
     * "report.zip", "notes_v2" becomes "notes", and a name without an underscore is returned
     * unchanged.
     */
    private String getPackageName(String name){
    	StringBuilder packageName = new StringBuilder();
    	int index = name.lastIndexOf("_");
    	if(index == -1){
    		return name;
    	}else{
    		packageName.append(name.subSequence(0, index));
    		int tempIndex = name.lastIndexOf(".");
    		if(tempIndex == -1){
    			return packageName.toString();
    		}else{
    			packageName.append(name.substring(tempIndex));
    			return packageName.toString();
    		}
    	}
    }

    

    @Override
    protected void resetTheme() {
        // Reapplies themed resources to views found in onCreate, so it relies on initLayout,
        // initEditLayout and the bottomBar lookup having already run.
        findViewById(R.id.main_view).setBackgroundColor(getResources().getColor(GlobalField.themeMode.getId(R.color.file_browser_background)));
        fileListView.setDivider(getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.file_list_divider)));
        packageName.setTextColor(getResources().getColor(GlobalField.themeMode.getId(R.color.package_name_text)));
        packageName.setShadowLayer(2.0f, 0, 2, getResources().getColor(GlobalField.themeMode.getId(R.color.package_name_shadow)));
        mTopView.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.file_browser_top_bar));
        bottomBar.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.file_browser_bottom_bar));
        othButton.setImageResource(GlobalField.themeMode.getId(R.drawable.ic_open_other_app));
        saveButton.setImageResource(GlobalField.themeMode.getId(R.drawable.ic_save));
        infoButton.setImageResource(GlobalField.themeMode.getId(R.drawable.ic_attachment_info));
        encodeButton.setImageResource(GlobalField.themeMode.getId(R.drawable.ic_encode));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog).setMessage(getResources().getString(
                        R.string.wait_string));
                ((ProgressDialog) dialog).setIndeterminate(false);
                dialog.setCancelable(false);
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * getCount uses fileNameArray while getView also reads fileList at the same position, so both
     * must have the same length.
     */
    class FileListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private MimeType mimeType = new MimeType();

        FileListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return fileNameArray.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is simply its own position; rows are looked up by index in fileList.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the findViewById calls run only
            // once per inflated row.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.file_list_item, null);

                holder = new ViewHolder();
                holder.fileIconImage = (ImageView) convertView.findViewById(R.id.file_icon);
                holder.fileNameText = (TextView) convertView.findViewById(R.id.file_name);
                holder.fileSizeText = (TextView) convertView.findViewById(R.id.file_size);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.fileNameText.setText(fileNameArray[position]);
            holder.fileNameText.setTextColor(getResources().getColor(GlobalField.themeMode.primaryTextColor));
            holder.fileSizeText.setTextColor(getResources().getColor(GlobalField.themeMode.secondaryTextColor));
            File file = fileList.get(position);
            if (file.isDirectory()) {
                holder.fileIconImage.setImageResource(GlobalField.themeMode.fileBrowserIcon
                        .getId(IconsByTheme.FOLDER));
                holder.fileSizeText.setText(getResources()
                        .getString(R.string.folder_string));
            } else {
                holder.fileIconImage.setImageResource(GlobalField.themeMode.fileBrowserIcon
                        .getId(mimeType.getDrawableId(fileNameArray[position])));
                // Raw size in bytes, e.g. "2048" followed by the bytes label.
                holder.fileSizeText.setText(file.length() + " "
                        + getResources().getString(R.string.bytes_string));
            }
            // A row matching mTouchItemPosition gets the pressed colour; -1 matches no row.
            if (mTouchItemPosition == position) {
                convertView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.listItemPressed));
            } else {
                convertView.setBackgroundColor(getResources().getColor(GlobalField.themeMode.listItemBackground));
            }

            return convertView;
        }

        class ViewHolder {
            ImageView fileIconImage;
            TextView fileNameText;
            TextView fileSizeText;
        }
    }

    /**
     * Returns paths relative to CURRENT_DIR: with CURRENT_DIR "/x/a", "/x/a/b/c.txt" becomes
     * "b/c.txt"; each file must lie under CURRENT_DIR for the substring to work.
     */
    final String[] convertToArray(ArrayList<File> fileList) {
        String[] strs = new String[fileList.size()];
        for (int i = 0; i < strs.length; i++) {
            strs[i] = fileList.get(i).getAbsolutePath().substring(CURRENT_DIR.length() + 1);
        }
        return strs;
    }

    /**
     * Posted to the UI thread so it can be called from background work as well.
     */
    final void showToast(final String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(FileBrowser.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    private void initEditLayout(){
    	 othButton = findViewById(R.id.othApp_button);
    	 othButton.setOnClickListener(this);
    	 saveButton = findViewById(R.id.save_button);
    	 saveButton.setOnClickListener(this);
    	 infoButton = findViewById(R.id.attachment_info_button);
    	 infoButton.setOnClickListener(this);
    	 encodeButton = findViewById(R.id.encode_button);
    	 encodeButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
        case R.id.othApp_button:
        	// Opens the path from the intent itself, archive or folder, not a selected entry.
        	openFileByOtherApp(decompressedFile.getAbsolutePath());
        	break;
        case R.id.save_button:
        	saveArchive(ORGIN_ZIP_FILE_PATH);
        	break;
        case R.id.attachment_info_button:
        	AttachmentDetail.actionHandleAttachmentDetail(this, ORGIN_ZIP_FILE_PATH);
        	break;
        case R.id.encode_button:
        	 // Only zip archives offer an encoding choice, so rar files stop here with a toast.
        	 if (ZIP_FILE_PATH.endsWith(".rar")) {
                 showToast(getResources().getString(R.string.cannot_decompress_rar));
                 break;
             }
             if (isEncrypted) {
                 showToast(getResources().getString(R.string.cannot_change_encoding_encrypted));
                 break;
             }
            // Each result turns into one "type - decoded name" label for the popup.
            ArrayList<DecodeResult> list = ZipDecompression.getAllDecodeResult(
                     fileName, fileList.isEmpty());

             encodeList.clear();
             for (int i = 0; i < list.size(); i++) {
                 encodeList.add(list.get(i).decodeType + " - "
                         + list.get(i).decodeResult);
             }
             encodeAdapter.notifyDataSetChanged();

             // The button toggles: a second press closes the popup.
             if (mPopupWindow.isShowing()) {
                 mPopupWindow.dismiss();
             } else {
                 // 每次打开都重新创建popupwindow窗口
                 iniPopupWindow();
                 // With bottom gravity, y is measured up from the bottom: a main view 1800 px tall
                 // with the bar top at 1650 gives y = 155, just above the bar.
                 mPopupWindow.showAtLocation(mainView, Gravity.BOTTOM | Gravity.RIGHT,
                         (int) getResources().getDimension(R.dimen.popup_x_axis_offset),
                         mainView.getHeight() - bottomBar.getTop() + 5);
             }
        	break;
        default:
        	break;
        }
    }
    
    /**
     * Builds a VIEW intent from a file Uri, with the MIME type worked out from the extension; a
     * missing file or no matching app only shows a toast.
     */
    private void openFileByOtherApp(String filePath){
    	 File f = new File(filePath);
         if (!f.exists()) {
             Toast.makeText(FileBrowser.this, this.getResources().getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
         }else{
         try {
        	String path= filePath;
     		File file = new File(path);
     		Uri uri = Uri.fromFile(new File(path));
     		Intent intent = new Intent(Intent.ACTION_VIEW);
     		
     		String type = MimeUtility.getMimeTypeByExtension(file.getName());
     		intent.setDataAndType(uri, type);
     		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_GRANT_READ_URI_PERMISSION);
     		startActivity(intent);
         }catch (ActivityNotFoundException e) {
                Toast.makeText(FileBrowser.this, R.string.no_application_being_found, Toast.LENGTH_SHORT).show();
            }
         }
    }
    
    /**
     * For "/s/acct/att/report.zip" the name is "report", the type "zip", and the copy goes into a
     * folder in "/s/acct/", as "report.zip", or "report(1).zip" and so on if taken; the path needs
     * at least two slashes and a dot after the last slash.
     */
    public void saveArchive(String filePath) {
        // select target directory
    	String packageName = filePath.substring(filePath.lastIndexOf('/')+1,filePath.lastIndexOf('.'));
		String packageType = filePath.substring(filePath.lastIndexOf('.')+1);
		String prePosition = filePath.substring(0,filePath.lastIndexOf('/'));
		String downloadDirPathTemp = prePosition.substring(0,prePosition.lastIndexOf('/')+1);
		String downloadDirPath = downloadDirPathTemp+"lightmail-save";
		File downloadDir = new File(downloadDirPath);
        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }
        
        String downloadFilePath = downloadDirPath+File.separator+packageName+"."+packageType;
        File downloadFile = new File(downloadFilePath);
        int i = 1;
        while(downloadFile.exists()){
        	String tempFilePath = downloadDirPath+File.separator+packageName+"("+(i++)+")"+"."+packageType;
        	downloadFile = new File(tempFilePath);
        }
        
        File selectedFile = new File(filePath);
        InputStream inn = null;
        OutputStream outt = null;
        try {
			// A failure here is only printed; the copy below still tries to open the file.
			downloadFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        try {
        	
        	inn = new FileInputStream(selectedFile);
        	outt=new FileOutputStream(downloadFile.getAbsolutePath());
        	// Copies 1 KB at a time until read returns -1 at end of stream.
        	byte buf[]=new byte[1024];
        	int len;
        	while((len=inn.read(buf))>0){
        		outt.write(buf, 0, len);
        	}
        	
        	inn.close();;
        	outt.close();
        	Toast.makeText(FileBrowser.this, getResources().getString(R.string.file_is_saved_to) + downloadFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        	
			
		} catch (IOException e) {
			// On failure both streams are closed and the partial copy is deleted.
			e.printStackTrace();
			Utility.closeQuietly(inn);
			Utility.closeQuietly(outt);
			downloadFile.delete();
			Toast.makeText(FileBrowser.this, R.string.attachment_saved_failure_toast, Toast.LENGTH_SHORT).show();
		}
    }

    private String getDestFolder() {
        // Ends with a separator so a folder name can be appended directly.
        return PelvaraOAApplication.getAccountDir(mAccount) + File.separator + UNPACK_DIR
                + File.separator;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // An entry not yet on disk that is not an image is extracted on its own first, choosing
        // zip or rar by the opened file's extension; zip entries use the current encodeType.
        File file = fileList.get(position);
        String path = file.getName();
        if (!file.exists() && !Util.isAttachmentPic(path.substring(path.lastIndexOf(".") + 1))) {
            String decompressName = decompressedFile.getName();
            if (decompressName.substring(decompressName.lastIndexOf(".") + 1).equalsIgnoreCase(
                    "zip")) {
                try {
                    ZipDecompression.unZipSelectedFile(new File(ZIP_FILE_PATH), file.getParent(),
                            file.getName(), encodeType);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (decompressName.substring(decompressName.lastIndexOf(".") + 1)
                    .equalsIgnoreCase("rar")) {
                try {
                    RarDecompression.unRarSelectedFile(new File(ZIP_FILE_PATH), file.getParent(),
                            file.getName());
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
        // After that: a folder or a nested zip or rar opens a new instance, an image opens the
        // gallery, and anything else goes to an external app.
        if (file.isDirectory()) {
            actionDirectoryBrower(this, file.getAbsolutePath(), mAccount);
        } else {
            int index = path.lastIndexOf(".");
            if (index != -1) {
                String extension = path.substring(index + 1);
                if ("zip".equalsIgnoreCase(extension) || "rar".equalsIgnoreCase(extension)) {
                    resetReadListener();
                    actionFileBrower(this, file.getAbsolutePath(), mAccount);
                } else if (Util.isAttachmentPic(extension)) {
                    Intent intent = new Intent(this, ViewPagerActivity.class);
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    ArrayList<String> names = new ArrayList<String>();
                    // Collects, in list order, the images in this listing that exist on disk;
                    // Index is the tapped file's place among them, or -1 if it is not on disk.
                    for (File imageFile : fileList) {
                        if (Util.isAttachmentPic(imageFile.getName().substring(
                                imageFile.getName().lastIndexOf(".") + 1))) {
                            if (imageFile.exists()) {
                                uris.add(Uri.fromFile(imageFile));
                                names.add(imageFile.getName());
                            }

                        }
                    }
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("Uris", uris);
                    data.putStringArrayList("Names", names);
                    int imageIndex = uris.indexOf(Uri.fromFile(file));                
                    data.putInt("Index", imageIndex);
                    intent.putExtras(data);
                    startActivity(intent);
                } else {
                	openFileByOtherApp(file.getAbsolutePath());

                }
            } else {
                openFileByOtherApp(file.getAbsolutePath());

            }

        }
    }

    /**
     * Builds a new popup bound to encodeAdapter; picking a row stores the encoding, removes the
     * old output and runs extraction again.
     */
    private void iniPopupWindow() {
        View popup = View.inflate(PelvaraOAApplication.getAppContext(),
                R.layout.popup_list, null);
        popup.setBackgroundResource(GlobalField.themeMode.getId(R.drawable.popup_background));
        lvPopupList = popup.findViewById(R.id.lvPopupList);
        lvPopupList.setDivider(getResources().getDrawable(GlobalField.themeMode.getId(R.drawable.popup_divider)));
        lvPopupList.setAdapter(encodeAdapter);
        lvPopupList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index picks the encoding from ZipDecompression.encodeTypeArray.
                encodeType = ZipDecompression.encodeTypeArray[position];
                // A listed directory has no extraction target, so the popup just closes.
                if (destFile == null) {
                    mPopupWindow.dismiss();
                    return;
                }
                if (destFile.exists()) {
                    // deleteDir removes the old output, including the folder itself, before the
                    // new extraction pass.
                    deleteDir(destFile.getAbsolutePath());
                }
                new AsyncDecompressFileTask(FileBrowser.this, decompressedFile.getAbsolutePath(),
                        destFile.getAbsolutePath(), extension).execute();
                // Closing 300 ms later leaves the popup visible briefly after the tap.
                mainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPopupWindow.dismiss();
                    }
                }, 300);
            }
        });

        mPopupWindow = new PopupWindow(popup,
                (int) getResources().getDimension(R.dimen.popup_width),
                LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background drawable for outside touches to dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Deletes depth-first: files first, subfolders by recursion, then the folder itself; a null
     * path is ignored, a plain file is deleted directly, and delete results are not checked.
     */
    public static void deleteDir(String s) {
        if (s != null) {
            File myFilePath = new File(s);
            if (myFilePath.exists() && myFilePath.isDirectory()) {
                File files[] = myFilePath.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    } else if (files[i].isDirectory()) {
                        deleteDir(files[i].getAbsolutePath());
                    }
                }
            }
            if (myFilePath.exists()) {
                myFilePath.delete();
            }
        }
    }

    @Override
    public void leftFling() {
    }

    /**
     * Closes the activity with a slide transition.
     */
    @Override
    public void rightFling() {
        finish();
        overridePendingTransition(R.anim.in_from_left,R.anim.out_to_left);
    }
    
    /**
     * Ignores moves where x and y differ by under 2; otherwise y greater than x raises the margin
     * by y - x up to bottomBarBottomMargin (10 + 80 with a 60 cap gives 60), and the reverse
     * lowers it down to -bottomBarHeight.
     */
    @Override
    public boolean dealMove(float x, float y) {
    	if(Math.abs(x-y) < 2){
    		return false;
    	}
    	float offset = getBottomBarOffset();
    	if(y>x){
    		if(offset < bottomBarBottomMargin){
    			offset += (y-x);
    			if(offset > bottomBarBottomMargin){
    				offset = bottomBarBottomMargin;
    			}
    			setBottomBarOffset((int)offset);
    		}
    	}else{
    		if(offset > -bottomBarHeight){
    			offset -= (x-y);
    			if(offset<-bottomBarHeight){
    				offset=-bottomBarHeight;
    			}
    			setBottomBarOffset((int)offset);
    		}
    	}
        return true;
    }

    /**
     * Snaps the bar on release: toward full margin when y is greater than x, otherwise fully
     * hidden.
     */
    @Override
    public void dealUp(float x, float y) {
    	TranslateAnimation anim;
    	if(y>x){
    		// Offset 20 with a margin of 60 gives a delta of -40, i.e. 40 px up, ending at margin
    		// 60.
    		anim = getAnimation( getBottomBarOffset() - bottomBarBottomMargin, bottomBarBottomMargin);
    	}else{
    		// Height 120 and offset 20 give a delta of 140 px down, ending at margin -120.
    		anim = getAnimation(bottomBarHeight + getBottomBarOffset(), -bottomBarHeight);
    	}
    	bottomBar.startAnimation(anim);
    }
    
    /**
     * The animation only moves the drawn image, so on its end the animation is cleared and the
     * real margin is set, which keeps the bar from jumping back.
     */
    private TranslateAnimation getAnimation(float i,final float lastMargin) {
		final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, i);
		// Duration is distance over VELOCITY, so a 140 px move lasts 700 ms.
		anim.setDuration((int) Math.abs(i / VELOCITY));
		anim.setAnimationListener(new AnimationListener() {

			public void onAnimationEnd(Animation animation) {
				bottomBar.clearAnimation();
				setBottomBarOffset((int) lastMargin);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		return anim;
	}
    
    public void setBottomBarOffset(int offset) {
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
		// Side margins are fixed at 15 dp, scaled by screenDensity; only the bottom margin moves,
		// and the layout params must be RelativeLayout's.
		layoutParams.setMargins((int)(15*GlobalField.screenDensity), 0, (int)(15*GlobalField.screenDensity), offset);
		bottomBar.setLayoutParams(layoutParams);
		bottomBar.invalidate();
    }
    public int getBottomBarOffset(){
    	
    	RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
		// Gives 0 when the bar has no layout params yet.
		return lp == null?0:lp.bottomMargin;
    }

    /**
     * Reports five rows and reads each label from encodeList by position, so encodeList needs at
     * least five entries when the rows are drawn.
     */
    class EncodeListAdapter extends BaseAdapter {
        /**
         * Held in a field and reassigned on every getView call.
         */
        encodeListViewHolder holder;

        private LayoutInflater inflater;

        EncodeListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_list_item, null);
                holder = new encodeListViewHolder();
                holder.encodeTypeText = (TextView) convertView.findViewById(R.id.encode_type_text);
                convertView.setTag(holder);
            } else {
                holder = (encodeListViewHolder) convertView.getTag();
            }
            holder.encodeTypeText.setText(encodeList.get(position));
            holder.encodeTypeText.setTextColor(getResources().getColor(GlobalField.themeMode.popupTextColor));
            return convertView;
        }

        class encodeListViewHolder {
            TextView encodeTypeText;
        }
    }

    /**
     * Callback with a single method, run from onCreate.
     */
    public static interface ZipAttachmentReadListener {

        /**
         * 
         * 解压完成
         * 
         */
        public void unpackSuccess();
    }
}
