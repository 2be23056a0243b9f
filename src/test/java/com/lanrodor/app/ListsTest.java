/*
 * Exercises ListManagerActivity and ContactsActivity through their visible controls and checks the
 * results with CallHelper and CallRules. The first test adds, rejects, moves and removes numbers
 * on both lists. The second imports contacts from FakeProvider rows, filters them by name and
 * removes one.
 */
package com.lanrodor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.ContactsContract;

import app.callguard.CallHelper;
import app.callguard.CallRules;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J16 the white and black lists, J17 contacts imported into the whitelist. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addMoveAndRemoveOnBothLists() {
        // Seeded before the activity is built, so the blacklist view already shows this entry and
        // its note.
        CallRules.addToBlacklist(app, "13900003333", "推销保险");
        ListManagerActivity lists = Robolectric.buildActivity(ListManagerActivity.class).setup().get();
        // Spaces are stripped on add, so the stored number is the bare 11 digits.
        lists.inputField.setText("139 0000 1111");
        TestUi.click(lists, "加入");
        assertTrue(CallHelper.isWhitelisted(app, "13900001111"));
        assertNotNull(TestUi.find(lists.listArea, "13900001111"));
        // "12" is rejected as too short, so the whitelist is left unchanged.
        lists.inputField.setText("12");
        TestUi.click(lists, "加入");
        assertFalse(CallHelper.isWhitelisted(app, "12"));

        lists.blacklistButton.performClick();
        assertFalse(lists.whitelistMode);
        assertNotNull(TestUi.find(lists.listArea, "备注：推销保险"));
        // Adding a whitelisted number to the blacklist also removes it from the whitelist.
        lists.inputField.setText("13900001111");
        TestUi.click(lists, "加入");
        assertTrue(CallRules.isBlacklisted(app, "13900001111"));
        assertFalse(CallHelper.isWhitelisted(app, "13900001111"));

        // Two blacklist entries exist at this point; removing one leaves one.
        TestUi.click(lists, "移出");
        assertEquals(1, CallRules.loadBlacklist(app).size());
        TestUi.click(lists, "导入手机通讯录到白名单");
        assertEquals(ContactsActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contactsAreImportedFilteredAndRemoved() {
        // The permission is granted so the import is allowed to query contacts.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS");
        // The first array names the columns; "data1" carries the number and "display_name" the
        // name.
        FakeProvider.answer(ContactsContract.AUTHORITY, new Object[]{"data1", "display_name"},
                new Object[]{"13900005555", "妈妈"}, new Object[]{"13900006666", "王五"});
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        TestUi.click(contacts, "导入通讯录到白名单");
        assertTrue(CallHelper.isWhitelisted(app, "13900005555"));
        assertTrue(CallHelper.isWhitelisted(app, "13900006666"));

        // The keyword is typed into the search field, and renderList redraws, showing only names
        // that match.
        TestUi.input(contacts.getWindow().getDecorView()).setText("妈妈");
        contacts.renderList();
        assertNotNull(TestUi.find(contacts.listBox, "13900005555"));
        assertNull(TestUi.find(contacts.listBox, "13900006666"));

        // Clearing the keyword shows both contacts again; removing one leaves one on the
        // whitelist.
        contacts.setKeyword("");
        contacts.renderList();
        TestUi.click(contacts, "移出");
        assertEquals("已移出白名单", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CallHelper.getWhitelist(app).size());
    }
}
