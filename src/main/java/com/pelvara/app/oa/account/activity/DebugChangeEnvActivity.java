/*
 * Debug screen for switching the app's server environment. Two buttons select preset environment
 * modes, and a third builds a custom AppSetting from the typed API server and MQTT address. Each
 * of the three paths first deletes local database files, then sets the mode on EnvConfig, applies
 * it and closes the screen. Both text fields start with the current API server and MQTT URI.
 */
package com.pelvara.app.oa.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.account.model.Account;
import com.pelvara.app.oa.account.model.AppSetting;
import com.pelvara.app.oa.core.env.EnvConfig;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.lib.sdk.utils.AppContext;

import java.io.File;

public class DebugChangeEnvActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.releasebtn)
    Button releaseBtn;
    @BindView(R.id.testbtn)
    Button testBtn;
    @BindView(R.id.api_server_port)
    EditText mApiServerPortEdt;
    @BindView(R.id.mqtt_ip)
    EditText mMqttIpEdt;
    @BindView(R.id.gobtn)
    Button goBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_changeenv_layout);
        ButterKnife.bind(this);
        releaseBtn.setOnClickListener(this);
        testBtn.setOnClickListener(this);
        goBtn.setOnClickListener(this);
        mApiServerPortEdt.setText(EnvConfig.apiServer);
        mMqttIpEdt.setText(Account.getInstance().getMqttUri());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.releasebtn:
                clearDatabase();
                EnvConfig.setEnvMode(0);
                EnvConfig.applyEnv();
                finish();
                break;
            case R.id.testbtn:
                clearDatabase();
                EnvConfig.setEnvMode(1);
                EnvConfig.applyEnv();
                finish();
                break;
            case R.id.gobtn:
                // The custom path uses the trimmed typed values, fixed file and upload hosts and
                // an empty upMaster; the setting is stored before the mode is set and applied.
                if (mApiServerPortEdt.getText() != null && mMqttIpEdt.getText() != null) {
                    String apiServerUri = mApiServerPortEdt.getText().toString().trim();
                    String iotIP = mMqttIpEdt.getText().toString().trim();
                    clearDatabase();
                    AppSetting setting = new AppSetting();
                    setting.sslHttpApi = apiServerUri;
                    setting.sslMqttUri = iotIP;
                    setting.fileUri = "http://8012.test-server.example/files/";
                    setting.qiniuUri = "http://static.test-server.example/files/";
                    setting.upMaster = "";
                    EnvConfig.setCustomSetting(setting);
                    EnvConfig.setEnvMode(3);
                    EnvConfig.applyEnv();
                    finish();
                } else {
                    AppContext.toast("");
                }
                break;
        }
    }

    /**
     * Sets mode -1, then scans the directory that holds the app's databases (the parent of the
     * path for a database named test). It deletes each regular file whose path contains
     * weibangong.db, which also matches names that extend it, such as journal files. Any exception
     * during the scan is swallowed.
     */
    private void clearDatabase(){
        EnvConfig.setEnvMode(-1);
        File dbPath = getDatabasePath("test");
        File mDatabaseDir = dbPath.getParentFile();
        if (mDatabaseDir.exists() && mDatabaseDir.listFiles().length != 0) {
            try {
                if (mDatabaseDir.isDirectory()){
                    File[] files = mDatabaseDir.listFiles();
                    for (File file : files) {
                        //如果是文件,就删除
                        if(file != null && file.isFile() && file.getAbsolutePath().contains("weibangong.db")){
                            file.delete();
                        }
                    }

                }
            } catch (Exception e) {
            }
        }
    }

}
