/*
 * Composes a reminder for everyone who has not committed a report and sends it through
 * SendMesToRemindCommitApi. onCreate turns the integer ids from the "uncommitids" extra into
 * strings and prefills the message with the "reportdate" extra. onClick either posts the edited
 * text with those ids, with RemindCommitCallback handling the reply, or closes the screen.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvara.oa.net.SendMesToRemindCommitApi;
import com.pelvara.oa.sdk.net.http.PelvaraHttpResponseHandler;
import com.pelvara.oa.sdk.net.http.PelvaraRestClient;

import java.util.ArrayList;

public class SendMesRemindCommitActivity extends Activity implements View.OnClickListener {

    private TextView backButton;
    private TextView titleText;
    private EditText messageEdit;
    private TextView sendButton;
    private TextView cancelButton;
    private String message;
    /**
     * Raw ids as received; only their string copies in uncommittedIdList are sent.
     */
    private ArrayList<Integer> uncommittedIds;
    private ArrayList<String> uncommittedIdList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry extras, including "uncommitids", because the loop below iterates
        // that list directly.
        Bundle bundle = getIntent().getExtras();
        String date = bundle.getString("reportdate");
        uncommittedIds = bundle.getIntegerArrayList("uncommitids");
        // Cleared first so the string list mirrors exactly the ids of this launch.
        uncommittedIdList.clear();
        for (Integer num : uncommittedIds) {
            String s = String.valueOf(num);
            uncommittedIdList.add(s);
        }
        setContentView(R.layout.activity_send_mes_remind_commit);
        messageEdit = findViewById(R.id.message_edit);
        sendButton = findViewById(R.id.send_remind_button);
        titleText = findViewById(R.id.titleText);
        backButton = findViewById(R.id.backButton);
        backButton.setVisibility(View.GONE);
        cancelButton = findViewById(R.id.cancel_remindcommit);
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText("发送");
        cancelButton.setText("取消");
        titleText.setText("发企信给所有未提交的人");
        // Only a default; the user may edit it before sending.
        message = "你" + date + "还没有提交请按时提交。";
        messageEdit.setText(message);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_remind_button:
                // Reads the edited text, trimmed, into a local that shadows the prefilled field.
                String message = messageEdit.getText().toString().trim();
                SendMesToRemindCommitApi api = new SendMesToRemindCommitApi(uncommittedIdList, message);
                // The handler joins the api to RemindCommitCallback before the request is
                // executed; no reference to it is kept.
                new PelvaraHttpResponseHandler(api, new RemindCommitCallback(SendMesRemindCommitActivity.this));
                PelvaraRestClient.execute(api);
                break;
            case R.id.cancel_remindcommit:
                finish();
                break;
        }
    }
}
