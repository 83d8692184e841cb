/*
 * Shows a list of report reasons for one chat and opens the report detail screen for the reason
 * the user picks. toReport passes the chat id as the "chat_id" extra, and onCreate reads it back
 * and binds it into the adapter's callback.
 */
package com.pelvara.app.oa.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.chat.adapter.ChatReportAdapter;
import com.pelvara.design.app.BaseActivity;

public class ChatReportActivity extends BaseActivity {

    private void openReportDetail(String chatId, String reason) {
        ChatReportDetailActivity.toReportDetail(this, chatId, reason);
    }

    public static void toReport(Context context, String chatId) {
        Intent intent = new Intent(context, ChatReportActivity.class);
        intent.putExtra("chat_id", chatId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        initToolbar();
        setTitle("举报");
        String chatId = getIntent().getStringExtra("chat_id");
        RecyclerView recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The lambda captures chatId, so each pick forwards the same chat id together with the
        // chosen reason.
        recyclerView.setAdapter(new ChatReportAdapter(reason -> openReportDetail(chatId, reason)));
    }
}
