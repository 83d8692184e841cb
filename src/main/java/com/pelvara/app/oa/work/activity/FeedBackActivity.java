/*
 * Collects a feedback message with a chosen module and feedback kind and posts it to the
 * "feedback" endpoint. On creation it restores any unsent draft from the static textValue and
 * fetches module names from "feedback/types". Both pickers reuse FeedBackChooseActivity, told
 * apart by request codes 7001 (module) and 7002 (kind). onActivityResult writes each choice back
 * into the labels and fields. Submitting saves the draft into textValue, validates it, sends a
 * JSON body, and clears the draft once the server answers.
 */
package com.pelvara.app.oa.work.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.work.model.FeedBackDate;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.net.http.WbgResponse;
import com.pelvara.lib.sdk.net.http.WbgResponseCallback;
import com.pelvara.lib.statistic.PelvaraAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    /**
     * Static, so the typed text survives this screen being closed and reopened in the same
     * process; reset to "" after any server answer to a submission.
     */
    public static String textValue;
    /**
     * Null until the types request succeeds; both the module picker and the submitted module name
     * index into it.
     */
    private String[] moduleNames;
    private TextView typeText;
    private TextView typeChoiceView;
    // 选中的模块索引
    private int selectedModuleIndex = -1;
    /**
     * 反馈类型 1 -- 操作类 反馈 2 -- 需求类反馈
     */
    private int feedbackType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_text);
        initToolbar();
        setTitle("意见反馈");
        contentEdit = findViewById(R.id.edit_textview);
        contentEdit.setText(textValue);
        // Puts the cursor after the restored draft text.
        contentEdit.setSelection(contentEdit.getText().length());
        findViewById(R.id.textView_feedback_btn).setOnClickListener(this);
        findViewById(R.id.type_arrow).setOnClickListener(this);
        typeText = findViewById(R.id.textView_feedback_choose);
        typeText.setOnClickListener(this);
        typeChoiceView = findViewById(R.id.tv_type_choose);
        typeChoiceView.setOnClickListener(this);
        // With an empty editor the back key closes the screen directly; otherwise the key falls
        // through to normal handling.
        contentEdit.setOnKeyListener(new View.OnKeyListener() {
        	
        	@Override
        	public boolean onKey(View v, int keyCode, KeyEvent event) {
        		if (contentEdit.getText().length() == 0) {
        			if (keyCode == KeyEvent.KEYCODE_BACK) {
        				finish();
        				return true;
        			}
        		}
        		return false;
        	}
        });
        
        contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				PelvaraAgent.trackEvent("");
			}
		});

        loadFeedbackTypes();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simplie_create_menu, menu);
        menu.findItem(R.id.next_step).setTitle("提交");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.next_step) {
            String content = contentEdit.getText().toString();
            textValue = content;
            profiledExec(content);
            PelvaraAgent.trackEvent("");
        }
        return super.onOptionsItemSelected(item);
    }

    public void profiledExec(String content) {
        // The module label keeps its placeholder text until a module is picked, so that text
        // serves as the "not chosen" check.
        if ("请选择模块".equals(typeText.getText().toString()) || content.isEmpty()) {
            Toast.makeText(this, "请选择模块并填写反馈意见后提交", Toast.LENGTH_SHORT).show();
            return;
        }
        // Example body: {"content":"…","type":2,"module":"<moduleNames[i]>"}, where type 1 is an
        // operation issue and 2 a requirement issue.
        JSONObject obj = new JSONObject();
        try {
            obj.put("content", content);
            obj.put("type", feedbackType);
            obj.put("module", moduleNames[selectedModuleIndex]);
        } catch (JSONException e) {
            // A failing put is only logged; the request is still sent with whatever keys were
            // added.
            PelvaraLog.logException(e);
        }
        // On error the server's message is shown and the draft cleared, but the screen stays open;
        // on success the screen closes.
        PelvaraRestClient.postWithAbsCallback(this, "feedback", null, obj.toString(),
                new WbgResponseCallback<WbgResponse<Void>>() {
                    @Override
                    public void onError(String code, String message) {
                        Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
                        textValue = "";
                    }

                    @Override
                    public void onSuccess(WbgResponse<Void> data) {
                        Toast.makeText(FeedBackActivity.this, R.string.feedback_info, Toast.LENGTH_SHORT).show();
                        textValue = "";
                        FeedBackActivity.this.finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // One intent serves both pickers; only the list, the preselected index and the request
        // code differ.
        Intent feedbackChooseIntent = new Intent(this, FeedBackChooseActivity.class);
        if (id == R.id.textView_feedback_btn || id == R.id.textView_feedback_choose) {
            feedbackChooseIntent.putExtra("list", moduleNames);
            feedbackChooseIntent.putExtra("selectitem", selectedModuleIndex);
            startActivityForResult(feedbackChooseIntent, 7001);
        } else if (id == R.id.type_arrow || id == R.id.tv_type_choose) {
            feedbackChooseIntent.putExtra(
                    "list",
                    new String[] {
                            "操作类问题", "需求类问题"
                    });
            // The picker uses zero-based indexes, so feedbackType 1 or 2 becomes 0 or 1 here and
            // is shifted back in onActivityResult.
            feedbackChooseIntent.putExtra("selectitem", feedbackType - 1);
            startActivityForResult(feedbackChooseIntent, 7002);
        }

    }

    private void loadFeedbackTypes() {
        PelvaraRestClient.getWithAbsCallback(this, "feedback/types", null, new WbgResponseCallback<WbgResponse<FeedBackDate>>() {
            @Override
            public void onError(String code, String message) {
                Toast.makeText(FeedBackActivity.this, "获取模块类型失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(WbgResponse<FeedBackDate> data) {
                FeedBackDate result = data.data;
                // Copies the list into an array so it can be passed as a String array extra.
                moduleNames = new String[result.types.size()];
                for (int i = 0; i < result.types.size(); i++) {
                    moduleNames[i] = result.types.get(i);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7001) {
            // With no module names loaded there is nothing to index, so the result is dropped.
            if (moduleNames == null || moduleNames.length == 0) {
                // module types have not been loaded
                return;
            }
            // The picker signals a real choice with result code 7001, not RESULT_OK; any other
            // code, such as backing out, takes the else branch.
            if (resultCode == 7001) {
                int item = data.getIntExtra("chooseResult", 0);
                selectedModuleIndex = item;
                typeText.setText(moduleNames[item]);
                typeText.setTextColor(Color.parseColor("#000000"));
            } else {
                // Backing out before any module was chosen still selects the first one: -1 becomes
                // 0 and that name is shown.
                if (selectedModuleIndex == -1) {
                    selectedModuleIndex = 0;
                }
                typeText.setText(moduleNames[selectedModuleIndex]);
                typeText.setTextColor(Color.parseColor("#000000"));
            }
        } else if (requestCode == 7002) {
            if (resultCode == 7001) {
                // Example: picking the second entry returns index 1, giving feedbackType 2.
                feedbackType = data.getIntExtra("chooseResult", 0) + 1;
            }
            // The label is refreshed even when the picker was cancelled, showing the unchanged
            // kind.
            typeChoiceView.setText(feedbackType == 1 ? "操作类问题" : "需求类问题");
        }
    }
}
