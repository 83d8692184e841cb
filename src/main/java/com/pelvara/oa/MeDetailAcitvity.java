/*
 * Shows the current user's profile, lets the user edit contact fields, the birthday and the
 * avatar, and sends changes to the server. onCreate reads the cached YXUser, binds it to the views
 * through bindUserInfo, and then starts a ProFileApi request whose result goes to
 * ProfileResponseHandler. Row taps reach onClick. Text rows open showEditDialog with a per-field
 * integer code. The birthday row opens a DateWheelDialog whose listener leads to applyPickedDate
 * and then saveProfile. The picked date fields and pendingDateView carry state from that click to
 * the date callback. Image picks return through onActivityResult and end in an avatar upload.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dialog.DateSetListener;
import com.pelvara.oa.dialog.DateWheelDialog;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.ProFileApi;
import com.pelvara.oa.net.ProFileModifyApi;
import com.pelvara.oa.net.UploadBitmapApi;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;
import com.pelvara.oa.util.CameraPhotoUtils;
import com.pelvara.oa.util.ScreenTextUtils;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.util.ImageNameHelper.ImageType;
import com.pelvara.oa.util.PhotoEditorView;
import com.pelvara.oa.util.SdCardUtils;
import com.pelvara.oa.views.ExpandableTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 个人信息展示及操作界面
 */
public class MeDetailAcitvity extends YXActivity implements View.OnClickListener {

	/**
	 * 容器view
	 */
	private RelativeLayout containerLayout;
	private Button submitButton;

    /**姓名文本框**/
    private TextView nameView;
	/**手机号码文本框**/
	private TextView mobileView;
	
	/**联系电话文本框**/
	private TextView phoneView;
	
	/**邮箱文本框**/
	private TextView emailView;
	
	/**公司文本框**/
	private TextView organizationView;
	
	/**部门文本框**/
	ExpandableTextView departmentsView;
	
	/**所在岗位文本框**/
	private TextView jobTitleView;
	
	/**入职日期文本框**/
	private TextView entryDateView;
	
	/**生日文本框**/
	private TextView birthdayView;
	
	/**QQ文本框**/
	private TextView qqView;
	
	/**当前User**/
	YXUser currentUser;
	
	/** 子布局 **/
	/**邮箱区域**/
	private View emailRow;
	/**生日区域**/
	private View birthdayRow;
	/**所在组织区域**/
	private View organizationRow;
	/**岗位信息区域**/
	private View jobTitleRow;
	/**手机区域**/
	private View mobileRow;
	/**座机区域**/
	private View phoneRow;
	/**QQ区域**/
	private View qqRow;
	/** 个人 安全设置**/
	private View securityRow;
	
	
	/**
	 * 头像
	 */
	ImageView avatarView;
	
	/**
	 * Built once in onCreate and reused for the first avatar load and for the local file shown in
	 * onActivityResult, so both use the same circle displayer, default-avatar fallback and memory
	 * and disk caching.
	 */
	private DisplayImageOptions imageOptions;
	
    /**
     * View the avatar image is drawn into; it is also handed to AvatarClickListener and receives
     * editor callbacks through PhotoEditorListener.
     */
    private PhotoEditorView photoEditor; 
    
    /**
     * Created on the first birthday tap and reused while non-null; applyPickedDate sets it back to
     * null, so the next tap builds a new dialog with the current picked date.
     */
    Dialog datePickerDialog;
    /**
     * View that applyPickedDate writes the formatted date into; onClick sets it before the dialog
     * is shown.
     */
    TextView pendingDateView;
    
    /**
     * Passed together with currentUser to ProFileModifyApi by saveProfile; it starts as null.
     */
    String pendingValue = null;

    /**为 true 时编辑生日，否则编辑入职日期**/
    boolean birthdayMode = false;
    
    /**
     * Year, zero-based Calendar month and day of month that the date dialog opens on and that
     * applyPickedDate formats.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;
	@Override
	protected void onResume() {
		super.onResume();

		// Reset to today on every resume, so a dialog built afterwards starts at today unless the
		// birthday tap finds a parsable birthday to start from.
		Calendar calendar = Calendar.getInstance();
		pickedYear = calendar.get(Calendar.YEAR);
		pickedMonth = calendar.get(Calendar.MONTH);
		pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_me_detail);
		
		// Loaded before any view is bound because bindUserInfo and the click handlers read this
		// object.
		currentUser = YXUser.currentUser(this);
		
		/** 图片加载配置 **/
		BitmapDisplayerImpl calloutImageBitmapDisplayer = new BitmapDisplayerImpl(
				DisplayShape.CIRCLE, DisplayAnim.NONE);
		calloutImageBitmapDisplayer.setRoundPixels(10);
		imageOptions = new DisplayImageOptions.Builder()
				.displayer(calloutImageBitmapDisplayer)
				.showStubImage(R.drawable.msg_default_avatar)
				.showImageForEmptyUri(R.drawable.msg_default_avatar)
				.cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		
		containerLayout = findViewById(R.id.container_layout);
		
		submitButton = findViewById(R.id.submit_button);
		submitButton.setOnClickListener(this);
				
		/** 文本框初始化 **/
		emailRow = findViewById(R.id.email_layout);
		//所在组织
		organizationRow = findViewById(R.id.organization_layout);//组织
		birthdayView = findViewById(R.id.birthday_textView);//生日
		organizationView = findViewById(R.id.organization_content);//公司
		departmentsView = findViewById(R.id.departments_content);//部门
		birthdayRow = findViewById(R.id.birthday_layout);
		entryDateView = findViewById(R.id.entry_date_textView);
		qqView = findViewById(R.id.qq_layout_content);
		jobTitleRow = findViewById(R.id.jobtitle_layout);
		mobileRow = findViewById(R.id.mobile_layout);
		phoneRow = findViewById(R.id.phone_layout);
		securityRow = findViewById(R.id.security_layout);
		qqRow = findViewById(R.id.qq_layout);
		
		photoEditor = findViewById(R.id.stick_contact_person_img);
		photoEditor.setEditorListener(new PhotoEditorListener(this));

		avatarView = findViewById(R.id.iv);
		
		// A tap anywhere on the container goes to AvatarClickListener, not to onClick.
		containerLayout.setOnClickListener(new AvatarClickListener(this, photoEditor));
		birthdayRow.setOnClickListener(this);
		emailRow.setOnClickListener(this);
		mobileRow.setOnClickListener(this);
		phoneRow.setOnClickListener(this);
		securityRow.setOnClickListener(this);
		qqRow.setOnClickListener(this);
		// 启动或关闭个人安全设置项
		if (!AppSettings.isSecurityEnabled(this)) {
			securityRow.setVisibility(View.GONE);
		}
		if ((currentUser.getRoles()!=null)&&(currentUser.getRoles().length>0)) {
			String roles[] = currentUser.getRoles();
			for (int i = 0; i < roles.length; i++) {
				if (roles[i].equals("1")) {
					break;
				}
			}

		}
		
		jobTitleView = findViewById(R.id.jobtitle_content);
		
		/**文本框初始化**/
		mobileView = findViewById(R.id.mobile_content);
		phoneView = findViewById(R.id.phone_content);
		emailView = findViewById(R.id.email_content);
        nameView = findViewById(R.id.name_content);
		
		showBackButton();
        touchBackButton(R.string.personal);
        setBackClickListener(this);
        setRightVisibility(View.INVISIBLE);
        setTitleRes(R.string.info_me);
		currentUser.getAvatar();
		
		/** 绑定用户数据 **/
		bindUserInfo();
		
		// Cached values are shown first and then refreshed by the server profile. The response
		// handler is built around the api before PelvaraRestClient.execute runs it, and the
		// handler object is not kept here.
		showLoading(getResources().getString(R.string.onloading));
		ProFileApi api = new ProFileApi();
		new PelvaraHttpResponseHandler(this, api, new ProfileResponseHandler(this));
		PelvaraRestClient.execute(api);
	}
	
	/**
	 * 绑定用户数据
	 */
	final void bindUserInfo() {
		// Must run after every view field has been found in onCreate, since each line writes to
		// one of them.
		nameView.setText(currentUser.getFullname());//姓名
		mobileView.setText(currentUser.getMobile());//手机
		phoneView.setText(currentUser.getPhone());//电话
		// An empty or null email shows the no_email string instead of a blank field.
		if (TextUtils.isEmpty(currentUser.getEmail())) {
			emailView.setText(R.string.no_email);
		} else {
			emailView.setText(currentUser.getEmail());
		}
		organizationView.setText(currentUser.getOrganizationName());//公司
		jobTitleView.setText(currentUser.getJobTitle());
		entryDateView.setText(ScreenTextUtils.formatDate(currentUser.getEntryDate()));
		birthdayView.setText(ScreenTextUtils.formatDate(currentUser.getBirthday()));
		StringBuilder stringBuilder = new StringBuilder(); 
		// Joins the full names of the user's departments with "、". Ids that OrganizationModel
		// cannot find, and organizations with an empty parent id, are skipped. A separator is
		// added only when the builder already has text, so ids a, b, c with b missing give "A、C",
		// with no stray separator.
		if (currentUser.getAllDepartmentIds().length > 0) {
			for (int i = 0; i < currentUser.getAllDepartmentIds().length; i++) {
				Organization organization = OrganizationModel.getInstance(this).queryOrganization(currentUser.getAllDepartmentIds()[i]);
				if (organization!=null&&!TextUtils.isEmpty(organization.getParentId())) {
					if (i!=0&&!TextUtils.isEmpty(stringBuilder.toString())) {
						stringBuilder.append("、");
					}
					stringBuilder.append(organization.getFullname());
				}
			}
		}
		// Multi-line mode is set before the text. DepartmentsPostRunnable runs later on the UI
		// thread, after this text is in place.
		departmentsView.setSingleLine(false);
		departmentsView.setText(stringBuilder.toString());
		departmentsView.post(new DepartmentsPostRunnable(this));
		
		qqView.setText(currentUser.getQq());
		
		// Loads the small-size variant of the avatar URL, as built by ImageNameHelper, into
		// photoEditor.
		ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(currentUser.getAvatar(), ImageType.IAMGAE_SMALL), photoEditor, imageOptions);

	}

	@Override
	public void onClick(View v) {
		
	    // A new EditText is made on each tap, so no input state carries over from one dialog to
	    // the next.
	    final EditText textInput = new EditText(this);
	    
		switch (v.getId()) {
		case R.id.mobile_layout:
			textInput.setInputType(InputType.TYPE_CLASS_PHONE);
			// The third argument is a field code: 3 mobile, 4 phone, 6 QQ, 5 email. showEditDialog
			// reacts to 5 itself and forwards every code to EditDialogPositiveListener.
			showEditDialog(textInput, mobileView, 3);
			break;
		case R.id.phone_layout:
			textInput.setInputType(InputType.TYPE_CLASS_PHONE);
			showEditDialog(textInput, phoneView, 4);
			break;
		case R.id.qq_layout:
			textInput.setInputType(InputType.TYPE_CLASS_PHONE);
			showEditDialog(textInput, qqView, 6);
			break;
		case R.id.email_layout:
			showEditDialog(textInput, emailView, 5);
			break;
		case R.id.back_btn:
			// Before closing, subscribers on the default EventBus receive a ProfileUpdateEvent
			// carrying the user's id.
			EventBus.getDefault().post(new ProfileUpdateEvent(this, currentUser.getId()));
			finish();
			break;

		case R.id.birthday_layout:
			// The shown birthday is parsed as yyyy-MM-dd, so "1990-03-15" sets 1990, month 2 and
			// day 15. When the text is empty or unparsable, the picked fields keep their earlier
			// values.
			String dateStr = birthdayView.getText().toString();
			try {
				if (!TextUtils.isEmpty(dateStr)) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'-'MM'-'dd");
					Date date = dateFormat.parse(dateStr);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					pickedYear = calendar.get(Calendar.YEAR);
					pickedMonth = calendar.get(Calendar.MONTH);
					pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			pendingDateView = birthdayView;
			birthdayMode = true;
			// The entry date goes to the dialog along with the starting date. The dialog is built
			// only when none is held.
			if (datePickerDialog == null) {
				datePickerDialog = new DateWheelDialog(activity, currentUser.getEntryDate(), dateSetListener, pickedYear,pickedMonth, pickedDay,0);
				datePickerDialog.setOnDismissListener(new DatePickerDismissListener(this));
			}
			datePickerDialog.setCanceledOnTouchOutside(true);
			// Guards against a second show when the row is tapped while the dialog is already
			// open.
			if (!datePickerDialog.isShowing()) {
				datePickerDialog.show();
			}
			break;
		default:
			;
		}
		
	}

	/**
	 * Field initializer that runs at construction, before onCreate; the listener holds this
	 * activity.
	 */
	private DateSetListener dateSetListener = new ProfileDateListener(this);

	/**
	 * 把选中的日期写入当前用户并保存
	 */
	final void applyPickedDate() {
		// The month is stored zero-based, so 1 is added, and nothing is zero-padded: 1990, month
		// 2, day 5 gives "1990-3-5".
		String dateStr = pickedYear + "-" + (pickedMonth + 1) + "-" + pickedDay;
		long millis = 0L;
		if (birthdayMode) {
			try {
				// When parsing fails, the exception is only printed and millis stays 0, so "0" is
				// stored as the date.
				millis = ScreenTextUtils.parseBirthday(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			currentUser.setBirthday(String.valueOf(millis));
		} else {
			try {
				millis = ScreenTextUtils.parseEntryDate(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			currentUser.setEntryDate(String.valueOf(millis));
		}
		// The view shows the unpadded string. A later birthday tap can still parse it with the
		// yyyy-MM-dd pattern.
		pendingDateView.setText(dateStr);
		// Dropping the dialog forces the next birthday tap to build a new one that opens on the
		// newly picked date.
		datePickerDialog = null;
		// Runs after the user field is updated, so the request carries the new date.
		saveProfile();
	}
	
	/**
	 * Sends the whole current user plus pendingValue through ProFileModifyApi. The outcome goes to
	 * ProfileSaveResponseHandler.
	 */
	final void saveProfile(){
		ProFileModifyApi api = new ProFileModifyApi(currentUser, pendingValue);
		new PelvaraHttpResponseHandler(this, api, new ProfileSaveResponseHandler(this));
		PelvaraRestClient.execute(api);
	}
	
	/**
	 * 显示编辑对话框
	 * @param editText
	 * @param textView
	 * @param inputType
	 */
	private void showEditDialog(final EditText editText, final TextView textView, int inputType) {
		// Only code 5 changes the input type here; the other codes keep the type onClick set.
		if (inputType == 5) {
		    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		// Prefills the input with whatever the target view currently shows.
		editText.setText(textView.getText());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setView(editText);
		// The positive listener gets the input, the field code and the target view; the null
		// negative listener just dismisses.
		builder.setPositiveButton("确定", new EditDialogPositiveListener(this, editText, inputType, textView));
		builder.setNegativeButton("取消", null);

		AlertDialog alertDialog = builder.create();
		alertDialog.setOnShowListener(new EditDialogShowListener(this, editText));
		alertDialog.show();
	}
	
	/**
	 * 显示信息
	 * 
	 * @param text
	 */
	public final void showToast(String text) {
		// Short toast on this activity; used for the SD card message in onActivityResult.
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// 用户没有进行有效的设置操作，返回
		if (resultCode == RESULT_OK) {
			// Nothing is handled unless the result is RESULT_OK. Codes 0, 1 and 3 pass a picked
			// image path to CameraPhotoUtils.handlePickedImage; code 2 carries a finished file path that
			// is shown and uploaded.
			switch (requestCode) {
			// Gallery result: the returned URI is resolved to a file path through the Media.DATA
			// column. Nothing happens when the data or URI is missing, the SD card is unavailable,
			// or the cursor is null or empty.
			case 0:
				if (data == null||resultCode != RESULT_OK||data.getData()==null) {
					return ;
				}
				if(!SdCardUtils.isAvailable()){
					showToast("SD卡不可用,请检查");
					return ;
				}
				Uri uri = data.getData();
				String[] fileProjection = { Media.DATA };
				Cursor photoCursor = managedQuery(uri, fileProjection, null, null, null);
				if (photoCursor != null) {
					int nameIndex = photoCursor.getColumnIndexOrThrow(Media.DATA);
					if (photoCursor.getCount() > 0) {
						if (photoCursor.moveToFirst()) {
							String path = photoCursor.getString(nameIndex);
							CameraPhotoUtils.handlePickedImage(this, this, CameraPhotoUtils.preparePath(CameraPhotoUtils.preparePath(path)));
						}
					}
				}
				break;
			// Uses the inherited titleText as the captured path when it is non-null. It is cleared
			// afterwards in every case, so a later result cannot reuse the same path.
			case 1:
				if (resultCode == RESULT_OK && titleText != null) {
					titleText = CameraPhotoUtils.preparePath(CameraPhotoUtils.prepareCapturedPath(titleText));
					CameraPhotoUtils.handlePickedImage(this, this, titleText);
				}
				titleText = null;
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					String path = data.getStringExtra("path");
					if (path != null) {
						 Bitmap bp = BitmapFactory.decodeFile(path);
						    ImageLoader.getInstance().displayImage("file://"+path, photoEditor, imageOptions);
						    UploadBitmapApi uploadBitmapApi = new UploadBitmapApi(bp);
						    new PelvaraHttpResponseHandler(this, uploadBitmapApi, new AvatarUploadResponseHandler(this));
						    PelvaraRestClient.execute(uploadBitmapApi);
					}
				}
				break;
			case 3:
			
				// Only the first entry of the "pathList" extra is passed on for handling.
				if (resultCode == RESULT_OK && data != null) {
					ArrayList<String> list = data
							.getStringArrayListExtra("pathList");
					String targetPath = list.get(0);
					Log.i("select pic", "path " + targetPath);

					CameraPhotoUtils.handlePickedImage(this, this, targetPath);
				}
				break;
			}
		}
	}
	
}
