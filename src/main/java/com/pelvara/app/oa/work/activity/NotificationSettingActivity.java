/*
 * Shows and edits the user's notification switches and the do-not-disturb time range, keeping them
 * in one of two stores chosen by useLocalPush: local preferences through WorkPreferences, or a
 * JSON config fetched from config/getnotify and posted back whole to config/notify. The binding
 * methods fill the switches and time labels while suppressCallbacks is set, so the switch
 * listeners only write when the user changes something. In server mode each change is written into
 * notifyConfig first, and it is rolled back along with its widgets if the post fails. A single
 * time picker builder is shared by both range ends; timeWheelTarget records which end the next
 * picked time applies to, and onDateSet stores it locally as absolute millis or on the server as
 * an offset from midnight. Double-clicking the toolbar flips the store and rebinds from it.
 */
package com.pelvara.app.oa.work.activity;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.core.util.DeviceUtil;
import com.pelvara.app.oa.work.utils.WorkPreferences;
import com.pelvara.design.OnDoubleClickListener;
import com.pelvara.design.app.BaseActivity;
import com.pelvara.design.dialog.TimePickerDialog;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.App;
import com.pelvara.lib.sdk.utils.DateUtils;
import com.pelvara.lib.sdk.utils.JsonHelp;
import com.pelvara.lib.sdk.utils.StringUtils;
import com.pelvara.lib.statistic.PelvaraAgent;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSettingActivity extends BaseActivity implements
        View.OnClickListener, TimePickerDialog.DateChangedCallback {
    private View disturbStartLayout;
    private View disturbEndLayout;
    private TextView disturbStartText;
    private TextView disturbEndText;
    private SwitchCompat messageSwitch;
    private SwitchCompat acceptReplySwitch;
    private SwitchCompat detailSwitch;
    private SwitchCompat disturbSwitch;
    private SwitchCompat voiceSwitch;
    private SwitchCompat shakeSwitch;

    /**
     * Absolute epoch millis for the two range ends. showTimeWheel seeds the picker from them, so
     * server offsets are shifted onto today's midnight before they are stored here.
     */
    private long disturbStartMillis;
    private long disturbEndMillis;

    private TimePickerDialog.Builder timePickerBuilder;
    /**
     * 0 means no range end is being picked, 1 means the start and 2 means the end. onClick sets
     * it, and onDateSet ignores picks while it is 0.
     */
    private int timeWheelTarget = 0;
    private View timeSetLayout;
    /**
     * Set from DeviceUtil in the constructor and flipped by the toolbar double-click. True routes
     * every read and write to WorkPreferences; false routes them to notifyConfig and the server.
     */
    private boolean useLocalPush;
    /**
     * Held true while code sets switches itself, so the change listeners skip saving and logging
     * for those changes.
     */
    private boolean suppressCallbacks;
    /**
     * The last config returned by the server, or null until a fetch succeeds. While it is null,
     * every getter returns its default and every switch save is undone.
     */
    private JSONObject notifyConfig;
    
    public NotificationSettingActivity() {
        useLocalPush = DeviceUtil.isPushTypeOne();
    }

    /**
     * Writes the new value first and posts the full config. On error it restores the old value,
     * the switch and any controls that key gates. While the config is null it restores the switch
     * and returns without saving.
     */
    private void saveSwitchConfig(final SwitchCompat aSwitch, boolean checked, final String key) {
        // The revert runs with callbacks suppressed; otherwise the listener would treat it as a
        // user change and call back in here with the opposite value.
        if (notifyConfig == null) {
            suppressCallbacks = true;
            aSwitch.setChecked(!checked);
            suppressCallbacks = false;
            return;
        }

        // Read before the put, so the rollback has the value the config held before this change. A
        // key that was never sent reads as true.
        final boolean oldValue = getBooleanConfig(key, true);
        JsonHelp.put(notifyConfig, key, checked ? "1" : "0");

        showDialog();
        // Success needs no work because the switch and the config already show the new value. Only
        // an error rolls both back.
        PelvaraRestClient.IHttpResult iCallback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String source) {
                dismissDialog();
                if (error != null) {
                    App.showToast(error);
                    JsonHelp.put(notifyConfig, key, oldValue);
                    suppressCallbacks = true;
                    aSwitch.setChecked(oldValue);
                    suppressCallbacks = false;

                    // Changing "all" or "disturb" also changed which other controls are usable, so
                    // those controls follow the restored value too.
                    if (key.equals("all")) {
                        setSubSwitchesEnabled(oldValue);
                    } else if (key.equals("disturb")) {
                        setTimeRangeEnabled(oldValue);
                    }
                }
            }
        };

        PelvaraRestClient.postResult(this, "config/notify", null, notifyConfig.toString(), iCallback);
    }

    /**
     * Follows the same optimistic pattern as saveSwitchConfig, for one range end. The time
     * argument is the offset from midnight written into the config; on error the old offset is
     * restored and shown again through formatTime. With no config loaded, nothing is posted.
     */
    private void saveTimeConfig(final TextView textView, long time, final String key) {
        if (notifyConfig == null) {
            return;
        }

        final long oldValue = getLongConfig(key, 0L);
        JsonHelp.put(notifyConfig, key, String.valueOf(time));

        showDialog();
        PelvaraRestClient.IHttpResult iCallback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String source) {
                dismissDialog();
                if (error != null) {
                    App.showToast(error);
                    JsonHelp.put(notifyConfig, key, oldValue);
                    textView.setText(formatTime(oldValue));
                }
            }
        };

        PelvaraRestClient.postResult(this, "config/notify", null, notifyConfig.toString(), iCallback);
    }

    private void setTimeRangeEnabled(boolean enabled) {
        disturbStartText.setEnabled(enabled);
        disturbEndText.setEnabled(enabled);
        disturbStartLayout.setEnabled(enabled);
        disturbEndLayout.setEnabled(enabled);

        if (enabled) {
            timeSetLayout.setVisibility(View.VISIBLE);
        } else {
            timeSetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the default both when no config is loaded and when the key is absent, so the
     * controls can be bound before the first fetch finishes.
     */
    private boolean getBooleanConfig(String key, boolean defaultValue) {
        if (notifyConfig == null) {
            return defaultValue;
        }

        if (!notifyConfig.has(key)) {
            return defaultValue;
        }

        return JsonHelp.getBoolean(notifyConfig, key);
    }

    /**
     * Uses the same fallback rules as getBooleanConfig, here for the stored range ends.
     */
    private long getLongConfig(String key, long defaultValue) {
        if (notifyConfig == null) {
            return defaultValue;
        }

        if (!notifyConfig.has(key)) {
            return defaultValue;
        }

        return JsonHelp.getLong(notifyConfig, key);
    }

    /**
     * Loads the current user's config. On success it replaces notifyConfig and rebinds every
     * control; on error it only shows the message and leaves the previous config, possibly null,
     * in place.
     */
    private void fetchNotifyConfig() {
        showDialog();
        PelvaraRestClient.IHttpResult iCallback = new PelvaraRestClient.IHttpResult() {
            @Override
            public void onResult(String error, JSONObject result, JSONArray resultArray, String source) {
                dismissDialog();
                if (error == null) {
                    notifyConfig = result;
                    bindNotifyConfig();
                } else {
                    App.showToast(error);
                }
            }
        };

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", Account.getInstance().getUserId());
        PelvaraRestClient.get(this, "config/getnotify", params, iCallback);
    }

    /**
     * Gates the switches that depend on the master message switch. The master switch itself stays
     * enabled so it can be turned back on.
     */
    private void setSubSwitchesEnabled(boolean enabled) {
        acceptReplySwitch.setEnabled(enabled);
        detailSwitch.setEnabled(enabled);
        disturbSwitch.setEnabled(enabled);
        voiceSwitch.setEnabled(enabled);
        shakeSwitch.setEnabled(enabled);
    }
    
    // Values above one day are absolute timestamps; smaller ones are offsets within a day
    private String formatTime(long millis) {
        if (millis > 86400000L) {
            return DateUtils.format(String.valueOf(millis), "HH:mm");
        }
        // Offset path: 30600000 ms gives hour 30600000 / 3600000 = 8 and minute 1800000 / 60000 =
        // 30, printed as "08:30". Exactly 86400000 also takes this path and prints "24:00".
        long hour = millis / 3600000L;
        long min = (millis % 3600000L) / 60000L;
        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append(0);
        }
        sb.append(hour);
        sb.append(':');
        if (min < 10) {
            sb.append(0);
        }
        sb.append(min);
        
        return sb.toString();
    }

    /**
     * Fills every control from notifyConfig. onCreate also calls it before the first fetch, when
     * every value is still its default.
     */
    private void bindNotifyConfig() {
        suppressCallbacks = true;
        messageSwitch.setChecked(getBooleanConfig("all", true));
        acceptReplySwitch.setChecked(getBooleanConfig("reply", true));
        detailSwitch.setChecked(getBooleanConfig("detail", true));
        disturbSwitch.setChecked(getBooleanConfig("disturb", false));
        voiceSwitch.setChecked(getBooleanConfig("audio", true));
        shakeSwitch.setChecked(getBooleanConfig("vibrate", true));
        suppressCallbacks = false;

        // A stored 0 is treated as unset and replaced by 22:00 today, so a range starting exactly
        // at midnight shows as 22:00. Values up to one day are offsets and get today's midnight
        // added; larger values are taken as absolute times.
        disturbStartMillis = getLongConfig("start", 0L);
        if (disturbStartMillis == 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);

            disturbStartMillis = calendar.getTimeInMillis();
        } else if (disturbStartMillis <= 86400000L) {
            disturbStartMillis += DateUtils.getDayStart(System.currentTimeMillis());
        }
        String startTimeDisplay = formatTime(disturbStartMillis);
        disturbStartText.setText(startTimeDisplay);

        // The end follows the same rules as the start, with 08:00 as its fallback.
        disturbEndMillis = getLongConfig("end", 0L);
        if (disturbEndMillis == 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);

            disturbEndMillis = calendar.getTimeInMillis();
        } else if (disturbEndMillis <= 86400000L) {
            disturbEndMillis += DateUtils.getDayStart(System.currentTimeMillis());
        }
        String endTimeDisplay = formatTime(disturbEndMillis);
        disturbEndText.setText(endTimeDisplay);

        // The listeners were suppressed while the switches were set, so the enabled states they
        // would have applied are applied here from the loaded values.
        setSubSwitchesEnabled(getBooleanConfig("all", true));

        setTimeRangeEnabled(getBooleanConfig("disturb", false));
    }

    /**
     * Local counterpart of bindNotifyConfig. A range end stored as 0 is defaulted to 22:00 or
     * 08:00 today and written back to WorkPreferences before it is read again, so later picks
     * start from a stored value. Local values are absolute millis, so formatTime shows them
     * through DateUtils.
     */
    private void bindLocalSettings() {
        suppressCallbacks = true;

        boolean isDisturb = WorkPreferences.isNoDisturbModelSwitch();
        setTimeRangeEnabled(isDisturb);

        messageSwitch.setChecked(WorkPreferences.isMessageSwitch());
        acceptReplySwitch.setChecked(WorkPreferences.isAcceptReplyNotificationSwitch());
        detailSwitch.setChecked(WorkPreferences.isShowNotificationDetailSwitch());
        disturbSwitch.setChecked(isDisturb);
        voiceSwitch.setChecked(WorkPreferences.isVoiceSwitch());
        shakeSwitch.setChecked(WorkPreferences.isShakeSwitch());

        suppressCallbacks = false;

        disturbStartMillis = WorkPreferences.getNoDisturbStartTime();
        if (disturbStartMillis == 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 22);
            calendar.set(Calendar.MINUTE, 0);

            WorkPreferences.setNoDisturbStartTime(calendar.getTimeInMillis());
            disturbStartMillis = WorkPreferences.getNoDisturbStartTime();
        }
        String startTimeDisplay = formatTime(disturbStartMillis);
        disturbStartText.setText(startTimeDisplay);

        disturbEndMillis = WorkPreferences.getNoDisturbEndTime();
        if (disturbEndMillis == 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);

            WorkPreferences.setNoDisturbEndTime(calendar.getTimeInMillis());
            disturbEndMillis = WorkPreferences.getNoDisturbEndTime();
        }
        String endTimeDisplay = formatTime(disturbEndMillis);
        disturbEndText.setText(endTimeDisplay);
        
        setSubSwitchesEnabled(WorkPreferences.isMessageSwitch());
        setTimeRangeEnabled(isDisturb);
    }

    /**
     * Clearing the target turns later onDateSet calls into no-ops until another range end is
     * tapped.
     */
    public void hideTimeWheel() {
        timeWheelTarget = 0;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nav_button_left) {
            finish();
        } else if (v.getId() == R.id.layout_disturb_start_time) {
            // The target is set before the picker opens, so onDateSet knows which end the chosen
            // time belongs to.
            timeWheelTarget = 1;
            showTimeWheel(disturbStartMillis);
        } else if (v.getId() == R.id.layout_disturb_end_time) {
            timeWheelTarget = 2;
            showTimeWheel(disturbEndMillis);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_setting_layout);

        initToolbar();
        setTitle(R.string.message_setting_title);

        // A double-click switches the store for the whole screen, persists the choice through
        // DeviceUtil, and rebinds from the new store. In server mode the controls keep their
        // current state until the fetch returns.
        toolbar.setOnClickListener(new OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                useLocalPush = !useLocalPush;
                DeviceUtil.setPushType(useLocalPush);
                if (useLocalPush) {
                    showToast(R.string.push_local);
                    bindLocalSettings();
                } else {
                    showToast(R.string.push_xiaomi);
                    fetchNotifyConfig();
                }
            }
        });

        disturbStartLayout = findViewById(R.id.layout_disturb_start_time);
        disturbEndLayout = findViewById(R.id.layout_disturb_end_time);
        disturbStartLayout.setOnClickListener(this);
        disturbEndLayout.setOnClickListener(this);
        disturbStartText = findViewById(R.id.textview_disturb_start_time);
        disturbEndText = findViewById(R.id.textview_disturb_end_time);
        timeSetLayout = findViewById(R.id.time_set_layout);

        messageSwitch = findViewById(R.id.message_switch);
        // Every switch listener follows one pattern: ignore programmatic changes, write to the
        // active store, then log an event.
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    if (useLocalPush) {
                        WorkPreferences.setMessageSwitch(isChecked);
                    } else {
                        saveSwitchConfig(messageSwitch, isChecked, "all");
                    }
                    // Reads messageSwitch.isChecked() rather than the isChecked argument, because
                    // saveSwitchConfig may already have reverted the switch when no config is
                    // loaded.
                    setSubSwitchesEnabled(messageSwitch.isChecked());
                    PelvaraAgent.onEvent("");
                }
            }
        });

        acceptReplySwitch = findViewById(R.id.accept_reply_notification_switch);
        acceptReplySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    if (useLocalPush) {
                        WorkPreferences.setAcceptReplyNotificationSwitch(isChecked);
                    } else {
                        saveSwitchConfig(acceptReplySwitch, isChecked, "reply");
                    }
                    PelvaraAgent.onEvent("");
                }
            }
        });

        detailSwitch = findViewById(R.id.show_notification_detail_switch);
        detailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    if (useLocalPush) {
                        WorkPreferences.setShowNotificationDetailSwitch(isChecked);
                    } else {
                        saveSwitchConfig(detailSwitch, isChecked, "detail");
                    }
                    PelvaraAgent.onEvent("");
                }
            }
        });

        disturbSwitch = findViewById(R.id.no_disturb_model_switch);
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    if (useLocalPush) {
                        WorkPreferences.setNoDisturbModelSwitch(isChecked);
                    } else {
                        saveSwitchConfig(disturbSwitch, isChecked, "disturb");
                    }
                    // As with the message switch, the switch's current state decides whether the
                    // time rows can be used, so a revert is reflected here.
                    setTimeRangeEnabled(disturbSwitch.isChecked());
                    PelvaraAgent.onEvent("");
                }
            }
        });

        shakeSwitch = findViewById(R.id.shake_switch);
        shakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    if (useLocalPush) {
                        WorkPreferences.setShakeSwitch(isChecked);
                    } else {
                        saveSwitchConfig(shakeSwitch, isChecked, "vibrate");
                    }
                    PelvaraAgent.onEvent("");
                }
            }
        });

        voiceSwitch = findViewById(R.id.voice_switch);
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!suppressCallbacks) {
                    if (useLocalPush) {
                        WorkPreferences.setVoiceSwitch(isChecked);
                    } else {
                        saveSwitchConfig(voiceSwitch, isChecked, "audio");
                    }
                    PelvaraAgent.onEvent("");
                }
            }
        });

        // One builder serves both range ends; showTimeWheel sets its time and creates a fresh
        // dialog for each tap. This activity is registered as its DateChangedCallback.
        TimePickerDialog.Builder builder = new TimePickerDialog.Builder(this);
        builder.addFlags(24);
        builder.setDateChangedCallback(this);
        // The positive button only clears timeWheelTarget. The negative button passes the picked
        // fields to onDateSet.
        builder.setPositiveCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int AMPM) {
                hideTimeWheel();
            }
        });
        builder.setNegativeCallback(new TimePickerDialog.SingleButtonClickedCallback() {
            @Override
            public void onClick(View v, int year, int month, int day, int hour, int minute, int second, int AMPM) {
                NotificationSettingActivity.this.onDateSet(year, month, day, hour, minute, second, AMPM);
            }
        });
        builder.setSecond(0);
        timePickerBuilder = builder;

        // In server mode the controls are bound from defaults right away, so they show values
        // while the fetch runs.
        if (useLocalPush) {
            bindLocalSettings();
        } else {
            bindNotifyConfig();
            fetchNotifyConfig();
        }
    }

    @Override
    public void onDateSet(int year, int month, int day, int hour, int minute, int second, int AMPM) {
        String ymdhms = "" + TimePickerDialog.toTimeInMillis(year, month, day, hour, minute, second);
        String displayValue = DateUtils.format(ymdhms, "HH:mm");
        int index = displayValue.indexOf(":");
        int hVal = StringUtils.toInt(displayValue.substring(0, index));
        int mVal = StringUtils.toInt(displayValue.substring(index + 1));
        long time = (hVal * 3600 + mVal * 60) * 1000;
        if (timeWheelTarget == 1) {
            disturbStartMillis = StringUtils.toLong(ymdhms);
            disturbStartText.setText(displayValue);
            if (useLocalPush) {
                WorkPreferences.setNoDisturbStartTime(disturbStartMillis);
            } else {
                saveTimeConfig(disturbStartText, time, "start");
            }
        } else if (timeWheelTarget == 2) {
            disturbEndMillis = StringUtils.toLong(ymdhms);
            disturbEndText.setText(displayValue);
            if (useLocalPush) {
                WorkPreferences.setNoDisturbEndTime(disturbEndMillis);
            } else {
                saveTimeConfig(disturbEndText, time, "end");
            }
        }
    }

    /**
     * A zero time leaves the builder at whatever time it last held.
     */
    public void showTimeWheel(long millis) {
        if (millis != 0L) {
            timePickerBuilder.setTime(millis);
        }

        timePickerBuilder.create().show();
    }
}
