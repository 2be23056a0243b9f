/*
 * Routes each launch first: an unregistered identity goes to registration, a missing login
 * timestamp to login, an unfinished onboarding flag to onboarding, each checked in that order, and
 * the activity finishes. Otherwise it builds the home page: status text, a forwarding card, an
 * own-number field, one button per ENTRY_LABELS entry, a web UI link and a diagnostics area. After
 * the first frame deferredInit starts the guard service, clears old receipts and either posts the
 * policy request or calls syncAll directly. syncAll re-renders the status, registers the device
 * when no token is stored, then syncs cloud data. Permission and role results come back through
 * the two result callbacks and also end in syncAll.
 */
package com.lanrodor.app;

import app.callguard.ActionClickListener;
import app.callguard.BackgroundTask;
import app.callguard.CallHelper;
import app.callguard.CallbackAdapter;
import app.callguard.LanrodorApi;
import app.callguard.MainActionTask;
import app.callguard.MainMenuActions;
import app.callguard.ModeOrUssdHandler;
import app.callguard.ReportClient;
import app.callguard.SmsGreetingHelper;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

/**
 * 启动页与首页：首次启动去注册，已注册未登录去登录，未完成引导去引导页，否则显示首页入口。
 */
public final class MainActivity extends Activity {

    /**
     * The two result callbacks dispatch on these codes, so they must stay distinct.
     */
    public static final int REQ_PERM = 4001;
    public static final int REQ_MIC = 4002;
    public static final int REQ_DIALER = 4003;
    public static final int REQ_SCREENING = 4004;

    /**
     * Each label's array index is the kind passed to MainMenuActions, so changing the order
     * changes which action a label runs.
     */
    private static final String[] ENTRY_LABELS = {"授予通话权限", "试听提示语", "测试开关：忽略通讯录", "通话记录诊断",
            "设为默认电话应用", "设为来电筛查应用", "麦克风权限", "留言中心", "垃圾短信箱", "名单管理", "紧急求助", "设置"};

    public TextView diagText;
    public TextView statusText;
    /** The mode-policy request is running; CallbackAdapter kind 3 clears it when it ends. */
    public boolean policyInFlight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next = null;
        if (!CallHelper.isIdentityRegistered(this)) {
            next = AuthFlowActivity.class;
        } else if (!getSharedPreferences("lanrodor_identity", MODE_PRIVATE).contains("rn_login_at")) {
            next = LoginActivity.class;
        } else if (!getSharedPreferences("lanrodor", MODE_PRIVATE).getBoolean("onboarded_v1", false)) {
            next = OnboardingActivity.class;
        }
        // The launch is routed away before any view exists, so statusText stays null and
        // renderStatus returns early on that path.
        if (next != null) {
            startActivity(new Intent(this, next));
            finish();
            return;
        }
        ScrollView scroll = new ScrollView(this);
        LinearLayout box = SmsGreetingHelper.createPageContainer(this);
        scroll.addView(box);
        box.addView(SmsGreetingHelper.createTitleText(this, "首页", -11909572));
        // Left empty here; renderStatus fills it once the page is built.
        statusText = SmsGreetingHelper.createNoteText(this, "", 0, 12);
        box.addView(statusText);

        LinearLayout forwardCard = SmsGreetingHelper.createCard(this, -5034713);
        LinearLayout forwardBody = SmsGreetingHelper.getCardBody(forwardCard);
        forwardBody.addView(SmsGreetingHelper.createNoteText(this, "遇忙转移：陌生来电转到秘书代接。点此打开运营商装配页。", 0, 12));
        forwardBody.addView(SmsGreetingHelper.createTintButton(this, "打开装配页", -5034713, new ActionClickListener(new MainActionTask(this, this, 3), 9)));
        // The card and its button each run a kind 3 task, so tapping either the card or the button
        // opens the setup page.
        forwardCard.setOnClickListener(new ActionClickListener(new MainActionTask(this, this, 3), 10));
        box.addView(forwardCard);

        EditText numberInput = SmsGreetingHelper.createInputField(this, "本机号码", true);
        numberInput.setText(CallHelper.getUserNumber(this));
        box.addView(numberInput);
        // The task gets the field itself rather than its current text, so the saved number is not
        // fixed when the page is built.
        box.addView(SmsGreetingHelper.createTintButton(this, "保存本机号码", -12752575, new ActionClickListener(new MainActionTask(this, numberInput, 4), 9)));

        for (int k = 0; k < ENTRY_LABELS.length; k++) {
            box.addView(SmsGreetingHelper.createTintButton(this, ENTRY_LABELS[k], -12752575, new ActionClickListener(new MainMenuActions(this, k), 8)));
        }
        box.addView(SmsGreetingHelper.createTintButton(this, "打开网页版界面", -5034713, v -> startActivity(new Intent(this, WebUiActivity.class))));
        diagText = SmsGreetingHelper.createNoteText(this, "", 0, 12);
        box.addView(diagText);
        setContentView(SmsGreetingHelper.createBottomNav(this, scroll, 0));
        renderStatus();
        // Posting to the decor view lets onCreate return before the service start and network work
        // run.
        getWindow().getDecorView().post(new BackgroundTask(this, 0));
    }

    /**
     * These static helpers ignore the view and only run the given callback or task.
     */
    public static void onEntryClick(Function0 callback, View view) {
        callback.invoke();
    }

    public static void onForwardActionClick(MainActionTask task, View view) {
        task.invoke();
    }

    public static void onForwardCardClick(MainActionTask task, View view) {
        task.invoke();
    }

    /** Start-up work after the first frame: the guard service, old receipts, the cloud mode policy. */
    public static void deferredInit(MainActivity a) {
        CallHelper.startGuardService(a);
        CallHelper.cleanKnockReplies(a);
        // With a blank API base the policy request is skipped and syncAll runs, which itself stops
        // after renderStatus.
        if (!a.policyInFlight && !StringsKt.isBlank(CallHelper.getApiBase(a))) {
            a.policyInFlight = true;
            JSONObject body = new JSONObject();
            // A failure to add the device id is swallowed, so the request may go out without it.
            try {
                body.put("device", CallHelper.getDeviceId(a));
            } catch (Throwable ignored) {
            }
            // CallbackAdapter kind 3 runs syncAll when the answer (or its failure) arrives.
            LanrodorApi.post(a, "/api/v1/policy", body, new ModeOrUssdHandler(a, new CallbackAdapter(3, a), 0));
        } else {
            a.syncAll();
        }
    }

    public void requestRole(String roleName, int requestCode) {
        RoleManager rm = getSystemService(RoleManager.class);
        // A missing RoleManager or unsupported role gives a toast, a held role another toast; only
        // otherwise does the system request run, answering in onActivityResult.
        if (rm == null || !rm.isRoleAvailable(roleName)) {
            Toast.makeText(this, "本机型不支持该角色", Toast.LENGTH_SHORT).show();
        } else if (rm.isRoleHeld(roleName)) {
            Toast.makeText(this, "已获得", Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(rm.createRequestRoleIntent(roleName), requestCode);
        }
    }

    /** Re-renders the status and syncs with the cloud: device registration, then the message log. */
    public void syncAll() {
        renderStatus();
        if (StringsKt.isBlank(CallHelper.getApiBase(this))) return;
        // Registration runs only while no token is stored; a null answer or missing "device_token"
        // stores nothing, so the next syncAll tries again.
        if (StringsKt.isBlank(CallHelper.getDeviceToken(this))) {
            try {
                JSONObject body = new JSONObject();
                body.put("device", CallHelper.getDeviceId(this));
                body.put("phone", CallHelper.getUserNumber(this));
                body.put("model", Build.MODEL);
                body.put("rom", "Android " + Build.VERSION.RELEASE);
                body.put("ver", "2.1.0-full");
                LanrodorApi.post(this, "/api/v1/device/register", body, json -> {
                    String token = json == null ? "" : ((JSONObject) json).optString("device_token", "");
                    if (!StringsKt.isBlank(token)) {
                        CallHelper.getLanrodorPrefs(this).edit().putString("device_token", token).apply();
                    }
                    return Unit.INSTANCE;
                });
            } catch (Throwable ignored) {
            }
        }
        // Runs without waiting for the registration callback, so on a first sync it may run before
        // a token is stored.
        ReportClient.syncCloud(this);
    }

    private void renderStatus() {
        // Guards the routed-away case, where the home views were never created.
        if (statusText == null) return;
        boolean ignore = CallHelper.getLanrodorPrefs(this).getBoolean("test_ignore_contacts", false);
        String own = CallHelper.getUserNumber(this);
        statusText.setText("模式：" + CallHelper.getScreenMode(this)
                + "\n本机号码：" + (StringsKt.isBlank(own) ? "未设置" : own)
                + "\n测试开关：" + (ignore ? "忽略通讯录" : "正常"));
    }

    /** The newest ten calls of the system call log, one per line. */
    public String readCallLog() {
        // 0 is PERMISSION_GRANTED; without call-log access a message is returned instead of rows.
        if (checkSelfPermission("android.permission.READ_CALL_LOG") != 0) return "没有通话记录权限，请先授予";
        StringBuilder sb = new StringBuilder();
        try (Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION},
                null, null, CallLog.Calls.DATE + " DESC")) {
            // Rows come newest first and stop after ten or when the cursor is null or exhausted;
            // each line reads like "number 类型=1 MM-dd HH:mm 35s".
            for (int rows = 0; c != null && rows < 10 && c.moveToNext(); rows++) {
                sb.append(c.getString(0)).append(" 类型=").append(c.getInt(1)).append(' ')
                        .append(DateFormat.format("MM-dd HH:mm", c.getLong(2))).append(' ')
                        .append(c.getLong(3)).append("s\n");
            }
        } catch (Throwable e) {
            // Any query or cursor failure becomes a returned message rather than an exception.
            return "读取通话记录失败：" + e.getMessage();
        }
        // trim drops the final newline; with no rows the empty-log message is returned.
        return sb.length() == 0 ? "通话记录为空" : sb.toString().trim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers for the two request codes refresh status and sync.
        if (requestCode == REQ_PERM || requestCode == REQ_MIC) syncAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Role request results refresh status and sync whatever resultCode is.
        if (requestCode == REQ_DIALER || requestCode == REQ_SCREENING) syncAll();
    }
}
