/*
 * Screen for writing a follow-up record against a CRM object whose id, name and kind arrive as
 * intent extras built by the two static factories. onCreate reads the extras. initView then sets
 * the label, icon and bottom-bar features for that kind. initData, for the customer kind only,
 * adds a contact picker into the layout that initView has already looked up. For customers,
 * sending stays disabled until the permission request returns, and that response can also make
 * attachments, images or contacts required. Pressing send runs validateForm and then starts the
 * attachment upload, while getApi fills the shared commentModel and calls the controller method
 * for the kind, whose success callback posts an OnCreateEvent and closes the screen.
 */
package com.pelvara.app.oa.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.associate.AssociateProcessor;
import com.pelvara.app.oa.associate.model.CrmContactAssociateType;
import com.pelvara.app.oa.core.activity.BaseCreateActivity;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.event.OnCreateEvent;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.FollowUpPermission;
import com.pelvara.app.oa.crm.utils.ArrayUtils;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.net.http.RequestBuilder;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CreateFollowRecordActivity extends BaseCreateActivity{
    private LinearLayout associationLayout;
    private EditText contentInput;
    /**
     * Gate checked before validation on send. It is true at once for the opportunity, contract and
     * contact kinds, but for customers it becomes true only after loadFollowPermission returns a
     * non-null permission, so a failed request keeps send inert; unknown kinds leave it false.
     */
    private boolean submitEnabled;

    /**
     * Intent extra keys; buildIntent and buildContactIntent write them and onCreate reads them
     * back.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String COMMENT_TYPE = "commentType"; // customer, contract, opportunity or contact
    public static final String CONTACT_NAME = "contactname";

    /**
     * Created once in the constructor and refilled on every getApi call, so a retry after an error
     * overwrites the same object; its id is set only on success.
     */
    private CrmCommentModel commentModel;
    private AssociateProcessor associateProcessor;

    /**
     * Falls back to 0 when the ID extra is absent.
     */
    private long objectId;
    private String objectName;
    private String contactName;
    /**
     * Read with a default of 1, so an intent without COMMENT_TYPE behaves as a customer follow-up.
     */
    private int commentType;
    /**
     * Matched against commentType in initView and getApi; any other value gets no label, no icon
     * and no create request.
     */
    public static final int CUSTOMER_COMMENT = 1;
    public static final int CONTRACT_COMMENT = 2;
    public static final int OPPORTUNITY_COMMENT = 3;
    public static final int CONTACT_COMMENT = 4;

    /**
     * Non-null only for the customer kind, where initData sets it; validateForm relies on that
     * null to skip the contact rule for other kinds.
     */
    private CrmContactAssociateType contactAssociateType;


    /**
     * Same as buildIntent plus the contact name, which initView shows only when commentType is
     * CONTACT_COMMENT.
     */
    public static Intent buildContactIntent(Context context, long id, String objectName, String contactName, int commentType) {
        Intent intent = new Intent(context, CreateFollowRecordActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(NAME, objectName);
        intent.putExtra(CONTACT_NAME, contactName);
        intent.putExtra(COMMENT_TYPE, commentType);
        return intent;
    }

    /**
     * For kinds without a contact name; CONTACT_NAME is then absent and reads back as null.
     */
    public static Intent buildIntent(Context context, long id, String objectName, int commentType) {
        Intent intent = new Intent(context, CreateFollowRecordActivity.class);
        intent.putExtra(ID, id);
        intent.putExtra(NAME, objectName);
        intent.putExtra(COMMENT_TYPE, commentType);

        return intent;
    }


    public CreateFollowRecordActivity() {
        commentModel = new CrmCommentModel();
    }

    /**
     * Must run after initView, because it adds the picker's detail view into associationLayout,
     * which initView looks up; for other kinds associateProcessor stays null, which the contact
     * button handler checks.
     */
    private void initData() {
        if (commentType == CUSTOMER_COMMENT) {
            contactAssociateType = new CrmContactAssociateType();
            contactAssociateType.customerId = objectId;
            contactAssociateType.selectMode = 1001;
            contactAssociateType.type = 8;
            AssociateProcessor.Builder builder = new AssociateProcessor.Builder(this);
            builder.types("crm_contact");
            builder.addType(contactAssociateType);

            associateProcessor = builder.build();
            associationLayout.addView(associateProcessor.getDetailView().getView());
        }
    }

    /**
     * Binds views and applies the per-kind setup; the customer branch also starts the permission
     * request that later enables sending.
     */
    private void initView() {
        setTitle(R.string.fllow_record);
        TextView commentForTextView = findViewById(R.id.tv_name);
        TextView contantTextView = findViewById(R.id.tv_contact_name);
        View bookMarkFrame = findViewById(R.id.layout_contact_name);
        final ImageView forImg = findViewById(R.id.iv_title);
        contentInput = findViewById(R.id.report_content);
        TextView commentTextView = findViewById(R.id.tv_comment_for);
        commentTextView.setText(objectName);
        associationLayout = findViewById(R.id.layout_association);
        int imgId = -1;
        if (commentType == CUSTOMER_COMMENT) {
            submitEnabled = false;
            imgId = R.drawable.icon_customer_small;
            commentForTextView.setText("客户");
            bottomBar.showFeature(195);
            // The contact button opens the picker through the processor that initData builds; the
            // null check covers a processor that was never built.
            bottomBar.getCrmContactBtn().setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (associateProcessor != null) {
                        associateProcessor.clickType("crm_contact");
                    } else {
                        showToast("哎呀~， 这里配置有问题...");
                    }
                    PelvaraAgent.trackEvent("");
                }
            });
            loadFollowPermission();
        } else if (commentType == OPPORTUNITY_COMMENT) {
            submitEnabled = true;
            imgId = R.drawable.icon_opportunity_small;
            commentForTextView.setText("商机");
            bottomBar.showFeature(131);
        } else if (commentType == CONTRACT_COMMENT) {
            submitEnabled = true;
            imgId = R.drawable.icon_contract_small;
            commentForTextView.setText("合同");
            bottomBar.showFeature(131);
        } else if (commentType == CONTACT_COMMENT) {
            bookMarkFrame.setVisibility(View.VISIBLE);
            contantTextView.setText(contactName);
            submitEnabled = true;
            imgId = R.drawable.icon_customer_small;
            commentForTextView.setText("客户");
            bottomBar.showFeature(131);
        }
        // unknown comment types leave the icon untouched
        if (imgId != -1) {
            forImg.setImageDrawable(getResources().getDrawable(imgId));
        }
        // Attaches the delegate's file list view for every kind.
        ViewGroup attachContainer= findViewById(R.id.attachment_container);
        attachContainer.addView(delegate.getFileListView());
    }

    /**
     * Shared error path for every submit callback: it clears the submitting state and the progress
     * dialog so the user can edit and send again.
     */
    private void showSubmitError(String errorMessage) {
        setSubmitting(false);
        dismissDialog();
        Toast.makeText(CreateFollowRecordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Success path: stores the server id on commentModel and posts an OnCreateEvent to EventBus
     * subscribers before closing. The code passed in is not commentType: customer sends 5,
     * opportunity 6, contract 7 and contact 10.
     */
    private void finishWithResult(long id, int commentType) {
        setSubmitting(false);
        dismissDialog();
        commentModel.setId(id);
        EventBus.getDefault().post(new OnCreateEvent<>(commentType));
        finish();
    }

    @Override
    protected EditText getEditText() {
        return contentInput;
    }

    /**
     * Shows the progress dialog, copies the typed text and attachments into commentModel and
     * starts the create request for the current kind. The result is handled only in the callbacks,
     * and the method returns null instead of a request builder.
     */
    @Override
    protected RequestBuilder getApi() {
        showDialog();
        commentModel.setContent(contentInput.getText().toString());

        commentModel.setAttachment(StringUtils.join(delegate.getAttachments()));
        commentModel.setNewAttachments(delegate.getNewAttachments());

        // Customer records go to one of two endpoints, depending on whether the picker holds any
        // contacts once they are converted to ContactModel.
        if (commentType == CUSTOMER_COMMENT) {
            List<ContactModel> contacts = ContactModel.convertAssociate2(contactAssociateType.getData());
            if (ArrayUtils.isNotEmpty(contacts)) {
                FollowupApiController.addCustomerContactComment(this,
                        commentModel, objectId, contacts, new CrmApiCallback() {
                            @Override
                            public void onError(String error) {
                                showSubmitError(error);

                            }

                            @Override
                            public void onResult(Object... result) {
                                // The first result element is taken as the new record's id and
                                // unboxed to long.
                                long id = (long) result[0];
                                finishWithResult(id, 5);
                            }
                        });
            } else {
                FollowupApiController.addCustomerComment(this, commentModel,
                        objectId, new CrmApiCallback() {
                            @Override
                            public void onError(String error) {
                                showSubmitError(error);

                            }

                            @Override
                            public void onResult(Object... result) {
                                long id = (long) result[0];
                                finishWithResult(id, 5);

                            }
                        });
            }

        } else if (commentType == CONTRACT_COMMENT) {
            FollowupApiController.addContractComment(this, commentModel,
                    objectId, new CrmApiCallback() {
                        @Override
                        public void onError(String error) {
                            showSubmitError(error);
                        }

                        @Override
                        public void onResult(Object... result) {
                            long id = (long) result[0];
                            finishWithResult(id, 7);
                        }
                    });
        } else if (commentType == OPPORTUNITY_COMMENT) {
            FollowupApiController.addOpportunityComment(this, commentModel,
                    objectId, new CrmApiCallback() {
                        @Override
                        public void onError(String error) {
                            showSubmitError(error);
                        }

                        @Override
                        public void onResult(Object... result) {
                            long id = (long) result[0];
                            finishWithResult(id, 6);
                        }
                    });
        } else if (commentType == CONTACT_COMMENT) {
            FollowupApiController.addContactComment(this, commentModel,
                    objectId, new CrmApiCallback() {
                        @Override
                        public void onError(String error) {
                            showSubmitError(error);
                        }

                        @Override
                        public void onResult(Object... result) {
                            long id = (long) result[0];
                            finishWithResult(id, 10);
                        }
                    });
        }

        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_record);
        setRootBackground(R.color.color_f5f5f5);
        initToolbar();
        initBaseViews();
        // Extras are read before initView and initData because both branch on commentType and use
        // objectId.
        Intent intent = getIntent();
        objectId = intent.getLongExtra(ID, 0);
        objectName = intent.getStringExtra(NAME);
        contactName = intent.getStringExtra(CONTACT_NAME);
        commentType = intent.getIntExtra(COMMENT_TYPE, 1);
        initView();
        initData();
    }

    /**
     * Fetches follow-up permission flags, and each flag equal to 1 makes the matching item
     * required; for example, isCommentPic == 1 makes validateForm demand at least one image. A
     * null permission or an error leaves submitEnabled false, and errors are only toasted.
     */
    private void loadFollowPermission() {
        FollowupApiController.getFollowUpPermission(this, new CrmApiCallback() {
            @Override
            public void onError(String error) {
                Toast.makeText(CreateFollowRecordActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(Object... result) {
                FollowUpPermission permission = (FollowUpPermission) result[0];
                if (permission != null) {
                    submitEnabled = true;

                    int attachmentRequired = permission.isCommentAttach;

                    delegate.setAttachmentRequired(attachmentRequired == 1);
                    delegate.setImageRequired(permission.isCommentPic == 1);
                    delegate.setContactRequired(permission.isCommentContact == 1);

                    // Lets the bottom bar refresh its required markers after the delegate flags
                    // change.
                    bottomBar.notifyRequiredChanged();
                }
            }
        });
    }

    /**
     * Checks in order and stops at the first failure with a toast: required contact, required
     * image, required attachment, non-empty content, then length. The emptiness check passes if
     * trimmed text, images or attachments exist, so one image with blank text is accepted. The
     * 5000 limit counts untrimmed text, so 4990 characters plus 20 spaces fail.
     */
    private boolean validateForm() {
        if (delegate.isContactRequired()) {
            // Applies only when contactAssociateType exists, which means the customer kind.
            if (contactAssociateType != null&&!ArrayUtils.isNotEmpty(contactAssociateType.getData())) {
                Toast.makeText(this, "请关联联系人", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        if (delegate.isImageRequired() && delegate.getImageList().isEmpty()) {
            Toast.makeText(this, "请添加图片", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (delegate.isAttachmentRequired() && delegate.getAttachments().isEmpty()) {
            Toast.makeText(this, "请添加附件", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (TextUtils.isEmpty(contentInput.getText().toString().trim())
                && delegate.getImageList().isEmpty()
                && delegate.getAttachments().isEmpty()) {
            Toast.makeText(this, "跟进信息不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (contentInput.getText().toString().length() > 5000) {
            Toast.makeText(this, "跟进记录不能超过5000个字符", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Adds the right-side text action that triggers sending.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crm_right_text, menu);
        MenuItem rightMenuItem = menu.findItem(R.id.tv_right);
        rightMenuItem.setTitle("发送");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.tv_right:
                // Both gates must pass before the attachment upload starts; with submitEnabled
                // false, pressing send does nothing and shows no message.
                if (submitEnabled && validateForm()) {
                    delegateHelper.uploadAttachments();

                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
