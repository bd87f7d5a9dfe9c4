// Stand-in for the app server's data (part of the stand-in server in AppServer): the catalogue loaded from
// catalog.json and, in memory, users, balances, purchases, shelves, comments, posts, discussions, messages,
// book lists, sign-in days, orders, progress, notes and uploads.
package server;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ServerState {

    // ------------------------------------------------------------------ catalogue (catalog.json)

    static class Chapter {
        String id;
        String title;
        int coin;
        String content;
    }

    static class Book {
        String id;
        String title;
        String author;
        String desc;
        String categoryId;
        List<String> tags = new ArrayList<>();
        /** BookItem's format: 4 online text, 6 cartoon, 7 audio. */
        int format = 4;
        int writingStatus = 101;
        float score;
        boolean vip;
        /** Coins for the whole book (purchaseFileBook / PurchaseHistory). */
        int bookPrice;
        /** A whole-file book's file (.yltxt, .ylepub or .ylpdf, made from its chapters), served under /GoodBooks/; null when online. */
        String file;
        List<Chapter> chapters = new ArrayList<>();

        int words() {
            int w = 0;
            for (Chapter c : chapters) {
                w += c.content == null ? 0 : c.content.length();
            }
            return w;
        }
    }

    static class Category {
        String id;
        String name;
        /** 1 male channel, 2 female channel. */
        int sex = 1;
    }

    static class Rank {
        String id;
        String name;
        List<String> bookIds = new ArrayList<>();
    }

    /** A featured card: a rank shown in one channel (sex 1 male, 2 female). */
    static class Featured extends Rank {
        int sex = 1;
    }

    /** A discover entry and where it lands (LandUtil land type and params). */
    static class FoundEntry {
        String title;
        String desc;
        int landType;
        String param1;
        String param2;
    }

    static class Series {
        String id;
        String name;
        String desc;
        String userId;
        List<String> bookIds = new ArrayList<>();
        Set<String> favouredBy = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        int tips;
        /** Coins each user tipped this list. */
        final Map<String, Integer> tippers = new ConcurrentHashMap<>();
        String time = now();
    }

    static class Catalog {
        List<Category> categories = new ArrayList<>();
        List<Book> books = new ArrayList<>();
        List<Rank> ranks = new ArrayList<>();
        /** The featured (精选) cards of each channel. */
        List<Featured> featured = new ArrayList<>();
        /** The discover (发现) entries; an H5 entry's param1 is a path on this server. */
        List<FoundEntry> found = new ArrayList<>();
        /** The community's posts before anyone writes; each one's userId is an account's name. */
        List<Comment> posts = new ArrayList<>();
        List<Series> series = new ArrayList<>();
        List<String> hotWords = new ArrayList<>();
        /** Reader fonts to download (GetFontList); each one's file is served under /fonts/<id>.ttf. */
        List<Font> fonts = new ArrayList<>();
        /** The server's signing salts, handed out by GetIrcGeneralInfo. */
        String[] salts;
        /** Redeem codes: code -> coupons it gives. */
        Map<String, Integer> exchangeCodes = new LinkedHashMap<>();
        /** Recharge items: coins for money (yuan). */
        List<Map<String, Integer>> recharges = new ArrayList<>();
        /** VIP plans (GetVipLevel): days for coins, or for money (yuan) at a provider. */
        List<VipLevel> vipLevels = new ArrayList<>();
        /** Coins a new (temp) user starts with. */
        int newUserCoins;
        /** Coins per sign-in day, per task and per welfare. */
        int signCoupon = 10;
        int taskCoins = 5;
        int welfareCoupon = 50;
        /** The recharge discount a user may take once, for a day (TakeRechargeDiscount): percent of the price, 80 = 8折. */
        int rechargeDiscount = 80;
        /** The coupons the draw of a fully signed week may give (FindSignLuckyDetail). */
        List<Integer> signPrizes = new ArrayList<>();
        /** Gold beans a welfare reward gives, by its source (WelfareReward; 1 = sharing the income). */
        Map<String, Integer> beanRewards = new LinkedHashMap<>();
        /** Gold beans a user gets for entering another user's invite code (Apprentice). */
        int apprenticeBeans;
        /** What a reader can tip an author with (GetBookAwardInfo gifts, Reward configId). */
        List<Gift> gifts = new ArrayList<>();
        /** The app's releases (GetAppUpdateRemind), by version code. */
        List<Release> releases = new ArrayList<>();
        /** The app's remote switches (cfg_by_all_online_param, UmengAllConfig), e.g. a18 = keep stat records. */
        Map<String, Integer> onlineParams = new LinkedHashMap<>();
        /** The community tab's config (_sc_config_v1 of GetAppConfigs: itemText, tab icons under /h5/, enable). */
        JsonObject socialConfig;
        /** The server's existing accounts (name, password, nickname, phone) that log in with their password. */
        List<User> accounts = new ArrayList<>();
    }

    static class VipLevel {
        String levelId;
        String levelName;
        int dayNum;
        int goldNum;
        float newPrice;
        float oldPrice;
    }

    static class Font {
        String id;
        String nameCN;
    }

    static class Gift {
        String id;
        String name;
        String icon;
        int coinNum;
    }

    static class Release {
        int version;
        String versionDesc;
        String[] intro;
        String url;
        int type;
    }

    /** One tip of a user to a book's author. */
    static class Tip {
        String userId;
        String bookId;
        Gift gift;
        String time = now();
    }

    // ------------------------------------------------------------------ users and their data

    static class User {
        String id;
        String name = "";
        String pwd = "";
        String nick;
        String tel = "";
        String icon = "";
        /** The picture uploaded as the avatar, served at icon. */
        byte[] iconFile;
        String intro = "";
        int gender = 2;
        boolean temp;
        int gold;
        int coupon;
        long vipUntil;
        long created = System.currentTimeMillis();
        int perfId;
        final Set<String> shelf = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Map<String, Set<String>> bought = new ConcurrentHashMap<>();
        final Set<String> boughtBooks = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> signDays = Collections.synchronizedSet(new LinkedHashSet<String>());
        /** Monday of a fully signed week -> the coupons drawn for it. */
        final Map<String, Integer> signPrizes = new ConcurrentHashMap<>();
        final Set<String> tasksDone = Collections.synchronizedSet(new LinkedHashSet<String>());
        final Set<String> welfareTaken = Collections.synchronizedSet(new LinkedHashSet<String>());
        final List<String> categories = Collections.synchronizedList(new ArrayList<String>());
        /** bookId -> progress record as the app sent it. */
        final Map<String, JsonObject> progress = new ConcurrentHashMap<>();
        /** bookId -> notes record (JSON text) as the app sent it. */
        final Map<String, String> notes = new ConcurrentHashMap<>();
        /** md5 -> upload record. */
        final Map<String, Upload> uploads = new ConcurrentHashMap<>();
        final List<Msg> messages = Collections.synchronizedList(new ArrayList<Msg>());
        /** Coins/coupons spent, newest last. */
        final List<String[]> bills = Collections.synchronizedList(new ArrayList<String[]>());
        int readSeconds;
        /** Seconds of reading reported per book (AddReadTime), kept when reading time is exchanged. */
        final Map<String, Integer> bookSeconds = new ConcurrentHashMap<>();
        /** Seconds of reading reported per three hours of the day (0 = 00:00-03:00 ... 7 = 21:00-24:00), by start time. */
        final int[] partSeconds = new int[8];
        /** Coupons taken for reading time (TimeExchangeCoupon). */
        int timeCoupons;
        /** Until when the recharge discount the user took holds (ms), 0 if not taken. */
        long discountUntil;
        int beans;
        int totalBeans;
        /** Gold bean records: {time, name, num, type 0 in / 1 out}, newest last. */
        final List<String[]> beanBills = Collections.synchronizedList(new ArrayList<String[]>());

        boolean isVip() {
            return vipUntil > System.currentTimeMillis();
        }
    }

    static class Upload {
        String id;
        String md5;
        String name;
        int size;
        String time = now();
    }

    static class Msg {
        String id;
        String title;
        String content;
        String time = now();
        /** A reply to the user's text (comment update) rather than a notice. */
        boolean reply;
        /** Where a tap on it lands (LandUtil type and params); a notice without one shows itself (type 11). */
        String landType;
        String param1;
        String param2;
    }

    static class Comment {
        String id;
        String bookId;
        String userId;
        String title;
        String content;
        int score;
        String time = now();
        final Set<String> praises = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
        final List<Comment> replies = Collections.synchronizedList(new ArrayList<Comment>());
        /** The reply this one answers, if any. */
        String replyTo;
        /** A community post marked 精华 (listed under that filter), or pinned (置顶, above the list). */
        boolean essence;
        boolean pinned;
    }

    static class Order {
        String id;
        String userId;
        String provider;
        float money;
        int coins;
        int vipDays;
        boolean paid;
        String time = now();
    }

    final Catalog catalog;
    final Map<String, Book> books = new LinkedHashMap<>();
    /** When the catalog's books and chapters came in (their last update). */
    final String booksUpdated = now();
    final Map<String, Chapter> chapters = new LinkedHashMap<>();
    /** chapterId -> bookId */
    final Map<String, String> chapterBook = new ConcurrentHashMap<>();

    final Map<String, User> users = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final List<Comment> comments = Collections.synchronizedList(new ArrayList<Comment>());
    final List<Comment> posts = Collections.synchronizedList(new ArrayList<Comment>());
    /** chapterId -> discussions */
    final Map<String, List<Comment>> discussions = new ConcurrentHashMap<>();
    final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Analytics counts: action type and item -> times. */
    final Map<String, Integer> actions = new ConcurrentHashMap<>();
    final Map<String, Series> series = new ConcurrentHashMap<>();
    /** Tips to authors, oldest first. */
    final List<Tip> tips = Collections.synchronizedList(new ArrayList<Tip>());
    /** Captcha text per device (idfa/deviceId) or "" when none is given. */
    final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** SMS codes per phone. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Push registration per device (deviceId): "favTag:switch:token" as UpdateDeviceToken sent it last. */
    final Map<String, String> pushDevices = new ConcurrentHashMap<>();

    final String salt1;
    final String salt2;
    private final AtomicInteger ids = new AtomicInteger(100000);
    private final SecureRandom random = new SecureRandom();
    /** bookId -> the key of a whole-file book (GetBookDownloadKey), made on the first ask. */
    final Map<String, String> bookKeys = new ConcurrentHashMap<>();

    String bookKey(String bookId) {
        return bookKeys.computeIfAbsent(bookId, id -> new java.math.BigInteger(128, random).toString(16));
    }

    ServerState(File catalogFile) throws IOException {
        try (Reader r = open(catalogFile)) {
            catalog = AppServer.GSON.fromJson(r, Catalog.class);
        }
        for (Book b : catalog.books) {
            books.put(b.id, b);
            for (Chapter c : b.chapters) {
                chapters.put(c.id, c);
                chapterBook.put(c.id, b.id);
            }
        }
        for (Series s : catalog.series) {
            series.put(s.id, s);
        }
        salt1 = catalog.salts[0];
        salt2 = catalog.salts[1];
        for (User u : catalog.accounts) {
            u.id = newId();
            users.put(u.id, u);
        }
        for (Comment p : catalog.posts) {
            p.id = newId();
            p.userId = byName(p.userId).id;
            posts.add(p);
        }
    }

    /** catalog.json next to this class's sources, from the working directory or the class path. */
    static File findCatalog() {
        return new File("stubs/server/catalog.json");
    }

    private static Reader open(File f) throws IOException {
        if (f != null && f.isFile()) {
            return Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8);
        }
        InputStream in = ServerState.class.getResourceAsStream("catalog.json");
        if (in == null) {
            throw new IOException("catalog not found: " + f);
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** The salt pairs a signature may use: the ones this server gives out, and the app's fallback. */
    List<String[]> saltPairs() {
        List<String[]> l = new ArrayList<>();
        l.add(new String[]{salt1, salt2});
        l.add(new String[]{AppServer.FALLBACK_SALT1, AppServer.FALLBACK_SALT2});
        return l;
    }

    String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** How far the server's clock is set off the real time (AppServer.setNow, for tests); 0 is the real time. */
    static volatile long clockOffset;

    /** The server's clock: the real time, moved by a test's setNow. */
    static long currentTimeMillis() {
        return System.currentTimeMillis() + clockOffset;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(currentTimeMillis()));
    }

    /** The server's day is China time, as the app's sign-in week is (Signer pins GMT+8). */
    static String today() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        f.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(currentTimeMillis()));
    }

    // ------------------------------------------------------------------ users

    /** A new temporary user (the app's silent account): numeric id, no name, the new-user coins. */
    User newTempUser() {
        User u = new User();
        u.id = newId();
        u.temp = true;
        u.nick = "读者" + u.id;
        u.gold = catalog.newUserCoins;
        users.put(u.id, u);
        message(u, "欢迎", "欢迎使用，新用户赠送" + catalog.newUserCoins + "金币");
        return u;
    }

    /** The user of an id; an unknown id gets a temp user record under that id. */
    User user(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("no user");
        }
        User u = users.get(id);
        if (u == null) {
            synchronized (users) {
                u = users.get(id);
                if (u == null) {
                    u = new User();
                    u.id = id;
                    u.temp = true;
                    u.nick = "读者" + id;
                    users.put(id, u);
                }
            }
        }
        return u;
    }

    User knownUser(String id) {
        return id == null ? null : users.get(id);
    }

    User byName(String name) {
        for (User u : users.values()) {
            if (!u.temp && (name.equalsIgnoreCase(u.name) || name.equals(u.tel) || name.equals(u.id))) {
                return u;
            }
        }
        return null;
    }

    Msg message(User u, String title, String content) {
        Msg m = new Msg();
        m.id = newId();
        m.title = title;
        m.content = content;
        u.messages.add(m);
        return m;
    }

    String issueToken(String uid) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, uid);
        return t;
    }

    // ------------------------------------------------------------------ purchases

    static final class BuyResult {
        int coin;
        int coupon;
        boolean noBalance;
        int need;
    }

    /**
     * Buys chapters of a book for a user: chapters already bought, free or (for a VIP book) covered by VIP
     * cost nothing; the rest are paid with coupons first, then coins. Not enough in total: nothing is
     * spent and noBalance is set.
     */
    BuyResult buyChapters(User u, Book b, List<String> chapterIds) {
        BuyResult r = new BuyResult();
        synchronized (u) {
            Set<String> owned = u.bought.computeIfAbsent(b.id, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
            List<Chapter> toPay = new ArrayList<>();
            int price = 0;
            for (String id : chapterIds) {
                Chapter c = chapters.get(id.trim());
                if (c == null || !b.id.equals(chapterBook.get(c.id)) || owned.contains(c.id) || c.coin <= 0
                        || (b.vip && u.isVip())) {
                    continue;
                }
                toPay.add(c);
                price += c.coin;
            }
            r.need = price;
            if (price > u.gold + u.coupon) {
                r.noBalance = true;
                return r;
            }
            r.coupon = Math.min(u.coupon, price);
            r.coin = price - r.coupon;
            u.coupon -= r.coupon;
            u.gold -= r.coin;
            for (Chapter c : toPay) {
                owned.add(c.id);
            }
            if (price > 0) {
                u.bills.add(new String[]{now(), b.id, b.title, String.valueOf(r.coin), String.valueOf(r.coupon)});
            }
        }
        return r;
    }

    /** True when the user may read the chapter: free, bought, or a VIP book for a VIP. */
    boolean canRead(User u, Chapter c) {
        Book b = books.get(chapterBook.get(c.id));
        if (c.coin <= 0) {
            return true;
        }
        if (u == null) {
            return false;
        }
        Set<String> owned = u.bought.get(b.id);
        return (owned != null && owned.contains(c.id)) || u.boughtBooks.contains(b.id) || (b.vip && u.isVip());
    }

    /** Buys a whole book at its book price; false when the balance is too low. */
    boolean buyBook(User u, Book b, int price) {
        synchronized (u) {
            if (u.boughtBooks.contains(b.id)) {
                return true;
            }
            if (price > u.gold + u.coupon) {
                return false;
            }
            int coupon = Math.min(u.coupon, price);
            u.coupon -= coupon;
            u.gold -= price - coupon;
            u.boughtBooks.add(b.id);
            u.bills.add(new String[]{now(), b.id, b.title, String.valueOf(price - coupon), String.valueOf(coupon)});
            return true;
        }
    }

    // ------------------------------------------------------------------ payment orders

    /** A new unpaid order; only {@link #payOrder} (the provider's notice, for tests) pays it. */
    Order newOrder(String userId, String provider, float money, int coins, int vipDays) {
        Order o = new Order();
        o.id = today().replace("-", "") + newId();
        o.userId = userId;
        o.provider = provider;
        o.money = money;
        o.coins = coins;
        o.vipDays = vipDays;
        orders.put(o.id, o);
        return o;
    }

    boolean payOrder(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            return false;
        }
        synchronized (o) {
            if (o.paid) {
                return false;
            }
            o.paid = true;
        }
        User u = user(o.userId);
        synchronized (u) {
            u.gold += o.coins;
            if (o.vipDays > 0) {
                u.vipUntil = Math.max(u.vipUntil, System.currentTimeMillis()) + o.vipDays * 86400000L;
            }
        }
        message(u, "充值成功", "订单" + o.id + "已支付");
        return true;
    }

    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (Math.max(pageIndex, 1) - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    static final java.lang.reflect.Type STRING_LIST = new TypeToken<List<String>>() {
    }.getType();
}
