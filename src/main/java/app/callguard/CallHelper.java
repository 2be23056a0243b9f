/*
 * Static helpers for a call-guard app. They keep settings, lists and logs as strings in
 * SharedPreferences, decrypt a locally stored identity number, read SIM and phone contacts, and
 * build the JSON snapshot that a UI renders. The knock log is the shared state: recordBlockedCall
 * and attachSmsReply write it through appendKnockLog or saveKnockLog, and buildUiSnapshot reads it
 * back through loadKnockLog, groups it by normalized number and merges whitelist, blacklist,
 * apply-status and checklist data into it. Call control goes through
 * LanrodorInCallService.currentCall, TelecomManager or the dialer, and forwarding self-checks send
 * USSD requests one at a time through sendUssd. Most methods catch Throwable, log it and return an
 * empty or default value instead of throwing.
 */
package app.callguard;

import java.util.Collection;
import kotlin.Pair;
import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.reflect.KClass;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.security.keystore.KeyGenParameterSpec;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.lanrodor.app.GuardService;
import com.lanrodor.app.MainActivity;
import com.lanrodor.app.LanrodorInCallService;
import com.lanrodor.app.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rikka.shizuku.Shizuku;

/**
 * Every member is static, and the abstract modifier keeps the class from being instantiated.
 */
public abstract class CallHelper {

    public static MediaPlayer ringPlayer;

    public static boolean ringing;

    // ───────── SharedPreferences ─────────
    public static SharedPreferences getLanrodorPrefs(Context context) {
        // The preference helpers below share this 'lanrodor' file with the methods that open it
        // directly, so keys such as whitelist, knock_log and apply_status all live in one store.
        SharedPreferences p = context.getSharedPreferences("lanrodor", 0);
        return p;
    }

    // ───────── 引导清单 ─────────
    public static final void addCheckItem(Ref.IntRef env, JSONArray items, String label, String sub, boolean ok, String okText, String warnText, String action, String actionText) throws JSONException {
        // env.a counts the failing checks. buildChecklist reads it afterwards to choose the
        // overall banner and the number of items shown as needing a fix.
        if (!ok) {
            env.element++;
        }
        JSONObject o = new JSONObject();
        o.put("label", label);
        o.put("sub", sub);
        o.put("state", ok ? "ok" : "warn");
        o.put("text", ok ? okText : warnText);
        // A fix-it action goes only on a failing item, and only when StringsKt.isBlank does not hold for
        // action. Passing items show okText and no button.
        if (!ok && !StringsKt.isBlank(action)) {
            o.put("action", action);
            o.put("actionText", actionText);
        }
        items.put(o);
    }

    // ───────── 通讯录 /SIM ─────────
    public static void saveSosContacts(Activity activity, ArrayList<String> nums) {
        // Written with ',' to match the separator that getSosContacts passes to StringsKt.split when
        // reading the value back.
        activity.getSharedPreferences("lanrodor", 0).edit().putString("sos_contacts", CollectionsKt.joinToString(nums, ",", "", "", -1, "...", null)).apply();
    }

    public static ArrayList<String> getSosContacts(Activity activity) {
        String s = activity.getSharedPreferences("lanrodor", 0).getString("sos_contacts", "");
        // A missing value reads as an empty string. Only parts that pass CallRules.isValidNumber
        // are kept, so malformed entries saved earlier are left out without any error.
        List parts = StringsKt.split(s != null ? s : "", new String[]{","}, false, 0);
        ArrayList<String> valid = new ArrayList<>();
        for (Object part : parts) {
            String num = (String) part;
            if (CallRules.isValidNumber(num)) {
                valid.add(num);
            }
        }
        return valid;
    }

    public static boolean isSpaceChar(char ch) {
        return Character.isWhitespace(ch) || Character.isSpaceChar(ch);
    }

    public static String getIdentityMask(Context context) {
        SharedPreferences p = context.getSharedPreferences("lanrodor_identity", 0);
        String it = p.getString("rn_id_mask", "");
        String mask = it != null ? it : "";
        // The stored rn_id_mask wins. Only when StringsKt.isBlank holds for it is a mask computed from the
        // decrypted id, and that id is itself empty whenever decryption fails.
        if (StringsKt.isBlank(mask)) {
            mask = Validator.maskIdCard(decryptIdentityId(context));
        }
        return mask;
    }

    public static String getSecurityLevelLabel(Context context) {
        String level = context.getSharedPreferences("lanrodor_identity", 0).getString("rn_sec_level", "keystore");
        // A missing or null level counts as keystore. Any other stored value, which
        // decryptIdentityId answers with the app-local key, gives the downgraded label.
        if (!(level != null ? level : "keystore").equals("keystore")) {
            return "本机密钥加密（已降级）";
        }
        return "系统密钥库加密";
    }

    public static boolean isIdentityRegistered(Context context) {
        if (!context.getSharedPreferences("lanrodor_identity", 0).getBoolean("rn_registered", false)) {
            return false;
        }
        // Both the flag and a successful decryption are required. If the key is lost,
        // decryptIdentityId returns an empty string and the identity reads as unregistered even
        // though rn_registered is still true.
        return !StringsKt.isBlank(decryptIdentityId(context));
    }

    public static String getIdentityName(Context context) {
        String s = context.getSharedPreferences("lanrodor_identity", 0).getString("rn_name", "");
        return s != null ? s : "";
    }

    public static void saveIdNo(Context context, String idNo) {
        SharedPreferences.Editor editor = getLanrodorPrefs(context).edit();
        // This value goes to the main 'lanrodor' file, not the identity file. It passes through
        // StringsKt.trim and is upper-cased with Locale.ROOT, so the result does not depend on the
        // device locale.
        String upperCase = StringsKt.trim(idNo).toString().toUpperCase(Locale.ROOT);
        editor.putString("id_no", upperCase).apply();
    }

    public static String decryptIdentityId(Context context) {
        SharedPreferences p = context.getSharedPreferences("lanrodor_identity", 0);
        String enc = p.getString("rn_id_enc", "");
        if (enc == null) {
            enc = "";
        }
        String encB64 = enc;
        // When nothing is stored there is no identity, and the method returns empty without
        // touching any key.
        if (StringsKt.isBlank(encB64)) {
            return "";
        }
        try {
            String level = context.getSharedPreferences("lanrodor_identity", 0).getString("rn_sec_level", "keystore");
            if (level == null) {
                level = "keystore";
            }
            // At keystore level the AndroidKeyStore key is only looked up, never created (create
            // is false). If that key is missing, or the level is anything else, the key from
            // getOrCreateLocalKey is used.
            SecretKey useKey = level.equals("keystore") ? getIdentityKey(false) : null;
            if (useKey == null) {
                useKey = getOrCreateLocalKey(context);
            }
            SecretKey key = useKey;
            // The stored blob is the GCM IV in its first 12 bytes, followed by ciphertext and a
            // 128-bit tag. A blob of 12 bytes or fewer holds nothing past the IV, so it is treated
            // as absent.
            byte[] raw = Base64.decode(encB64, 2);
            if (raw.length <= 12) {
                return "";
            }
            // The range 0 to 12 of raw supplies the IV, and 12 to the end goes to doFinal, which
            // verifies the tag and fails on a wrong key or altered data.
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(2, key, new GCMParameterSpec(128, ArraysKt.copyOfRange(raw, 0, 12)));
            byte[] plain = cipher.doFinal(ArraysKt.copyOfRange(raw, 12, raw.length));
            return new String(plain, Charsets.UTF_8);
        } catch (Throwable th) {
            Log.w("LanrodorIdentity", "身份证解密失败（密钥可能已随重装销毁）：".concat(th.getClass().getSimpleName()));
            return "";
        }
    }

    public static MergedResult loadSimContacts(Context context) {
        // Works in two phases. First every active subscription is collected into sims. Then, for
        // each SIM, up to three ICC contact URIs are queried and the numbers are merged into one
        // map keyed by normalized number.
        ArrayList sims = new ArrayList<>();
        Object outcome;
        try {
            SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
            if (sm != null) {
                List<SubscriptionInfo> infos = sm.getActiveSubscriptionInfoList();
                if (infos != null) {
                    for (SubscriptionInfo info : infos) {
                        int subId = info.getSubscriptionId();
                        int slot = info.getSimSlotIndex();
                        Object carrier;
                        // Carrier name and number are read separately. A failure on one is wrapped
                        // in Result.Failure and then blanked, so only that field is lost, not the whole
                        // SIM.
                        try {
                            CharSequence carrierName = info.getCarrierName();
                            carrier = carrierName != null ? carrierName.toString() : "";
                        } catch (Throwable th) {
                            carrier = new Result.Failure(th);
                        }
                        if (carrier instanceof Result.Failure) {
                            carrier = "";
                        }
                        Object number;
                        try {
                            number = info.getNumber();
                            if (number == null) {
                                number = "";
                            }
                        } catch (Throwable th) {
                            number = new Result.Failure(th);
                        }
                        if (number instanceof Result.Failure) {
                            number = "";
                        }
                        sims.add(new SimInfo(subId, slot, (String) carrier, (String) number));
                    }
                    outcome = Unit.INSTANCE;
                } else {
                    outcome = null;
                }
            } else {
                outcome = null;
            }
        } catch (Throwable th) {
            outcome = new Result.Failure(th);
        }
        // When outcome is a Result.Failure, its exception is logged. Either way, the SIMs added
        // before any failure are still processed.
        Throwable listError = (outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null);
        if (listError != null) {
            HashUtil.logWarning("读取 SIM 卡列表失败: ", listError.getMessage(), "LanrodorSimContacts");
        }
        LinkedHashMap merged = new LinkedHashMap<>();
        ArrayList perSim = new ArrayList<>();
        ArrayList errors = new ArrayList<>();
        // With no SIM at all, the result holds empty maps and a single error.
        if (sims.isEmpty()) {
            errors.add("没有检测到 SIM 卡");
            return new MergedResult(merged, perSim, errors);
        }
        for (Object next : sims) {
            SimInfo sim = (SimInfo) next;
            String[] strArr = new String[3];
            int subId = sim.subId;
            strArr[0] = "content://icc/adn/subId/" + subId;
            strArr[1] = HashUtil.wrapNumber(subId, "content://icc/adn/subId/", "/");
            strArr[2] = "content://icc/adn";
            // Each of the three URIs is tried in turn. The first one that yields at least one
            // valid number ends the loop, and lastError keeps only the most recent failure text.
            Iterator uriIterator = CollectionsKt.listOf(strArr).iterator();
            String lastError = null;
            Pair attempt;
            while (true) {
                if (!uriIterator.hasNext()) {
                    // When no URI produced numbers, the SIM gets CollectionsKt.emptyList() as its list together with
                    // lastError, or the default message if no attempt left one.
                    if (lastError == null) {
                        lastError = "系统不允许读取 SIM 通讯录";
                    }
                    attempt = new Pair(CollectionsKt.emptyList(), lastError);
                    break;
                }
                String uriStr = (String) uriIterator.next();
                try {
                    ArrayList out = new ArrayList<>();
                    Cursor cur = context.getContentResolver().query(Uri.parse(uriStr), null, null, null, null);
                    if (cur != null) {
                        Throwable failure = null;
                        try {
                            int idxNumber = cur.getColumnIndex("number");
                            // Without a number column the cursor contributes nothing. The label
                            // falls back from tag to name to an empty string, and only numbers
                            // that are valid after CallRules.normalizeNumber are kept.
                            if (idxNumber >= 0) {
                                int idxTag = cur.getColumnIndex("tag");
                                int idxName = cur.getColumnIndex("name");
                                while (cur.moveToNext()) {
                                    String number = cur.getString(idxNumber);
                                    if (number == null) {
                                        continue;
                                    }
                                    String tag = idxTag >= 0 ? cur.getString(idxTag) : null;
                                    if (tag == null) {
                                        tag = idxName >= 0 ? cur.getString(idxName) : null;
                                        if (tag == null) {
                                            tag = "";
                                        }
                                    }
                                    String norm = CallRules.normalizeNumber(number);
                                    if (CallRules.isValidNumber(norm)) {
                                        out.add(new Pair(tag, norm));
                                    }
                                }
                            }
                        } catch (Throwable th) {
                            failure = th;
                            // The Throwable is recorded before it is rethrown, so closeFinally can
                            // attach a close error to it instead of hiding it. The outer catch
                            // then turns it into lastError.
                            throw th;
                        } finally {
                            closeFinally(cur, failure);
                        }
                    }
                    if (!out.isEmpty()) {
                        attempt = new Pair(out, null);
                        break;
                    }
                    // A cursor that is null or yields no valid rows does not count as success.
                    // This message is kept and the next URI is tried.
                    lastError = "这张卡没有可读联系人";
                } catch (Throwable th) {
                    lastError = th.getMessage();
                    // An exception without a message falls back to its simple class name, so the
                    // error list never receives a null entry.
                    if (lastError == null) {
                        lastError = th.getClass().getSimpleName();
                    }
                }
            }
            // attempt.a holds the winning list of tag/number pairs and attempt.b the error text.
            // Both are filled on every exit from the loop.
            List got = (List) attempt.getFirst();
            String err = (String) attempt.getSecond();
            for (Object entry : got) {
                Pair p = (Pair) entry;
                String name = (String) p.getFirst();
                String num = (String) p.getSecond();
                // The first SIM wins. A number already merged keeps its earlier name, and
                // LinkedHashMap keeps first-seen order. Example: if card 1 lists number X as 'A'
                // and card 2 lists it as 'B', the merged map keeps 'A'.
                if (!merged.containsKey(num)) {
                    merged.put(num, name);
                }
            }
            // The per-SIM count is taken before de-duplication, so the counts across cards can add
            // up to more than merged.size().
            perSim.add(new Pair(sim, Integer.valueOf(got.size())));
            if (err != null) {
                // Slot indexes start at zero, so slot 0 is reported as 卡1.
                errors.add("卡" + (sim.slot + 1) + "：" + err);
            }
        }
        Log.i("LanrodorSimContacts", "合并完成：" + sims.size() + " 张卡，去重后 " + merged.size() + " 个号码，错误=" + errors.size());
        return new MergedResult(merged, perSim, errors);
    }

    public static boolean addToWhitelist(Context context, String num) {
        // Entries are always stored in normalized form, which isWhitelisted relies on when it
        // normalizes the incoming number before the lookup. The method returns false only when
        // StringsKt.isBlank holds for the normalized number.
        String normalized = CallRules.normalizeNumber(num);
        if (StringsKt.isBlank(normalized)) {
            return false;
        }
        // Copying into a LinkedHashSet keeps the existing order. Adding a number that is already
        // present only rewrites the same string.
        Set s = new LinkedHashSet(getWhitelist(context));
        s.add(normalized);
        getLanrodorPrefs(context).edit().putString("whitelist", CollectionsKt.joinToString(s, ",", "", "", -1, "...", null)).apply();
        return true;
    }

    public static void removeFromWhitelist(Context context, String num) {
        Set s = new LinkedHashSet(getWhitelist(context));
        // The number is normalized the same way as in addToWhitelist, so callers may pass raw
        // input. Removing an absent number still rewrites the preference, unchanged.
        s.remove(CallRules.normalizeNumber(num));
        getLanrodorPrefs(context).edit().putString("whitelist", CollectionsKt.joinToString(s, ",", "", "", -1, "...", null)).apply();
    }

    public static Set<String> getWhitelist(Context context) {
        String raw = getLanrodorPrefs(context).getString("whitelist", "");
        List split = StringsKt.split(raw != null ? raw : "", new String[]{","}, false, 0);
        ArrayList arrayList = new ArrayList();
        for (Object obj : split) {
            // Parts for which StringsKt.isBlank holds, such as those from an empty preference, are dropped
            // before CollectionsKt.toSet builds the returned set.
            if (!StringsKt.isBlank((String) obj)) {
                arrayList.add(obj);
            }
        }
        return CollectionsKt.toSet(arrayList);
    }

    public static boolean isWhitelisted(Context context, String num) {
        // Null, and any value for which StringsKt.isBlank holds, return false before any preference is read.
        return num != null && !StringsKt.isBlank(num) && getWhitelist(context).contains(CallRules.normalizeNumber(num));
    }

    public static void saveWhitelistName(Context context, String num, String name) {
        String normalized = CallRules.normalizeNumber(num);
        if (StringsKt.isBlank(normalized)) {
            return;
        }
        Map names = new LinkedHashMap(getWhitelistNames(context));
        // ';' and '=' are stripped from the name because wl_names separates entries with ';' and
        // splits each entry at '=' (see getWhitelistNames). A name that ends up empty deletes the
        // mapping instead of storing a blank.
        String clean = StringsKt.trim(StringsKt.replace(StringsKt.replace(name, ";", "", false), "=", "", false)).toString();
        if (StringsKt.isBlank(clean)) {
            names.remove(normalized);
        } else {
            names.put(normalized, clean);
        }
        // Entries are formatted by ReportFormatter.entryLine. getWhitelistNames can read back only
        // entries of the form number=name with a non-empty number before the '='.
        getLanrodorPrefs(context).edit().putString("wl_names", CollectionsKt.joinToString(names.entrySet(), ";", "", "", -1, "...", ReportFormatter.entryLine)).apply();
    }

    public static Map<String, String> getWhitelistNames(Context context) {
        String raw = getLanrodorPrefs(context).getString("wl_names", "");
        List split = StringsKt.split(raw != null ? raw : "", new String[]{";"}, false, 0);
        ArrayList destination = new ArrayList();
        for (Object item : split) {
            String part = (String) item;
            int eq = StringsKt.indexOf(part, '=', 0, false);
            // A part whose '=' index from StringsKt.indexOf is zero or negative is skipped, so an entry
            // with an empty number is never mapped under an empty key.
            Pair it = eq <= 0 ? null : new Pair(part.substring(0, eq), part.substring(eq + 1));
            if (it != null) {
                destination.add(it);
            }
        }
        return MapsKt.toMap(destination);
    }

    public static String getRealNameOrEmpty(Context context) {
        // Reads rn_phone from the identity file. A missing value gives an empty string.
        String s = context.getSharedPreferences("lanrodor_identity", 0).getString("rn_phone", "");
        return s != null ? s : "";
    }

    public static void saveRealName(Context context, String name) {
        getLanrodorPrefs(context).edit().putString("real_name", StringsKt.trim(name).toString()).apply();
    }

    public static String getApplyStatus(Context context, String num) {
        String raw = getLanrodorPrefs(context).getString("apply_status", "");
        // Each line of apply_status is one record. The values produced through
        // StatusLineMatcher(num, 0) are walked to the end, so the last one wins. With none, the
        // default 待处理 is returned.
        Sequence lines = StringsKt.lineSequence(raw != null ? raw : "");
        Sequence statuses = SequencesKt.map(lines, new PrefixMatcher(num, 0));
        Sequence present = SequencesKt.filterNotNull(statuses);
        Iterator iterator = present.iterator();
        Object last;
        if (!iterator.hasNext()) {
            last = null;
        } else {
            last = iterator.next();
            while (iterator.hasNext()) {
                last = iterator.next();
            }
        }
        String status = (String) last;
        return status == null ? "待处理" : status;
    }

    public static void recordApplication(Context context, String num, String status) {
        String raw = getLanrodorPrefs(context).getString("apply_status", "");
        Sequence lines = StringsKt.lineSequence(raw != null ? raw : "");
        // kept holds the lines that Sequence lets through with StatusLineMatcher(num, 1). The new
        // record is appended after them, so getApplyStatus, which takes the last value, sees it
        // first.
        Sequence kept = SequencesKt.filter(lines, new PrefixMatcher(num, 1));
        ArrayList list = new ArrayList<>();
        Iterator iterator = kept.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        // Record format is number|status|epoch milliseconds, one record per line.
        list.add(num + "|" + status + "|" + System.currentTimeMillis());
        getLanrodorPrefs(context).edit().putString("apply_status", CollectionsKt.joinToString(CollectionsKt.takeLast(list, 300), "\n", "", "", -1, "...", null)).apply();
    }

    public static String getDeviceId(Context context) {
        SharedPreferences p = getLanrodorPrefs(context);
        String id = p.getString("device_id", null);
        // The id is generated once and persisted, so later calls return the same value until the
        // preference file is cleared. Regeneration happens for a missing value or one for which
        // StringsKt.isBlank holds.
        if (id == null || StringsKt.isBlank(id)) {
            id = StringsKt.replace(UUID.randomUUID().toString(), "-", "", false);
            p.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getDeviceToken(Context context) {
        String s = getLanrodorPrefs(context).getString("device_token", "");
        return s != null ? s : "";
    }

    public static void setApiBase(Context context, String v) {
        // The input passes through StringsKt.trim and then StringsKt.trimEnd with '/' before it is stored. apply
        // updates the in-memory preferences at once, so the read-back in the log already shows the
        // stored form.
        String clean = StringsKt.trimEnd(StringsKt.trim(v).toString(), '/');
        getLanrodorPrefs(context).edit().putString("api_base", clean).apply();
        Log.i("LanrodorPrefs", "云端地址写入 [" + clean + "] → 回读 [" + getApiBase(context) + "]");
    }

    public static String getApiBase(Context context) {
        String s = getLanrodorPrefs(context).getString("api_base", "");
        return s != null ? s : "";
    }

    /**
     * Returns null instead of throwing when the keystore is unavailable or the entry is not a
     * secret key, and callers then fall back to getOrCreateLocalKey. With create set to true, a
     * missing key is generated as a 256-bit AES key limited to GCM without padding, matching the
     * cipher in decryptIdentityId.
     */
    public static SecretKey getIdentityKey(boolean create) {
        SecretKey key = null;
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider must be loaded before any lookup. It takes no stream or
            // password.
            ks.load(null);
            KeyStore.Entry entry = ks.getEntry("lanrodor_identity_key", null);
            KeyStore.SecretKeyEntry secretEntry = entry instanceof KeyStore.SecretKeyEntry ? (KeyStore.SecretKeyEntry) entry : null;
            SecretKey existing = secretEntry != null ? secretEntry.getSecretKey() : null;
            if (existing == null) {
                if (create) {
                    KeyGenerator gen = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                    gen.init(new KeyGenParameterSpec.Builder("lanrodor_identity_key", 3).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256).build());
                    key = gen.generateKey();
                }
            } else {
                key = existing;
            }
        } catch (Throwable th) {
            Log.w("LanrodorIdentity", "AndroidKeyStore 不可用，将降级：".concat(th.getClass().getSimpleName()));
        }
        return key;
    }

    public static SecretKeySpec getOrCreateLocalKey(Context context) {
        SharedPreferences p = context.getSharedPreferences("lanrodor_identity", 0);
        String enc = p.getString("rn_local_key", null);
        if (enc == null || StringsKt.isBlank(enc)) {
            // 32 random bytes give a 256-bit AES key, the same size as the keystore key. It is
            // stored in the identity file and reused by every later call for as long as that file
            // exists.
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            enc = Base64.encodeToString(bytes, 2);
            p.edit().putString("rn_local_key", enc).apply();
        }
        return new SecretKeySpec(Base64.decode(enc, 2), "AES");
    }

    public static boolean answerCall() {
        // Works only while LanrodorInCallService holds a current call. Otherwise nothing is
        // attempted and false is returned.
        Call call = LanrodorInCallService.currentCall;
        if (call == null) {
            return false;
        }
        boolean answered = false;
        try {
            call.answer(0);
            Log.i("LanrodorCall", "用户手动接听");
            // answered becomes true only after answer returns without throwing. A thrown error is
            // logged and reported as false.
            answered = true;
        } catch (Throwable th) {
            HashUtil.logWarning("接听失败: ", th.getMessage(), "LanrodorCall");
        }
        return answered;
    }

    public static void hangUpCall() {
        // With no current call this is a silent no-op. A disconnect failure is logged but not
        // reported to the caller.
        Call call = LanrodorInCallService.currentCall;
        if (call == null) {
            return;
        }
        try {
            call.disconnect();
            Log.i("LanrodorCall", "用户挂断");
        } catch (Throwable th) {
            HashUtil.logWarning("挂断失败: ", th.getMessage(), "LanrodorCall");
        }
    }

    public static String buildUiSnapshot(Context context) {
        // root is filled step by step. If a step throws, the catch at the end logs it and the
        // partly filled object is still serialized, so the UI can receive a snapshot missing later
        // sections such as lists or settings.
        JSONObject root = new JSONObject();
        try {
            DataLoader.instance.ensureLoaded(context);
            long now = System.currentTimeMillis();
            // The log arrives already sorted from loadKnockLog. Grouping keeps that order inside
            // each bucket, and the choice of first, lastReply and sent depends on it.
            List log = loadKnockLog(context);
            int ring = getRepeatRing(context);
            Set<String> wl = getWhitelist(context);
            Map<String, String> wlNames = getWhitelistNames(context);
            ArrayList knockList = CallRules.loadBlacklist(context);
            // Entries are bucketed by normalized number in first-seen order, and each bucket
            // becomes one call row. Entries whose normalized number StringsKt.isBlank accepts are left out.
            LinkedHashMap groups = new LinkedHashMap<>();
            for (Object w : log) {
                LogItem item = (LogItem) w;
                String norm = CallRules.normalizeNumber(item.number);
                if (!StringsKt.isBlank(norm)) {
                    Object bucket = groups.get(norm);
                    if (bucket == null) {
                        bucket = new ArrayList<>();
                        groups.put(norm, bucket);
                    }
                    ((List) bucket).add(item);
                }
            }
            JSONArray calls = new JSONArray();
            Calendar cal0 = Calendar.getInstance();
            cal0.set(Calendar.HOUR_OF_DAY, 0);
            cal0.set(Calendar.MINUTE, 0);
            cal0.set(Calendar.SECOND, 0);
            cal0.set(Calendar.MILLISECOND, 0);
            // dayStart is the current time with the time of day set to zero. A group counts
            // toward today's totals when its first entry's timestamp is at or after it.
            long dayStart = cal0.getTimeInMillis();
            SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
            SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd", Locale.CHINA);
            Iterator entries = CollectionsKt.take(groups.entrySet(), 80).iterator();
            int index = 0;
            int pending = 0;
            int replied = 0;
            int today = 0;
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                int nextIndex = index + 1;
                // index counts the groups processed, and this guard throws if the count ever wraps
                // negative.
                if (index < 0) {
                    throw new ArithmeticException("Index overflow has happened.");
                }
                String norm2 = (String) entry.getKey();
                List events = (List) entry.getValue();
                LogItem first = (LogItem) CollectionsKt.first(events);
                int d24 = 0;
                for (Object event : events) {
                    // d24 counts the group's events that are at most 86,400,000 ms (24 h) old.
                    // Example: events 1 h, 5 h and 30 h ago give d24 = 2.
                    if (now - ((LogItem) event).timestamp <= 86400000L && ++d24 < 0) {
                        CollectionsKt.throwCountOverflow();
                    }
                }
                LogItem lastReply = null;
                // lastReply is the first SMS-sourced event that has text, and sent is the first
                // SMS_OUT event. Together they drive the replied status and the resend flag.
                for (Object event : events) {
                    LogItem it3 = (LogItem) event;
                    if (Intrinsics.areEqual(it3.source, "SMS") && !StringsKt.isBlank(it3.text)) {
                        lastReply = it3;
                        break;
                    }
                }
                LogItem sent = null;
                for (Object event : events) {
                    if (Intrinsics.areEqual(((LogItem) event).source, "SMS_OUT")) {
                        sent = (LogItem) event;
                        break;
                    }
                }
                // classifyNumber returns the type in a and the carrier in b.
                Pair p = NumberClassifier.classifyNumber(norm2);
                String type = (String) p.getFirst();
                String carrier = (String) p.getSecond();
                String name = first.itemName;
                if (StringsKt.isBlank(name)) {
                    // Only the first 15 groups get a contacts lookup when the log carries no name,
                    // which caps the queries per snapshot. Later groups, and failed lookups, show
                    // an empty name.
                    if (index < 15) {
                        try {
                            name = ContactNameLookup.lookupContactName(context, norm2);
                        } catch (Throwable th) {
                            name = "";
                        }
                    } else {
                        name = "";
                    }
                }
                String applyStatus;
                // A failure reading apply_status falls back to 待处理 instead of aborting the whole
                // snapshot.
                try {
                    applyStatus = getApplyStatus(context, norm2);
                } catch (Throwable th) {
                    applyStatus = "待处理";
                }
                boolean blacklisted = false;
                for (Object row : knockList) {
                    if (Intrinsics.areEqual(((Pair) row).getFirst(), norm2)) {
                        blacklisted = true;
                        break;
                    }
                }
                String status;
                // Status precedence is blacklist, then 已通过, then 已拒绝, then any reply, and pending
                // otherwise. A blacklisted number shows as rejected even if its application was
                // approved.
                if (blacklisted) {
                    status = "rejected";
                } else if (applyStatus.equals("已通过")) {
                    status = "passed";
                } else if (applyStatus.equals("已拒绝")) {
                    status = "rejected";
                } else if (lastReply != null) {
                    status = "replied";
                } else {
                    status = "pending";
                }
                // The urgency threshold is the repeat-ring setting, never lower than 2, and
                // decided rows are never urgent. Example: with ring 0 and three calls in 24 h the
                // row is urgent; with ring 4 and three calls it is not.
                boolean urgent = d24 >= Math.max(ring, 2) && !status.equals("passed") && !status.equals("rejected");
                JSONArray timeline = new JSONArray();
                // Timeline steps follow SortComparator(4) order. counted is true only for SMS_IN,
                // SMS_REPLY and an SMS entry whose source is SMS.
                Iterator it6 = CollectionsKt.sortedWith(events, new SortComparator(4)).iterator();
                while (it6.hasNext()) {
                    LogItem o = (LogItem) it6.next();
                    String source = o.source;
                    String label = "对方回复";
                    boolean counted;
                    switch (o.channel) {
                        case "URGENT_RING":
                            label = "放行响铃（第 " + d24 + " 次）";
                            counted = false;
                            break;
                        case "SMS_IN":
                            label = "对方回复";
                            counted = true;
                            break;
                        case "SMS":
                            // An SMS-channel entry is the other side's reply when its source is
                            // SMS. Otherwise it is the inquiry this app sent, and source SMS_FAIL
                            // marks one that was not sent.
                            if (Intrinsics.areEqual(source, "SMS")) {
                                counted = true;
                            } else {
                                label = Intrinsics.areEqual(source, "SMS_FAIL") ? "问询短信未发出" : "已发送问询 · 等他回复";
                                counted = false;
                            }
                            break;
                        case "BLOCK":
                            label = "直接拒接（黑名单）· 不再发短信";
                            counted = false;
                            break;
                        case "KNOCK":
                            label = "被拒接（陌生号）";
                            counted = false;
                            break;
                        case "SMS_REPLY":
                            label = "对方回复";
                            counted = true;
                            break;
                        case "GATEWAY":
                            label = "代接（历史记录）";
                            counted = false;
                            break;
                        case "SMS_DELIVERED":
                            label = "短信已送达";
                            counted = false;
                            break;
                        case "SMS_SENT":
                            label = "短信已发出";
                            counted = false;
                            break;
                        case "HIGH_RISK":
                            label = "放行响铃 · 标记「疑似改号」";
                            counted = false;
                            break;
                        default:
                            label = "记录（" + o.channel + "）";
                            counted = false;
                            break;
                    }
                    JSONArray step = new JSONArray();
                    long at = o.timestamp;
                    // Events under 24 h old show only HH:mm. Older ones show MM-dd without a time.
                    String when = now - at < 86400000L ? sdfTime.format(new Date(at)) : sdfDate.format(new Date(at));
                    step.put(when);
                    step.put(label);
                    step.put(counted);
                    timeline.put(step);
                }
                JSONObject row = new JSONObject();
                // Masking the sign bit makes the id non-negative. Example: a hash of -5 gives
                // 2147483643.
                row.put("id", norm2.hashCode() & 0x7fffffff);
                row.put("name", name);
                row.put("num", norm2);
                row.put("carrier", carrier);
                row.put("region", NumberClassifier.lookupLocation(norm2));
                row.put("type", type);
                row.put("d24", d24);
                row.put("status", status);
                row.put("urgent", urgent);
                long firstAt = first.timestamp;
                row.put("time", now - firstAt < 86400000L ? sdfTime.format(new Date(firstAt)) : sdfDate.format(new Date(firstAt)));
                String replyText;
                if (lastReply == null || (replyText = lastReply.text) == null) {
                    replyText = "";
                }
                row.put("reply", replyText);
                // resend is true when an outgoing SMS exists but no reply has arrived.
                row.put("resend", sent != null && lastReply == null);
                row.put("timeline", timeline);
                calls.put(row);
                // Today's counters look only at the group's first entry, so a number whose first
                // logged event came before dayStart never adds to them, even with new calls today.
                if (firstAt >= dayStart) {
                    today++;
                    if (lastReply != null) {
                        replied++;
                    }
                    if (status.equals("pending")) {
                        pending++;
                    }
                }
                index = nextIndex;
            }
            JSONObject it7 = new JSONObject();
            it7.put("count", today);
            // sum is an HTML fragment for the UI. Its replied and pending counts cover today's
            // groups only.
            it7.put("sum", "<b>" + replied + " 位</b>说明了来意<span class=\"dot\">·</span><b>" + pending + " 位</b>在等你回复");
            root.put("today", it7);
            root.put("calls", calls);
            JSONObject lists = new JSONObject();
            JSONArray white = new JSONArray();
            // White rows take their names from wl_names, with an empty name when none is stored.
            // Black rows reuse knockList, whose pairs hold the number in a and the name in b.
            for (String w2 : wl) {
                JSONObject it8 = new JSONObject();
                String it9 = wlNames.get(w2);
                if (it9 == null) {
                    it9 = "";
                }
                it8.put("name", it9);
                it8.put("num", w2);
                it8.put("region", NumberClassifier.lookupLocation(w2));
                white.put(it8);
            }
            lists.put("white", white);
            JSONArray black = new JSONArray();
            for (Object item : knockList) {
                Pair row2 = (Pair) item;
                String num = (String) row2.getFirst();
                String name2 = (String) row2.getSecond();
                JSONObject it10 = new JSONObject();
                it10.put("name", name2);
                it10.put("num", num);
                it10.put("region", NumberClassifier.lookupLocation(num));
                black.put(it10);
            }
            lists.put("black", black);
            JSONArray contacts = new JSONArray();
            // The contacts section holds at most the 40 entries that readContacts collects.
            for (Object item : readContacts(context)) {
                Pair row3 = (Pair) item;
                String num2 = (String) row3.getFirst();
                String name3 = (String) row3.getSecond();
                JSONObject it11 = new JSONObject();
                it11.put("name", name3);
                it11.put("num", num2);
                it11.put("region", NumberClassifier.lookupLocation(num2));
                contacts.put(it11);
            }
            lists.put("contacts", contacts);
            root.put("lists", lists);
            root.put("guard", buildChecklist(context));
            root.put("ring", ring);
            String mine = getUserNumber(context);
            JSONObject s = new JSONObject();
            // The user's own number keeps its first three characters, then four asterisks, then
            // the text from StringsKt.takeLast(mine, 4). Numbers shorter than 7 characters are shown as they
            // are.
            if (StringsKt.isBlank(mine)) {
                mine = "未设置";
            } else if (mine.length() >= 7) {
                mine = mine.substring(0, 3) + "****" + StringsKt.takeLast(mine, 4);
            }
            s.put("ownNumber", mine);
            s.put("cloud", StringsKt.isBlank(getApiBase(context)) ? "未配置" : "已配置");
            s.put("tone", getToneTitle(context));
            s.put("version", "v2.1.0-full");
            String theme = getLanrodorPrefs(context).getString("ui_theme", "neutral");
            s.put("theme", theme != null ? theme : "neutral");
            boolean registered;
            // The identity check runs in its own try, so a decryption problem cannot drop the
            // settings block.
            try {
                registered = isIdentityRegistered(context);
            } catch (Throwable th) {
                registered = false;
            }
            s.put("identity", registered ? "已实名（仅存本机）" : "未实名");
            root.put("settings", s);
        } catch (Throwable th) {
            Log.w("LanrodorUiData", "快照失败: " + th.getMessage(), th);
        }
        String string = root.toString();
        return string;
    }

    public static ArrayList readContacts(Context context) {
        ArrayList list = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"data1", "display_name"}, null, null, null);
            if (cursor != null) {
                Throwable failure = null;
                try {
                    // The loop stops once 40 valid entries are collected, and rejected rows do not
                    // count toward that cap. An exception is rethrown so closeFinally can attach
                    // close errors, then logged by the outer catch, and the entries read so far
                    // are still returned.
                    while (cursor.moveToNext() && list.size() < 40) {
                        String norm = CallRules.normalizeNumber(cursor.getString(0));
                        String name = cursor.getString(1);
                        if (name == null) {
                            name = "";
                        }
                        if (!StringsKt.isBlank(norm) && CallRules.isValidNumber(norm)) {
                            list.add(new Pair(norm, name));
                        }
                    }
                } catch (Throwable th) {
                    failure = th;
                    throw th;
                } finally {
                    closeFinally(cursor, failure);
                }
            }
        } catch (Throwable th) {
            HashUtil.logWarning("读通讯录失败: ", th.getMessage(), "LanrodorUiData");
        }
        return list;
    }

    // ───────── Shizuku / AudioCap ─────────
    public static ServiceState detectEnvironment(Context ctx) {
        // Each probe runs in its own try, so a failing check yields false for that item only and
        // never aborts the self-check.
        boolean installed = false;
        try {
            // getPackageInfo throws when the package is not installed, which leaves installed
            // false.
            installed = ctx.getPackageManager().getPackageInfo("moe.shizuku.privileged.api", 0) != null;
        } catch (Throwable th) {
        }
        boolean running;
        try {
            running = Shizuku.pingBinder();
        } catch (Throwable th) {
            running = false;
        }
        boolean rooted = false;
        try {
            boolean found = false;
            // The listed su paths are checked first. Only if none exists does the code run 'which
            // su' and treat any output left after StringsKt.trim as found.
            List paths = CollectionsKt.listOf(new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"});
            for (Object path : paths) {
                if (new File((String) path).exists()) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                try {
                    Process process = Runtime.getRuntime().exec(new String[]{"sh", "-c", "which su"});
                    InputStream inputStream = process.getInputStream();
                    InputStreamReader reader = new InputStreamReader(inputStream, Charsets.UTF_8);
                    String output = readText(new BufferedReader(reader, 8192));
                    // waitFor is called only after the whole output has been read, so the pipe is
                    // drained before waiting on the process.
                    process.waitFor();
                    reader.close();
                    process.destroy();
                    found = StringsKt.trim(output).toString().length() > 0;
                } catch (Throwable th) {
                }
            }
            rooted = found;
        } catch (Throwable th) {
        }
        File prompt = SmsGreetingHelper.getPromptFile(ctx);
        // The prompt file counts as present only when it exists and is larger than 1024 bytes.
        // Smaller files are treated as missing.
        File promptFile = prompt.exists() && prompt.length() > 1024L ? prompt : null;
        Log.i("LanrodorAudioCap", "自检: shizuku装=" + installed + " 跑=" + running + " root=" + rooted + " 提示语=" + (promptFile != null ? promptFile.getAbsolutePath() : null));
        return new ServiceState(installed, running, rooted, promptFile != null, SmsGreetingHelper.getPromptStatus(ctx));
    }

    public static String getScreenMode(Context context) {
        String mode = getLanrodorPrefs(context).getString("mode", "v2");
        return mode != null ? mode : "v2";
    }

    public static int getRepeatRing(Context context) {
        int ring = getLanrodorPrefs(context).getInt("repeat_ring", 2);
        // Only 2, 3 or 4 are kept. Any other stored value, such as 1 or 5, reads as 0, and with
        // nothing stored the default is 2.
        if (2 <= ring && ring < 5) {
            return ring;
        }
        return 0;
    }

    public static String getUserNumber(Context context) {
        String s = getLanrodorPrefs(context).getString("user_number", "");
        return s != null ? s : "";
    }

    public static String getToneTitle(Context context) {
        try {
            SharedPreferences p = context.getSharedPreferences("lanrodor", 0);
            String uri = p.getString("sms_tone_uri", "");
            if (uri == null) {
                uri = "";
            }
            // An empty stored uri falls back to RingtoneManager's default URI. A missing title or
            // any failure returns 系统默认.
            Ringtone tone = RingtoneManager.getRingtone(context, StringsKt.isBlank(uri) ? RingtoneManager.getDefaultUri(2) : Uri.parse(uri));
            String title = tone != null ? tone.getTitle(context) : null;
            if (title == null) {
                title = "系统默认";
            }
            return title;
        } catch (Throwable th) {
            return "系统默认";
        }
    }

    public static void recordBlockedCall(Context ctx, String number, String reason, String channel) {
        // Four independent stages follow: the log entry, an optional notification, a greeting SMS
        // for KNOCK only, and a cloud report. Each has its own try, so a failure in one never
        // stops the next.
        String num = number != null ? number : "";
        try {
            long now = System.currentTimeMillis();
            String name = ContactNameLookup.lookupContactName(ctx, num);
            // The contact name is looked up at block time and stored in the entry, which starts
            // with empty text.
            appendKnockLog(ctx, new LogItem(now, num, channel, "", false, "", name, null, 256));
            Log.i("LanrodorStranger", new StringBuilder("已留痕 channel=").append(channel).append(" number=").append(num).toString());
        } catch (Throwable th) {
            HashUtil.logWarning("留痕失败: ", th.getMessage(), "LanrodorStranger");
        }
        boolean smsSent = false;
        try {
            SharedPreferences p = ctx.getSharedPreferences("lanrodor", 0);
            // With notify_on_block off, which is the default, this exception jumps straight to the
            // catch. The notification is skipped while the later stages still run.
            if (!p.getBoolean("notify_on_block", false)) {
                Log.i("LanrodorStranger", "通知开关=关 → 静默留痕（记录已在来电申请列表）");
                throw new IllegalStateException("notify-off");
            }
            NotificationManager nm = ctx.getSystemService(NotificationManager.class);
            // The channel is created here on first use, as createCardChannel does, because a
            // notification posted to a channel that does not exist is not shown.
            if (nm != null && nm.getNotificationChannel("lanrodor_card") == null) {
                NotificationChannel nc = new NotificationChannel("lanrodor_card", "拦接宝留言卡片", 4);
                nc.setDescription("陌生来电留言（含可疑提示）");
                nm.createNotificationChannel(nc);
            }
            NotificationManager nm2 = ctx.getSystemService(NotificationManager.class);
            PendingIntent openIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 201326592);
            Notification note = new Notification.Builder(ctx, "lanrodor_card").setSmallIcon(R.mipmap.ic_launcher).setContentTitle("拦接宝已拦下陌生来电").setContentText(channel.equals("BLOCK") ? num + " · 已按黑名单永久拒接" : num + " · 手机没响 · 已给对方发说明短信").setStyle(new Notification.BigTextStyle().bigText("号码：" + num + "\n判定：" + reason + "\n已做：直接拒接（手机不响、对方打不进来）+ 给对方发说明短信\n可在〔留言中心〕查看")).setContentIntent(openIntent).setAutoCancel(true).build();
            if (nm2 != null) {
                // The id is the current time modulo 100000, so ids stay within 0 to 99999.
                // Consecutive blocks normally get separate notifications instead of replacing one
                // another.
                nm2.notify((int) (System.currentTimeMillis() % 100000), note);
            }
            Log.i("LanrodorStranger", "已给机主发拦截通知 number=" + num);
        } catch (Throwable th2) {
            Log.i("LanrodorStranger", "未弹通知: " + th2.getMessage());
        }
        // Only KNOCK calls get a greeting SMS. For any other channel, smsSent stays false in the
        // cloud report.
        if (channel.equals("KNOCK")) {
            try {
                SendResult sent = SmsGreetingHelper.sendGreetingSms(ctx, num, false);
                smsSent = sent.sent;
                Log.i("LanrodorStranger", "短信兜底 sent=" + smsSent + " 原因=" + sent.reason);
            } catch (Throwable th3) {
                HashUtil.logWarning("短信兜底异常: ", th3.getMessage(), "LanrodorStranger");
            }
        }
        try {
            ReportClient.enqueue(ctx, num, reason, channel, smsSent);
        } catch (Throwable th4) {
            HashUtil.logWarning("上报异常: ", th4.getMessage(), "LanrodorStranger");
        }
    }

    public static void cleanKnockReplies(Context context) {
        try {
            List log = loadKnockLog(context);
            ArrayList list = new ArrayList();
            for (Object element : log) {
                LogItem item = (LogItem) element;
                // SMS_SENT and SMS_DELIVERED receipts are removed. The log is rewritten only when
                // at least one entry was dropped, and any failure is ignored.
                if (!Intrinsics.areEqual(item.channel, "SMS_SENT") && !Intrinsics.areEqual(item.channel, "SMS_DELIVERED")) {
                    list.add(element);
                }
            }
            if (list.size() != log.size()) {
                saveKnockLog(context, list);
                Log.i("LanrodorKnock", "已清理历史回执噪音 " + (log.size() - list.size()) + " 条");
            }
        } catch (Throwable th) {
        }
    }

    public static int importSmsHistory(Context ctx) {
        int imported = 0;
        SharedPreferences prefs = ctx.getSharedPreferences("lanrodor", 0);
        // Runs once. The flag is set after a finished scan and also when READ_SMS is not granted,
        // so a later grant does not trigger an import.
        if (prefs.getBoolean("sms_history_imported_v1", false)) {
            return 0;
        }
        if (ctx.checkSelfPermission("android.permission.READ_SMS") != 0) {
            Log.i("LanrodorSmsImport", "无 READ_SMS 权限，跳历史归档（store 版属正常）");
            prefs.edit().putBoolean("sms_history_imported_v1", true).apply();
            return 0;
        }
        // The window is the last 604,800,000 ms (7 days) of inbox messages, read newest first.
        long since = System.currentTimeMillis() - 604800000L;
        Set known = SmsRecords.getWhiteList(ctx);
        String strengthName = ctx.getSharedPreferences("lanrodor", 0).getString("sms_strength", "STANDARD");
        String name = strengthName != null ? strengthName : "STANDARD";
        Strictness strength;
        try {
            // An unknown stored strength name makes valueOf throw, and the code falls back to
            // STANDARD.
            strength = Strictness.valueOf(name);
        } catch (Exception ex) {
            strength = Strictness.STANDARD;
        }
        try {
            Cursor cursor = ctx.getContentResolver().query(Uri.parse("content://sms/inbox"), new String[]{"address", "body", "date"}, "date > ?", new String[]{String.valueOf(since)}, "date DESC");
            if (cursor != null) {
                Throwable failure = null;
                try {
                    int idxAddress = cursor.getColumnIndex("address");
                    int idxBody = cursor.getColumnIndex("body");
                    int idxDate = cursor.getColumnIndex("date");
                    // imported counts only archived messages, so the cap of 200 applies to
                    // archived ones while skipped messages do not count. Empty bodies are skipped,
                    // and a missing date column uses the current time.
                    while (cursor.moveToNext() && imported < 200) {
                        String address = idxAddress >= 0 ? cursor.getString(idxAddress) : null;
                        if (address == null) {
                            address = "";
                        }
                        String body = idxBody >= 0 ? cursor.getString(idxBody) : null;
                        if (body == null) {
                            body = "";
                        }
                        long date = idxDate >= 0 ? cursor.getLong(idxDate) : System.currentTimeMillis();
                        if (StringsKt.isBlank(body)) {
                            continue;
                        }
                        Verdict verdict = SpamClassifier.classify(address, body, known, SetsKt.emptySet(), strength);
                        // Levels 1 and 2 and level 3 go to separate archives; other levels are not imported.
                        int ordinal = verdict.category.ordinal();
                        if (ordinal == 1 || ordinal == 2) {
                            SmsRecords.addSpam(ctx, verdict, address, body, date);
                            imported++;
                        } else if (ordinal == 3) {
                            SmsRecords.addReview(ctx, verdict, address, body, date);
                            imported++;
                        }
                    }
                } catch (Throwable th) {
                    failure = th;
                    throw th;
                } finally {
                    closeFinally(cursor, failure);
                }
            }
            // The flag is set only after the cursor has been fully processed. If the query or
            // archiving throws, the catch returns the partial count without setting it, so the
            // next call scans the window again.
            prefs.edit().putBoolean("sms_history_imported_v1", true).apply();
            Log.i("LanrodorSmsImport", "历史归档完成：" + imported + " 条（近 7 天）");
            return imported;
        } catch (Exception ex) {
            Log.e("LanrodorSmsImport", "历史归档失败: " + ex.getMessage());
            return imported;
        }
    }

    public static void saveKnockLog(Context context, List list) {
        // Each LogItem becomes one line formatted by ReportFormatter.ruleLine. loadKnockLog reads
        // these lines back and needs at least six '|'-separated fields per line.
        String s = CollectionsKt.joinToString(list, "\n", "", "", -1, "...", ReportFormatter.ruleLine);
        context.getSharedPreferences("lanrodor", 0).edit().putString("knock_log", s).apply();
    }

    public static void appendKnockLog(Context context, LogItem item) {
        ArrayList list = (ArrayList) CollectionsKt.toMutableList((Collection) loadKnockLog(context));
        // The new item is put at the head of the list, then CollectionsKt.take is applied with 200 and the
        // result is saved. The log is re-read only to report its size.
        list.add(0, item);
        saveKnockLog(context, CollectionsKt.take(list, 200));
        int length = item.text.length();
        int size = loadKnockLog(context).size();
        Log.i("LanrodorKnock", "已记留言 " + item.number + " 姓名=" + item.itemName + " 通道=" + item.channel + " " + item.seconds + "s 文本长度=" + length + " → 回读 " + size + " 条");
        try {
            String source = item.source;
            // The cloud event name depends on source: SMS gives sms_replied, SMS_OUT gives
            // sms_sent, anything else gives call_blocked. Reporting errors are ignored, so logging
            // never fails because of them.
            ReportClient.report(context, Intrinsics.areEqual(source, "SMS") ? "sms_replied" : Intrinsics.areEqual(source, "SMS_OUT") ? "sms_sent" : "call_blocked", null, 12);
        } catch (Throwable th) {
        }
    }

    public static List loadKnockLog(Context context) {
        String raw = context.getSharedPreferences("lanrodor", 0).getString("knock_log", "");
        List lines = StringsKt.split(raw == null ? "" : raw, new String[]{"\n"}, false, 0);
        ArrayList nonBlank = new ArrayList<>();
        for (Object line : lines) {
            if (!StringsKt.isBlank((String) line)) {
                nonBlank.add(line);
            }
        }
        ArrayList items = new ArrayList<>();
        for (Object line : nonBlank) {
            // A line holds timestamp|number|channel|duration|text|replied and may continue with
            // audio, name and source. Lines with fewer than six fields are dropped.
            List parts = StringsKt.split((String) line, new String[]{"|"}, false, 0);
            LogItem item;
            if (parts.size() < 6) {
                item = null;
            } else {
                String tsText = (String) parts.get(0);
                checkRadix();
                // Parse the timestamp field as a base-10 long; malformed or out-of-range values become null.
                Long parsed = null;
                int length = tsText.length();
                parse:
                if (length != 0) {
                    char firstChar = tsText.charAt(0);
                    // Digits are accumulated as a negative value because the negative range of
                    // long is one larger. limit is -Long.MAX_VALUE for unsigned or '+' input and
                    // Long.MIN_VALUE after '-'.
                    long limit = -9223372036854775807L;
                    int start;
                    boolean negative;
                    if (firstChar < '0') {
                        // A sign character on its own is not a number.
                        if (length == 1) {
                            break parse;
                        }
                        if (firstChar == '-') {
                            negative = true;
                            limit = Long.MIN_VALUE;
                        } else if (firstChar == '+') {
                            negative = false;
                        } else {
                            break parse;
                        }
                        start = 1;
                    } else {
                        start = 0;
                        negative = false;
                    }
                    // limitBeforeMul starts as a coarse bound smaller in magnitude than limit /
                    // 10. The first time result passes it, it is recomputed as limit / 10, and
                    // passing that too ends the parse because multiplying by 10 would overflow.
                    long limitBeforeMul = -256204778801521550L;
                    long result = 0L;
                    for (int pos = start; pos < length; pos++) {
                        int digit = Character.digit((int) tsText.charAt(pos), 10);
                        if (digit < 0) {
                            break parse;
                        }
                        if (result < limitBeforeMul) {
                            if (limitBeforeMul != -256204778801521550L) {
                                break parse;
                            }
                            limitBeforeMul = limit / 10;
                            if (result < limitBeforeMul) {
                                break parse;
                            }
                        }
                        result *= 10;
                        // Subtracting the digit here would go below limit. Example:
                        // '9223372036854775808' passes the multiply but fails this check and gives
                        // null, while '-9223372036854775808' reaches Long.MIN_VALUE.
                        if (result < limit + digit) {
                            break parse;
                        }
                        result -= digit;
                    }
                    // The sign is restored at the end: '42' accumulates to -42 and becomes 42, and
                    // '-42' stays -42.
                    parsed = negative ? result : -result;
                }
                // An unparsable timestamp becomes 0 instead of dropping the line, and an
                // unparsable duration likewise becomes 0.
                long timestamp = parsed != null ? parsed.longValue() : 0L;
                String number = (String) parts.get(1);
                String channel = (String) parts.get(2);
                Integer seconds = StringsKt.toIntOrNull((String) parts.get(3));
                int duration = seconds != null ? seconds.intValue() : 0;
                String text = (String) parts.get(4);
                // Only the literal 1 marks the entry as replied. Any other value is false.
                boolean replied = Intrinsics.areEqual(parts.get(5), "1");
                String audio = (String) CollectionsKt.getOrNull(parts, 6);
                String name = (String) CollectionsKt.getOrNull(parts, 7);
                String source = (String) CollectionsKt.getOrNull(parts, 8);
                item = new LogItem(timestamp, number, channel, duration, text, replied, audio == null ? "" : audio, name == null ? "" : name, source == null ? "" : source);
            }
            if (item != null) {
                items.add(item);
            }
        }
        // The list is sorted with SortComparator(0) before it is returned, so every caller sees
        // the same order.
        return CollectionsKt.sortedWith(items, new SortComparator(0));
    }

    public static boolean attachSmsReply(Context context, String number, String reply) {
        String normalized = CallRules.normalizeNumber(number);
        String text = StringsKt.trim(reply).toString();
        // A number for which StringsKt.isBlank holds, or a reply that is empty after StringsKt.trim, returns false
        // without touching the log.
        if (!StringsKt.isBlank(normalized) && text.length() != 0) {
            ArrayList list = (ArrayList) CollectionsKt.toMutableList((Collection) loadKnockLog(context));
            Iterator iterator = list.iterator();
            int found = 0;
            // found is the index of the first entry for this number whose channel fails the StringsKt.startsWith
            // test with SMS. It is -1 when there is no such entry.
            while (true) {
                if (!iterator.hasNext()) {
                    found = -1;
                    break;
                }
                LogItem item = (LogItem) iterator.next();
                if (Intrinsics.areEqual(item.number, normalized) && !StringsKt.startsWith(item.channel, "SMS", false)) {
                    break;
                }
                found++;
            }
            if (found >= 0) {
                LogItem old = (LogItem) list.get(found);
                // The matched entry keeps its timestamp, channel and other fields. Only text, the
                // replied flag and source (set to SMS) change, which makes buildUiSnapshot treat
                // it as a reply.
                LogItem updated = new LogItem(old.timestamp, old.number, old.channel, old.seconds, text, true, old.audio, old.itemName, "SMS");
                list.set(found, updated);
                saveKnockLog(context, list);
                Log.i("LanrodorKnock", "✅ 对方回复已挂到来电申请 number=" + normalized + "（该号最近一条，+" + text.length() + " 字）");
                return true;
            }
            // With no matching entry, a new SMS_REPLY entry goes at the head, and false is
            // returned to signal that the reply did not attach to an existing call.
            list.add(0, new LogItem(System.currentTimeMillis(), normalized, "SMS_REPLY", text, true, null, ContactNameLookup.lookupContactName(context, normalized), "SMS", 64));
            saveKnockLog(context, CollectionsKt.take(list, 200));
            Log.i("LanrodorKnock", "对方回复没有对应的来电申请 → 新开一条 number=".concat(normalized));
            return false;
        }
        return false;
    }

    public static boolean placeCall(Context ctx, String number) {
        if (StringsKt.isBlank(number)) {
            return false;
        }
        // Uri.encode escapes characters such as '#' and '*' so they survive inside the tel: URI.
        Uri uri = Uri.parse("tel:" + Uri.encode(number));
        try {
            TelecomManager tm = ctx.getSystemService(TelecomManager.class);
            if (tm != null) {
                // TelecomManager.placeCall can throw, for example a SecurityException without call
                // permission. The catch then opens the dialer instead.
                tm.placeCall(uri, new Bundle());
                Log.i("LanrodorCaller", "已呼出 ".concat(number));
                return true;
            }
            Log.w("LanrodorCaller", "TelecomManager 不可用 → 只填号到拨号盘（不隐式外呼）");
            return fallbackToDialer(ctx, uri, number);
        } catch (Throwable th) {
            Log.w("LanrodorCaller", "直接呼出失败（" + th.getMessage() + "），退到拨号盘");
            boolean opened = false;
            try {
                // This path starts the dialer without the extra flag that fallbackToDialer adds.
                // It returns true only when startActivity does not throw.
                ctx.startActivity(new Intent("android.intent.action.DIAL", uri));
                opened = true;
            } catch (Throwable th2) {
                HashUtil.logWarning("拨号盘也起不来: ", th2.getMessage(), "LanrodorCaller");
            }
            return opened;
        }
    }

    public static boolean fallbackToDialer(Context ctx, Uri uri, String number) {
        try {
            // The number is only filled into the dialer and nothing is dialed. The method returns
            // false when no activity could be started.
            ctx.startActivity(new Intent("android.intent.action.DIAL", uri).addFlags(268435456));
            Log.i("LanrodorCaller", "已填号到拨号盘 " + number + "（未拨出）");
            return true;
        } catch (Throwable th) {
            HashUtil.logWarning("拨号盘也起不来: ", th.getMessage(), "LanrodorCaller");
            return false;
        }
    }

    // ───────── 转接 USSD ─────────
    public static boolean isPhoneNumber(String s) {
        String trimmed = StringsKt.trim(s).toString();
        // After StringsKt.trim, accepts 5 to 20 characters made only of digits and '+'. Example:
        // '+12345' passes and '12-34' fails on '-'. '+' is allowed in any position, and
        // Character.isDigit also accepts non-ASCII digits.
        if (trimmed.length() < 5 || trimmed.length() > 20) {
            return false;
        }
        for (int pos = 0; pos < trimmed.length(); pos++) {
            char ch = trimmed.charAt(pos);
            if (!Character.isDigit(ch) && ch != '+') {
                return false;
            }
        }
        return true;
    }

    public static void queryForwardCode(Context ctx, String cloudNum, Function2 cb) {
        if (!isPhoneNumber(cloudNum)) {
            cb.invoke(Boolean.FALSE, "云号码不合法（要纯数字）");
            return;
        }
        String to = StringsKt.trim(cloudNum).toString();
        // The cloud number is placed between **67* and #. SettingsRowAction receives ctx, the
        // trimmed number and cb, and handles the USSD reply.
        sendUssd(ctx, "**67*" + to + "#", new SettingsRowAction(ctx, to, cb));
    }

    public static void sendUssd(Context ctx, String code, Function2 cb) {
        TelephonyManager tm;
        try {
            tm = ctx.getSystemService(TelephonyManager.class);
        } catch (Throwable th) {
            HashUtil.logWarning("取 TelephonyManager 失败: ", th.getMessage(), "LanrodorForward");
            tm = null;
        }
        if (tm == null) {
            cb.invoke(Boolean.FALSE, "取不到电话服务");
            return;
        }
        Handler h = new Handler(Looper.getMainLooper());
        // The catch below reports only if it wins compareAndSet on done, the same flag given to
        // the timeout task and to UssdRequestCallback.
        AtomicBoolean done = new AtomicBoolean(false);
        // The 20,000 ms timeout is scheduled before the request is sent, so it is already pending
        // even if sendUssdRequest never calls back.
        h.postDelayed(new DialogTask(done, cb, 0), 20000L);
        try {
            // Passing h makes the USSD callback run on the main looper.
            tm.sendUssdRequest(code, new UssdRequestCallback(code, done, cb), h);
            Log.i("LanrodorForward", "已发起 USSD：" + code);
        } catch (Throwable th2) {
            Log.w("LanrodorForward", "USSD 异常(" + code + "): " + th2.getClass().getSimpleName() + " " + th2.getMessage());
            if (done.compareAndSet(false, true)) {
                cb.invoke(Boolean.FALSE, "异常：" + th2.getClass().getSimpleName() + " " + th2.getMessage());
            }
        }
    }

    public static final void runUssdChecks(int index, Context ctx, Handler handler, Function1 cb, ArrayList results, List<ForwardingCheck> checks) {
        // Each call handles checks[index]. UssdReplyHandler is given index, results and checks so
        // the chain can continue from the reply, and once index reaches the end the collected
        // results become a report.
        if (index >= checks.size()) {
            Intrinsics.checkNotNull(ctx);
            String simName = null;
            TelephonyManager tm;
            try {
                tm = ctx.getSystemService(TelephonyManager.class);
            } catch (Throwable th) {
                HashUtil.logWarning("取 TelephonyManager 失败: ", th.getMessage(), "LanrodorFwdCenter");
                tm = null;
            }
            String simOp = "";
            try {
                // The carrier name prefers the network operator, then the SIM operator, then
                // 未知运营商. Lookup errors are ignored.
                String operatorName = tm != null ? tm.getNetworkOperatorName() : null;
                if (operatorName == null) {
                    operatorName = "";
                }
                if (StringsKt.isBlank(operatorName)) {
                    if (tm != null) {
                        simName = tm.getSimOperatorName();
                    }
                    if (simName != null) {
                        simOp = simName;
                    }
                } else {
                    simOp = operatorName;
                }
            } catch (Throwable th2) {
            }
            String carrier = StringsKt.isBlank(simOp) ? "未知运营商" : simOp;
            long at = System.currentTimeMillis();
            ForwardingSelfCheckReport report = new ForwardingSelfCheckReport(carrier, at, CollectionsKt.toList(results));
            try {
                String summary = report.summary();
                SharedPreferences prefs = ctx.getSharedPreferences("lanrodor", 0);
                // The time and summary are saved before the report is posted. A save failure is
                // logged, but the report is still delivered.
                prefs.edit().putLong("fwd_check_at", at).putString("fwd_check_summary", summary).apply();
            } catch (Throwable th3) {
                HashUtil.logWarning("保存自检结果失败: ", th3.getMessage(), "LanrodorFwdCenter");
            }
            // The report is posted through handler, so cb runs on that handler's thread.
            handler.post(new DialogTask(cb, report, 2));
            return;
        }
        ForwardingCheck check = checks.get(index);
        Intrinsics.checkNotNull(ctx);
        String code = check.queryCode;
        UssdReplyHandler cb2 = new UssdReplyHandler(check, results, handler, index, checks, ctx, cb);
        String code2 = StringsKt.trim(code).toString();
        // The query code must be non-empty and pass StringsKt.startsWith with '*' or '#'. An invalid code is
        // reported to cb2 as a failure without sending any request.
        if (code2.length() == 0 || (!StringsKt.startsWith(code2, "*", false) && !StringsKt.startsWith(code2, "#", false))) {
            cb2.invoke(Boolean.FALSE, "查询码不合法");
        } else {
            Context applicationContext = ctx.getApplicationContext();
            sendUssd(applicationContext, code2, cb2);
        }
    }

    public static void createCardChannel(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return;
        }
        // The channel is created only when missing, so an existing channel, together with any
        // changes the user made to it, is left as it is.
        if (nm.getNotificationChannel("lanrodor_card") == null) {
            NotificationChannel nc = new NotificationChannel("lanrodor_card", "拦接宝留言卡片", 4);
            nc.setDescription("陌生来电留言（含可疑提示）");
            nm.createNotificationChannel(nc);
        }
    }

    public static void startGuardService(Context context) {
        try {
            // startForegroundService can throw when a start from the background is not allowed.
            // That is logged and ignored.
            context.startForegroundService(new Intent(context, GuardService.class));
        } catch (Throwable th) {
            HashUtil.logWarning("启动守护服务失败（可忽略）: ", th.getMessage(), "LanrodorGuard");
        }
    }

    public static void createGuardChannel(Context context) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        if (nm == null) {
            return;
        }
        if (nm.getNotificationChannel("lanrodor_guard") == null) {
            // The channel is set up to be silent: no badge, no vibration and no sound.
            NotificationChannel ch = new NotificationChannel("lanrodor_guard", "拦接宝守护运行", 1);
            ch.setDescription("拦接宝在后台保持来电守护的常驻通知（低优先级，不打扰）");
            ch.setShowBadge(false);
            ch.enableVibration(false);
            ch.setSound(null, null);
            nm.createNotificationChannel(ch);
        }
    }

    public static JSONObject buildChecklist(Context context) {
        try {
            JSONArray items = new JSONArray();
            Ref.IntRef env = new Ref.IntRef();
            boolean roleHeld;
            try {
                RoleManager rm = context.getSystemService(RoleManager.class);
                // A missing RoleManager, or any error, counts as the call-screening role not being
                // held.
                roleHeld = rm != null && rm.isRoleHeld("android.app.role.CALL_SCREENING");
            } catch (Throwable th) {
                roleHeld = false;
            }
            addCheckItem(env, items, "来电筛查权限", "判定并拒接陌生来电的核心能力", roleHeld, "✓ 已授予", "⚠ 未授予", "role", "去授权");
            addCheckItem(env, items, "通讯录读取", "家人来电一律放行", context.checkSelfPermission("android.permission.READ_CONTACTS") == 0, "✓ 已授予", "⚠ 未授予", "perm", "去授权");
            // Both SEND_SMS and RECEIVE_SMS must be granted for this item to pass.
            addCheckItem(env, items, "短信发送 / 接收", "问询与回复通道", context.checkSelfPermission("android.permission.SEND_SMS") == 0 && context.checkSelfPermission("android.permission.RECEIVE_SMS") == 0, "✓ 实测可用", "⚠ 未授予", "perm", "去授权");
            // The tone and ring rows are always ok and are added directly, so they never raise the
            // failure count.
            JSONObject tone = new JSONObject();
            tone.put("label", "提示音");
            tone.put("sub", "收到回复必响，独立于通知");
            tone.put("state", "ok");
            tone.put("text", "已选「" + getToneTitle(context) + "」");
            tone.put("action", "pickTone");
            tone.put("actionText", "换");
            items.put(tone);
            boolean ignoringBattery;
            try {
                PowerManager pm = context.getSystemService(PowerManager.class);
                ignoringBattery = pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
            } catch (Throwable th2) {
                ignoringBattery = false;
            }
            addCheckItem(env, items, "后台保活", "部分机型会冻结后台", ignoringBattery, "✓ 已加白名单", "⚠ 未加白名单", "battery", "去修复");
            JSONObject ring = new JSONObject();
            ring.put("label", "急事重拨阈值");
            ring.put("sub", "24h 内第 N 次来电正常响铃");
            ring.put("state", "ok");
            ring.put("text", getRepeatRing(context) + " 次");
            ring.put("action", "ring");
            ring.put("actionText", "改");
            items.put(ring);
            int failures = env.element;
            // With zero failures the fixed all-clear fragment is used. Otherwise the count is
            // placed into the fragment through TextUtil.surround. Example: two failing checks give
            // a banner saying 2 items need fixing.
            String overall = failures == 0 ? "<span class=\"ic\" data-ic=\"shield\"></span><div><div class=\"tt\">总体正常</div><div class=\"ss\">全部检查通过 · 拦截能力不受影响</div></div>" : HashUtil.wrapNumber(failures, "<span class=\"ic\" data-ic=\"shield\"></span><div><div class=\"tt\">需要处理</div><div class=\"ss\">", " 项建议修复 · 可能影响拦截</div></div>");
            SimpleDateFormat clockFmt = new SimpleDateFormat("HH:mm", Locale.CHINA);
            String clock = clockFmt.format(new Date());
            JSONObject item = new JSONObject();
            item.put("items", items);
            item.put("overall", overall);
            item.put("checkedAt", "今天 " + clock + "（本次打开时检查）");
            return item;
        } catch (Throwable th) {
            // JSONException and any other failure are rethrown unchecked through sneakyThrow, so
            // this method declares no exception. buildUiSnapshot catches it as part of its
            // whole-snapshot catch.
            throw sneakyThrow(th);
        }
    }

    // ───────── 通用工具 ─────────
    public static List singletonListOf(Object element) {
        List list = Collections.singletonList(element);
        return list;
    }

    public static Set setOf(Object... items) {
        // Zero items return SetsKt.emptySet() and one item returns a singleton set. More items go into a
        // LinkedHashSet sized by MapsKt.mapCapacity, which keeps first-seen order and collapses duplicates.
        Set result = SetsKt.emptySet();
        if (items.length > 0) {
            int length = items.length;
            if (length != 0) {
                if (length != 1) {
                    result = new LinkedHashSet<>(MapsKt.mapCapacity(items.length));
                    for (int pos = 0; pos < items.length; pos++) {
                        result.add(items[pos]);
                    }
                } else {
                    result = Collections.singleton(items[0]);
                }
            }
        }
        return result;
    }

    public static ArrayList readLines(File file) throws FileNotFoundException {
        Charset charset = Charsets.UTF_8;
        ArrayList lines = new ArrayList<>();
        // The file is read with the charset Charsets.UTF_8. The reader is closed through closeFinally
        // whether the iteration finishes or throws.
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        Throwable failure = null;
        try {
            Sequence source = TextStreamsKt.lineSequence(reader);
            for (Iterator iterator = source.iterator(); iterator.hasNext();) {
                String line = (String) iterator.next();
                lines.add(line);
            }
        } catch (Throwable th) {
            failure = th;
            throw th;
        } finally {
            closeFinally(reader, failure);
        }
        return lines;
    }

    public static final String readText(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        char[] buffer = new char[8192];
        // Reads until read returns -1 and leaves the reader open. Closing it is the caller's job.
        for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
            writer.write(buffer, 0, read);
        }
        return writer.toString();
    }

    public static void writeText(File file, String text) throws IOException {
        Charset charset = Charsets.UTF_8;
        byte[] bytes = text.getBytes(charset);
        // FileOutputStream opened without append truncates the file, so it ends up holding exactly
        // these bytes.
        FileOutputStream stream = new FileOutputStream(file);
        Throwable failure = null;
        try {
            stream.write(bytes);
        } catch (Throwable th) {
            failure = th;
            throw th;
        } finally {
            closeFinally(stream, failure);
        }
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies until the end of input. Neither stream is flushed or closed here.
        for (int read = input.read(buffer); read >= 0; read = input.read(buffer)) {
            output.write(buffer, 0, read);
        }
    }

    public static void appendElement(StringBuilder builder, Object element, Function1 transform) throws IOException {
        // A transform, when given, decides the text for every element. Otherwise null goes through
        // append(CharSequence), which StringBuilder writes as 'null', and a Character is appended
        // as a char.
        if (transform != null) {
            ((Appendable) builder).append((CharSequence) transform.invoke(element));
        } else if (element == null || element instanceof CharSequence) {
            ((Appendable) builder).append((CharSequence) element);
        } else if (element instanceof Character) {
            ((Appendable) builder).append(((Character) element).charValue());
        } else {
            ((Appendable) builder).append((CharSequence) String.valueOf(element));
        }
    }

    public static final void checkRadix() {
        // Throws only when the last value of IntRange(2, 36) is below 10.
        if (10 > new IntRange(2, 36).getLast()) {
            throw new IllegalArgumentException("radix 10 was not in valid range " + new IntRange(2, 36));
        }
    }

    public static final void closeFinally(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                // With no pending failure, a close error propagates through the outer catch and
                // sneakyThrow. With one, the close error is added as suppressed to cause, so the
                // original exception stays the one the caller throws. Below SDK 19, addSuppressed is
                // looked up and invoked by reflection.
                if (cause == null) {
                    closeable.close();
                } else {
                    try {
                        closeable.close();
                    } catch (Throwable closeError) {
                        // This is skipped when close throws the very same throwable, because a
                        // throwable cannot suppress itself.
                        if (cause != closeError) {
                            if (android.os.Build.VERSION.SDK_INT < 19) {
                                Method addSuppressed = Throwable.class.getMethod("addSuppressed", Throwable.class);
                                if (addSuppressed != null) {
                                    addSuppressed.invoke(cause, closeError);
                                }
                            } else {
                                cause.addSuppressed(closeError);
                            }
                        }
                    }
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public static float coerceInToOne(float value, float min) {
        // Clamps to the range [min, 1.0]. A min above 1.0 is an empty range and throws. Example:
        // (1.5, 0.2) gives 1.0 and (0.1, 0.2) gives 0.2.
        if (min > 1.0F) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum 1.0 is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        if (value > 1.0F) {
            return 1.0F;
        }
        return value;
    }

    public static int coerceIn(int value, int min, int max) {
        // Example: coerceIn(7, 0, 5) gives 5 and coerceIn(-3, 0, 5) gives 0. A min greater than
        // max throws.
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max + " is less than minimum " + min + ".");
        }
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static int compareNullable(Comparable first, Comparable second) {
        // Null sorts before any non-null value. Identical references, including two nulls, compare
        // equal without calling compareTo.
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    public static final boolean charsEqual(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        // The upper-cased chars are compared, then their lower-cased forms, which catches letters
        // whose upper-case mapping alone does not match. Example: ('a', 'A', true) gives true and
        // ('a', 'A', false) gives false.
        char upper = Character.toUpperCase(first);
        char upper2 = Character.toUpperCase(second);
        return upper == upper2 || Character.toLowerCase(upper) == Character.toLowerCase(upper2);
    }

    public static final Class javaObjectType(KClass type) {
        Class cls = ((ClassBasedDeclarationContainer) type).getJClass();
        // Non-primitive classes are returned unchanged. Primitives, including void, are swapped
        // for their wrapper class by name.
        if (!cls.isPrimitive()) {
            return cls;
        }
        switch (cls.getName()) {
            case "double":
                cls = Double.class;
                break;
            case "int":
                cls = Integer.class;
                break;
            case "byte":
                cls = Byte.class;
                break;
            case "char":
                cls = Character.class;
                break;
            case "long":
                cls = Long.class;
                break;
            case "void":
                cls = Void.class;
                break;
            case "boolean":
                cls = Boolean.class;
                break;
            case "float":
                cls = Float.class;
                break;
            case "short":
                cls = Short.class;
                break;
            default:
                break;
        }
        return cls;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Callers write throw sneakyThrow(th) so the compiler sees a terminating statement. The
        // cast is unchecked, so the original throwable is thrown as it is and the method never
        // returns.
        throw (T) thrown;
    }
}
