/*
 * Composes new mails, replies, reply-alls, forwards and edited drafts, and posts them as JSON to
 * the mail server's send, save, info and delete endpoints. The action type in the intent decides
 * in initData how the form is prefilled: from an EmailDetailInfo handed over through App data, or
 * from a draft fetched by its abstract. Recipients live in three ContactAutoLayout views and
 * attachments in AttachLayout, with parallel id and name lists kept in step by the upload
 * listener. Quoted original text or the signature sits in originalContent, which a WebView shows
 * and buildMailText appends to the typed body. A handler saves a draft silently every two minutes,
 * and the returned draft id is reused on later saves and deleted after a send or a discard.
 */
package com.pelvara.app.oa.mail.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.BottomBarView;
import com.pelvara.app.oa.core.CreateDelegate;
import com.pelvara.app.oa.core.views.VoiceDelegate;
import com.pelvara.app.oa.mail.callback.AttachUploadListener;
import com.pelvara.app.oa.mail.model.ActionType;
import com.pelvara.app.oa.mail.model.EmailAbstract;
import com.pelvara.app.oa.mail.model.EmailDetailInfo;
import com.pelvara.app.oa.mail.model.PersonalContact;
import com.pelvara.app.oa.mail.model.ReplySetting;
import com.pelvara.app.oa.mail.net.MailHttpCallBack;
import com.pelvara.app.oa.mail.net.MailNet;
import com.pelvara.app.oa.mail.util.MailContactBookParam;
import com.pelvara.app.oa.mail.util.Utils;
import com.pelvara.app.oa.mail.view.AttachLayout;
import com.pelvara.app.oa.mail.view.ContactAutoLayout;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.design.dialog.actionsheet.ActionSheetAlertDialog;
import com.pelvara.design.dialog.actionsheet.ActionSheetItem;
import com.pelvara.lib.account.utils.SecurePref;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.pelvara.lib.sdk.utils.JSONUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactBookActivity;
import com.lanritor.contact.ContactBookParam;
import com.lanritor.contact.UserObj;
import com.lanritor.file.model.CommonFileModel;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEmailActivity extends EmailBaseActivity {

	/**
	 * 存储卡读取权限
	 */
	public static final int PERMISSION_STORGE = 18;

	/**
	 * Intent extra key carrying the ActionType; every startAction overload sets it, and initData
	 * falls back to CREATE when it is absent.
	 */
	public static final String MAIL_ACTION = "mail.action";

	@BindView(R.id.bottom_bar)
	BottomBarView bottomBarView;

	@BindView(R.id.ll_mail_to)
	ContactAutoLayout toView;

	@BindView(R.id.ll_mail_cc)
	ContactAutoLayout ccView;

	@BindView(R.id.ll_mail_bcc)
	ContactAutoLayout bccView;

	@BindView(R.id.et_mail_subject)
	EditText subjectView;

	@BindView(R.id.et_mail_content)
	EditText contentView;

	@BindView(R.id.ll_attachments)
	AttachLayout attachLayout;

	@BindView(R.id.wv_email_original)
	WebView originalView;

	@BindView(R.id.iv_add_attach)
	ImageView addAttachView;

	/**
	 * Drives the bottom bar's file, image and voice pickers; it is created in onCreate before its
	 * listeners are attached, and unhandled activity results are forwarded to it.
	 */
	CreateDelegate createDelegate;

	/**
	 * The mail being replied to or forwarded (from App data or the forward request), or the loaded
	 * draft; buildMailJson reads its folder and id, and calcMailSize counts its body bytes.
	 */
	private EmailDetailInfo detailInfo;

	/**
	 * Kept so onDestroy can remove the self-rescheduling autosave runnable from autoSaveHandler.
	 */
	private Runnable autoSaveTask;
	private Handler autoSaveHandler;

	/**
	 * Read once in onCreate; showContactSourceDialog compares it with "2" to decide whether a
	 * third contact source is offered.
	 */
	private String groupId;
	/**
	 * Id returned by the last successful draft save; buildSaveDraftJson sends it as emailIdentity
	 * on later saves, and it is deleted after a successful send or when the user chooses not to
	 * save.
	 */
	private String draftEid;
	/**
	 * Set from the intent in getDraft for EDIT_DRAFT, or built fresh after a send or save, then
	 * posted on the EventBus.
	 */
	private EmailAbstract emailAbstract;

	/**
	 * Address-book contacts per field, used by pickWbgContacts to preselect ids; bindContactLayout
	 * adds only contacts with a non-zero id, so typed addresses never appear here.
	 */
	private ArrayList<PersonalContact> toContacts = new ArrayList<>();
	private ArrayList<PersonalContact> ccContacts = new ArrayList<>();
	private ArrayList<PersonalContact> bccContacts = new ArrayList<>();

	/**
	 * Parallel lists: index i of attachIds and attachNames always describe the same attachment,
	 * because both are appended together and removed at the same index.
	 */
	private ArrayList<String> attachIds = new ArrayList<>();
	private ArrayList<String> attachNames = new ArrayList<>();
	/**
	 * Ids of inline images of the quoted mail, sent as innerImageId so the server can keep them
	 * with the new body.
	 */
	private ArrayList<String> innerImageIds = new ArrayList<>();

	/**
	 * HTML appended after the typed body when the mail is built: the signature, the quoted
	 * original, or a draft's whole body.
	 */
	private String originalContent;
	/**
	 * Running byte total of accepted attachments; increased when a file is accepted, decreased on
	 * removal, upload failure or cancel, and used by calcMailSize for the size limit.
	 */
	private long attachTotalSize;

	/**
	 * Snapshots of createDelegate's image and file selections from the last change callback,
	 * diffed against its current lists to find what was added or removed.
	 */
	private ArrayList<CommonFileModel> selectedImages = new ArrayList<>();
	private ArrayList<CommonFileModel> selectedFiles = new ArrayList<>();

	/**
	 * Defaults to CREATE; initData replaces it with the intent value, and buildMailText,
	 * buildMailJson, setupOriginalText and the save and send callbacks branch on it.
	 */
	private ActionType actionType = ActionType.CREATE;

	/**
	 * Fire-and-forget delete of one mail by eid; it uses the same folder id 4 that
	 * buildSaveDraftJson saves into, and the empty callback ignores both success and failure.
	 */
	private void deleteDraftMail(String eid) {
		JSONObject paramObj = new JSONObject();
		JsonHelp.put(paramObj, "folderIds", new JSONArray().put(4));
		JsonHelp.put(paramObj, "emailIdentitys", new JSONArray().put(eid));

		PelvaraRestClient.postResult(App.context,
				MailNet.buildUrl("action/index/delMailMulF.do"),
				MailNet.getAuthParams(),
				paramObj.toString(),
				new MailHttpCallBack() {
					@Override
					public void onMailResult(String message,
					                      JSONObject result,
					                      JSONArray results,
					                      String rowfile) {

					}
				});
	}

	/**
	 * 计算邮件总大小，原邮件+新邮件+附件
	 *
	 * @return 总大小字节数
	 */
	private long calcMailSize() {
		// Estimate used for the 50 MB limit: original body bytes plus attachTotalSize plus typed
		// body bytes. Example: 2,000-byte original, 3,145,728 bytes of attachments and a 500-byte
		// body give 3,148,228.
		long size = detailInfo != null ? detailInfo.getMailContent().getBytes().length : 0;
		size += attachTotalSize;
		size += contentView.getText().toString().getBytes().length;
		return size;
	}

	// 获取当前焦点输入框
	private EditText getFocusedEditText() {
		// Returns null when focus is on any non-EditText view or on nothing, so callers must
		// supply a fallback.
		View view = getCurrentFocus();
		if (view instanceof EditText) {
			return (EditText) view;
		}
		return null;
	}

	/**
	 * Escapes the typed body, turns each newline into a break and appends the quoted part.
	 * Example: "Hi\nBob" becomes "Hi</br>Bob</br>" followed by originalContent, or by nothing when
	 * originalContent is null.
	 */
	private String buildMailText() {
		String res = "";
		switch (actionType) {
			case REPLY:
			case CREATE:
			case REPLY_ALL:
			case FORWARD:
			case EDIT_DRAFT:
				res = htmlText(contentView.getText().toString()).replace("\n", "</br>") + "</br>"
						+ (originalContent == null ? "" : originalContent);
				break;
			default:
				// Any other action type sends only the escaped typed body, without
				// originalContent.
				res = htmlText(contentView.getText().toString()).replace("\n", "</br>");
		}

		return res != null ? res : "";
	}

	/**
	 * Asks the server for a forward copy of the mail; the response replaces detailInfo and fills
	 * the subject, inline image ids, attachments and quoted text.
	 */
	private void requestForward(String eid, int folderId, String type) {
		JSONObject paramObj = new JSONObject();
		JsonHelp.put(paramObj, "folderId", folderId);
		JsonHelp.put(paramObj, "emailIdentity", eid);
		JsonHelp.put(paramObj, "operType", type);
		showDialog();
		PelvaraRestClient.postResult(this,
				MailNet.buildUrl("action/mail/writeMail.do"),
				MailNet.getAuthParams(),
				paramObj.toString(),
				new MailHttpCallBack() {
					@Override
					public void onBeforeResult() {
						// The progress dialog opened before the request is closed here before the
						// result is handled.
						dismissDialog();
					}

					@Override
					public void onMailResult(String message, JSONObject result, JSONArray results, String rowfile) {
						if (result != null) {
							PelvaraLog.log("--getExtra-->", result.toString());
							// detailInfo is replaced by the server's forward copy, so later
							// buildMailJson calls read folder and id from this object.
							detailInfo = EmailDetailInfo.formJson(JsonHelp.getJSONObject(result, "results"));
							String title = getString(R.string.email_forward) + ":" + detailInfo.getSubject();
							subjectView.setText(title);

							// Inline image ids and original attachments are appended to the shared
							// lists rather than replacing them.
							Collections.addAll(innerImageIds, detailInfo.getImgIds());
							addOriginalAttachments(detailInfo);

							setupOriginalText(detailInfo);
						}
					}
				});
	}

	private void confirmExit() {
		// An empty mail closes at once without asking; otherwise an action sheet offers saving to
		// drafts or discarding.
		if (isEmptyMail()) {
			finish();
		} else {
			final ArrayList<ActionSheetItem> actionSheetItems = new ArrayList<>();
			actionSheetItems.add(new ActionSheetItem("保存到草稿箱", R.color.official_blue, new ActionSheetItem.OnSheetItemClickListener() {
				@Override
				public void onItemClick(View v, Dialog dialog) {
					// Non-silent save: on success saveDraft shows a toast and finishes the
					// activity itself.
					saveDraft(false);
				}
			}));

			actionSheetItems.add(new ActionSheetItem("不保存", R.color.color_red, new ActionSheetItem.OnSheetItemClickListener() {
				@Override
				public void onItemClick(View v, Dialog dialog) {
					// Delete the draft that was saved automatically.
					if (draftEid != null) {
						// draftEid is set only by a successful save, so a discard before the first
						// autosave deletes nothing.
						deleteDraftMail(draftEid);
					}

					EditEmailActivity.this.finish();
				}
			}));
			final ActionSheetAlertDialog actionSheetAlertDialog = new ActionSheetAlertDialog(this, actionSheetItems, true);
			// The sheet closes after either choice is tapped.
			actionSheetAlertDialog.setDismissOnItemClick(true);
			actionSheetAlertDialog.show();
		}
	}

	private void onSendFailed(String code, String msg) {
		// The unsent content is saved silently as a draft first, so a failed send keeps the user's
		// text on the server.
		saveDraft(true);
		PelvaraLog.log("--send fail-->", "code: " + code + "  msg: " + msg);
		// One specific server error code gets a dedicated string resource; any other code shows
		// the server's message.
		if ("senderr-SEND_MAIL_002".equals(code)) {
			showToast(R.string.email_update_pass_toast);
		} else {
			showToast(msg);
		}
	}

	/**
	 * 绑定收件人等联系人布局回调事件
	 */
	private void bindContactLayout(ContactAutoLayout layoutView, final List<PersonalContact> stored, final int addButton, final int addrTextView) {
		// Wires one recipient field: the field's add button is visible only while its input has
		// focus, a checked chip reveals its address in the matching text view, and address-book
		// contacts are mirrored into the stored list.
		layoutView.setEditable(true);
		layoutView.setEditFocusListener(new ContactAutoLayout.EditFocusListener() {
			@Override
			public void onEditFocusChanged(boolean focused) {
				if (focused) {
					findViewById(addButton).setVisibility(View.VISIBLE);
				} else {
					findViewById(addButton).setVisibility(View.INVISIBLE);
				}
			}
		});

		layoutView.setContactSelectLis(new ContactAutoLayout.ContactSelectCallback() {
			@Override
			public void onContactAdded(View view, PersonalContact contact) {
				// 只保存通讯录联系人
				if (contact.getId() != null && contact.getId().longValue() != 0L) {
					// Only these id-bearing contacts are tracked, because pickWbgContacts turns
					// the stored list into user ids to preselect.
					stored.add(contact);
				}
			}

			@Override
			public void onContactCheckedChanged(View view, PersonalContact contact, boolean isChecked) {
				PelvaraLog.log("-->", "on contact selected " + isChecked);
				if (isChecked) {
					// Checking a chip shows its full address below the field; unchecking removes
					// that line from layout with GONE.
					setTextView(addrTextView, contact.getEmailAddr());
					findViewById(addrTextView).setVisibility(View.VISIBLE);
				} else {
					findViewById(addrTextView).setVisibility(View.GONE);
				}
			}

			@Override
			public void onContactRemoved(View view, PersonalContact contact) {
				// Mirrors onContactAdded, so only contacts that could have been stored are
				// removed.
				if (contact.getId() != null && contact.getId().longValue() != 0L) {
					stored.remove(contact);
				}
			}
		});
	}

	/**
	 * Restores a draft: recipients and subject go into their fields, while the whole saved body
	 * becomes originalContent in the WebView rather than in the editable body.
	 */
	private void fillFromDraft(JSONObject result) {
		detailInfo = EmailDetailInfo.formJson(result);
		// Recipients are set on the layouts only; the stored address-book lists are not refilled
		// from the draft.
		toView.setContactDatas(detailInfo.getToContacts());
		ccView.setContactDatas(detailInfo.getCcContacts());
		bccView.setContactDatas(detailInfo.getBccContacts());
		subjectView.setText(detailInfo.getSubject());

		// Because the draft's body is kept as originalContent, the next send or save places any
		// newly typed text in front of it.
		originalContent = detailInfo.getMailContent();
		showOriginalHtml(originalContent);
		findViewById(R.id.tv_edit_original).setVisibility(View.VISIBLE);

		// Inline image ids and attachments of the draft are appended so saving or sending keeps
		// them.
		Collections.addAll(innerImageIds, detailInfo.getImgIds());
		addOriginalAttachments(detailInfo);
	}

	/**
	 * Configures the WebView that shows the quoted HTML: UTF-8 text, page scaled to fit, pinch
	 * zoom without on-screen buttons, links handed to other apps, and the REST client's cookies
	 * copied in.
	 */
	private void setupWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The mixed-content setting is applied only on Lollipop and later.
			webSettings.setMixedContentMode(0);
		}

		// 链接交给系统打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any link tapped in the quoted mail is opened with ACTION_VIEW; returning true
				// keeps the WebView itself from loading it, even when no app can handle it and
				// only a log line is written.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					PelvaraLog.error(EditEmailActivity.class.getName(), e.toString());
				}
				return true;
			}
		});

		// Each cookie the REST client holds for the mail base URL is set for the mail host, so
		// requests made by the WebView to that host carry the same cookies.
		CookieManager cookieManager = CookieManager.getInstance();
		Map<String, String> cookies = PelvaraRestClient.getCookies(MailNet.getBaseUrl());
		for (Map.Entry<String, String> entry : cookies.entrySet()) {
			cookieManager.setCookie(MailNet.getHost(), entry.getKey() + "=" + entry.getValue());
		}

		// Lollipop and later write cookies with flush; older releases need the CookieSyncManager
		// created before it can sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.createInstance(this);
			CookieSyncManager.getInstance().sync();
		}
	}

	// 包装成完整的本地HTML文档
	private String wrapHtml(String content) {
		// Wraps an HTML fragment in a full XHTML document whose viewport meta and auto-sized
		// images work with the wide-viewport and overview settings from setupWebView.
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML Basic 1.1//EN\" \"http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd\">");
		sb.append("<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=yes\"/> " +
				"<style>img{width:auto; height:auto;}</style>" +
				"</head>");

		sb.append("<body bgcolor=\"#F7F7F7\">");
		sb.append(content);
		sb.append("</body></html>");

		return sb.toString();
	}

	private void showOriginalHtml(String content) {
		originalView.setVisibility(View.VISIBLE);
		// Loading with the mail base URL lets relative image and link paths in the fragment
		// resolve against the mail server.
		originalView.loadDataWithBaseURL(MailNet.getBaseUrl(),
				wrapHtml(content),
				"text/html", "UTF-8", null);
	}

	private void openFilePicker() {
		// Opens the system picker for any openable file; the result returns to onActivityResult
		// under request code 111.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		startActivityForResult(intent, 111);
	}

	private void showContactSourceDialog(final int contactType) {
		final CharSequence[] items;
		// contactType is 0, 1 or 2 for the To, Cc and Bcc fields, as passed by click; group "2"
		// gets a third list item, so which == 2 can only arise for that group.
		if (!"2".equals(groupId)) {
			items = new CharSequence[]{getString(R.string.mail_wbg_contact),
					getString(R.string.mail_personal_contact),
			};
		} else {
			items = new CharSequence[]{getString(R.string.mail_wbg_contact),
					getString(R.string.mail_personal_contact),
					getString(R.string.mail_crm_contact),
			};
		}

		MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
		builder.items(items);
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				// Address-book selection goes through pickWbgContacts, which keeps the stored id
				// list in sync; the personal and CRM pickers below replace the field's whole
				// contact list with their result instead.
				if (which == 0) { // 通讯录
					if (contactType == 0) {
						pickWbgContacts(toView, toContacts);
					} else if (contactType == 1) {
						pickWbgContacts(ccView, ccContacts);
					} else {
						pickWbgContacts(bccView, bccContacts);
					}
				} else if (which == 1) { // 个人联系人
					if (contactType == 0) {
						MailContactActivity.invoke(EditEmailActivity.this,
								toView.getContactDatas(),
								new MailContactBookParam.IMailSelect() {
									@Override
									public boolean onSelect(List<PersonalContact> contacts, int parentId) {
										toView.setContactDatas(contacts);
										toView.requestEditFocus();
										return true;
									}
								});
					} else if (contactType == 1) {
						MailContactActivity.invoke(EditEmailActivity.this,
								ccView.getContactDatas(),
								new MailContactBookParam.IMailSelect() {
									@Override
									public boolean onSelect(List<PersonalContact> contacts, int parentId) {
										ccView.setContactDatas(contacts);
										ccView.requestEditFocus();
										return true;
									}
								});
					} else {
						MailContactActivity.invoke(EditEmailActivity.this,
								bccView.getContactDatas(),
								new MailContactBookParam.IMailSelect() {
									@Override
									public boolean onSelect(List<PersonalContact> contacts, int parentId) {
										bccView.setContactDatas(contacts);
										bccView.requestEditFocus();
										return true;
									}
								});
					}
				} else if (which == 2) { // CRM
					if (contactType == 0) {
						MailCrmContactActivity.invoke(EditEmailActivity.this,
								toView.getContactDatas(),
								new MailContactBookParam.IMailSelect() {
									@Override
									public boolean onSelect(List<PersonalContact> contacts, int parentId) {
										toView.setContactDatas(contacts);
										toView.requestEditFocus();
										return true;
									}
								});
					} else if (contactType == 1) {
						MailCrmContactActivity.invoke(EditEmailActivity.this,
								ccView.getContactDatas(),
								new MailContactBookParam.IMailSelect() {
									@Override
									public boolean onSelect(List<PersonalContact> contacts, int parentId) {
										ccView.setContactDatas(contacts);
										ccView.requestEditFocus();
										return true;
									}
								});
					} else {
						MailCrmContactActivity.invoke(EditEmailActivity.this,
								bccView.getContactDatas(),
								new MailContactBookParam.IMailSelect() {
									@Override
									public boolean onSelect(List<PersonalContact> contacts, int parentId) {
										bccView.setContactDatas(contacts);
										bccView.requestEditFocus();
										return true;
									}
								});
					}

				}
			}
		});
		builder.build().show();
	}

	private void pickWbgContacts(final ContactAutoLayout layoutView, final List<PersonalContact> stored) {
		// The address book is opened with the ids already chosen in this field preselected.
		List<Long> storedUsers = new ArrayList<>();
		for (PersonalContact c : stored) {
			storedUsers.add(c.getId());
		}
		final ContactBookParam param = ContactBookParam.buildMultiSelectUserParam("通讯录", storedUsers, new ContactBookParam.ISelect() {
			@Override
			public boolean onSelect(List<Long> data, int parentId) {
				// Builds contacts from the returned ids and adds each to the field, then drops
				// from the field every previously stored contact not in the new set and makes the
				// new set the stored list. Example: stored A, B and selection B, C leave A removed
				// from the field and B, C stored, with equality as PersonalContact defines it.
				List<PersonalContact> newContacts = new ArrayList<>();
				for (long id : data) {
					UserObj user = UserObj.fromUserId(id);
					PersonalContact contact = new PersonalContact(user.getFullName(), user.getEmail());
					contact.setId(user.getId());
					newContacts.add(contact);
					layoutView.addContactData(contact);
				}
				stored.removeAll(newContacts);
				layoutView.removeContactData(stored);
				stored.clear();
				stored.addAll(newContacts);
				return true;
			}
		});
		// Extra picker settings: a fixed parentId and a filter that tests true for users whose
		// email is empty.
		param.parentId = -7;
		param.filter = new ContactBookParam.IFilter() {
			@Override
			public boolean test(Contact contact) {
				return contact instanceof UserObj && TextUtils.isEmpty(((UserObj) contact).getEmail());
			}
		};
		ContactBookActivity.runActivity(this, param);
	}

	/**
	 * Sends the mail built by buildMailJson; on success it posts an EmailAbstract event, deletes
	 * drafts that are no longer needed and finishes; on failure it hands the raw code and message
	 * to onSendFailed.
	 */
	private void sendMail() {
		showDialog();
		PelvaraRestClient.postResult(this,
				MailNet.buildUrl("action/mail/sendMail.do"),
				MailNet.getAuthParams(),
				buildMailJson().toString(),
				new MailHttpCallBack() {
					@Override
					public void onMailResult(String message, JSONObject result, JSONArray results, String rowfile) {
						// The progress dialog is closed in the result callback for both success
						// and failure.
						dismissDialog();
						if (result != null) {
							showToast(R.string.mail_send_succeed);

							// Remove from draft box.
							if (actionType.equals(ActionType.EDIT_DRAFT)) {
								// For an edited draft the opened draft is deleted and its abstract
								// is posted with folder id -1; emailAbstract is non-null here
								// because getDraft set it.
								deleteDraftMail(emailAbstract.getEid());
								emailAbstract.setFolderId(-1);
								EventBus.getDefault().post(emailAbstract);
							} else {
								// Any other action builds a new abstract from the form, with the
								// eid taken from the response's "results" field and folder id 2.
								emailAbstract = new EmailAbstract();
								emailAbstract.setCreateTime(System.currentTimeMillis());
								emailAbstract.setSubject(subjectView.getText().toString().trim());
								emailAbstract.setToName(Utils.joinNames(toView.getContactDatas(), ","));
								emailAbstract.setFolderId(2);
								emailAbstract.setReadStatus(1);
								emailAbstract.setEid(JSONUtils.getString(result, "results"));
								EventBus.getDefault().post(emailAbstract);
							}

							// Also removes any draft made by autosave during this session, which
							// is distinct from the opened draft.
							if (!TextUtils.isEmpty(draftEid)) {
								deleteDraftMail(draftEid);
							}

							finish();
						} else {
							// A null result counts as failure; rowfile is passed as the error
							// code.
							onSendFailed(rowfile, message);
						}
					}
				});
	}

	/**
	 * 处理原邮件中和被添加到新邮件的附件
	 */
	private void addOriginalAttachments(final EmailDetailInfo detailInfo) {
		// Appends the original mail's attachments to the shared lists and the layout. start marks
		// where this mail's entries begin, so the loop touches only new entries while sizes and
		// urls, which belong to this mail alone, are indexed from 0. Example: 2 existing plus 3
		// new gives start 2, list indexes 2 to 4 and array indexes 0 to 2.
		int start = attachNames.size();
		Collections.addAll(attachIds, detailInfo.getAttachIds());
		Collections.addAll(attachNames, detailInfo.getAttachNames());

		long[] sizes = detailInfo.getAttachSizes();
		String[] urls = detailInfo.getAttachUrls();

		for (int i = 0; i < attachNames.size() - start; i++) {
			// Original attachments count toward the size limit like newly added files.
			attachTotalSize += sizes[i];
			attachLayout.addRemoteAttach(
					attachNames.get(start + i),
					attachIds.get(start + i),
					sizes[i],
					urls[i],
					true);
		}
	}

	private void initData() {
		// A missing extra falls back to CREATE.
		actionType = (ActionType) getIntent().getSerializableExtra(MAIL_ACTION);
		if (actionType == null) {
			actionType = ActionType.CREATE;
		}

		// Reply, reply-all and forward need the EmailDetailInfo stored by the matching startAction
		// overload; the assignment inside the condition runs only for those three types, because
		// the || short-circuits for the others.
		if (!(actionType == ActionType.REPLY || actionType == ActionType.REPLY_ALL || actionType == ActionType.FORWARD)
				|| (detailInfo = (EmailDetailInfo) App.getData(EditEmailActivity.class)) != null) {
			switch (actionType) {
				/**
				 * Create Email,we should set signature.
				 */
				case CREATE:
					// A new mail starts with the signature as its quoted part, and the edit link
					// is relabelled for editing the signature.
					String sign = ReplySetting.getSignature();
					if (!TextUtils.isEmpty(sign)) {
						showOriginalHtml(sign);
						originalContent = sign;
						TextView v = findViewById(R.id.tv_edit_original);
						v.setText(R.string.mail_edit_signature);
						v.setVisibility(View.VISIBLE);
					}
					break;
				case REPLY:    // 回复邮件
					String title = getString(R.string.email_reply) + ":" + detailInfo.getSubject();
					subjectView.setText(title);

					// The original sender becomes the only To recipient; the quoted text is built
					// by setupOriginalText.
					PersonalContact replyTo = new PersonalContact(detailInfo.getFromName(), detailInfo.getFromAddr());
					toView.addContactData(replyTo);

					Collections.addAll(innerImageIds, detailInfo.getImgIds());
					setupOriginalText(detailInfo);

					contentView.requestFocus();
					break;
				case REPLY_ALL: // 全部回复
					title = getString(R.string.email_reply_all) + ":" + detailInfo.getSubject();
					subjectView.setText(title);

					PersonalContact sender = new PersonalContact(detailInfo.getFromName(), detailInfo.getFromAddr());
					toView.addContactData(sender);

					// Reply-all also copies the original To and Cc recipients, skipping the
					// current user's own address read from secure preferences, and opens the
					// Cc/Bcc section.
					if (!detailInfo.getToContacts().isEmpty() || !detailInfo.getCcContacts().isEmpty()) {
						String user = SecurePref.getInstance().getUserString("com.weibangong.mail.mail_user");
						for (PersonalContact contact : detailInfo.getToContacts()) {
							// 排除自己的邮箱
							if (!user.equals(contact.getEmailAddr())) {
								toView.addContactData(contact);
							}
						}

						for (PersonalContact contact : detailInfo.getCcContacts()) {
							// 排除自己的邮箱
							if (!user.equals(contact.getEmailAddr())) {
								ccView.addContactData(contact);
							}
						}

						// Same switch of visibility as tapping the Cc/Bcc toggle in click.
						findViewById(R.id.tv_cc_bcc).setVisibility(View.GONE);
						findViewById(R.id.ll_cc_bcc).setVisibility(View.VISIBLE);
					}

					Collections.addAll(innerImageIds, detailInfo.getImgIds());
					setupOriginalText(detailInfo);

					contentView.requestFocus();
					break;
				case FORWARD:   // 转发邮件
					// Forward content comes from a server request, so the subject and quote appear
					// only after requestForward's callback.
					requestForward(detailInfo.getEmailIdentity(), detailInfo.getFolderId(), "forward");
					break;
				case EDIT_DRAFT:
					// The draft is fetched asynchronously; the form is filled in getDraft's
					// callback.
					getDraft();
					break;
				default:
					break;
			}
		} else {
			// Reached when a reply, reply-all or forward arrives without its stored detail; the
			// screen closes after the toast.
			showToast("数据传输错误，请重试");
			finish();
		}
	}

	/**
	 * The detail object travels through App's static data store keyed by this class, not through
	 * the intent; initData reads it for reply, reply-all and forward.
	 */
	public static void startAction(Context context, @NonNull EmailDetailInfo item, ActionType actionType) {
		Intent intent = new Intent(context, EditEmailActivity.class);
		intent.putExtra(EditEmailActivity.MAIL_ACTION, actionType);
		App.putData(EditEmailActivity.class, item);
		context.startActivity(intent);
	}

	/**
	 * @return 是否可以发送
	 */
	private boolean validateBeforeSend() {
		// Checks run in order and the first failure wins: uploads finished, uploads succeeded, any
		// half-typed text in each field is a valid address, at least one recipient exists, and the
		// subject is not blank.
		if (!attachLayout.isUploadFinished()) {
			Toast.makeText(this, R.string.mail_error_file_uploading, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!attachLayout.isAllUploadSucceed()) {
			showToast(R.string.mail_error_file_upload_failed);
			return false;
		}

		// Typed text that was never turned into a chip must still be a valid address, because
		// buildMailJson adds a valid typed address as a recipient.
		if (!TextUtils.isEmpty(toView.getEditText().trim())
				&& !StringUtils.isEmail(toView.getEditText())) {
			Toast.makeText(this, "收件人邮箱地址不合法", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!TextUtils.isEmpty(ccView.getEditText().trim())
				&& !StringUtils.isEmail(ccView.getEditText())) {
			Toast.makeText(this, "抄送人邮箱地址不合法", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (!TextUtils.isEmpty(bccView.getEditText().trim())
				&& !StringUtils.isEmail(bccView.getEditText())) {
			Toast.makeText(this, "密送人邮箱地址不合法", Toast.LENGTH_SHORT).show();
			return false;
		}

		// A recipient can come from a chip or from valid typed text in any of the three fields.
		if (TextUtils.isEmpty(toView.getEditText().trim()) && toView.getContactDatas().isEmpty() &&
				TextUtils.isEmpty(ccView.getEditText().trim()) && ccView.getContactDatas().isEmpty() &&
				TextUtils.isEmpty(bccView.getEditText().trim()) && bccView.getContactDatas().isEmpty()) {
			Toast.makeText(this, R.string.mail_send_error_no_receiver, Toast.LENGTH_SHORT).show();
			return false;
		}

		// A blank subject returns false here but opens a confirmation dialog whose OK button calls
		// sendMail itself, after all other checks have passed.
		if (TextUtils.isEmpty(subjectView.getText().toString().trim())) {
			showDialog(
					getString(R.string.mail_warring_subject),
					true,
					getString(R.string.mail_warring_send_with_no_subject),
					getString(R.string.mail_ok),
					new OnSingleClickListener() {
						@Override
						public void onSingleClick(View v) {
							if (mCustomTitleContentDialog != null) {
								mCustomTitleContentDialog.dismiss();
							}
							sendMail();
						}
					},
					getString(R.string.mail_cancel),
					new OnSingleClickListener() {
						@Override
						public void onSingleClick(View v) {
							if (mCustomTitleContentDialog != null) {
								mCustomTitleContentDialog.dismiss();
							}
						}
					});
			return false;
		}

		return true;
	}

	private boolean checkAttachSize(long size) {
		// Limit is 50 * 1024 * 1024 = 52,428,800 bytes. Example: a current total of 52,000,000 and
		// a 500,000-byte file give 52,500,000, so the file is rejected and nothing is added to
		// attachTotalSize.
		if (calcMailSize() + size > 50 * 1024 * 1024) {
			showToast(R.string.mail_attach_too_large);
			return false;
		}

		// Accepted sizes are added here, so callers must not add them again.
		attachTotalSize += size;
		return true;
	}

	/**
	 * 执行文件选择动作时，用文件名填充标题，仅在标题为空时生效
	 */
	private void fillSubjectFromFile(List<CommonFileModel> fileModels) {
		// Uses only the first newly chosen file and strips the text after its last dot:
		// "report.final.pdf" becomes "report.final" and "README" stays as is.
		if (TextUtils.isEmpty(subjectView.getText()) && fileModels.size() > 0) {
			String name = fileModels.get(0).name;
			if (TextUtils.isEmpty(name)) {
				return;
			}

			int index = name.lastIndexOf(".");
			if (index != -1) {
				subjectView.setText(name.substring(0, index));
			} else {
				subjectView.setText(name);
			}
		}
	}

	private JSONObject buildSaveDraftJson() {
		JSONObject data = buildMailJson();
		try {
			// folderId is overwritten with 4, so for a reply the original's folder id set by
			// buildMailJson is not kept.
			data.put("folderId", 4);

			// 如果是二次保存草稿，上送草稿eid
			if (!TextUtils.isEmpty(draftEid)) {
				// Only a draft saved earlier in this session has an id to send; the first save
				// sends none.
				data.put("emailIdentity", draftEid);
			}
		} catch (JSONException e) {
			PelvaraLog.log(getClass().getName(), e.toString());
		}

		return data;
	}

	private JSONObject buildMailJson() {
		JSONObject paramObj = new JSONObject();
		try {
			// Each field lists its chips and then, if the leftover typed text is a valid address,
			// that text as both name and address.
			JSONArray receivers = new JSONArray();
			for (PersonalContact contact : toView.getContactDatas()) {
				receivers.put(Utils.buildAddress(contact.getContactName(), contact.getEmailAddr()));
			}
			String toInput = toView.getEditText();
			if (!TextUtils.isEmpty(toInput) && StringUtils.isEmail(toInput)) {
				receivers.put(Utils.buildAddress(toInput, toInput));
			}

			paramObj.put("to", receivers);

			JSONArray ccs = new JSONArray();
			for (PersonalContact contact : ccView.getContactDatas()) {
				ccs.put(Utils.buildAddress(contact.getContactName(), contact.getEmailAddr()));
			}
			String ccInput = ccView.getEditText();
			if (!TextUtils.isEmpty(ccInput) && StringUtils.isEmail(ccInput)) {
				ccs.put(Utils.buildAddress(ccInput, ccInput));
			}

			paramObj.put("cc", ccs);

			JSONArray bccs = new JSONArray();
			for (PersonalContact contact : bccView.getContactDatas()) {
				bccs.put(Utils.buildAddress(contact.getContactName(), contact.getEmailAddr()));
			}
			String bccInput = bccView.getEditText();
			if (!TextUtils.isEmpty(bccInput) && StringUtils.isEmail(bccInput)) {
				bccs.put(Utils.buildAddress(bccInput, bccInput));
			}
			paramObj.put("bcc", bccs);

			// Subject is trimmed; body, inline image ids and the parallel attachment id and name
			// lists are added as they stand.
			paramObj.put("subject", subjectView.getText().toString().trim())
					.put("text", buildMailText())
					.put("innerImageId", new JSONArray(innerImageIds))
					.put("attachFileId", new JSONArray(attachIds))
					.put("attachFileName", new JSONArray(attachNames));

			// Reply types add the original's folder and id with their operType; forward adds only
			// folder and operType, and any other action adds nothing. A JSONException is only
			// logged, so a partly filled object can be returned.
			switch (actionType) {
				case REPLY:
					paramObj.put("operType", "reply");
					paramObj.put("folderId", detailInfo.getFolderId());
					paramObj.put("originalEid", detailInfo.getEmailIdentity());
					break;
				case REPLY_ALL:
					paramObj.put("operType", "replyall");
					paramObj.put("folderId", detailInfo.getFolderId());
					paramObj.put("originalEid", detailInfo.getEmailIdentity());
					break;
				case FORWARD:
					paramObj.put("folderId", detailInfo.getFolderId());
					paramObj.put("operType", "forward");
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			PelvaraLog.log(getClass().getName(), e.toString());
		}

		return paramObj;
	}

	private void removeSelectedFile(CommonFileModel model) {
		// A model is either a chosen file or a chosen image; if it is not in the files list it is
		// treated as an image.
		if (selectedFiles.remove(model)) {
			createDelegate.removeFile(model);
		} else {
			selectedImages.remove(model);
			createDelegate.removeImage(model);
		}
	}

	/**
	 * Handles the three add-recipient buttons, the Cc/Bcc reveal and the edit link for the quoted
	 * text; the add buttons share one tracking event id.
	 */
	@OnClick({
			R.id.iv_add_to,
			R.id.iv_add_cc,
			R.id.iv_add_bcc,
			R.id.tv_cc_bcc,
			R.id.tv_edit_original})
	void click(View view) {
		if (view.getId() == R.id.iv_add_to) {
			showContactSourceDialog(0);
			PelvaraAgent.trackEvent("M00085");
		} else if (view.getId() == R.id.iv_add_cc) {
			showContactSourceDialog(1);
			PelvaraAgent.trackEvent("M00085");
		} else if (view.getId() == R.id.iv_add_bcc) {
			showContactSourceDialog(2);
			PelvaraAgent.trackEvent("M00085");
		} else if (view.getId() == R.id.tv_cc_bcc) {
			// The toggle hides itself and opens the Cc/Bcc rows, so it works once per screen.
			view.setVisibility(View.GONE);
			findViewById(R.id.ll_cc_bcc).setVisibility(View.VISIBLE);
			ccView.requestEditFocus();
		} else if (view.getId() == R.id.tv_edit_original) {
			// The editor gets a title matching the action and the current originalContent.
			EditOriginalActivity.startAction(this,
					getString(actionType == ActionType.CREATE ?
							R.string.mail_edit_signature : R.string.email_edit_original), originalContent);
		}
	}

	public void getDraft() {
		// The abstract is present only when the EmailAbstract overload of startAction started this
		// screen; EDIT_DRAFT relies on that.
		emailAbstract = (EmailAbstract) getIntent().getSerializableExtra("mail.info.abstract");

		JSONObject paramObj = new JSONObject();
		try {
			paramObj.put("emailIdentity", emailAbstract.getEid());
			paramObj.put("folderId", emailAbstract.getFolderId());
			paramObj.put("status", emailAbstract.getReadStatus());
		} catch (JSONException e) {
			PelvaraLog.log(getClass().getName(), e.toString());
		}

		PelvaraRestClient.postResult(this,
				MailNet.buildUrl("action/mail/mailInfo.do"),
				MailNet.getAuthParams(),
				paramObj.toString(),
				new MailHttpCallBack() {
					@Override
					public void onMailResult(String message, JSONObject result, JSONArray results, String rowfile) {
						if (result != null) {
							JSONObject info = JSONUtils.getJSONObject(result, "results");
							// The draft's detail is in the response's "results" object; a failure
							// only shows the server message and leaves the form empty.
							fillFromDraft(info);
						} else {
							showToast(message);
						}
					}
				});
	}

	/**
	 * Recipients are not checked, so a mail with only recipients counts as empty: it is neither
	 * autosaved nor confirmed on exit.
	 */
	public boolean isEmptyMail() {
		return (TextUtils.isEmpty(subjectView.getText().toString().trim()) &&
				TextUtils.isEmpty(contentView.getText().toString().trim()) &&
				attachIds.isEmpty());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 111 is the file picker from openFilePicker; a path that cannot be resolved
		// is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 111 && data != null) {
			String filePath = FileUtils.getPath(data.getData());
			if (filePath != null) {
				File file = new File(filePath);
				// Same 50 MB rule as checkAttachSize, applied inline, with the accepted size added
				// before the file is handed to the layout.
				if (calcMailSize() + file.length() > 50 * 1024 * 1024) {
					showToast(R.string.mail_attach_too_large);
				} else {
					attachTotalSize += file.length();
					attachLayout.addAttachFile(CommonFileModel.fromLocalPath(filePath));
				}
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == 110 && data != null) {
			// Request code 110 reads the edited HTML from App data keyed by EditOriginalActivity
			// and shows it; buildMailText will append this new originalContent.
			originalContent = (String) App.getData(EditOriginalActivity.class);
			showOriginalHtml(originalContent);
		} else {
			// All other results, including cancelled picks, go to the bottom-bar delegate.
			createDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirm-or-finish path as the navigation button.
		confirmExit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are bound before any listener or data setup touches them, and initData runs only
		// after the fields, WebView and listeners are ready.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_email);
		ButterKnife.bind(this);
		groupId = SecurePref.getInstance().getUserString("com.weibangong.mail.group_id");

		// The send button sends only when validation passes; the blank-subject case sends from its
		// own dialog.
		setNaviRightListener(R.drawable.icon_send_mail, new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				if (validateBeforeSend()) {
					sendMail();
				}
			}
		});

		setNaviLeftListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				confirmExit();
			}
		});
		setNaviTitle(getString(R.string.mail_write_email));

		// Each field gets its own add button, address line and stored list.
		bindContactLayout(toView, toContacts, R.id.iv_add_to, R.id.tv_mail_to_addr);
		bindContactLayout(ccView, ccContacts, R.id.iv_add_cc, R.id.tv_mail_cc_addr);
		bindContactLayout(bccView, bccContacts, R.id.iv_add_bcc, R.id.tv_mail_bcc_addr);

		setupWebView(originalView);

		addAttachView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage permission is asked before picking; onRequestPermissionsResult opens the
				// picker once it is granted.
				if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					openFilePicker();
				} else {
					ActivityCompat.requestPermissions(EditEmailActivity.this,
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE},
							PERMISSION_STORGE);
				}
			}
		});
		// Keeps attachIds, attachNames, attachTotalSize and the delegate's selections in step with
		// the attachment layout.
		attachLayout.setUploadListener(new AttachUploadListener() {
			@Override
			public void onUploadSuccess(String name, String oid) {
				// Name and id are appended together, which keeps the two lists parallel.
				attachNames.add(name);
				attachIds.add(oid);
			}

			@Override
			public void onAttachRemoved(CommonFileModel model, String name, String oid, long size) {
				// The size is subtracted before anything else, so it is undone even when the
				// attachment has no server id.
				attachTotalSize -= size;
				if (oid == null) {
					return;
				}

				// Finds the index of the removed id and removes that index from both lists; an id
				// not found leaves both unchanged.
				int idx = 0;
				for (; idx < attachIds.size(); idx++) {
					if (oid.equals(attachIds.get(idx))) {
						break;
					}
				}
				if (idx < attachIds.size()) {
					attachIds.remove(idx);
					attachNames.remove(idx);
				}

				// Also unselects the file or image in the bottom-bar delegate.
				if (model != null) {
					removeSelectedFile(model);
				}
			}

			@Override
			public void onUploadFailed(CommonFileModel fileModel) {
				// Undoes the size added when the file was accepted.
				attachTotalSize -= fileModel.length();
				removeSelectedFile(fileModel);
			}

			@Override
			public void onUploadCancel(CommonFileModel fileModel) {
				attachTotalSize -= fileModel.length();
				removeSelectedFile(fileModel);
			}
		});

		createDelegate = new CreateDelegate(this);
		bottomBarView.showFeature(131);
		// Recognised speech is inserted at the cursor of the focused text field, or of the mail
		// body when no text field has focus; empty results are ignored.
		createDelegate.setVoiceCallback(new VoiceDelegate.OnVoiceCallback() {
			@Override
			public void onResult(String string) {
				if (!TextUtils.isEmpty(string)) {
					EditText focusedET = getFocusedEditText();
					if (focusedET == null) {
						focusedET = contentView;
					}

					int idx = focusedET.getSelectionStart();
					focusedET.getText().insert(idx, string);
				}
			}
		});

		bottomBarView.attachTo(createDelegate);
		// Up to 100 files and 100 images may be selected in the delegate.
		createDelegate.setMaxFileCount(100);
		createDelegate.setMaxImageCount(100);
		createDelegate.setDataChangeListener(new CreateDelegate.DataChangeListener() {
			@Override
			public void onFilesChange() {
				// Diffs the previous snapshot against the delegate's current files. Example:
				// snapshot a, b and current b, c give removed a and added c.
				List<CommonFileModel> removed = new ArrayList<>(selectedFiles);
				removed.removeAll(createDelegate.getSelectedFiles());
				for (CommonFileModel model : removed) {
					attachLayout.removeAttach(model);
				}

				List<CommonFileModel> added = new ArrayList<>(createDelegate.getSelectedFiles());
				added.removeAll(selectedFiles);
				for (CommonFileModel model : added) {
					// A file over the size limit is dropped from the delegate's own selection, so
					// the later snapshot leaves it out.
					if (checkAttachSize(model.length())) {
						attachLayout.addAttachFile(model);
					} else {
						createDelegate.getSelectedFiles().remove(model);
					}
				}

				fillSubjectFromFile(added);

				// The snapshot is taken after rejected files were removed, so it matches what the
				// layout shows.
				selectedFiles.clear();
				selectedFiles.addAll(createDelegate.getSelectedFiles());
			}

			@Override
			public void onImagesChange() {
				// Only added images are handled; images unselected in the delegate are not removed
				// from the layout here.
				List<CommonFileModel> added = new ArrayList<>(createDelegate.getImageList());
				added.removeAll(selectedImages);
				for (CommonFileModel model : added) {
					if (checkAttachSize(model.length())) {
						attachLayout.addAttachFile(model);
					} else {
						createDelegate.getImageList().remove(model);
					}
				}

				fillSubjectFromFile(added);

				selectedImages.clear();
				selectedImages.addAll(createDelegate.getImageList());
			}

			@Override
			public void onVoteChange() {
			}

			@Override
			public void onAtUsers(List<Contact> contacts) {

			}
		});

		// Runs after all views and listeners are set, because the reply and draft paths fill
		// fields and attachments.
		initData();

		autoSaveHandler = new Handler();
		// First autosave after 120,000 ms; the runnable schedules itself again with the same
		// delay, and onDestroy removes it.
		autoSaveHandler.postDelayed(autoSaveTask = new Runnable() {
			@Override
			public void run() {
				saveDraft(true);
				autoSaveHandler.postDelayed(this, 2 * 60 * 1000);
			}
		}, 2 * 60 * 1000);
	}

	@Override
	protected void onDestroy() {
		PelvaraLog.log("--on destroy-->", autoSaveHandler.toString());
		// Without this the runnable would keep firing saves after the screen is gone.
		autoSaveHandler.removeCallbacks(autoSaveTask);
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_STORGE) {
			// An empty grantResults, as for a cancelled request, counts as denied.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				openFilePicker();
			} else {
				showToast("权限被禁止，无法选择附件");
			}
		}
	}

	/**
	 * @param silence 是否在后台静默保存
	 */
	public void saveDraft(boolean silence) {
		// Empty mails are never saved, so the autosave timer does nothing until a subject, body or
		// attachment exists.
		if (isEmptyMail()) {
			return;
		}

		// Silent saves, used by autosave and failed sends, show no dialog, no toast and do not
		// close the screen.
		if (!silence) {
			showDialog();
		}

		PelvaraRestClient.postResult(this,
				MailNet.buildUrl("action/mail/saveMail.do"),
				MailNet.getAuthParams(),
				buildSaveDraftJson().toString(),
				new MailHttpCallBack() {
					@Override
					public void onBeforeResult() {
						// silence is captured by the callback, so only non-silent saves close the
						// dialog they opened.
						if (!silence) {
							dismissDialog();
						}
					}

					@Override
					public void onMailResult(String message, JSONObject result, JSONArray results, String rowfile) {
						if (result != null) {
							// Every successful save, silent or not, records the draft id so the
							// next save sends it via buildSaveDraftJson.
							draftEid = JSONUtils.getString(result, "results");
							if (!silence) {
								// For an edited draft the opened draft is deleted and announced
								// with folder id -1, and the same abstract is then reused for the
								// new draft id with folder id 4.
								if (actionType.equals(ActionType.EDIT_DRAFT)) {
									deleteDraftMail(emailAbstract.getEid());
									EmailAbstract abst = new EmailAbstract();
									abst.setEid(emailAbstract.getEid());
									abst.setFolderId(-1);
									EventBus.getDefault().post(abst);

									emailAbstract.setSubject(subjectView.getText().toString().trim());
									emailAbstract.setToName(Utils.joinNames(toView.getContactDatas(), ","));
									emailAbstract.setCreateTime(System.currentTimeMillis());
									emailAbstract.setEid(draftEid);
									emailAbstract.setFolderId(4);
									EventBus.getDefault().post(emailAbstract);
								} else {
									// Other actions announce a new abstract built from the form.
									emailAbstract = new EmailAbstract();
									emailAbstract.setEid(draftEid);
									emailAbstract.setFolderId(4);
									emailAbstract.setCreateTime(System.currentTimeMillis());
									emailAbstract.setSubject(subjectView.getText().toString().trim());
									emailAbstract.setToName(Utils.joinNames(toView.getContactDatas(), ","));
									emailAbstract.setReadStatus(1);
									EventBus.getDefault().post(emailAbstract);
								}
								// Only the non-silent path finishes, after the events are posted.
								showToast("保存成功！");
								finish();
							}
						} else {
							// Failed silent saves are not reported.
							if (!silence) {
								showToast(message);
							}
						}
					}
				});
	}

	// 准备原邮件内容，用于内容编辑和邮件发送
	public void setupOriginalText(EmailDetailInfo detailInfo) {
		// Builds the quote block for reply and forward: optional signature, a forward or reply
		// header, From with bold name and escaped address, date, subject, To and Cc lists, then
		// the original HTML body.
		StringBuilder sb = new StringBuilder();

		String sign = ReplySetting.getSignature();
		if (!TextUtils.isEmpty(sign)) {
			sb.append(sign);
			sb.append("</br></br>");
		}

		// Other action types get no header line, only the break that follows.
		if (actionType == ActionType.FORWARD) {
			sb.append("</br></br>");
			sb.append(getString(R.string.email_forward_header));
		} else if (actionType == ActionType.REPLY || actionType == ActionType.REPLY_ALL) {
			sb.append("</br></br>");
			sb.append(getString(R.string.email_reply_header));
		}
		sb.append("</br>");

		// Name and address are escaped, and the angle brackets around the address are written as
		// entities so they show as text.
		sb.append(getString(R.string.mail_from)).append(":").append("  <b>")
				.append(htmlText(detailInfo.getFromName())).append("</b>")
				.append("&lt;").append(htmlText(detailInfo.getFromAddr())).append("&gt;")
				.append("</br>");

		// Send time is formatted with the pattern given here.
		sb.append(getString(R.string.email_date)).append(":").append("  ")
				.append(DateUtils.format(detailInfo.getSendTime(), "yyyy年M月d日 HH:mm:ss")).append("</br>");

		sb.append(getString(R.string.mail_subject)).append(":").append("  ")
				.append(htmlText(detailInfo.getSubject()));

		String[] toAddrs = detailInfo.getToAddrs();
		if (toAddrs.length > 0) {
			sb.append("</br>").append(getString(R.string.mail_to)).append(":").append("  ");
			for (int i = 0; i < toAddrs.length; i++) {
				if (i > 0) {
					sb.append(", ").append(htmlText(toAddrs[i]));
				} else {
					sb.append(htmlText(toAddrs[i]));
				}
			}
		}

		String[] ccAddrs = detailInfo.getCcAddrs();
		if (ccAddrs.length > 0) {
			sb.append("</br>").append(getString(R.string.mail_cc)).append(":").append("  ");
			for (int i = 0; i < ccAddrs.length; i++) {
				if (i > 0) {
					sb.append(", ").append(htmlText(ccAddrs[i]));
				} else {
					sb.append(htmlText(ccAddrs[i]));
				}
			}
		}

		// The original body is appended unescaped, since it is already HTML.
		sb.append("</br>").append(detailInfo.getMailContent());

		// Stored for sending and for the edit link, shown in the WebView, and the edit link is
		// revealed.
		originalContent = sb.toString();
		showOriginalHtml(originalContent);
		findViewById(R.id.tv_edit_original).setVisibility(View.VISIBLE);
	}

	private static String htmlText(String text) {
		// Escapes HTML special characters; null stays null.
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	public static void startAction(Context context, @NonNull EmailAbstract item, ActionType actionType) {
		// The abstract travels as an intent extra under "mail.info.abstract", which getDraft reads
		// for EDIT_DRAFT.
		Intent intent = new Intent(context, EditEmailActivity.class);
		intent.putExtra(EditEmailActivity.MAIL_ACTION, actionType);
		intent.putExtra("mail.info.abstract", item);
		context.startActivity(intent);
	}

	public static void startAction(Context context) {
		// Starts a blank new mail; initData adds the signature if one is set.
		Intent intent = new Intent(context, EditEmailActivity.class);
		intent.putExtra(EditEmailActivity.MAIL_ACTION, ActionType.CREATE);
		context.startActivity(intent);
	}
}
