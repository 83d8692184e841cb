/*
 * Collects a comment or a reply (text, picked files, images and @-mentions) and sends it. The
 * "flag" extra maps to a comment type code that also picks the title and hint. On send, mention
 * ids whose text was removed are dropped. If image paths exist, they are uploaded one at a time
 * starting at index 0, with the shared result array and index passed to UploadFileHandler;
 * otherwise sendComment posts at once. Results from the file picker, gallery, camera, folder,
 * preview and contact picker all arrive in onActivityResult, keyed by request code, and feed the
 * attachment strip or the mention lists. Static helpers forward to private members so other
 * classes in the package can call them.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.adapter.PreviewAdapter.PreviewItem;
import com.pelvara.oa.dao.MyFile;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.PhotoChooseDialog;
import com.pelvara.oa.model.ChatData;
import com.pelvara.oa.model.ChatModel;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.SendCommentApi;
import com.pelvara.oa.net.UploadFileApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.CameraPhotoUtils;
import com.pelvara.oa.util.SdCardUtils;
import com.pelvara.oa.views.CustomeDetailAttachmentView;
import com.pelvara.uicomp.widget.DeleteableListView.DeleteableListView;
import com.pelvara.uicomp.widget.DeleteableListView.FileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发表评论，应用于日志、销售日志、日程、任务
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set to this in onCreate and used as the photo dialog's context.
	 */
	Activity activity;
	private TextView sendButton;
	private View closeButton;
	private TextView titleView;
	Dialog dialog;

	/**
	 * 评论类型标识
	 */
	private int flag;
	/**
	 * 评论对象ID：日志id or 任务id
	 */
	String objectId;
	/**
	 * 评论类型编号，由flag决定
	 */
	String commentType;
	/**
	 * 评论id
	 */
	private String sourceId;
	/**
	 * 回复对象id
	 */
	private String replyToId;
	/**
	 * 评论内容
	 */
	String content;

	/**
	 * 拍照或选图时的照片路径，参见CameraPhotoUtils.cameraPath
	 */
	String cameraImagePath; 
    /**
     * Left null when no image paths exist, so SendCommentApi receives null. Otherwise it has one
     * slot per path and is handed to the upload handler.
     */
    private String[] uploadPaths;
    /**
     * 附件列表 包括文件和图片
     */
    private List<String> pathList = new ArrayList<String>();
    /**
     * Replaced as a whole by each file-picker result (request 1002), not appended to.
     */
    ArrayList<MyFile> attachments = new ArrayList<MyFile>();
    
    /**
     * 联系人+用户列表
     */
    private ArrayList<ContactsModel> contacts = new ArrayList<ContactsModel>();
    /***用户列表**/
    private ArrayList<User> users = new ArrayList<User>();
    /***部门列表**/
    private ArrayList<Organization> orgs = new ArrayList<Organization>();
    /***群组列表**/
    private ArrayList<ChatData> chats = new ArrayList<ChatData>();
    /***最后去重的用户id**/
    private ArrayList<String> userIds = new ArrayList<String>();
    /***最后去重的部门和群组id**/
    private ArrayList<String> orgIds = new ArrayList<String>();
    /**评论内容 主要是指输入框中的文字，需要去掉没有被@到的内容**/
    HashMap<String, String> mentions = new HashMap<String, String>();
    /** Set while a send is under way, so a second tap sends nothing. */
    boolean isRequesting;

    /**
     * 附件条
     */
    DeleteableListView<FileItem> attachmentList;
    /**
     * 底部工具条：添加附件，照相，@联系人
     */
    private View bottomBar;
    /**
     * Used only to show the keyboard after a delay.
     */
    private Handler handler;
    /**
     * 评论内容输入框
     */
    private EditText contentInput;

	/**
	 * The dialog gets the current cameraImagePath and the given type. It is kept in the field and
	 * closes on an outside touch.
	 */
	static void showPhotoDialog(CommentActivity commentActivity, int type) {
		commentActivity.dialog = new PhotoChooseDialog(commentActivity.activity, commentActivity.cameraImagePath, type);
		commentActivity.dialog.setCanceledOnTouchOutside(true);
		commentActivity.dialog.show();
	}

	static void callSendComment(CommentActivity commentActivity, String objectId, String type, String content) {
		commentActivity.sendComment(objectId, type, content);
	}

	static void callUploadFile(CommentActivity commentActivity, String[] pathes, int index, String[] result) {
		commentActivity.uploadFile(pathes, index, result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		activity = this;
		enableHideKeyboardOnTouch();
		handler = new Handler();
		
		Intent intent = getIntent();
		//评论对象id：日志 or 任务
		objectId = intent.getStringExtra("objectId");
		//评论类型标识
		flag = intent.getIntExtra("flag", -1);
		// -1 is the default for a missing extra, so an intent without "flag" fails here at once.
		if (flag == -1) {
			throw new IllegalArgumentException("must set comment flag");
		}
		
		// Only these seven flags set commentType; any other value leaves it null.
		switch (flag) {
		case 4:
			commentType = "105";
			break;
		case 1:
			commentType = "101";
			break;
		case 3:
			commentType = "104";
			break;
		case 7:
			commentType = "106";
			break;
		case 5:
			commentType = "102";
			break;	
		case 6:
			commentType = "103";
			break;
		case 8:
			commentType = "107";
			break;
		default:
			break;
		}
		
		//评论自身id
		sourceId = intent.getStringExtra("id");
		// An empty replyToId means a plain comment rather than a reply.
		if(intent.hasExtra("replyToId")){
			replyToId =intent.getStringExtra("replyToId");
		}else{
			replyToId = "";
		}
		
		//评论内容输入框
		contentInput = (EditText) findViewById(R.id.comment_contentInput);
	    // The keyboard is shown 200 ms after creation through the handler rather than immediately.
	    handler.postDelayed(new ShowKeyboardRunnable(this),200);
	    contentInput.setOnFocusChangeListener(new EditFocusListener(this));
	    contentInput.setOnKeyListener(new EditKeyListener(this));
		
	    //TOPBAR 返回键、标题、发送按钮
		closeButton = findViewById(R.id.back);
		sendButton = findViewById(R.id.right_header_text);
		titleView = findViewById(R.id.header_text);
		sendButton.setText(R.string.comment_send);
		sendButton.setVisibility(View.VISIBLE);
		
        // For a reply, the hint is formatted with the replied user's name. If that user is not
        // found locally, the unformatted hint is used.
        if(!TextUtils.isEmpty(replyToId)){
            titleView.setText(R.string.comment_title_reply);
			String contentHint =getResources().getString(R.string.comment_content_reply_hint); 
			User user = UserModel.getInstance(this).queryUserByUserId(replyToId);
			if(user !=null){
			   contentHint = String.format(contentHint, user.getFullname()); 
			}
			contentInput.setHint(contentHint);
        }else{
			
			// Types 103, 104, 105 and 107 (flags 6, 3, 4 and 8) get their own title and
			// comment_content_hint. Types 101, 102 and 106 get the reply title with the report
			// hint.
			if(105 == Integer.valueOf(commentType) || 107 == Integer.valueOf(commentType)
					|| 104 == Integer.valueOf(commentType)  
					|| 103 == Integer.valueOf(commentType)){
				titleView.setText(2131231701);
				contentInput.setHint(getResources().getString(R.string.comment_content_hint));
			}else{
				titleView.setText(R.string.comment_title_reply);
				contentInput.setHint(getResources().getString(R.string.comment_content_report_hint));
			}
		  
        }

		//add listener
		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		
		//附件条
		attachmentList = (DeleteableListView<FileItem>)findViewById(R.id.attachment_list);
		attachmentList.setListener(new FileListener(this));
		attachmentList.setImageListener(new ImageListener(this));
		
		//底部工具条：添加附件，照相，@联系人
		bottomBar = findViewById(R.id.bottom_bar);
		bottomBar.findViewById(R.id.ib_add_attachment).setOnClickListener(new PickFileClickListener(this));
		bottomBar.findViewById(R.id.ib_camera).setOnClickListener(new PickImageClickListener(this));
		/******联系人选择*****/
		View at = bottomBar.findViewById(R.id.ib_at);
		// Flag 8 (type 107) hides the @ button, though its click listener is still attached.
		if(flag == 8){
			at.setVisibility(View.GONE);
		}else{
			at.setVisibility(View.VISIBLE);
		}				
		at.setOnClickListener(new PickContactClickListener(this));
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.right_header_text:
			content = contentInput.getText().toString();
			// Sending needs non-blank text, a picked file or an image. Type 103 shows a different
			// prompt when all are missing.
			if(TextUtils.isEmpty(content.trim()) && attachmentList.getFilesData().isEmpty() && attachmentList.getPathList().isEmpty()){
				if(103 == Integer.valueOf(commentType)){
					Toast.makeText(this, getResources().getString(R.string.input_content), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(this, getResources().getString(R.string.input_comment), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// Blocks a second send while one is running.
			if (!isRequesting) {
				isRequesting = true;
				
				/**
				 * 如果contentInput中没有选择联系人里面的"@姓名"，那么不能增加"@姓名"到评论里
				 */
				for(Map.Entry<String, String> entry:mentions.entrySet()){  
					   if(!content.contains(entry.getValue())){
						   if(userIds.contains(entry.getKey())){
							   userIds.remove(entry.getKey());
						   }
						   if(orgIds.contains(entry.getKey())){
							   orgIds.remove(entry.getKey());
						   }
					   }
				} 
				// With no paths the comment is sent at once. Otherwise the upload begins at index
				// 0 with a result array the same length as the paths.
				pathList = attachmentList.getPathList();
				if(pathList.isEmpty()){
					uploadPaths = null;
					sendComment(objectId, commentType, content); 
				}else{
					String[] pathes = new String[pathList.size()];
					pathList.toArray(pathes);
					uploadPaths = new String[pathList.size()];
					uploadFile(pathes, 0, uploadPaths);
				}
			}			
			break;
		default:
			break;
		}
	}
	
	private void uploadFile(String[] pathes, int index, String[] result){
		// Progress is shown 1-based; for example, index 0 of 3 paths shows 1 and 3.
		showLoading(String.format(getString(R.string.progress_loading_with_counting), index + 1, pathes.length));
		UploadFileApi api = new UploadFileApi(pathes[index]);
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(this, api,
                new UploadFileHandler(this, result, index, pathes));
        PelvaraRestClient.execute(api);
	}

	/**
	 * @param objectId	评论对象id：日志 or 任务
	 * @param type		评论类型编号
	 * @param content	评论内容
	 */
	private void sendComment(final String objectId, String type, String content) {
		isRequesting = true;
		showDefaultLoading();
		// Passes sourceId and replyToId from the intent, the uploaded paths (null when none), the
		// picked files and the deduplicated user and org ids.
		SendCommentApi api = new SendCommentApi(objectId, type, sourceId, replyToId, content, uploadPaths, attachments,userIds,orgIds);
		PelvaraHttpResponseHandler handler = new PelvaraHttpResponseHandler(this, api,
                new SendCommentHandler(this));
		PelvaraRestClient.execute(api);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1002 is the file picker. Its list replaces attachments, and the file views are
		// rebuilt from it.
		if(Activity.RESULT_OK == resultCode && 1002 ==requestCode){
		   attachments = (ArrayList<MyFile>) data.getSerializableExtra("mfilechoose");
		
		   attachmentList.clearFiles();
		
		   if(attachmentList != null){
			for(MyFile myfile : attachments){
				attachmentList.addFileView(new  FileItem(myfile.getFname(), myfile.getFsize(),
						myfile.getRecordid(),
						CustomeDetailAttachmentView.getAttachmentIcon(myfile.getFname()),myfile.getFileid(),myfile.getRemotesrc()));
			   }
		   }
		}else if(Activity.RESULT_OK == resultCode && 0 == requestCode){
            // 相册
            if (data != null && SdCardUtils.isMounted()) {
                // Gallery pick: the content URI is resolved to a file path through the MediaStore
                // DATA column. The bitmap is then decoded, re-saved and recycled, and the saved
                // path is added.
                Uri uri = data.getData();
                // 获取数据库信息
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                // 查询我们需要的数据
                Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
                if (null != cursor) {
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                        String picturePath = cursor.getString(columnIndex);
                        Bitmap bitmap = CameraPhotoUtils.decodeBitmap(picturePath);
                        picturePath = CameraPhotoUtils.saveBitmap(bitmap);

                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        if (!TextUtils.isEmpty(picturePath))
							attachmentList.addImageView(picturePath,null);
                    }
                }
            }
        } else if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            // 当拍完一张后，路径存在CameraPhotoUtils.cameraPath这里
            // 照相机
            if (!TextUtils.isEmpty(cameraImagePath)) {
                // The camera branch prefers this activity's cameraImagePath and falls back to
                // CameraPhotoUtils.cameraPath. Both are cleared afterwards, so the next capture
                // starts with no leftover path.
                Bitmap bitmap = CameraPhotoUtils.decodeCameraBitmap(cameraImagePath);
                cameraImagePath = CameraPhotoUtils.saveBitmap(bitmap);
				attachmentList.addImageView(cameraImagePath,"file://");
            }else if (!TextUtils.isEmpty(CameraPhotoUtils.cameraPath)) {
                Bitmap bitmap = CameraPhotoUtils.decodeCameraBitmap(CameraPhotoUtils.cameraPath);
                cameraImagePath = CameraPhotoUtils.saveBitmap(bitmap);
				attachmentList.addImageView(cameraImagePath,"file://");
            }
            cameraImagePath = null;

            CameraPhotoUtils.cameraPath = null;
        } else if (Activity.RESULT_OK == resultCode && 2 == requestCode) {
            // 知道新的文件夹路径后，将用户所选路径存于cameraImagePath
            if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                // Request 2 takes the path returned in the result, re-saves the image, recycles
                // the bitmap and adds the new path.
                cameraImagePath = data.getStringExtra("path");
                Bitmap bitmap = CameraPhotoUtils.decodeBitmap(cameraImagePath);
                cameraImagePath = CameraPhotoUtils.saveBitmap(bitmap);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
				attachmentList.addImageView(cameraImagePath,"file://");
                cameraImagePath = null;
            }

        }else if (Activity.RESULT_OK == resultCode && 3 == requestCode){
			// Request 3 returns a list of paths that are all added at once.
			List<String> attaException = data.getStringArrayListExtra("pathList");
			if (attaException != null && attaException.size() > 0){
				attachmentList.addImageView(attaException,"file://");
			}
		}else if (Activity.RESULT_OK == resultCode && 1003 == requestCode){
			// Preview result: only selected items are kept, using newPath when set and the
			// original path otherwise. These replace every image. For two items with only the
			// first selected and its newPath empty, one image remains, at its original path.
			ArrayList<PreviewItem> items = data.getParcelableArrayListExtra("items");
			List<String> attaException = new ArrayList<String>();
			if (items != null && !items.isEmpty()){
				for (PreviewItem item: items) {
					if (item.selected){
						String remote = item.newPath;
						attaException.add(TextUtils.isEmpty(remote) ? item.path : remote);
					}
				}
			}
			attachmentList.clearImages();
			attachmentList.addImageView(attaException,"file://");
		}else if (requestCode == 2000 && data != null) {

			@SuppressWarnings("unchecked")
			ArrayList<ContactsModel> selectedContacts = (ArrayList<ContactsModel>) data
					.getSerializableExtra("selectedContacts");
			if(selectedContacts != null){
				// The per-pick lists are cleared, but userIds and orgIds keep growing across
				// picks, with duplicates skipped.
				users.clear();
				orgs.clear();
				chats.clear();
			for (int i = 0; i < selectedContacts.size(); i++) {
				// Types 0 and 1 become users, 2 and 4 organizations, and 5 and 11 chats. Other
				// types give no id but still get @ text below.
				if (selectedContacts.get(i).getType() == 0
						|| selectedContacts.get(i).getType() == 1) {
					users.add(UserModel.getInstance(this).convertToUser(selectedContacts.get(i)));
					
				} else if(selectedContacts.get(i).getType() == 4
						|| selectedContacts.get(i).getType() == 2){
					orgs.add(OrganizationModel.getInstance(this).revertContacts((selectedContacts.get(i))));
					
				}else if (selectedContacts.get(i).getType() == 5
						|| selectedContacts.get(i).getType() == 11) {

					chats.add(ChatModel.getInstance(this).revertContacts((selectedContacts.get(i))));
				}
			}
			collectUserIds(users);
			collectOrgAndChatIds();
			
			// The mention text is inserted at the cursor position instead of being appended.
			contentInput.getEditableText().insert(contentInput.getSelectionStart(),    //光标所在位置插入文字
					buildMentionText(selectedContacts));
			}
		}

	}
	
	private void collectUserIds(ArrayList<User> users){
		for (User user : users) {
			if(!userIds.contains(user.getUserId())){
				userIds.add(user.getUserId());
			}
		}
	}
	
	/**
	 * Chat target ids go into the same orgIds list as organization ids, so both are sent together.
	 */
	private void collectOrgAndChatIds(){
		for (Organization org : orgs) {
			if(!orgIds.contains(org.getOrganizationId())){
				orgIds.add(org.getOrganizationId());
			}
		}
		for (ChatData chatdata : chats) {
			if(!orgIds.contains(chatdata.targetId)){
				orgIds.add(chatdata.targetId);
			}
		}
	}
	
	/**
	 * Every contact is appended as contact_at + name + contact_at_after, even if it is already in
	 * the input. The mentions map records id to contact_at + name, without the trailing part, only
	 * when the full tag is not already in the input and the id is not yet mapped. The send-time
	 * check matches on this shorter form.
	 */
	private String buildMentionText(ArrayList<ContactsModel> mentions) {
		StringBuffer contentBuffer = new StringBuffer();
		for (int i = 0; i < mentions.size(); i++) {
			ContactsModel contact = mentions.get(i);
			if(contentInput.getText().toString().contains(new StringBuffer().append(getString(R.string.contact_at) + contact.getFullname() + getString(R.string.contact_at_after)).toString())|| this.mentions.containsKey(mentions.get(i).getContactId())){
			}else{
				this.mentions.put(mentions.get(i).getContactId(), getString(R.string.contact_at) + mentions.get(i).getFullname());
			}
			contentBuffer.append(getString(R.string.contact_at));
			contentBuffer.append(mentions.get(i).getFullname());
			contentBuffer.append(getString(R.string.contact_at_after));
		}
		return contentBuffer.toString();
	}
	
}
