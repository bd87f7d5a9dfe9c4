// Stand-in for the app server's account endpoints (part of the stand-in server in AppServer): salts and
// tokens, temp user, login, register (captcha, SMS), password, profile, VIP, balance, sign-in days, tasks,
// welfare, vouchers and redeem codes, reading time, reading record, reading progress and notes sync, uploads, messages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import server.AppServer.Reply;
import server.ServerState.Book;
import server.ServerState.Msg;
import server.ServerState.Upload;
import server.ServerState.User;

final class UserHandlers {

    private UserHandlers() {
    }

    static void register(AppServer s) {
        ServerState st = s.state;

        // ---- salts, tokens, configs
        s.on("C", "GetIrcGeneralInfo", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("salt1", st.salt1);
            o.addProperty("salt2", st.salt2);
            // the pages the app opens from its config: the sign-in week's draw page (Signer.buildPrizeUrl)
            JsonObject urls = new JsonObject();
            urls.addProperty("weekendLucky", s.getUrl() + "/act/weekendPrize.html");
            o.add("urlInfo", urls);
            return Reply.rm(o);
        });
        s.on("C", "GetTokenForUID", r -> {
            String uid = r.s("userId");
            if (st.knownUser(uid) == null) {
                return Reply.rmError(401, 3001, "用户无效");
            }
            JsonObject o = new JsonObject();
            o.addProperty("token", st.issueToken(uid));
            return Reply.rm(o);
        });
        // the online switches (cfg_by_all_online_param): per channel, the category grid cell with the most books is hot
        s.on("C", "GetAppConfigs", r -> {
            JsonObject online = new JsonObject();
            for (int sex = 1; sex <= 2; sex++) {
                int cell = 0;
                int best = -1;
                int most = 0;
                for (ServerState.Category c : st.catalog.categories) {
                    if (c.sex == sex) {
                        int n = 0;
                        for (Book b : st.books.values()) {
                            n += c.id.equals(b.categoryId) ? 1 : 0;
                        }
                        if (n > most) {
                            most = n;
                            best = cell;
                        }
                        cell++;
                    }
                }
                online.addProperty(sex == 1 ? "manHotFlag" : "womanHotFlag", best < 0 ? "" : String.valueOf(best));
            }
            online.addProperty("publishHotFlag", "");
            for (Map.Entry<String, Integer> e : st.catalog.onlineParams.entrySet()) {
                online.addProperty(e.getKey(), e.getValue());
            }
            JsonObject m = new JsonObject();
            m.addProperty("cfg_by_all_online_param", online.toString());
            // the community tab (MainActivity adds it from this key), its icons on this server
            JsonObject social = st.catalog.socialConfig.deepCopy();
            for (String icon : new String[]{"itemNormalUrl", "itemSelectUrl"}) {
                social.addProperty(icon, BookHandlers.local(r, social.get(icon).getAsString()));
            }
            m.addProperty("_sc_config_v1", social.toString());
            JsonObject o = new JsonObject();
            o.add("configDetail", m);
            return Reply.rm(o);
        });
        // ---- reader fonts: the list, and each font's file (a small stand-in file under a .ttf name)
        s.on("C", "GetFontList", r -> {
            JsonArray a = new JsonArray();
            for (ServerState.Font f : st.catalog.fonts) {
                JsonObject o = new JsonObject();
                o.addProperty("id", f.id);
                o.addProperty("nameCN", f.nameCN);
                o.addProperty("url", "http://" + r.header("Host") + "/fonts/" + f.id + ".ttf");
                o.addProperty("size", fontFile(f).length);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("fonts", a);
            return Reply.rm(o);
        });
        s.on("S", "fonts", r -> {
            for (ServerState.Font f : st.catalog.fonts) {
                if (r.name.equals("fonts/" + f.id + ".ttf")) {
                    return Reply.bytes("font/ttf", fontFile(f));
                }
            }
            return Reply.status(404, "no font");
        });
        // the campaign pop-up: the first book of the first featured card, landing on its detail page (land type 7)
        s.on("C", "GetDialogActivity", r -> {
            JsonArray a = new JsonArray();
            if (!st.catalog.featured.isEmpty() && !st.catalog.featured.get(0).bookIds.isEmpty()) {
                ServerState.Featured f = st.catalog.featured.get(0);
                Book b = st.books.get(f.bookIds.get(0));
                JsonObject land = new JsonObject();
                land.addProperty("landType", "7");
                land.addProperty("param1", b.id);
                land.addProperty("paramCount", 1);
                JsonObject o = new JsonObject();
                o.addProperty("id", "featured-" + f.id);
                o.addProperty("imgUrl", "http://" + r.header("Host") + "/cover/" + b.id + ".jpg");
                o.addProperty("intro", f.name + "：《" + b.title + "》");
                o.add("land", land);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("acivities", a);
            return Reply.rm(o);
        });

        // the splash screens: one a featured card, its books' covers, shown for a day from when the app asks
        s.on("C", "GetOpenScreenInfo", r -> {
            JsonArray a = new JsonArray();
            for (ServerState.Featured f : st.catalog.featured) {
                JsonArray images = new JsonArray();
                for (String id : f.bookIds) {
                    images.add("http://" + r.header("Host") + "/cover/" + id + ".jpg");
                }
                JsonObject o = new JsonObject();
                o.addProperty("screenType", 1);
                o.add("images", images);
                o.addProperty("fire", ServerState.now());
                o.addProperty("expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                        .format(new java.util.Date(ServerState.currentTimeMillis() + 24 * 3600 * 1000L)));
                o.addProperty("weight", 1);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("screens", a);
            return Reply.rm(o);
        });

        // ---- login and register
        s.on("W", "UserLogin", r -> {
            String name = r.params.get("___uid__");
            JsonObject data = new JsonObject();
            User u;
            if (name == null || name.isEmpty()) {
                // the silent account: the caller's temp user again, or a new one
                u = st.knownUser(r.s("userId"));
                if (u == null || !u.temp) {
                    u = st.newTempUser();
                }
            } else {
                u = st.byName(name);
                if (u == null) {
                    data.addProperty("resultType", 3);
                    return Reply.rm(data);
                }
                if (!u.pwd.equals(r.s("PassWord"))) {
                    data.addProperty("resultType", 4);
                    return Reply.rm(data);
                }
            }
            data.addProperty("resultType", 1);
            data.add("user", tempUser(u));
            return Reply.rm(data);
        });
        s.on("S", "JpegImage.aspx", r -> {
            String code = st.randomDigits(4);
            st.captchas.put(device(r), code);
            return Reply.bytes("image/jpeg", image(code, 80, 30));
        });
        // book covers on the CDN path the app builds (appendUrlForCDN): the title on a plain image
        s.on("S", "cover", r -> {
            String id = r.name.substring(r.name.lastIndexOf('/') + 1).replace(".jpg", "");
            Book b = st.books.get(id);
            return b == null ? Reply.status(404, "no cover") : Reply.bytes("image/jpeg", image(b.title, 120, 160));
        });
        s.on("S", "CN/RegisterForAjax.aspx", r -> {
            String name = r.s("username");
            String expected = st.captchas.remove(device(r));
            if (expected == null || !expected.equals(r.s("yzm"))) {
                return Reply.text("yzm error");
            }
            if (name == null || r.s("password") == null) {
                return Reply.text("error: username and password required");
            }
            if (st.byName(name) != null) {
                return Reply.text("error: user exists");
            }
            // the account takes over the caller's temp user (its coins, shelf and purchases)
            User u = st.knownUser(r.header("IrcUserId"));
            if (u == null || !u.temp) {
                u = st.newTempUser();
            }
            u.temp = false;
            u.name = name;
            u.pwd = r.s("password");
            u.nick = r.s("nickname") == null ? name : r.s("nickname");
            return Reply.text("success");
        });
        s.on("S", "SendValidCode", r -> {
            // the appcode part of the sign is the app's secret; the code goes out "by SMS" (smsCode())
            String tel = r.s("tel");
            Map<String, String> m = new HashMap<>();
            if (tel == null || !tel.matches("1\\d{10}")) {
                m.put("msg", "invalid tel");
            } else {
                st.smsCodes.put(tel, st.randomDigits(6));
                m.put("msg", "success");
            }
            return Reply.result(m);
        });
        AppServer.Handler applyCode = r -> {
            String tel = r.s("tel", "phone");
            JsonObject o = new JsonObject();
            if (tel == null || !tel.matches("1\\d{10}")) {
                o.addProperty("resultType", 1);
            } else {
                st.smsCodes.put(tel, st.randomDigits(6));
                o.addProperty("resultType", 0);
            }
            return Reply.rm(o);
        };
        s.on("W", "api/User/ApplyVeriCode", applyCode);
        s.on("U", "ApplyVeriCode", applyCode);
        AppServer.Handler checkCode = r -> {
            String tel = r.s("phone", "tel");
            String code = r.s("code", "yzm");
            boolean ok = code != null && code.equals(st.smsCodes.get(tel));
            return Reply.result(ok ? "1" : "0", ok ? "" : "验证码错误", ok ? "success" : null, null);
        };
        s.on("S", "ValidCodeByDaHan", checkCode);
        s.on("S", "ValidateCodeByShareSDK", checkCode);
        s.on("S", "RegisterByTel", r -> {
            String tel = r.s("tel");
            if (tel == null || !String.valueOf(st.smsCodes.get(tel)).equals(r.s("yzm"))) {
                return Reply.text("yzm error");
            }
            if (st.byName(tel) != null) {
                return Reply.text("tel exists");
            }
            User u = st.newTempUser();
            u.temp = false;
            u.name = tel;
            u.tel = tel;
            u.pwd = r.s("password");
            st.smsCodes.remove(tel);
            return Reply.text("success");
        });
        s.on("S", "ChangePwd", r -> {
            User u = st.knownUser(r.s("userID"));
            String type = String.valueOf(r.s("type"));
            if (u == null || r.s("newPwd") == null) {
                return Reply.text("0");
            }
            String phone = r.s("phone");
            if ("Bind".equals(type)) {
                if (phone != null && st.byName(phone) != null && st.byName(phone) != u) {
                    return Reply.text("phone exists");
                }
                if (!u.tel.isEmpty()) {
                    return Reply.text("user exists");
                }
                u.tel = phone;
                if (u.temp) {
                    u.temp = false;
                    u.name = phone;
                }
            } else if ("Set".equals(type) && phone != null && !phone.equals(u.tel)) {
                return Reply.text("0");
            }
            u.pwd = r.s("newPwd");
            return Reply.text("1");
        });
        s.on("S", "ChangeTel", r -> {
            User u = st.knownUser(r.uid());
            String tel = r.s("newTel", "newPhone", "tel");
            if (u == null || tel == null || !String.valueOf(st.smsCodes.get(tel)).equals(r.s("code", "yzm"))) {
                return Reply.result("0", "验证码错误", null, null);
            }
            u.tel = tel;
            return Reply.result("1", "", null, null);
        });

        // ---- profile
        s.on("S", "ModifyUser", r -> {
            User u = st.knownUser(r.s("userID"));
            if (u == null || r.s("nickName") == null) {
                return Reply.text("0");
            }
            u.nick = r.s("nickName");
            return Reply.text("1");
        });
        s.on("S", "api/User/UpdateUserDetail", r -> {
            User u = st.knownUser(r.s("userId"));
            if (u == null) {
                return Reply.result("0", "用户不存在", null, null);
            }
            if (r.s("NickName") != null) {
                u.nick = r.s("NickName");
            }
            if (r.s("Gender") != null) {
                u.gender = r.i("Gender", u.gender);
            }
            if (r.s("Intro") != null) {
                u.intro = r.s("Intro");
            }
            if (r.files.containsKey("userIconFile")) {
                u.icon = "/icon/" + u.id + ".jpg";
                u.iconFile = r.files.get("userIconFile");
            }
            return Reply.result("1", "", u.icon, null);
        });
        // the uploaded avatar at the address above (also asked through the CDN host)
        s.on("S", "icon", r -> {
            User u = st.knownUser(r.name.substring(r.name.lastIndexOf('/') + 1).replace(".jpg", ""));
            return u == null || u.iconFile == null ? Reply.status(404, "no icon") : Reply.bytes("image/jpeg", u.iconFile);
        });
        s.on("S", "api/User/UserDetail", r -> {
            User u = st.knownUser(r.s("userId"));
            if (u == null) {
                return Reply.result("0", "用户不存在", null, null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("isVip", u.isVip());
            o.addProperty("UserIconURL", u.icon);
            o.addProperty("NickName", u.nick);
            o.addProperty("Gender", String.valueOf(u.gender));
            o.addProperty("Intro", u.intro);
            return Reply.result(o);
        });
        s.on("S", "User/FindUserCategories", r -> Reply.result(st.user(r.s("userId")).categories));
        // the books of the user's saved categories (PersonalityRecommendList)
        s.on("S", "User/FindUserCategoryBooks", r -> {
            User u = st.user(r.s("userId"));
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (u.categories.contains(b.categoryId)) {
                    list.add(b);
                }
            }
            return Reply.result(BookHandlers.legacyBooks(list));
        });
        s.on("S", "User/SaveUserCategory", r -> {
            User u = st.user(r.s("userId"));
            u.categories.clear();
            for (String c : String.valueOf(r.s("CategoryIds", "categorys", "categories")).split(",")) {
                if (!c.trim().isEmpty() && !"null".equals(c)) {
                    u.categories.add(c.trim());
                }
            }
            // saveUserCategory reads isSuccess at the top of the reply
            JsonObject o = new JsonObject();
            o.addProperty("isSuccess", true);
            return Reply.json(o);
        });
        s.on("W", "UpdatePerfID", r -> {
            st.user(r.uid()).perfId = r.i("PerfID", r.i("perfId", 0));
            return Reply.rm(null);
        });
        s.on("W", "UpdateDeviceToken", r -> {
            st.pushDevices.put(r.s("deviceId") == null ? "" : r.s("deviceId"),
                    r.i("favTag", 0) + ":" + r.i("switch", 0) + ":" + (r.s("tkn") == null ? "" : r.s("tkn")));
            return Reply.rm(null);
        });

        // ---- VIP and balance
        s.on("S", "api/User/GetUserVip", r -> {
            User u = st.user(r.s("userId"));
            JsonObject o = new JsonObject();
            o.add("vipInfo", vipInfo(u));
            return Reply.result(o);
        });
        s.on("S", "api/User/PayVip", r -> {
            User u = st.user(r.s("userId"));
            int gold = r.i("gold", 0);
            synchronized (u) {
                if (gold <= 0 || u.gold < gold) {
                    return Reply.result("1003", BookHandlers.NO_BALANCE, null, null);
                }
                u.gold -= gold;
                u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + 30L * 86400000L;
            }
            return Reply.result(vipInfo(u));
        });
        s.on("U", "GetBalance", r -> {
            User u = st.user(r.uid());
            JsonObject o = new JsonObject();
            o.addProperty("coin", String.valueOf(u.gold));
            o.addProperty("coupon", u.coupon);
            return Reply.rm(o);
        });

        // ---- gold beans (C3, the JWT's user)
        s.on("C", "api/Bean/GetBean", r -> {
            User u = st.user(r.uid());
            JsonObject o = new JsonObject();
            o.addProperty("bean", u.beans);
            o.addProperty("totalBean", u.totalBeans);
            o.addProperty("isMaster", u.welfareTaken.contains("apprentice")); // has taken an inviter's code
            return Reply.rm(o);
        });
        // 我的金豆's banner (my invitation) and the page a user shares there: the beans the user has earned
        s.on("C", "api/User/GetInviteInfo", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("title", "邀请好友");
            o.addProperty("desc", "好友打开你分享的页面，一起读书赚金豆");
            o.addProperty("img", "http://" + r.header("Host") + "/h5/invite.jpg");
            return Reply.rm(o);
        });
        s.on("C", "api/User/GetShareUrl", r -> {
            Map<String, String> o = new HashMap<>();
            o.put("url", "http://" + r.header("Host") + "/h5/income/" + r.uid() + ".html");
            return Reply.rm(o);
        });
        s.on("C", "api/User/GetBalance", r -> {
            User u = st.user(r.uid());
            int size = Math.max(1, r.i("PageSize", 20));
            int from = (Math.max(1, r.i("PageIndex", 1)) - 1) * size;
            JsonArray infos = new JsonArray();
            synchronized (u.beanBills) {
                // newest first: {time, name, num, type 0 = in / 1 = out}
                for (int i = u.beanBills.size() - 1 - from; i >= 0 && infos.size() < size; i--) {
                    String[] b = u.beanBills.get(i);
                    JsonObject info = new JsonObject();
                    info.addProperty("createDate", b[0]);
                    info.addProperty("name", b[1]);
                    info.addProperty("num", Integer.parseInt(b[2]));
                    info.addProperty("type", Integer.parseInt(b[3]));
                    infos.add(info);
                }
            }
            JsonObject o = new JsonObject();
            o.add("infos", infos);
            return Reply.rm(o);
        });
        s.on("C", "api/Bean/WelfareReward", r -> {
            User u = st.user(r.uid());
            String source = String.valueOf(r.s("source"));
            Integer beans = st.catalog.beanRewards.get(source);
            if (beans == null) {
                return Reply.rmError(202, 202, "没有这项奖励");
            }
            if (!u.welfareTaken.add("bean:" + source + ":" + ServerState.today())) {
                return Reply.rmError(201, 201, "今日已领取");
            }
            u.beans += beans;
            u.totalBeans += beans;
            u.beanBills.add(new String[]{ServerState.now(), "分享奖励", String.valueOf(beans), "0"});
            JsonObject o = new JsonObject();
            o.addProperty("bean", beans);
            o.addProperty("coupon", 0);
            return Reply.rm(o);
        });

        // 新人福利's invite code (also api/bean/Apprentice): the code is the inviter's user id, shown on the page the
        // inviter shares from 我的金豆; another user's code gives the catalog's apprenticeBeans, once per user
        s.on("C", "api/Bean/Apprentice", r -> {
            User u = st.user(r.uid());
            User master = st.knownUser(r.s("code"));
            if (master == null || master == u) {
                return Reply.rmError(202, 202, master == null ? "邀请码不存在" : "不能填写自己的邀请码");
            }
            if (!u.welfareTaken.add("apprentice")) {
                return Reply.rmError(201, 201, "已领取过邀请码奖励");
            }
            u.beans += st.catalog.apprenticeBeans;
            u.totalBeans += st.catalog.apprenticeBeans;
            u.beanBills.add(new String[]{ServerState.now(), "邀请码奖励", String.valueOf(st.catalog.apprenticeBeans), "0"});
            Map<String, Integer> o = new HashMap<>();
            o.put("bean", st.catalog.apprenticeBeans);
            return Reply.rm(o);
        });

        // ---- sign-in days
        s.on("S", "User/FindSignDetails", r -> {
            User u = st.user(r.s("userID"));
            JsonObject o = new JsonObject();
            JsonArray days = new JsonArray();
            // only the signed days of this week (Monday to today): the app counts every day it gets as signed
            for (String d : weekDaysToToday()) {
                if (!u.signDays.contains(d)) {
                    continue;
                }
                JsonObject p = new JsonObject();
                p.addProperty("userID", u.id);
                p.addProperty("signDate", d);
                p.addProperty("goldNum", st.catalog.signCoupon);
                p.addProperty("isFuture", false);
                days.add(p);
            }
            o.add("signDetails", days);
            o.addProperty("todayDate", ServerState.today());
            o.addProperty("signToday", u.signDays.contains(ServerState.today()));
            return Reply.result(o);
        });
        s.on("S", "User/Sign", r -> signDay(st, st.user(r.s("userID")), ServerState.today()));
        s.on("S", "User/RepairSign", r -> {
            String day = r.s("RepairDate");
            if (day == null) {
                // the sign screen sends no date: make up every missed day of this week before today
                User u = st.user(r.s("userID"));
                int days = 0;
                for (String d : weekDaysToToday()) {
                    if (d.compareTo(ServerState.today()) < 0 && u.signDays.add(d)) {
                        days++;
                    }
                }
                if (days == 0) {
                    return Reply.result("0", "不能补签", null, null);
                }
                u.coupon += days * st.catalog.signCoupon;
                JsonObject o = new JsonObject();
                o.addProperty("coupon", days * st.catalog.signCoupon);
                o.addProperty("endDate", ServerState.currentTimeMillis() + 30L * 86400000L);
                return Reply.result(o);
            }
            if (day.compareTo(ServerState.today()) >= 0) {
                return Reply.result("0", "不能补签", null, null);
            }
            return signDay(st, st.user(r.s("userID")), day);
        });
        s.on("S", "User/FindSignLuckyDetail", r -> {
            // the draw of a week signed all seven days: once a week, coupons from the catalogue's prizes
            User u = st.user(r.s("userID"));
            List<String> week = weekDaysToToday();
            if (week.size() < 7 || !u.signDays.containsAll(week)) {
                return Reply.result("0", "本周未签满7天", null, null);
            }
            int coupons;
            synchronized (u) {
                Integer drawn = u.signPrizes.get(week.get(0));
                if (drawn == null) {
                    drawn = st.catalog.signPrizes.get(new java.util.Random().nextInt(st.catalog.signPrizes.size()));
                    u.signPrizes.put(week.get(0), drawn);
                    u.coupon += drawn;
                }
                coupons = drawn;
            }
            JsonObject o = new JsonObject();
            o.addProperty("prizeName", coupons + "书券");
            return Reply.result(o);
        });

        // ---- tasks, welfare, vouchers, redeem codes, reading time
        s.on("S", "User/TaskSuccess", r -> {
            User u = st.user(r.s("userID"));
            String task = ServerState.today() + ":" + r.s("Source");
            if (!u.tasksDone.add(task)) {
                return Reply.result("0", "今日任务已完成", null, null);
            }
            // task rewards are coupons (代金券); the app reads them under "coupon"
            u.coupon += st.catalog.taskCoins;
            Map<String, Integer> m = new HashMap<>();
            m.put("coupon", st.catalog.taskCoins);
            return Reply.result(m);
        });
        // the reward for following the WeChat official account is given on WeChat's side, which no one reaches here
        s.on("U", "GetWechatPublic", r -> {
            Map<String, Boolean> o = new HashMap<>();
            o.put("hasTaked", false);
            return Reply.rm(o);
        });
        s.on("C", "api/Welfare/GetWelfareConfigs", r -> {
            User u = st.user(r.uid());
            JsonArray a = new JsonArray();
            String[] names = {"", "新手礼包", "", "", "首充奖励", "阅读奖励", "新用户限免"};
            for (int id : new int[]{1, 4, 5, 6}) {
                JsonObject o = new JsonObject();
                o.addProperty("welfare", id);
                o.addProperty("name", names[id]);
                // 2 taken, 1 to take, 0 to do: 首充奖励 (4) waits for a paid order
                o.addProperty("status", u.welfareTaken.contains(String.valueOf(id)) ? 2
                        : id == 4 && !PayHandlers.recharged(st, u) ? 0 : 1);
                o.addProperty("rewardDetails", st.catalog.welfareCoupon + "赠币");
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("welfares", a);
            o.addProperty("nowTime", ServerState.now());
            o.addProperty("userCreateDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(u.created));
            return Reply.rm(o);
        });
        s.on("C", "api/Welfare/GetWelfareCards", r -> {
            JsonObject o = new JsonObject();
            o.add("tags", new JsonArray());
            return Reply.rm(o);
        });
        String[] takes = {"api/User/TakeFirstGift:1", "api/User/TakeFirstRecharge:4", "api/User/TakeReadTimes:5",
                "api/User/TakeNewUserFree:6"};
        for (String t : takes) {
            String id = t.substring(t.indexOf(':') + 1);
            s.on("W", t.substring(0, t.indexOf(':')), r -> {
                User u = st.user(r.uid());
                JsonObject o = new JsonObject();
                if (id.equals("4") && !PayHandlers.recharged(st, u) || !u.welfareTaken.add(id)) {
                    o.addProperty("status", 2);
                    return Reply.rm(o);
                }
                u.coupon += st.catalog.welfareCoupon;
                o.addProperty("status", 1);
                o.addProperty("reward", 1); // 1 = vouchers (代金券), as the welfare page reads it
                o.addProperty("num", st.catalog.welfareCoupon);
                return Reply.rm(o);
            });
        }
        s.on("S", "User/FindCouponList", r -> {
            User u = st.user(r.s("UserId"));
            List<Map<String, Object>> l = new ArrayList<>();
            if (u.coupon > 0) {
                Map<String, Object> m = new HashMap<>();
                m.put("coupon", u.coupon);
                m.put("status", 1);
                m.put("addTime", u.created);
                m.put("endDate", System.currentTimeMillis() + 30L * 86400000L);
                l.add(m);
            }
            return Reply.result(l);
        });
        s.on("S", "User/FindCouponItemList", r -> {
            User u = st.user(r.s("UserId"));
            List<Map<String, Object>> l = new ArrayList<>();
            synchronized (u.bills) {
                for (String[] b : u.bills) {
                    if (!"0".equals(b[4])) {
                        Map<String, Object> m = new HashMap<>();
                        m.put("id", b[1]);
                        m.put("coupon", -Integer.parseInt(b[4]));
                        m.put("source", b[2]);
                        l.add(m);
                    }
                }
            }
            return Reply.result(l);
        });
        s.on("W", "Exchange", r -> {
            User u = st.user(r.uid());
            Integer coupon = st.catalog.exchangeCodes.get(String.valueOf(r.s("code", "Code")).trim());
            if (coupon == null || !u.welfareTaken.add("code:" + r.s("code", "Code").trim())) {
                return Reply.rmError(201, 201, "兑换码无效或已使用");
            }
            u.coupon += coupon;
            JsonObject o = new JsonObject();
            o.addProperty("awardType", 0); // 0 = vouchers, 1 = VIP days (UserExchangeCenterActivity)
            o.addProperty("coupon", coupon);
            o.addProperty("expire", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT)
                    .format(new java.util.Date(System.currentTimeMillis() + 30L * 86400000L)));
            return Reply.rm(o);
        });
        s.on("W", "AddReadTime", r -> {
            User u = st.user(r.uid());
            JsonElement items = JsonParser.parseString(r.s("items", "ReadTimes") == null ? "[]" : r.s("items", "ReadTimes"));
            if (items.isJsonArray()) {
                for (JsonElement e : items.getAsJsonArray()) {
                    // the app sends each session's readTime in seconds
                    if (e.isJsonObject() && e.getAsJsonObject().has("readTime")) {
                        JsonObject item = e.getAsJsonObject();
                        int seconds = item.get("readTime").getAsInt();
                        u.readSeconds += seconds;
                        if (item.has("bookId") && !item.get("bookId").isJsonNull()) {
                            u.bookSeconds.merge(item.get("bookId").getAsString(), seconds, Integer::sum);
                        }
                        // the part of the day the session started in ("yyyy-MM-dd HH:mm:ss"), else the server's hour
                        String start = item.has("startTime") && !item.get("startTime").isJsonNull()
                                ? item.get("startTime").getAsString() : "";
                        String hour = start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:.*") ? start : ServerState.now();
                        synchronized (u.partSeconds) {
                            u.partSeconds[Integer.parseInt(hour.substring(11, 13)) / 3 % 8] += seconds;
                        }
                    }
                }
            }
            return Reply.rm(null);
        });
        s.on("U", "GetWeekReadTimes", r -> {
            User u = st.user(r.uid());
            JsonObject o = new JsonObject();
            // in seconds, as ReadTimeExChangeActivity reads them
            o.addProperty("readTimes", u.readSeconds);
            o.addProperty("canExchangeCoupon", u.readSeconds / 3600 * 10);
            o.addProperty("needReadTimes", 3600 - u.readSeconds % 3600);
            o.addProperty("hasExchangedCoupon", u.timeCoupons);
            return Reply.rm(o);
        });
        // ---- reading record (我的阅历): the categories of the books read or kept, the reading time per part of the day
        // and the totals, all from what the app reported (AddReadTime, SyncCloudBooks, the shelf)
        s.on("S", "User/FindUserFavoriteCategories", r -> {
            User u = st.user(r.s("UserId"));
            Map<String, Integer> count = new HashMap<>();
            for (String id : booksReadOrKept(u)) {
                Book b = st.books.get(id);
                if (b != null) {
                    count.merge(b.categoryId, 1, Integer::sum);
                }
            }
            List<ServerState.Category> cats = new ArrayList<>();
            for (ServerState.Category c : st.catalog.categories) {
                if (count.containsKey(c.id)) {
                    cats.add(c);
                }
            }
            // most books first; a tie keeps the catalogue's order (the sort is stable)
            cats.sort((a, b) -> count.get(b.id) - count.get(a.id));
            JsonArray a = new JsonArray();
            for (ServerState.Category c : cats) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("categoryName", c.name);
                o.addProperty("categoryName_EN", "");
                o.addProperty("isActive", true);
                o.addProperty("categoryOrder", st.catalog.categories.indexOf(c) + 1);
                o.addProperty("newCategoryName", c.name);
                o.addProperty("pid", "");
                a.add(o);
            }
            return Reply.result(a);
        });
        // seconds read in each three hours of the day, 00:00 first (the chart's eight points)
        s.on("S", "User/FindUserReadTimes", r -> {
            User u = st.user(r.s("UserId"));
            JsonArray a = new JsonArray();
            synchronized (u.partSeconds) {
                for (int seconds : u.partSeconds) {
                    JsonObject o = new JsonObject();
                    o.addProperty("readTime", seconds);
                    a.add(o);
                }
            }
            return Reply.result(a);
        });
        s.on("S", "User/FindUserExperience", r -> {
            User u = st.user(r.s("UserId"));
            int seconds = totalReadSeconds(u);
            int others = 0;
            int less = 0;
            for (User x : st.users.values()) {
                if (x != u) {
                    others++;
                    less += totalReadSeconds(x) < seconds ? 1 : 0;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("readedBookCount", booksRead(u).size());
            // whole hours, as the home page shows reading time
            o.addProperty("readTimes", seconds / 3600);
            // the share of the other readers who read less
            o.addProperty("rankRatio", others == 0 ? 0 : less * 100 / others);
            // the days since the account was made, today counted
            o.addProperty("days", (int) (Math.max(0, ServerState.currentTimeMillis() - u.created) / 86400000L) + 1);
            return Reply.result(o);
        });
        s.on("W", "TimeExchangeCoupon", r -> {
            User u = st.user(r.uid());
            int c = u.readSeconds / 3600 * 10;
            if (c <= 0) {
                return Reply.rmError(201, 201, "阅读时长不足");
            }
            u.readSeconds %= 3600;
            u.coupon += c;
            u.timeCoupons += c;
            return Reply.rm(true);
        });

        // ---- reading progress (cloud shelf) and notes
        s.on("W", "SyncCloudBooks", r -> {
            User u = st.user(r.uid());
            JsonElement e = JsonParser.parseString(r.s("BookData") == null ? "[]" : r.s("BookData"));
            for (JsonElement p : e.getAsJsonArray()) {
                JsonObject o = p.getAsJsonObject();
                if (o.has("bookid")) {
                    u.progress.put(o.get("bookid").getAsString(), o);
                }
            }
            return Reply.rm(null);
        });
        s.on("S", "GetProgressBookByUserID", r -> Reply.result(progress(st, owner(st, r.s("userid")), null)));
        s.on("S", "getProgrossBookByCategoryID", r -> Reply.result(progress(st, owner(st, r.s("userid")), r.s("categoryID"))));
        s.on("S", "GetProgrossBooksByKeyWords", r -> {
            JsonArray all = progress(st, st.user(r.s("userID")), null);
            JsonArray a = new JsonArray();
            for (JsonElement e : all) {
                if (BookHandlers.contains(String.valueOf(e.getAsJsonObject().get("bookTitle")), r.s("keywords"))) {
                    a.add(e);
                }
            }
            return Reply.result(a);
        });
        s.on("S", "DeleteBookProgressByID", r -> {
            st.user(r.s("userID")).progress.remove(r.s("bookID"));
            return Reply.result(new String[0]);
        });
        s.on("U", "GetCategory", r -> {
            User u = st.user(r.uid());
            Map<String, Integer> count = new HashMap<>();
            for (String id : u.progress.keySet()) {
                Book b = st.books.get(id);
                if (b != null) {
                    count.merge(b.categoryId, 1, Integer::sum);
                }
            }
            JsonArray items = new JsonArray();
            for (ServerState.Category c : st.catalog.categories) {
                if (count.containsKey(c.id)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("count", count.get(c.id));
                    JsonObject cat = new JsonObject();
                    cat.addProperty("id", c.id);
                    cat.addProperty("name", c.name);
                    o.add("category", cat);
                    items.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", items);
            o.addProperty("count", String.valueOf(u.progress.size()));
            o.addProperty("uploadCount", u.uploads.size());
            return Reply.rm(o);
        });
        // another reader's shelf (TA的书架): the catalogue books that reader read or keeps, a page of them
        s.on("C", "GetBookProgressList", r -> {
            User u = st.knownUser(r.s("OtherUserId"));
            if (u == null) {
                return Reply.rmError(404, 404, "用户不存在");
            }
            List<Book> books = new ArrayList<>();
            for (String id : booksReadOrKept(u)) {
                if (st.books.containsKey(id)) {
                    books.add(st.books.get(id));
                }
            }
            return Reply.rm(BookHandlers.bookPage(books, r, "end"));
        });
        s.on("S", "UpdateUserNoteProgress", r -> {
            User u = st.user(r.s("userID"));
            JsonElement e = JsonParser.parseString(r.s("jsonData") == null ? "[]" : r.s("jsonData"));
            for (JsonElement n : e.isJsonArray() ? e.getAsJsonArray() : single(e)) {
                String book = n.getAsJsonObject().get("bookID").getAsString();
                JsonArray l = JsonParser.parseString(u.notes.getOrDefault(book, "[]")).getAsJsonArray();
                l.add(n);
                u.notes.put(book, l.toString());
            }
            return Reply.result(new String[0]);
        });
        s.on("S", "getUserNoteBookIDForUserID", r -> {
            User u = st.user(r.s("userID"));
            JsonArray a = new JsonArray();
            for (Map.Entry<String, String> e : u.notes.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("bookID", e.getKey());
                o.addProperty("num", String.valueOf(JsonParser.parseString(e.getValue()).getAsJsonArray().size()));
                a.add(o);
            }
            return Reply.result(a);
        });
        s.on("S", "getUserNoteProgressByBookID", r -> {
            String notes = st.user(r.s("userID")).notes.get(r.s("bookID"));
            return Reply.result(notes == null ? new JsonArray() : JsonParser.parseString(notes));
        });

        // ---- uploads of own books
        s.on("S", "BookUpLoad", r -> {
            User u = st.user(r.uid());
            if (r.files.isEmpty()) {
                return Reply.result("0", "no file", null, null);
            }
            byte[] data = r.files.values().iterator().next();
            Upload up = new Upload();
            up.id = st.newId();
            up.md5 = r.s("md5", "MD5") != null ? r.s("md5", "MD5") : md5(data);
            up.name = r.s("bookTitle", "fileName", "title") == null ? up.id : r.s("bookTitle", "fileName", "title");
            up.size = data.length;
            u.uploads.put(up.md5, up);
            return Reply.result(up.id);
        });
        s.on("S", "GetMD5ByUserID", r -> {
            JsonArray a = new JsonArray();
            for (Upload up : st.user(r.s("userID", "userId")).uploads.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("bookID", up.id);
                o.addProperty("MD5HasCode", up.md5);
                o.addProperty("bookTitle", up.name);
                a.add(o);
            }
            return Reply.result(a);
        });
        s.on("S", "BookCheckByMD5", r -> {
            Upload up = st.user(r.s("userID")).uploads.get(String.valueOf(r.s("MD5")));
            Map<String, String> m = new HashMap<>();
            m.put("isExist", String.valueOf(up != null));
            if (up != null) {
                m.put("bookID", up.id);
            }
            return Reply.result(m);
        });
        s.on("U", "GetUploadBook", r -> {
            JsonArray a = new JsonArray();
            for (Upload up : st.user(r.uid()).uploads.values()) {
                if (r.s("keyword", "Key") == null || BookHandlers.contains(up.name, r.s("keyword", "Key"))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", up.id);
                    o.addProperty("title", up.name);
                    o.addProperty("img", "");
                    o.addProperty("format", 3);
                    a.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("books", a);
            o.addProperty("end", true);
            return Reply.rm(o);
        });

        // ---- analytics: user actions and where readers came from, counted per item
        s.on("W", "UpLoadDGMessage", r -> {
            st.actions.merge(r.s("Type") + ":" + r.s("ItemId"), Math.max(1, r.i("Num", 1)), Integer::sum);
            return Reply.rm(null);
        });
        s.on("W", "CreateUserSource", r -> {
            st.actions.merge("source:" + r.s("BookId") + ":" + r.s("Source"), 1, Integer::sum);
            return Reply.rm(new JsonObject());
        });
        // the stat host's batches of StatRecords: counted per action and page
        s.on("S", "stat", r -> {
            JsonElement set = JsonParser.parseString(r.body);
            JsonElement records = set.isJsonObject() ? set.getAsJsonObject().get("records") : null;
            if (records == null || !records.isJsonArray()) {
                return Reply.status(400, "no records");
            }
            for (JsonElement e : records.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                st.actions.merge("stat:" + (o.has("action") ? o.get("action").getAsString() : "") + ":"
                        + (o.has("page") ? o.get("page").getAsString() : ""), 1, Integer::sum);
            }
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            o.addProperty("code", 200);
            return Reply.json(o);
        });

        // ---- messages
        // C: the notices (book updates, recharges ...), U: the comment updates (replies to the user)
        AppServer.Handler messages = r -> {
            User u = st.knownUser(r.uid());
            JsonArray a = new JsonArray();
            if (u != null) {
                synchronized (u.messages) {
                    for (int i = u.messages.size() - 1; i >= 0; i--) {
                        Msg m = u.messages.get(i);
                        if (m.reply != r.kind.equals("U")) {
                            continue;
                        }
                        JsonObject o = new JsonObject();
                        o.addProperty("id", m.id);
                        o.addProperty("title", m.title);
                        o.addProperty("content", m.content);
                        o.addProperty("dateTime", m.time);
                        // a tap lands on the replied text, a notice shows itself (type 11: title, content)
                        o.add("land", m.landType != null
                                ? BookHandlers.found(null, null, Integer.parseInt(m.landType), m.param1, m.param2).get("land")
                                : BookHandlers.found(null, null, 11, m.title, m.content).get("land"));
                        a.add(o);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("items", a);
            o.add("msgs", a);
            return Reply.rm(o);
        };
        s.on("C", "GetMessageList", messages);
        s.on("U", "GetMessageList", messages);
        // the community tab's count: the replies to the user's texts
        s.on("C", "api/Community/UserUnReadMsgCount", r -> {
            User u = st.knownUser(r.uid());
            int n = 0;
            if (u != null) {
                synchronized (u.messages) {
                    for (Msg m : u.messages) {
                        n += m.reply ? 1 : 0;
                    }
                }
            }
            return Reply.rm(Collections.singletonMap("count", n));
        });
        // the user's preferred channel (bigTagType 1 male, 2 female): the channel of most of the books with reading
        // progress, else the preference saved last (UpdatePerfID)
        s.on("U", "GetMonthPerfer", r -> {
            User u = st.user(r.uid());
            int[] read = new int[3];
            for (String id : u.progress.keySet()) {
                for (ServerState.Category c : st.catalog.categories) {
                    read[c.sex] += st.books.containsKey(id) && c.id.equals(st.books.get(id).categoryId) ? 1 : 0;
                }
            }
            int channel = read[1] == read[2] ? u.perfId : read[1] > read[2] ? 1 : 2;
            return Reply.rm(Collections.singletonMap("bigTagType", channel));
        });
    }

    // ------------------------------------------------------------------ helpers

    private static Iterable<JsonElement> single(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    /** The books a user read: those with synced progress or reported reading time. */
    private static Set<String> booksRead(User u) {
        Set<String> ids = new LinkedHashSet<>(u.progress.keySet());
        ids.addAll(u.bookSeconds.keySet());
        return ids;
    }

    /** The books a user read or keeps on the shelf. */
    private static Set<String> booksReadOrKept(User u) {
        Set<String> ids = booksRead(u);
        synchronized (u.shelf) {
            ids.addAll(u.shelf);
        }
        return ids;
    }

    /** All the reading time the app reported for a user, in seconds. */
    private static int totalReadSeconds(User u) {
        int sum = 0;
        synchronized (u.partSeconds) {
            for (int seconds : u.partSeconds) {
                sum += seconds;
            }
        }
        return sum;
    }

    /** The TempUser the app turns into its User. */
    static JsonObject tempUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.temp ? "" : u.name);
        o.addProperty("nickName", u.nick);
        o.addProperty("icon", u.icon);
        o.addProperty("goldNum", u.gold);
        o.addProperty("tel", u.tel);
        o.addProperty("pwd", u.temp ? "" : u.pwd);
        o.addProperty("intro", u.intro);
        o.addProperty("gender", u.gender);
        o.addProperty("isVIP", u.isVip());
        o.addProperty("isNewUser", u.temp);
        o.addProperty("timeNow", ServerState.now());
        o.addProperty("roleId", u.temp ? "4" : "1"); // User.isTempUser: "4" (or "04") is a temp account
        return o;
    }

    static JsonObject vipInfo(User u) {
        JsonObject v = new JsonObject();
        v.addProperty("userID", u.id);
        long now = System.currentTimeMillis();
        v.addProperty("vipStartTime", u.vipUntil > 0 ? u.created : 0);
        v.addProperty("vipEndTime", u.vipUntil);
        v.addProperty("timeNow", now);
        v.addProperty("gold", u.gold);
        return v;
    }

    /** A font's file: small stand-in bytes (its name), not a real typeface. */
    static byte[] fontFile(ServerState.Font f) {
        return ("font:" + f.nameCN).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The days of this week (China time, weeks start on Monday) up to today, as yyyy-MM-dd. */
    private static List<String> weekDaysToToday() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.ROOT);
        c.setTimeInMillis(ServerState.currentTimeMillis());
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(c.getTimeZone());
        List<String> days = new ArrayList<>();
        for (String d = f.format(c.getTime()); d.compareTo(ServerState.today()) <= 0; d = f.format(c.getTime())) {
            days.add(d);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static Reply signDay(ServerState st, User u, String day) {
        if (!u.signDays.add(day)) {
            return Reply.result("0", "已签到", null, null);
        }
        u.coupon += st.catalog.signCoupon;
        JsonObject o = new JsonObject();
        o.addProperty("coupon", st.catalog.signCoupon);
        o.addProperty("endDate", ServerState.currentTimeMillis() + 30L * 86400000L);
        return Reply.result(o);
    }

    /** The user an account name stands for: a registered user's login name (or phone), else a user id. */
    private static User owner(ServerState st, String name) {
        User u = name == null ? null : st.byName(name);
        return u != null ? u : st.user(name);
    }

    /** The user's synced progress records, with the book's title, author and cover filled in. */
    private static JsonArray progress(ServerState st, User u, String categoryId) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonObject> e : u.progress.entrySet()) {
            Book b = st.books.get(e.getKey());
            if (categoryId != null && (b == null || !b.categoryId.equals(categoryId))) {
                continue;
            }
            JsonObject o = e.getValue().deepCopy();
            if (b != null) {
                o.addProperty("bookTitle", b.title);
                o.addProperty("bookAuthor", b.author);
                o.addProperty("bookCoverURL", "/cover/" + b.id + ".jpg");
            }
            a.add(o);
        }
        return a;
    }

    /** Whom a captcha belongs to: the caller's user id header (the captcha get sends no parameters). */
    private static String device(AppServer.Req r) {
        String d = r.header("IrcUserId");
        return d == null ? "" : d;
    }

    /** A JPEG of the given size with the text on white (captcha codes, cover titles). */
    static byte[] image(String text, int w, int h) throws java.io.IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.DARK_GRAY);
        g.drawString(text, 8, h / 2 + 5);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws java.security.NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
