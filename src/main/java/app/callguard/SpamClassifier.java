/*
 * Sorts an incoming message into PASS, REVIEW, SPAM or FRAUD from its sender number and text,
 * returning a Verdict with a reason, a numeric score and the labels of the rules that fired.
 * classify first normalizes the text and the phone numbers, then lets whitelisted, contact or
 * listed official senders and real verification-code messages pass before any scoring. Otherwise
 * it adds or subtracts points for hits from the static keyword tables and for links, reply
 * commands and missing greetings. Strong fraud evidence and opt-out wording then override the
 * score, and whatever is left is judged against thresholds set by the strictness level.
 * containsLink and normalizePhone are helpers that classify calls, and they are public so other
 * code can call them too.
 */
package app.callguard;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * All keyword matching is plain substring containment on the cleaned, lowercased text, so a
 * message containing a longer keyword also hits every shorter keyword inside it; "公安机关" counts as
 * both "公安机关" and "公安".
 */
public abstract class SpamClassifier {
   // 诈骗关键词
   public static final List fraudKeywords = CollectionsKt.listOf(new String[]{"刷单", "返利", "日赚", "躺赚", "带单", "导师带", "稳赚", "高回报", "内幕消息", "征信修复", "征信洗白", "洗白", "黑名单修复", "消除逾期", "解除逾期", "涉案", "公安机关", "公安", "法院传票", "传票", "逮捕", "洗钱", "协查", "账户冻结", "账号冻结", "解冻", "验证身份", "钓鱼", "积分过期", "资质到期", "博彩", "彩票", "色情", "套现", "代办", "包过", "证件代办", "客服退款", "双倍赔付", "冒充", "公检法", "通缉", "安全账户", "转账到", "校园贷", "征信黑名单", "上报征信", "影响征信记录", "未注销账户"});
   // 高危诈骗词（命中即直接判诈骗）
   public static final Set highRiskKeywords = CallHelper.setOf(new String[]{"转账到", "安全账户", "洗钱", "涉案", "通缉", "逮捕", "公检法", "刷单", "返利", "征信修复", "洗白", "博彩", "色情", "套现", "校园贷"});
   // 营销短语
   public static final List marketingKeywords = CollectionsKt.listOf(new String[]{"贷款", "低息", "放款", "无抵押", "信用贷", "提额", "信用卡", "理财", "保险", "装修", "房产", "楼盘", "商铺", "写字楼", "学区房", "教育", "培训", "招生", "考证", "加盟", "代理", "招商", "医美", "整形", "祛斑", "植发", "减肥", "瘦身", "优惠", "秒杀", "促销", "折扣", "清仓", "特价", "限时", "抢购", "领取", "免费送", "推广", "群发", "订阅", "会员办理", "套餐升级", "宽带续费", "财税", "记账", "报税", "代账", "开票", "税筹", "工商注册", "年审", "额度", "备用金", "万用金", "分期", "日息", "年化", "停办", "生意应急"});
   // 正向安全提示词
   public static final List serviceKeywords = CollectionsKt.listOf(new String[]{"验证码", "校验码", "动态码", "短信密码", "登录", "注册", "改密", "重置密码", "取件", "派送", "签收", "快递", "驿站", "航班", "车次", "登机", "值机", "订单", "余额", "交易", "还款成功", "退款成功", "到账", "支付成功", "扣款", "预约成功", "挂号", "就诊", "报告", "社保", "医保", "公积金", "水费", "电费", "录取", "成绩", "停水", "停电", "燃气", "物业", "学校", "老师", "家长"});
   // 退订/回复类群发字样
   public static final List optOutKeywords = CollectionsKt.listOf(new String[]{"退订", "回t退订", "回td退订", "td退订", "回复td", "回n退订", "拒收请回复"});
   // 政务、应急及运营商服务号码
   public static final Set officialNumbers = CallHelper.setOf(new String[]{"110", "119", "120", "122", "96110", "12345", "12315", "12348", "12333", "10086", "10010", "10000", "95588", "95533", "95555", "95566", "95599", "95559", "95568", "95561", "95511", "95501", "95595", "11183", "11185"});

   /**
    * Checks run in a fixed order, and the first one that decides returns: listed or official
    * sender, then verification code, then fraud evidence, then opt-out or reply wording, then the
    * score thresholds. The text parameter has no null check, and its length is read directly.
    */
   public static Verdict classify(String sender, String text, Set white, Set contacts, Strictness strength) {
      Intrinsics.checkNotNullParameter(sender, "sender");
      Intrinsics.checkNotNullParameter(white, "white");
      Intrinsics.checkNotNullParameter(contacts, "contacts");
      Intrinsics.checkNotNullParameter(strength, "strength");

      // 清洗正文
      String t = "";
      // An empty text skips cleaning, so t stays "" and no keyword, link or greeting rule can fire
      // on it.
      if (text.length() != 0) {
         StringBuilder sb = new StringBuilder(text.length());
         int i = 0;

         for(int len = text.length(); i < len; ++i) {
            char ch = text.charAt(i);
            // Shifts full-width ASCII forms (U+FF01 to U+FF5E) down by 0xFEE0 to their half-width
            // equivalents, so "ＶＸ" and "VX" are treated the same.
            if ('！' <= ch && ch < '｟') {
               ch -= 'ﻠ';
            }
            if (ch == '　') {
               ch = ' ';
            }
            // Code points 8203, 65279, 8206 and 8207 are dropped outright, so they cannot split a
            // keyword.
            if (ch != 8203 && ch != 65279) {
               switch ((int)ch) {
                  case 8206:
                  case 8207:
                     continue;
                  default:
                     // Whitespace and the listed punctuation are also removed, so "刷-单" or "刷 单"
                     // becomes "刷单" and matches. Because '.' is removed too, domains no longer
                     // appear in t.
                     if (!CallHelper.isSpaceChar(ch) && StringsKt.indexOf("·•-—_/\\|【】[]()（）<>《》\"'’”“.,，。;；:：!！?？~", ch, 0, false) < 0) {
                        sb.append(ch);
                     }
                     continue;
               }
            }
         }

         String cleaned = sb.toString();
         Intrinsics.checkNotNullExpressionValue(cleaned, "toString(...)");
         // Lowercasing happens before the homophone table is applied, which is why its Latin keys
         // ("weixin", "vx", "刷dan") are written in lower case.
         t = cleaned.toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(t, "toLowerCase(...)");

         // 谐音纠正
         for(Pair p : (List<Pair>) CollectionsKt.listOf(new Pair[]{new Pair("威信", "微信"), new Pair("薇信", "微信"), new Pair("徽信", "微信"), new Pair("weixin", "微信"), new Pair("vx", "微信"), new Pair("扣扣", "qq"), new Pair("企鹅号", "qq"), new Pair("挣钱", "赚钱"), new Pair("賺錢", "赚钱"), new Pair("刷dan", "刷单"), new Pair("刷单子", "刷单")})) {
            // Replacements run in list order, each over the whole string. "刷单子" becomes "刷单" only
            // after "刷dan" has already been rewritten.
            t = StringsKt.replace(t, (String)p.getFirst(), (String)p.getSecond(), false);
         }
      }

      String me = normalizePhone(sender);
      // Whitelist and contact numbers go through the same normalizePhone as the sender, so "+86
      // 138…" and "138…" compare equal.
      ArrayList wlList = new ArrayList(CollectionsKt.collectionSizeOrDefault(white, 10));
      Iterator wlIter = white.iterator();

      while(wlIter.hasNext()) {
         String number = (String)wlIter.next();
         wlList.add(normalizePhone(number));
      }

      Set wlNorm = CollectionsKt.toSet(wlList);
      ArrayList contactList = new ArrayList(CollectionsKt.collectionSizeOrDefault(contacts, 10));
      Iterator contactIter = contacts.iterator();

      while(contactIter.hasNext()) {
         String number = (String)contactIter.next();
         contactList.add(normalizePhone(number));
      }

      Set cNorm = CollectionsKt.toSet(contactList);
      String sn = normalizePhone(sender);
      Set official = officialNumbers;
      boolean isOfficialLike;
      // In effect isOfficialLike is true only when the normalized sender is itself an entry of
      // officialNumbers. The 5 to 6 digit branch tests the same set again.
      if (official.contains(sn)) {
         isOfficialLike = true;
      } else {
         officialCheck: {
            int len = sn.length();
            if (5 <= len && len < 7) {
               int i = 0;

               while(true) {
                  if (i >= sn.length()) {
                     isOfficialLike = official.contains(sn);
                     break officialCheck;
                  }

                  if (!Character.isDigit(sn.charAt(i))) {
                     break;
                  }

                  ++i;
               }
            }

            isOfficialLike = false;
         }
      }

      // A blank sender normalizes to "", and requiring a non-empty number stops it from matching a
      // blank entry in the whitelist or contacts.
      boolean listed = me.length() > 0 && (wlNorm.contains(me) || cNorm.contains(me));
      if (listed || isOfficialLike) {
         return new Verdict(VerdictCategory.PASS, listed ? "白名单/通讯录号码，直接放行" : "政务/应急/运营商服务号，永久放行", 0, CollectionsKt.emptyList());
      } else {
         // A message counts as a verification code only when one of these words and a run of 4 to
         // 8 digits both appear. The word alone, or the number alone, is not enough.
         List codeWords = CollectionsKt.listOf(new String[]{"验证码", "校验码", "动态码", "短信密码", "验证代码", "校验代码"});
         boolean hasCode = false;
         if (!codeWords.isEmpty()) {
            codeSearch: {
               Iterator codeIter = codeWords.iterator();

               while(true) {
                  if (!codeIter.hasNext()) {
                     break codeSearch;
                  }

                  String it = (String)codeIter.next();
                  if (StringsKt.contains(t, it, false)) {
                     break;
                  }
               }

               // Example: "您的验证码：１２３４５６" cleans to "您的验证码123456", which contains "验证码" and matches
               // \d{4,8}, so it passes with score 0.
               Pattern compile = Pattern.compile("\\d{4,8}");
               Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
               hasCode = compile.matcher(t).find();
            }
         }

         if (hasCode) {
            return new Verdict(VerdictCategory.PASS, "含验证码与校验数字，属刚需短信", 0, CollectionsKt.emptyList());
         } else {
            // Cleaning drops dots, so bare domains and "www." are looked for in the lowercased raw text.
            boolean[] link = new boolean[]{containsLink(t) || containsLink(text.toLowerCase(Locale.ROOT))};
            ArrayList reasons = new ArrayList();
            ArrayList fHits = new ArrayList();
            // Each fraud hit adds 30 and is labelled "诈骗:" plus the word. Overlapping entries
            // stack, so "公安机关" alone already gives two hits and 60 points.
            Iterator words = fraudKeywords.iterator();

            while(words.hasNext()) {
               Object word = words.next();
               if (StringsKt.contains(t, (String)word, false)) {
                  fHits.add(word);
               }
            }

            int score = 0;
            if (!fHits.isEmpty()) {
               score += fHits.size() * 30;
               ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(fHits, 10));
               Iterator hits = fHits.iterator();

               while(hits.hasNext()) {
                  String it = (String)hits.next();
                  labels.add("诈骗:" + it);
               }

               reasons.addAll(labels);
            }

            ArrayList mHits = new ArrayList();
            words = marketingKeywords.iterator();

            while(words.hasNext()) {
               Object word = words.next();
               if (StringsKt.contains(t, (String)word, false)) {
                  mHits.add(word);
               }
            }

            if (!mHits.isEmpty()) {
               // Each marketing hit adds 12. These hits only affect the threshold stage and the
               // wording of a SPAM reason.
               score += mHits.size() * 12;
               ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(mHits, 10));
               Iterator hits = mHits.iterator();

               while(hits.hasNext()) {
                  String it = (String)hits.next();
                  labels.add("营销:" + it);
               }

               reasons.addAll(labels);
            }

            ArrayList sHits = new ArrayList();
            words = serviceKeywords.iterator();

            while(words.hasNext()) {
               Object word = words.next();
               if (StringsKt.contains(t, (String)word, false)) {
                  sHits.add(word);
               }
            }

            if (!sHits.isEmpty()) {
               // Each service hit subtracts 10, so everyday notices such as delivery or order
               // messages pull the score down and can push it below zero.
               score -= sHits.size() * 10;
               ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(sHits, 10));
               Iterator hits = sHits.iterator();

               while(hits.hasNext()) {
                  String it = (String)hits.next();
                  labels.add("正向:" + it);
               }

               reasons.addAll(labels);
            }

            ArrayList optHits = new ArrayList();
            words = optOutKeywords.iterator();

            while(words.hasNext()) {
               Object word = words.next();
               if (StringsKt.contains(t, (String)word, false)) {
                  optHits.add(word);
               }
            }

            if (!optHits.isEmpty()) {
               // Each opt-out phrase adds 15, and the entries overlap. "回TD退订" lowercases to
               // "回td退订" and hits "退订", "回td退订" and "td退订", which adds 45.
               score += optHits.size() * 15;
               ArrayList labels = new ArrayList(CollectionsKt.collectionSizeOrDefault(optHits, 10));
               Iterator hits = optHits.iterator();

               while(hits.hasNext()) {
                  String it = (String)hits.next();
                  labels.add("群发:" + it);
               }

               reasons.addAll(labels);
            }

            // Matches "回" or "回复" followed by a digit. The full-width 1 to 9 alternatives are
            // normally already half-width in t after cleaning.
            Pattern replyPattern = Pattern.compile("回\\s*[0-9１-９]|回复\\s*[0-9１-９]");
            Intrinsics.checkNotNullExpressionValue(replyPattern, "compile(...)");
            boolean hasReply = replyPattern.matcher(t).find();
            if (hasReply) {
               score += 15;
               reasons.add("群发:回复指令");
            }

            if (link[0]) {
               score += 15;
               reasons.add("含链接");
            }

            Pattern greetingPattern = Pattern.compile("^(亲爱的)?[\\u4e00-\\u9fa5]{1,4}(您好|你好|，|,|：|:)");
            Intrinsics.checkNotNullExpressionValue(greetingPattern, "compile(...)");
            // Cleaning drops commas and colons, so "张三，" is looked for in the raw text too.
            boolean hasCall = greetingPattern.matcher(t).find() || greetingPattern.matcher(text).find();
            // Texts of 25 or more cleaned characters with no leading name-style greeting get 8
            // points as likely template blasts. Shorter texts are exempt.
            if (!hasCall && t.length() >= 25) {
               score += 8;
               reasons.add("无称呼模板");
            }

            int markT;
            // The ordinal sets markT: 0 gives 150, 1 gives 100 and 2 gives 60. Both thresholds
            // below scale with it, so a higher ordinal means stricter filtering.
            switch (strength.ordinal()) {
               case 0:
                  markT = 150;
                  break;
               case 1:
                  markT = 100;
                  break;
               case 2:
                  markT = 60;
                  break;
               default:
                  throw new NoWhenBranchMatchedException();
            }

            boolean anyHighRisk;
            // True when any fraud hit is also in highRiskKeywords. A single such word makes the
            // message FRAUD whatever the score.
            if (!fHits.isEmpty()) {
               Iterator hits = fHits.iterator();

               while(true) {
                  if (hits.hasNext()) {
                     String it = (String)hits.next();
                     if (!highRiskKeywords.contains(it)) {
                        continue;
                     }

                     anyHighRisk = true;
                     break;
                  }

                  anyHighRisk = false;
                  break;
               }
            } else {
               anyHighRisk = false;
            }

            // Fraud is declared for any high-risk word, for two or more fraud hits, or for exactly
            // one fraud hit together with a link or an opt-out phrase. A lone low-risk fraud word
            // without those goes to REVIEW.
            boolean isRisky;
            if (anyHighRisk) {
               isRisky = true;
            } else if (fHits.size() >= 2) {
               isRisky = true;
            } else if (fHits.size() == 1 && (link[0] || !optHits.isEmpty())) {
               isRisky = true;
            } else {
               isRisky = false;
            }

            if (isRisky) {
               // The reason names at most the first three fraud hits, in table order, joined with
               // "、".
               String fraudReason = "识别为高危诈骗（" + CollectionsKt.joinToString(CollectionsKt.take(fHits, 3), "、", "", "", -1, "...", null) + "）";
               return new Verdict(VerdictCategory.FRAUD, fraudReason, score, reasons);
            } else if (!fHits.isEmpty()) {
               return new Verdict(VerdictCategory.REVIEW, "含诈骗关键词但证据不足，转人工复核", score, reasons);
            } else if (!optHits.isEmpty() || hasReply) {
               if (sHits.isEmpty()) {
                  return new Verdict(VerdictCategory.SPAM, "含退订/回复指令字样，判定为营销群发", score, reasons);
               }
            }

            // With ordinal 1 (markT 100), a score below 12 passes, 12 to 35 goes to REVIEW and 36
            // or more is SPAM. For example, "贷款" plus "低息" plus a link gives 12+12+15=39, which is
            // SPAM. With ordinal 2 the cut-offs are 7 and 21, because the integer division
            // truncates 21.6.
            if (score < 36 * markT / 100) {
               if (score < 12 * markT / 100) {
                  return new Verdict(VerdictCategory.PASS, "未命中风险特征，正常放行", score, reasons);
               } else {
                  return new Verdict(VerdictCategory.REVIEW, "命中轻微营销特征，转人工复核", score, reasons);
               }
            } else {
               String spamReason;
               if (!mHits.isEmpty()) {
                  spamReason = "识别为营销骚扰（" + CollectionsKt.joinToString(CollectionsKt.take(mHits, 3), "、", "", "", -1, "...", null) + "）";
               } else {
                  spamReason = "识别为可疑群发";
               }

               return new Verdict(VerdictCategory.SPAM, spamReason, score, reasons);
            }
         }
      }
   }

   public static boolean containsLink(String t) {
      if (!StringsKt.contains(t, "http", false) && !StringsKt.contains(t, "www.", false) && !StringsKt.contains(t, "点击链接", false) && !StringsKt.contains(t, "点击网址", false) && !StringsKt.contains(t, "点击以下", false) && !StringsKt.contains(t, "点此", false)) {
         // The pattern needs a literal '.' before one of the listed endings, followed by a word
         // boundary, so it can only match text that still has its dots.
         Pattern compile = Pattern.compile("[a-z0-9-]+\\.(com|cn|net|top|xyz|vip|cc|io|me|shop|live|club)\\b");
         Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
         if (!compile.matcher(t).find()) {
            return false;
         }
      }

      return true;
   }

   public static String normalizePhone(String p) {
      // Null or blank input yields "", which classify treats as an unlisted sender. Non-blank
      // input keeps every character except spaces, hyphens and parentheses, after mapping
      // full-width forms to half-width.
      if (p != null && !StringsKt.isBlank(p)) {
         StringBuilder sb = new StringBuilder(p.length());
         int i = 0;

         for(int len = p.length(); i < len; ++i) {
            char ch = p.charAt(i);
            if ('！' <= ch && ch < '｟') {
               ch -= 'ﻠ';
            }

            if (ch == '　' || CallHelper.isSpaceChar(ch) || ch == '-' || ch == '(' || ch == ')' || ch == '（' || ch == '）') {
               continue;
            }

            sb.append(ch);
         }

         String digits = sb.toString();
         Intrinsics.checkNotNullExpressionValue(digits, "toString(...)");
         // Only one country prefix is removed. Example: "０086 95588" maps to "0086 95588", loses
         // its space to become "008695588", and after the "0086" strip yields "95588", which is in
         // officialNumbers.
         if (StringsKt.startsWith(digits, "+86", false)) {
            digits = digits.substring(3);
            Intrinsics.checkNotNullExpressionValue(digits, "substring(...)");
         } else if (StringsKt.startsWith(digits, "0086", false)) {
            digits = digits.substring(4);
            Intrinsics.checkNotNullExpressionValue(digits, "substring(...)");
         }

         return digits;
      } else {
         return "";
      }
   }
}
