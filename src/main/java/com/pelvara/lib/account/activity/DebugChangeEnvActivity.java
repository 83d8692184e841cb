/*
 * Lets a debug user switch the app's network environment. Two buttons each store a fixed env code.
 * A third button stores a custom API address and MQTT address typed into two edit fields. Every
 * choice first runs clear(), which stores env -1 and deletes the app's matching database files; it
 * then saves the new code, calls NetConstants.reapplyEnv() and finishes the activity. onCreate
 * binds the views before it sets listeners or prefills the fields with the current base URL and
 * MQTT URI.
 */
package com.pelvara.lib.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.account.R;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.account.model.AppSetting;
import com.pelvara.lib.account.net.NetConstants;
import com.pelvara.lib.sdk.utils.App;

import java.io.File;

public class DebugChangeEnvActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Registers this activity for all three buttons; onClick tells them apart by view id. It must
     * run after bindViews, or the fields are still null.
     */
    private void setClickListeners() {
        releaseButton.setOnClickListener(this);
        testButton.setOnClickListener(this);
        goButton.setOnClickListener(this);
    }

    private void bindViews() {
        releaseButton = findViewById(R.id.releasebtn);
        testButton = findViewById(R.id.testbtn);
        apiPortEdit = findViewById(R.id.api_server_port);
        mqttIpEdit = findViewById(R.id.mqtt_ip);
        goButton = findViewById(R.id.gobtn);
    }

    Button releaseButton;
    Button testButton;
    EditText apiPortEdit;
    EditText mqttIpEdit;
    Button goButton;

    /**
     * Stores env -1, then deletes each plain file in the app's database directory whose path
     * contains "weibangong.db". The directory is the parent of the path of a database named
     * "test". Returns early when the directory is missing or empty, and any exception during
     * deletion is swallowed.
     */
    private void clear() {
        NetConstants.saveEnv(-1);
        File databaseFile = getDatabasePath("test");
        File dbDir = databaseFile.getParentFile();
        if (!dbDir.exists() || dbDir.listFiles().length == 0) return;
        try {
            if (dbDir.isDirectory()) {
                for (File file : dbDir.listFiles()) {
                    if (file != null && file.isFile() && file.getAbsolutePath().contains("weibangong.db")) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Release stores env 0 and test stores env 2. clear() runs first, so its -1 is always
        // overwritten by the chosen code before reapplyEnv.
        if (id == R.id.releasebtn) {
            clear();
            NetConstants.saveEnv(0);
            NetConstants.reapplyEnv();
            finish();
        } else if (id == R.id.testbtn) {
            clear();
            NetConstants.saveEnv(2);
            NetConstants.reapplyEnv();
            finish();
        } else if (id == R.id.gobtn) {
            // Null or blank text is rejected, so an empty address is never stored.
            if (apiPortEdit.getText() == null || mqttIpEdit.getText() == null
                    || apiPortEdit.getText().toString().trim().isEmpty()
                    || mqttIpEdit.getText().toString().trim().isEmpty()) {
                App.showToast("请输入地址");
                return;
            }
            // Both values are trimmed before they are stored, so text with surrounding spaces is
            // saved without them.
            String api = apiPortEdit.getText().toString().trim();
            String mqttIp = mqttIpEdit.getText().toString().trim();
            clear();
            // Only the API and MQTT fields come from the user; the file, static and upload URIs
            // are fixed. applySettings runs before saveEnv(3) and reapplyEnv.
            AppSetting appSetting = new AppSetting();
            appSetting.sslHttpApi = api;
            appSetting.sslMqttUri = mqttIp;
            appSetting.fileUri = "http://8012.test.example/files/";
            appSetting.qiniuUri = "http://static.test.example/files/";
            appSetting.upMaster = "http://up.qiniu.com";

            NetConstants.applySettings(appSetting);
            NetConstants.saveEnv(3);
            NetConstants.reapplyEnv();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_changeenv_layout);
        bindViews();
        setClickListeners();
        // Prefills the fields with the addresses in use, so pressing go without edits keeps the
        // current API and MQTT values.
        apiPortEdit.setText(NetConstants.baseUrl);
        mqttIpEdit.setText(Account.getInstance().getMqttUri());
    }
}
