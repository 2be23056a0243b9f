/*
 * Files texts by calling SmsReceiver.onReceive directly, then opens SmsBoxActivity and drives its
 * row buttons, tabs, batch selection and settings controls. The results are read back from the
 * sms_spam and sms_review record lists, the SMS whitelist, toasts and the activity's own fields.
 * The last test grants READ_SMS and serves one inbox row through FakeProvider, so that opening the
 * box imports it in the background.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import app.callguard.CallHelper;
import app.callguard.SmsItem;
import app.callguard.SmsRecords;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J13: the SMS box acting on records that SmsReceiver filed. */
@RunWith(RobolectricTestRunner.class)
public class SmsBoxTest {
    /**
     * SmsReceiverTest shows this text being filed in sms_spam as FRAUD.
     */
    private static final String FRAUD = "您涉嫌洗钱，请立即转账到安全账户配合调查";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the receiver synchronously on the test thread, so records exist as soon as this
     * returns.
     */
    private void receive(String sender, String body) {
        new SmsReceiver().onReceive(app, TestSms.received(sender, body));
    }

    private SmsBoxActivity open() {
        return Robolectric.buildActivity(SmsBoxActivity.class).setup().get();
    }

    private List spam() {
        return SmsRecords.loadRecords(app, "sms_spam");
    }

    @Test
    public void rowActionsOnBothTabs() {
        receive("+8613800138000", FRAUD);
        receive("+8613900001111", "本店优惠大促销，到店有礼");
        receive("+8613900002222", "新楼盘优惠，欢迎咨询");
        SmsBoxActivity box = open();
        // TestUi.click acts on the first matching control in tree order, so row buttons act on the
        // first listed record.
        TestUi.click(box, "恢复并信任");
        // Restoring marks the record instead of removing it, and the whitelist keeps the sender
        // without its +86 prefix: "+8613800138000" becomes "13800138000".
        assertTrue(((SmsItem) spam().get(0)).restored);
        assertTrue(SmsRecords.getWhiteList(app).contains("13800138000"));
        TestUi.click(box, "删除");
        assertTrue(spam().isEmpty());

        // The second tab has index 1, and the batch restore control is hidden on it.
        TestUi.click(box, "待确认");
        assertEquals(1, box.tab);
        assertFalse(TestUi.find(box.getWindow().getDecorView(), "恢复所选").isShown());
        TestUi.click(box, "加白名单");
        assertEquals("已加入白名单", ShadowToast.getTextOfLatestToast());
        assertEquals(1, SmsRecords.loadRecords(app, "sms_review").size());
        // Confirming moves the record out of sms_review into sms_spam with a manual-confirmation
        // reason.
        TestUi.click(box, "确认垃圾");
        assertTrue(SmsRecords.loadRecords(app, "sms_review").isEmpty());
        assertEquals("人工确认垃圾短信", ((SmsItem) spam().get(0)).reason);

        receive("+8613900003333", "信用卡提额，欢迎咨询");
        // refreshList reloads the records so that the text filed while the box was open gets a row
        // to click.
        box.refreshList();
        TestUi.click(box, "忽略");
        assertTrue(SmsRecords.loadRecords(app, "sms_review").isEmpty());
    }

    @Test
    public void batchActionsAskBeforeDeleting() {
        receive("+8613800138000", FRAUD);
        receive("+8613800138001", FRAUD);
        SmsBoxActivity box = open();
        TestUi.click(box, "全选");
        assertEquals(2, box.selectedIds.size());
        TestUi.click(box, "清空");
        assertTrue(box.selectedIds.isEmpty());
        TestUi.click(box, "全选");
        TestUi.click(box, "删除所选");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling the confirmation dialog leaves both records in place.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, spam().size());
        TestUi.click(box, "删除所选");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(spam().isEmpty());
        assertEquals("已删除 2 条", ShadowToast.getTextOfLatestToast());

        receive("+8613800138002", FRAUD);
        box.refreshList();
        // Rows are labelled as a checkbox glyph, the sender and the category, and clicking a row
        // toggles its selection.
        TestUi.click(box, "☐ +8613800138002 · FRAUD");
        TestUi.click(box, "恢复所选");
        // Restoring a selection also adds each sender to the whitelist.
        assertEquals("已恢复 1 条，并加入短信白名单", ShadowToast.getTextOfLatestToast());
        assertTrue(SmsRecords.getWhiteList(app).contains("13800138002"));
    }

    @Test
    public void choicesAndTheFirstOpenImport() {
        shadowOf(app).grantPermissions("android.permission.READ_SMS");
        // One inbox row that is an hour old, returned by the faked SMS content provider.
        FakeProvider.answer("sms", new Object[]{"address", "body", "date"},
                new Object[]{"+8613800138000", FRAUD, System.currentTimeMillis() - 3600_000L});
        ActivityController<SmsBoxActivity> controller = Robolectric.buildActivity(SmsBoxActivity.class).setup();
        // The import runs off the main thread, so the test polls until the record lands in
        // sms_spam.
        TestUi.until(() -> !spam().isEmpty());
        assertTrue(CallHelper.getLanrodorPrefs(app).getBoolean("sms_history_imported_v1", false));

        SmsBoxActivity box = controller.get();
        assertTrue(TestUi.find(box.getWindow().getDecorView(), "拦截强度（当前 标准）") != null);
        TestUi.click(box, "严格");
        assertEquals("STRICT", CallHelper.getLanrodorPrefs(app).getString("sms_strength", ""));
        assertEquals("拦截强度：严格", ShadowToast.getTextOfLatestToast());
        TestUi.click(box, "30 天");
        assertEquals(30, SmsRecords.getExpireDays(app));
        // Leaving the box does not touch the records it imported.
        TestUi.click(box, "返回");
        assertTrue(box.isFinishing());
        assertFalse(spam().isEmpty());
    }
}
