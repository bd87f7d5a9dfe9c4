// Stand-in for the app server's book endpoints (part of the stand-in server in AppServer): catalogue,
// search and suggestions, categories, ranks, tags, recommendations, chapters and their content, purchases
// of chapters and books, shelf favourites and update flags.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import server.AppServer.Reply;
import server.AppServer.Req;
import server.ServerState.Book;
import server.ServerState.Category;
import server.ServerState.Chapter;
import server.ServerState.User;

final class BookHandlers {

    /** The answer (legacy status "1003" with this message) when the balance does not cover a purchase. */
    static final String NO_BALANCE = "余额不足，请先充值";

    private BookHandlers() {
    }

    static void register(AppServer s) {
        ServerState st = s.state;

        // ---- search
        s.on("C", "GetBooksByKeyWords", r -> {
            String key = r.s("Key", "keyword");
            List<Book> hits = search(st, key);
            int size = r.i("PageSize", 20);
            List<Book> page = ServerState.page(hits, r.i("PageIndex", 1), size);
            JsonObject o = new JsonObject();
            o.add("books", items(page));
            o.addProperty("isEnd", r.i("PageIndex", 1) * size >= hits.size());
            for (Book b : hits) {
                if (b.author.equalsIgnoreCase(key == null ? "" : key.trim())) {
                    JsonObject a = new JsonObject();
                    a.addProperty("author", b.author);
                    a.addProperty("intro", "");
                    o.add("author", a);
                    break;
                }
            }
            return Reply.rm(o);
        });
        s.on("S", "GetBooksByKeyWords", r -> {
            String type = r.s("type");
            String key = type != null && type.startsWith("K") ? type.substring(1) : type;
            return Reply.result(legacyBooks(ServerState.page(search(st, key), r.i("pageNumber", 1), 20)));
        });
        s.on("C", "api/SearchLenovo/GetSearchLenovo", r -> {
            String key = r.s("keyword");
            JsonObject o = new JsonObject();
            JsonArray titles = new JsonArray();
            JsonArray authors = new JsonArray();
            Set<String> seen = new LinkedHashSet<>();
            for (Book b : search(st, key)) {
                titles.add(b.title);
                if (seen.add(b.author) && contains(b.author, key)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("itemType", 2);
                    a.addProperty("name", b.author);
                    a.addProperty("id", b.author);
                    authors.add(a);
                }
            }
            JsonArray cats = new JsonArray();
            for (Category c : st.catalog.categories) {
                if (contains(c.name, key)) {
                    JsonObject a = new JsonObject();
                    a.addProperty("itemType", 3);
                    a.addProperty("name", c.name);
                    a.addProperty("id", c.id);
                    cats.add(a);
                }
            }
            o.add("books", titles);
            o.add("authors", authors);
            o.add("category", cats);
            o.add("tag", new JsonArray());
            return Reply.rm(o);
        });
        AppServer.Handler hot = r -> {
            JsonArray a = new JsonArray();
            int i = 0;
            for (String w : st.catalog.hotWords) {
                JsonObject o = new JsonObject();
                o.addProperty("index", ++i);
                o.addProperty("title", w);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("searchHotWords", a);
            return Reply.rm(o);
        };
        s.on("C", "api/SearchHotWords/GetSearchHotWords", hot);
        s.on("C", "api/SearchHotWords/GetRecommendHotWords", hot);
        s.on("S", "hotkeys", r -> Reply.text(String.join(":::", st.catalog.hotWords)));
        s.on("C", "api/SearchDefaultWords/GetSearchDefaultWords", r -> {
            JsonArray a = new JsonArray();
            for (String id : st.catalog.ranks.get(0).bookIds) {
                JsonObject o = new JsonObject();
                o.addProperty("bookId", id);
                o.addProperty("title", st.books.get(id).title);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("items", a);
            return Reply.rm(o);
        });
        s.on("C", "api/BookAuthor/GetBookAuthorInfo", r -> {
            String author = r.s("author", "bookAuthor", "name");
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (b.author.equals(author)) {
                    list.add(b);
                }
            }
            JsonObject o = new JsonObject();
            JsonObject a = new JsonObject();
            a.addProperty("author", author);
            a.addProperty("intro", "");
            o.add("author", a);
            o.addProperty("totalBooks", list.size());
            o.addProperty("masterBookId", list.isEmpty() ? null : list.get(0).id);
            int size = r.i("pageSize", 10);
            o.add("books", items(ServerState.page(list, r.i("pageIndex", 1), size)));
            o.addProperty("end", r.i("pageIndex", 1) * size >= list.size());
            return Reply.rm(o);
        });
        s.on("S", "GetBooksByBookAuthor", r -> {
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (b.author.equals(r.s("bookAuthor", "author"))) {
                    list.add(b);
                }
            }
            return Reply.result(legacyBooks(list));
        });

        // ---- book detail and lists
        s.on("C", "GetBookDetail", r -> {
            Book b = book(st, r.s("BookId"));
            if (b == null) {
                return Reply.rmError(404, 404, "书籍不存在");
            }
            User u = st.knownUser(r.uid());
            JsonObject o = new JsonObject();
            o.add("book", legacyBooks(Collections.singletonList(b)).get(0));
            o.addProperty("title", b.title);
            o.addProperty("author", b.author);
            o.addProperty("chapterPrice", b.chapters.isEmpty() ? 0 : b.chapters.get(b.chapters.size() - 1).coin);
            o.addProperty("originalPrice", b.bookPrice);
            o.addProperty("favourite", u != null && u.shelf.contains(b.id));
            JsonArray tags = new JsonArray();
            for (String t : b.tags) {
                JsonObject tg = new JsonObject();
                tg.addProperty("id", t);
                tg.addProperty("name", t);
                tags.add(tg);
            }
            o.add("tags", tags);
            List<Book> related = new ArrayList<>();
            for (Book x : st.books.values()) {
                if (x != b && (x.categoryId.equals(b.categoryId) || x.author.equals(b.author))) {
                    related.add(x);
                }
            }
            o.add("relateds", items(related));
            o.add("recommends", items(recommend(st, b)));
            o.add("comments", SocialHandlers.bookComments(st, b.id, 3));
            return Reply.rm(o);
        });
        s.on("C", "api/Book/GetBookInfos", r -> {
            List<Book> list = new ArrayList<>();
            for (String id : (r.s("BookIds") == null ? "" : r.s("BookIds")).split(",")) {
                Book b = st.books.get(id.trim());
                if (b != null) {
                    list.add(b);
                }
            }
            JsonObject o = new JsonObject();
            o.add("books", items(list));
            return Reply.rm(o);
        });
        s.on("C", "GetCategorys", r -> {
            JsonArray big = new JsonArray();
            for (int sex = 1; sex <= 2; sex++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(sex));
                o.addProperty("name", sex == 1 ? "男生" : "女生");
                JsonArray cats = new JsonArray();
                for (Category c : st.catalog.categories) {
                    if (c.sex == sex) {
                        cats.add(category(c));
                    }
                }
                o.add("cats", cats);
                big.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("results", big);
            return Reply.rm(o);
        });
        s.on("C", "api/BookStacks/GetBookStackCategory", r -> {
            // one stack per channel with its categories
            JsonArray a = new JsonArray();
            for (int sex = 1; sex <= 2; sex++) {
                JsonArray cats = new JsonArray();
                for (Category c : st.catalog.categories) {
                    if (c.sex == sex) {
                        cats.add(category(c));
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(sex));
                o.addProperty("name", sex == 1 ? "男生" : "女生");
                o.addProperty("hobbyIdByTypename", sex);
                o.add("cats", cats);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("bookStackCategories", a);
            return Reply.rm(o);
        });
        s.on("C", "GetBooksByCategory", r -> {
            List<Book> list = new ArrayList<>();
            String tag = r.s("TagId");
            // recharge type 0 all, 1 free, 2 paid, 3 VIP; writing status 0 all, else the book's
            int recharge = r.i("BookRechargeType", 0);
            int writing = r.i("WritingStatus", 0);
            // the category's labels: the tags of its books
            Set<String> labels = new LinkedHashSet<>();
            for (Book b : st.books.values()) {
                if (b.categoryId.equals(r.s("CategoryId"))) {
                    labels.addAll(b.tags);
                }
                boolean paid = false;
                for (Chapter c : b.chapters) {
                    paid |= c.coin > 0;
                }
                boolean kind = recharge == 0 || recharge == 1 && !paid || recharge == 2 && paid && !b.vip || recharge == 3 && b.vip;
                if (b.categoryId.equals(r.s("CategoryId")) && (tag == null || "0".equals(tag) || b.tags.contains(tag))
                        && kind && (writing == 0 || b.writingStatus == writing)) {
                    list.add(b);
                }
            }
            JsonArray tags = new JsonArray();
            for (String t : labels) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t);
                o.addProperty("name", t);
                tags.add(o);
            }
            JsonObject o = bookPage(list, r, "end");
            o.add("tags", tags);
            return Reply.rm(o);
        });
        s.on("C", "GetBooksByReqType", r -> {
            // BookReqType 0: Key is a tag, 2: an author, else a category
            int reqType = r.i("BookReqType", -1);
            if (reqType == 0) {
                return Reply.rm(bookPage(byTag(st, r.s("Key")), r, "end"));
            }
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (r.s("Key") == null || (reqType == 2 ? b.author : b.categoryId).equals(r.s("Key"))) {
                    list.add(b);
                }
            }
            return Reply.rm(bookPage(list, r, "end"));
        });
        s.on("C", "GetBooksByBookTag", r -> {
            // a featured card's id ("更多" of the card) lists the card, else a book tag
            for (ServerState.Featured f : st.catalog.featured) {
                if (f.id.equals(r.s("BookTagId", "TagId"))) {
                    List<Book> list = new ArrayList<>();
                    for (String id : f.bookIds) {
                        list.add(st.books.get(id));
                    }
                    return Reply.rm(bookPage(list, r, "end"));
                }
            }
            return Reply.rm(bookPage(byTag(st, r.s("BookTagId", "TagId")), r, "end"));
        });
        s.on("S", "GetAllRank", r -> {
            JsonArray a = new JsonArray();
            for (ServerState.Rank k : st.catalog.ranks) {
                JsonObject o = new JsonObject();
                o.addProperty("ID", k.id);
                o.addProperty("RankName", k.name);
                o.addProperty("Type", "1");
                a.add(o);
            }
            return Reply.result(a);
        });
        s.on("S", "GetBooksByRankID", r -> {
            List<Book> list = new ArrayList<>();
            for (ServerState.Rank k : st.catalog.ranks) {
                if (k.id.equals(r.s("rankID", "rankId"))) {
                    for (String id : k.bookIds) {
                        list.add(st.books.get(id));
                    }
                }
            }
            return Reply.result(legacyBooks(ServerState.page(list, r.i("pageNumber", 1), 20)));
        });
        s.on("S", "getTags", r -> {
            Set<String> tags = new LinkedHashSet<>();
            for (Book b : st.books.values()) {
                if ((r.s("bookID") == null || b.id.equals(r.s("bookID")))
                        && (r.s("categoryID") == null || b.categoryId.equals(r.s("categoryID")))) {
                    tags.addAll(b.tags);
                }
            }
            JsonArray a = new JsonArray();
            for (String t : tags) {
                JsonObject o = new JsonObject();
                o.addProperty("tagID", t);
                o.addProperty("id", t);
                o.addProperty("tagName", t);
                a.add(o);
            }
            return Reply.result(a);
        });
        s.on("S", "GetBooksByTagID", r -> Reply.result(legacyBooks(ServerState.page(byTag(st, r.s("tagID")),
                r.i("pageNumber", 1), 20))));
        s.on("S", "GetBooks", r -> {
            // type: a rank's id lists that rank (rank lists opened from lands), else the whole catalogue
            List<Book> list = new ArrayList<>(st.books.values());
            for (ServerState.Rank k : st.catalog.ranks) {
                if (k.id.equals(r.s("type"))) {
                    list.clear();
                    for (String id : k.bookIds) {
                        list.add(st.books.get(id));
                    }
                }
            }
            return Reply.result(legacyBooks(ServerState.page(list, r.i("pageNumber", 1), 20)));
        });

        // ---- featured home: a title per channel, each channel's categories as cards of their books
        s.on("C", "api/HomeBook/GetPrimaryTitle", r -> {
            JsonArray a = new JsonArray();
            for (int sex = 1; sex <= 2; sex++) {
                JsonObject data = new JsonObject();
                data.addProperty("bigTagType", sex == 1 ? "Man" : "Woman");
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(sex));
                o.addProperty("name", sex == 1 ? "男生" : "女生");
                o.addProperty("eventType", 0);
                o.add("eventData", data);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("primaryTitle", a);
            return Reply.rm(o);
        });
        s.on("C", "api/HomeBook/GetTagInfos", r -> Reply.rm(jxModel(st, r, r.s("TagId"))));
        s.on("C", "GetJingXuanTagInfo", r -> Reply.rm(jxModel(st, r, r.s("TagId"))));
        s.on("C", "GetPinterest", r -> Reply.rm(pinterest(st, r.s("TagId"), r.i("PageIndex", 1))));

        // ---- discover (发现): the catalogue's entries, and a card per book list with its books
        s.on("C", "api/Found/GetRichConfigInfo", r -> {
            JsonArray icons = new JsonArray();
            for (ServerState.FoundEntry f : st.catalog.found) {
                icons.add(found(f.title, f.desc, f.landType, local(r, f.param1), f.param2));
            }
            JsonArray cards = new JsonArray();
            for (ServerState.Series x : st.series.values()) {
                JsonArray imgs = new JsonArray();
                for (String id : x.bookIds) {
                    Book b = st.books.get(id);
                    JsonObject img = found(b.title, b.desc, 7, b.id, null);
                    img.addProperty("icon", "/cover/" + b.id + ".jpg");
                    imgs.add(img);
                }
                JsonObject card = found(x.name, x.desc, 8, x.id, x.name);
                card.add("imgs", imgs);
                cards.add(card);
            }
            JsonObject o = new JsonObject();
            o.add("icons", icons);
            o.add("cards", cards);
            return Reply.rm(o);
        });
        s.on("C", "GetFoundConfigInfo", r -> {
            JsonArray group = new JsonArray();
            for (ServerState.FoundEntry f : st.catalog.found) {
                group.add(found(f.title, f.desc, f.landType, local(r, f.param1), f.param2));
            }
            JsonObject g = new JsonObject();
            g.add("groups", group);
            JsonArray configs = new JsonArray();
            configs.add(g);
            JsonObject o = new JsonObject();
            o.add("configs", configs);
            return Reply.rm(o);
        });
        s.on("C", "GetBookShelfBanner", r -> {
            // the shelf banner: one per rank, showing its first book's cover and landing on the rank list (land type 9)
            JsonArray banners = new JsonArray();
            for (ServerState.Rank k : st.catalog.ranks) {
                JsonObject b = found(k.name, null, 9, k.id, k.name);
                b.addProperty("img", "/cover/" + k.bookIds.get(0) + ".jpg");
                b.addProperty("order", banners.size());
                banners.add(b);
            }
            JsonObject o = new JsonObject();
            o.add("banners", banners);
            return Reply.rm(o);
        });
        s.on("C", "GetWidgetConfigInfo", r -> {
            // the home-screen widget's books for the reader's hobby tag: the featured card of that channel, else the first
            ServerState.Featured f = st.catalog.featured.get(0);
            for (ServerState.Featured c : st.catalog.featured) {
                if (c.sex == r.i("tagId", 0)) {
                    f = c;
                }
            }
            List<Book> list = new ArrayList<>();
            for (String id : f.bookIds) {
                list.add(st.books.get(id));
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", f.name);
            o.add("books", items(list));
            return Reply.rm(o);
        });
        s.on("C", "GetBuiltInBook", r -> {
            // the books put on a new shelf for the reader's hobby tag (the channel: 1 male, 2 female): its categories' books
            List<Book> list = new ArrayList<>();
            for (Category c : st.catalog.categories) {
                for (Book b : st.books.values()) {
                    if (c.sex == r.i("tagId", 0) && b.categoryId.equals(c.id)) {
                        list.add(b);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("books", items(list));
            return Reply.rm(o);
        });
        s.on("C", "api/Ament/Content", r -> {
            // the reader's advert: the first book of the first rank, landing on its detail page (land type 7)
            Book b = st.books.get(st.catalog.ranks.get(0).bookIds.get(0));
            JsonObject land = new JsonObject();
            land.addProperty("landType", "7");
            land.addProperty("param1", b.id);
            land.addProperty("paramCount", 1);
            JsonObject ad = new JsonObject();
            ad.addProperty("title", b.title);
            ad.addProperty("icon", "/cover/" + b.id + ".jpg");
            ad.add("land", land);
            JsonObject o = new JsonObject();
            o.add("ad", ad);
            return Reply.rm(o);
        });

        // ---- recommendations
        s.on("C", "GetRecommendBooks", r -> {
            Book b = book(st, r.s("BookId", "bookId"));
            JsonObject o = new JsonObject();
            o.add("books", items(b == null ? new ArrayList<>(st.books.values()) : recommend(st, b)));
            return Reply.rm(o);
        });
        s.on("C", "api/Book/GetRecommendBooks", r -> {
            // one group per preference the first-run screen offers: 1 male, 2 female, 22 published books
            JsonArray tagBooks = new JsonArray();
            for (int tagType : new int[]{1, 2, 22}) {
                JsonObject o = new JsonObject();
                o.addProperty("id", tagType);
                o.addProperty("tagType", tagType);
                o.addProperty("title", tagType == 1 ? "男生" : tagType == 2 ? "女生" : "出版");
                o.addProperty("showBooks", true);
                o.add("books", items(hobbyBooks(st, tagType)));
                tagBooks.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("tagBooks", tagBooks);
            return Reply.rm(o);
        });
        s.on("C", "api/BookShelf/GetRecBooksByDate", r -> {
            // one book a day, going back from the date asked (or today) through the catalogue
            JsonArray a = new JsonArray();
            List<Book> all = new ArrayList<>(st.books.values());
            int day = Math.abs(String.valueOf(r.s("date", "Date")).hashCode());
            // the books of the categories the user saved come first
            List<String> liked = r.uid() == null ? new ArrayList<>() : st.user(r.uid()).categories;
            List<Book> first = new ArrayList<>();
            for (Book b : all) {
                if (liked.contains(categoryName(st, b)) || liked.contains(b.categoryId)) {
                    first.add(b);
                }
            }
            for (int i = 0; i < Math.min(3, all.size()); i++) {
                Book b = i < first.size() ? first.get(i) : all.get((day + i) % all.size());
                JsonObject o = new JsonObject();
                o.addProperty("bookId", b.id);
                o.addProperty("bookName", b.title);
                o.addProperty("title", b.title);
                o.addProperty("recommendTxt", b.desc);
                JsonArray cats = new JsonArray();
                cats.add(categoryName(st, b));
                o.add("categories", cats);
                if (r.s("date", "Date") != null) {
                    // a past day's card carries its day (往日必读); today's carry none
                    o.addProperty("time", r.s("date", "Date"));
                }
                o.addProperty("bookScore", (int) b.score);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("books", a);
            o.addProperty("isEnd", true);
            o.addProperty("lastDate", ServerState.today());
            return Reply.rm(o);
        });
        s.on("C", "api/BookTailRecommend/GetBookTailRecommend", r -> {
            // one tag per category of the channel asked (bigTagType is the sex), brPageSize tags a page
            List<Category> cats = new ArrayList<>();
            for (Category c : st.catalog.categories) {
                if (c.sex == r.i("bigTagType", c.sex)) {
                    cats.add(c);
                }
            }
            int size = r.i("brPageSize", 2);
            int index = r.i("brPageIndex", 1);
            JsonArray tags = new JsonArray();
            for (Category c : ServerState.page(cats, index, size)) {
                JsonObject t = new JsonObject();
                t.addProperty("id", c.id);
                t.addProperty("name", c.name);
                t.add("books", items(byTag(st, c.id)));
                tags.add(t);
            }
            JsonObject o = new JsonObject();
            o.add("bookTags", tags);
            o.addProperty("isEnd", index * size >= cats.size());
            return Reply.rm(o);
        });
        s.on("C", "GetVIPSearchCondition", r -> {
            // the categories of the channel asked (BigTagType is the sex) that hold VIP books
            JsonArray a = new JsonArray();
            for (Category c : st.catalog.categories) {
                boolean vip = false;
                for (Book b : st.books.values()) {
                    vip |= b.vip && c.id.equals(b.categoryId);
                }
                if (vip && c.sex == r.i("BigTagType", c.sex)) {
                    JsonObject o = category(c);
                    o.addProperty("isVip", true);
                    a.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("categroys", a);
            return Reply.rm(o);
        });
        s.on("C", "GetVIPBooksByConditions", r -> {
            // VIPReqType 0: title or author holds Key; 1: Key is a category id
            String key = r.s("Key") == null ? "" : r.s("Key");
            boolean byCategory = r.i("VIPReqType", 0) == 1;
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (b.vip && (byCategory ? key.equals(b.categoryId)
                        : b.title.contains(key) || (b.author != null && b.author.contains(key)))) {
                    list.add(b);
                }
            }
            return Reply.rm(bookPage(list, r, "end"));
        });
        s.on("C", "GetBooksByVIPConditons", r -> {
            // the VIP library: VIP books of the channel (BigTagType is the sex), of one category (none: all) and
            // writing status (0: all); Order 1 is the hottest first
            String category = r.s("CategoryId");
            int writing = r.i("WritingStatus", 0);
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                for (Category c : st.catalog.categories) {
                    if (b.vip && c.id.equals(b.categoryId) && c.sex == r.i("BigTagType", c.sex)
                            && (category == null || category.isEmpty() || category.equals(c.id))
                            && (writing == 0 || b.writingStatus == writing)) {
                        list.add(b);
                    }
                }
            }
            if (r.i("Order", 1) == 1) {
                list.sort((x, y) -> Float.compare(y.score, x.score));
            }
            return Reply.rm(bookPage(list, r, "end"));
        });
        s.on("C", "api/BookTailRecommend/GetMoreBooks", r -> Reply.rm(bookPage(new ArrayList<>(st.books.values()), r, "end")));

        s.on("C", "GetNewRecommondBooks", r -> {
            // the books of the preference asked for (tagId: 1 male, 2 female, 22 published), best first;
            // any other: the whole catalogue
            List<Book> list = hobbyBooks(st, r.i("tagId", 0));
            if (list.isEmpty()) {
                list = new ArrayList<>(st.books.values());
            }
            list.sort((x, y) -> Float.compare(y.score, x.score));
            JsonObject o = new JsonObject();
            o.add("books", items(list));
            return Reply.rm(o);
        });

        // ---- tips to authors
        s.on("W", "Reward", r -> {
            Book b = book(st, r.s("bookId"));
            ServerState.Gift g = null;
            for (ServerState.Gift x : st.catalog.gifts) {
                if (x.id.equals(r.s("configId"))) {
                    g = x;
                }
            }
            if (b == null || g == null) {
                return Reply.rmError(404, 404, "参数错误");
            }
            User u = st.user(r.uid());
            synchronized (u) {
                if (u.gold < g.coinNum) {
                    return Reply.rmError(400, 1003, NO_BALANCE);
                }
                u.gold -= g.coinNum;
            }
            ServerState.Tip t = new ServerState.Tip();
            t.userId = u.id;
            t.bookId = b.id;
            t.gift = g;
            st.tips.add(t);
            u.bills.add(new String[]{t.time, b.id, b.title, String.valueOf(g.coinNum), "0"});
            Map<String, String> o = new HashMap<>();
            o.put("coin", String.valueOf(u.gold));
            return Reply.rm(o);
        });
        s.on("C", "GetBookAwardInfo", r -> {
            // this month's tips to the book: totals, the caller's place among the tippers, the gifts
            List<Map.Entry<String, Integer>> tippers = tippers(tips(st, r.s("bookId"), true));
            int coins = 0;
            int ranking = 0;
            JsonArray icons = new JsonArray();
            for (int i = 0; i < tippers.size(); i++) {
                coins += tippers.get(i).getValue();
                if (tippers.get(i).getKey().equals(r.uid())) {
                    ranking = i + 1;
                }
                if (i < 3) {
                    icons.add(st.user(tippers.get(i).getKey()).icon);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("ranking", ranking);
            o.addProperty("awardCoinTotal", coins);
            o.addProperty("awardUserTotal", tippers.size());
            o.add("awardUserIcons", icons);
            o.add("gifts", AppServer.GSON.toJsonTree(st.catalog.gifts));
            return Reply.rm(o);
        });
        s.on("C", "GetBookAwardList", r -> {
            // this month's tips to the book, newest first; onlyTop3: the three biggest
            List<ServerState.Tip> list = tips(st, r.s("bookId"), true);
            Collections.reverse(list);
            if ("true".equalsIgnoreCase(r.s("onlyTop3"))) {
                list.sort((x, y) -> y.gift.coinNum - x.gift.coinNum);
                list = list.subList(0, Math.min(3, list.size()));
            }
            int size = r.i("pageSize", 20);
            int index = r.i("pageIndex", 1);
            JsonArray a = new JsonArray();
            for (ServerState.Tip t : ServerState.page(list, index, size)) {
                JsonObject o = new JsonObject();
                o.addProperty("giftName", t.gift.name);
                o.addProperty("giftIcon", t.gift.icon);
                o.addProperty("nickName", st.user(t.userId).nick);
                o.addProperty("awardTime", t.time);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("awardRecords", a);
            o.addProperty("isEnd", index * size >= list.size());
            return Reply.rm(o);
        });
        s.on("C", "GetExcetionalBook", r -> {
            // everyone who tipped the book, biggest total first, with the totals
            List<Map.Entry<String, Integer>> tippers = tippers(tips(st, r.s("ID"), false));
            int coins = 0;
            for (Map.Entry<String, Integer> e : tippers) {
                coins += e.getValue();
            }
            int size = r.i("PageSize", 20);
            int index = r.i("PageIndex", 1);
            return Reply.rm(tipperPage(st, tippers, index, size, "rewards", coins));
        });

        // ---- chapters
        s.on("C", "GetAllChapterInfoByBookId", r -> {
            Book b = book(st, r.s("bookId"));
            if (b == null) {
                return Reply.rmError(404, 404, "书籍不存在");
            }
            JsonObject list = chapterList(b, b.chapters);
            if (b.format == 5 || b.format == 6) {
                // a comic's chapters can also be read as web pages (the H5 reader)
                for (com.google.gson.JsonElement e : list.getAsJsonArray("chapters")) {
                    JsonObject c = e.getAsJsonObject();
                    c.addProperty("url", "http://" + r.header("Host") + "/cartoon/" + c.get("id").getAsString() + ".html");
                }
            }
            return Reply.rm(list);
        });
        // the script the H5 comic reader injects into a chapter page (setCurrentPage)
        s.on("C", "GetBookJs", r -> {
            Book b = book(st, r.s("BookId"));
            if (b == null || b.format != 5 && b.format != 6) {
                return Reply.rmError(404, 404, "书籍不存在");
            }
            Map<String, String> o = new HashMap<>();
            o.put("url", "http://" + r.header("Host") + "/cartoon/reader.js");
            return Reply.rm(o);
        });
        // the buy view's preview of chapters (ids as the app's list prints: "[a, b]"): each one's first paragraph
        s.on("C", "GetChapterPreview", r -> {
            JsonArray prcs = new JsonArray();
            for (String id : String.valueOf(r.s("ids")).replaceAll("[\\[\\] ]", "").split(",")) {
                Chapter c = st.chapters.get(id);
                if (c != null) {
                    JsonObject p = new JsonObject();
                    p.addProperty("content", c.content.split("\n")[0]);
                    prcs.add(p);
                }
            }
            JsonObject o = new JsonObject();
            o.add("prcs", prcs);
            return Reply.rm(o);
        });
        // how many chapters from the first are free (the reader's free count)
        s.on("S", "getBookStartChapter", r -> {
            Book b = book(st, r.s("bookID"));
            if (b == null) {
                return Reply.result("0", "书籍不存在", null, null);
            }
            int free = 0;
            while (free < b.chapters.size() && b.chapters.get(free).coin == 0) {
                free++;
            }
            return Reply.result(Collections.singletonList(Collections.singletonMap("startChapter", String.valueOf(free))));
        });
        s.on("C", "GetLastChapter", r -> {
            Book b = book(st, r.s("bookId"));
            if (b == null) {
                return Reply.rmError(404, 404, "书籍不存在");
            }
            List<Chapter> last = b.chapters.subList(Math.max(0, b.chapters.size() - 3), b.chapters.size());
            return Reply.rm(chapterList(b, last));
        });
        s.on("S", "api/Book/GetChaptersByLastUpdateTime", r -> {
            Book b = book(st, r.s("bookId"));
            return Reply.result(b == null ? null : chapterList(b, b.chapters).get("chapters"));
        });
        s.on("S", "User/FindChapterContent", r -> {
            Chapter c = st.chapters.get(r.s("ChapterId"));
            if (c == null || !String.valueOf(r.s("BookId")).equals(st.chapterBook.get(c.id))) {
                return Reply.result("0", "章节不存在", null, null);
            }
            if (!st.canRead(st.knownUser(r.s("UserId")), c)) {
                return Reply.result("2", "章节未购买", null, null);
            }
            return Reply.result(media(st, r, content(c, 0, 0), c));
        });
        // a comic page: its line of the chapter's text on a plain image
        s.on("S", "cartoon", r -> {
            if (r.name.equals("cartoon/reader.js")) {
                return Reply.bytes("application/javascript; charset=utf-8", ("function setCurrentPage(i){var p=document.images[i];"
                        + "if(p){p.scrollIntoView();}}"
                        // a tap on the page shows or hides the reader's menus
                        + "document.addEventListener('click',function(){comic.showCartoonToolBar();});")
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            if (r.name.endsWith(".html")) {
                // a chapter as a web page: its page images one under the other
                Chapter c = st.chapters.get(r.name.substring(8, r.name.length() - 5));
                if (c == null) {
                    return Reply.status(404, "no chapter");
                }
                StringBuilder html = new StringBuilder("<html><body>");
                for (int i = 1; i <= c.content.split("\n").length; i++) {
                    html.append("<img src=\"/cartoon/").append(c.id).append('/').append(i).append(".jpg\"/>");
                }
                return Reply.bytes("text/html; charset=utf-8", html.append("</body></html>").toString()
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            String[] part = r.name.replace(".jpg", "").split("/");
            Chapter c = part.length == 3 ? st.chapters.get(part[1]) : null;
            String[] pages = c == null ? new String[0] : c.content.split("\n");
            int page = part.length == 3 && part[2].matches("\\d+") ? Integer.parseInt(part[2]) : 0;
            if (page < 1 || page > pages.length) {
                return Reply.status(404, "no page");
            }
            return Reply.bytes("image/jpeg", UserHandlers.image(pages[page - 1], PAGE_W, PAGE_H));
        });
        // the download config newer than the version the app holds (ver): the server's is the app's built-in one
        // (ver 0), so there is none newer ("1")
        s.on("S", "sx/GetConfigInfo.aspx", r -> Reply.text("1"));
        // a whole-file book's key, sent encrypted as the app decrypts it (AesCipherUtil)
        s.on("C", "GetBookDownloadKey", r -> {
            Book b = book(st, r.s("Id"));
            if (b == null || b.file == null) {
                return Reply.rmError(404, 404, "书籍不存在");
            }
            Map<String, String> m = new HashMap<>();
            m.put("key", com.pelverix.util.AesCipherUtil.encrypt(st.bookKey(b.id)));
            m.put("bookID", b.id);
            m.put("bookTitle", b.title);
            return Reply.rm(m);
        });
        // a whole-file book: its chapters' text, one chapter after the other; .ylepub and .ylpdf books as zips (bookZip)
        s.on("S", "goodbooks", r -> {
            for (Book b : st.books.values()) {
                if (b.file != null && r.name.equals("goodbooks/" + b.file.toLowerCase(Locale.ROOT))) {
                    if (b.file.endsWith(".ylepub") || b.file.endsWith(".ylpdf")) {
                        return Reply.bytes("application/octet-stream", bookZip(b, st.bookKey(b.id).substring(0, 16)));
                    }
                    StringBuilder text = new StringBuilder();
                    for (Chapter c : b.chapters) {
                        text.append(c.title).append('\n').append(c.content).append('\n');
                    }
                    // .yltxt encrypted: the app turns the download into the text its reader reads with
                    // AesHelper.encrypt and the book's key (BookContentLoader.encryptBookFile), so it is served as
                    // the bytes that give that text back
                    byte[] data = text.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    app.content.AesHelper.decrypt(data, st.bookKey(b.id).substring(0, 16));
                    return Reply.bytes("application/octet-stream", data);
                }
            }
            return Reply.status(404, "no book file");
        });
        // an audio chapter's sound: silent MPEG audio frames, one per character of its text
        s.on("S", "audio", r -> {
            Chapter c = st.chapters.get(r.name.substring(6).replace(".mp3", ""));
            if (c == null) {
                return Reply.status(404, "no audio");
            }
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < c.content.length(); i++) {
                out.write(frame, 0, frame.length);
            }
            return Reply.bytes("audio/mpeg", out.toByteArray());
        });
        s.on("S", "User/PurchaseChapter", r -> {
            Book b = book(st, r.s("BookId"));
            if (b == null || r.s("UserId") == null) {
                return Reply.result("0", "参数错误", null, null);
            }
            User u = st.user(r.s("UserId"));
            List<String> ids = "true".equalsIgnoreCase(r.s("IsBuyAll")) ? chapterIds(b)
                    : Arrays.asList(String.valueOf(r.s("ChapterIds")).split(","));
            ServerState.BuyResult res = st.buyChapters(u, b, ids);
            if (res.noBalance) {
                return Reply.result("1003", NO_BALANCE, null, null);
            }
            Chapter first = st.chapters.get(ids.get(0).trim());
            return Reply.result(media(st, r, content(first, res.coin, res.coupon), first));
        });
        s.on("S", "getPurchaseChaptersByUserID", r -> {
            User u = st.knownUser(r.s("BookStore_uID"));
            Set<String> owned = u == null ? null : u.bought.get(r.s("bookID"));
            if (owned == null || owned.isEmpty()) {
                return Reply.text("1");
            }
            return Reply.result(new ArrayList<>(owned));
        });
        s.on("S", "CheckBuyBookForUserID", r -> {
            User u = st.knownUser(r.s("userID"));
            Map<String, String> ext = new HashMap<>();
            ext.put("isBuy", String.valueOf(u != null && u.boughtBooks.contains(r.s("bookID"))));
            return Reply.result("1", "", null, ext);
        });
        s.on("S", "User/PurchaseFileBook", r -> {
            Book b = book(st, r.s("BookId"));
            User u = st.user(r.s("UserId"));
            if (b == null) {
                return Reply.result("0", "书籍不存在", null, null);
            }
            int before = u.gold + u.coupon;
            if (!st.buyBook(u, b, b.bookPrice)) {
                return Reply.result("1003", NO_BALANCE, null, null);
            }
            JsonObject o = new JsonObject();
            o.addProperty("buyCoin", before - u.gold - u.coupon);
            return Reply.result(o);
        });
        s.on("S", "PurchaseHistory", r -> {
            Book b = book(st, r.s("bookID"));
            User u = st.user(r.s("BookStore_uID"));
            if (b == null) {
                return Reply.text("false");
            }
            return Reply.text(st.buyBook(u, b, r.i("goldNum", b.bookPrice)) ? "true" : "-100");
        });

        // ---- shelf: today's book (今日必读), the cover slot, offers on shelf books
        s.on("C", "GetRecommendStatus", r -> {
            // the day's book: one a day through the catalogue; a new id each day. It shows the book's cover and lands
            // on the day's cards (type 28, BookShelfRecommendActivity, titled with the item's title)
            List<Book> all = new ArrayList<>(st.books.values());
            Book b = all.get(Math.abs(ServerState.today().hashCode()) % all.size());
            JsonObject info = shelfRecommend(b, ServerState.today() + ":" + b.id);
            info.addProperty("title", "今日必读");
            info.add("land", found(null, null, 28, "今日必读", null).get("land"));
            JsonObject o = new JsonObject();
            o.addProperty("status", 1);
            o.add("info", info);
            return Reply.rm(o);
        });
        s.on("C", "api/BookShelf/GetBookShelfTag", r -> {
            // the cover slot: the top book of the first rank
            Book b = st.books.get(st.catalog.ranks.get(0).bookIds.get(0));
            JsonObject o = new JsonObject();
            o.add("shelfTag", shelfRecommend(b, b.id));
            return Reply.rm(o);
        });
        // books on a time-limited offer: the catalogue puts none on offer
        s.on("C", "api/BookShelf/GetHomeTimeBooks", r -> Reply.rm(Collections.singletonMap("books", new ArrayList<>())));
        // a book the user got free for a time by an exchange: no exchange here gives one, so no expiry
        s.on("C", "api/Book/GetBookFree", r -> {
            Map<String, String> o = new HashMap<>();
            o.put("bookId", r.s("bookId"));
            o.put("expire", "");
            return Reply.rm(o);
        });

        // ---- sign screen: its cards (the discover entries, the H5 ones as today's activities, then the books) and books
        s.on("C", "api/Sign/GetSignDetail", r -> {
            JsonArray fixed = new JsonArray();
            JsonArray today = new JsonArray();
            for (ServerState.FoundEntry f : st.catalog.found) {
                JsonObject c = found(f.title, f.desc, f.landType, local(r, f.param1), f.param2);
                c.addProperty("description", f.desc);
                if (fixed.size() < 3) {
                    fixed.add(c);
                }
                if (f.landType == 1) {
                    today.add(c);
                }
            }
            int size = r.i("pageSize", 20);
            int index = r.i("pageIndex", 1);
            List<Book> all = new ArrayList<>(st.books.values());
            JsonArray more = new JsonArray();
            for (Book b : ServerState.page(all, index, size)) {
                JsonObject c = found(b.title, b.desc, 7, b.id, null);
                c.addProperty("description", b.desc);
                c.addProperty("img", "/cover/" + b.id + ".jpg");
                more.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("fixedCards", fixed);
            o.add("todayActivityCards", today);
            o.add("moreWonderfulCards", more);
            o.addProperty("pageSum", (all.size() + size - 1) / size);
            o.addProperty("isEnd", index * size >= all.size());
            return Reply.rm(o);
        });
        s.on("C", "GetSignRecommendations", r -> {
            List<Book> list = new ArrayList<>();
            for (String id : st.catalog.ranks.get(0).bookIds) {
                list.add(st.books.get(id));
            }
            JsonObject o = new JsonObject();
            o.add("books", items(list));
            return Reply.rm(o);
        });

        // ---- H5 pages of the discover entries (their path is the entry's param1), with the first rank's books to open
        // through the app's bridge; the community tab's icons, 我的金豆's banner and the shared page of a user's beans
        s.on("S", "h5", r -> {
            if (r.name.equals("h5/invite.jpg")) {
                return Reply.bytes("image/jpeg", UserHandlers.image("邀请好友", 320, 100));
            }
            if (r.name.endsWith(".jpg")) {
                return Reply.bytes("image/jpeg", UserHandlers.image(st.catalog.socialConfig.get("itemText").getAsString(), 48, 48));
            }
            if (r.name.startsWith("h5/income/")) {
                User u = st.user(r.name.substring(10, r.name.length() - 5));
                return Reply.bytes("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"></head><body><p>" + u.nick
                        + "读书已累计获得" + u.totalBeans + "金豆</p><p>邀请码：" + u.id + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            for (ServerState.FoundEntry f : st.catalog.found) {
                if (f.landType == 1 && r.name.equals(String.valueOf(f.param1).substring(1).toLowerCase(Locale.ROOT))) {
                    StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(f.title)
                            .append("</title></head><body><h1>").append(f.title).append("</h1><p>").append(f.desc).append("</p>");
                    for (String id : st.catalog.ranks.get(0).bookIds) {
                        html.append("<p><a href=\"protocol://openbook?jsondata=").append(java.net.URLEncoder.encode("{\"bookid\":\"" + id + "\"}", "UTF-8"))
                                .append("\">").append(st.books.get(id).title).append("</a></p>");
                    }
                    return Reply.bytes("text/html; charset=utf-8", html.append("</body></html>").toString()
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            return Reply.status(404, "no page");
        });

        // ---- shelf (favourites) and update flags
        s.on("W", "AddOrRemoveMyFavourite", r -> {
            User u = st.user(r.uid());
            String key = r.i("type", 1) == 1 ? r.s("id") : "series:" + r.s("id");
            if (r.i("type", 1) == 1 && book(st, r.s("id")) == null) {
                return Reply.rmError(404, 404, "书籍不存在");
            }
            if (r.i("optType", 1) == 1) {
                u.shelf.add(key);
            } else {
                u.shelf.remove(key);
            }
            ServerState.Series series = r.i("type", 1) == 1 ? null : st.series.get(String.valueOf(r.s("id")));
            if (series != null) {
                // a list collected on its detail screen counts as favoured (U:GetBookSeries, isCollected)
                if (r.i("optType", 1) == 1) {
                    series.favouredBy.add(u.id);
                } else {
                    series.favouredBy.remove(u.id);
                }
            }
            return Reply.rm(null);
        });
        // the books a user may like (a search without hits shows them): those the user neither keeps nor reads, the
        // ones of the categories the user saved or keeps books of first, each part best scored first
        s.on("U", "GetUserLoveBooks", r -> {
            User u = st.user(r.s("UserId") != null ? r.s("UserId") : r.uid());
            Set<String> liked = new java.util.HashSet<>(u.categories);
            List<Book> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                if (u.shelf.contains(b.id) || u.progress.containsKey(b.id)) {
                    liked.add(b.categoryId);
                } else {
                    list.add(b);
                }
            }
            list.sort((a, b) -> {
                boolean la = liked.contains(a.categoryId) || liked.contains(categoryName(st, a));
                boolean lb = liked.contains(b.categoryId) || liked.contains(categoryName(st, b));
                return la != lb ? (la ? -1 : 1) : Float.compare(b.score, a.score);
            });
            JsonObject o = new JsonObject();
            o.add("books", items(list));
            return Reply.rm(o);
        });
        // the legacy list of a user's books (UserBookType 1, the only one the app asks: the favourites), 20 a page;
        // after a login the app keeps their ids
        s.on("S", "GetMyBooks", r -> {
            User u = st.knownUser(r.s("BookStore_uID"));
            List<Book> list = new ArrayList<>();
            if (u != null) {
                synchronized (u.shelf) {
                    for (String id : u.shelf) {
                        if (st.books.containsKey(id)) {
                            list.add(st.books.get(id));
                        }
                    }
                }
            }
            return Reply.result(legacyBooks(ServerState.page(list, r.i("pageNumber", 1), 20)));
        });
        s.on("U", "GetCollectedBook", r -> {
            User u = st.user(r.uid());
            List<Book> list = new ArrayList<>();
            synchronized (u.shelf) {
                for (String id : u.shelf) {
                    if (st.books.containsKey(id)) {
                        list.add(st.books.get(id));
                    }
                }
            }
            return Reply.rm(bookPage(list, r, "end"));
        });
        s.on("W", "GetUpdateFlag", r -> {
            List<String> ids = AppServer.GSON.fromJson(r.s("BookIds") == null ? "[]" : r.s("BookIds"), ServerState.STRING_LIST);
            JsonArray a = new JsonArray();
            for (String id : ids) {
                Book b = st.books.get(id);
                if (b != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", b.id);
                    o.addProperty("chapterCount", b.chapters.size());
                    o.addProperty("chapterUpdateTime", st.booksUpdated);
                    o.addProperty("lastUpdateTime", st.booksUpdated);
                    a.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("infos", a);
            return Reply.rm(o);
        });
        s.on("C", "GetAppUpdateRemind", r -> {
            // the newest release after the version the app runs, if any
            ServerState.Release newest = null;
            for (ServerState.Release x : st.catalog.releases) {
                if (x.version > r.i("version", 0) && (newest == null || x.version > newest.version)) {
                    newest = x;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("isExist", newest != null);
            o.add("versionInfo", newest == null ? null : AppServer.GSON.toJsonTree(newest));
            return Reply.rm(o);
        });
    }

    // ------------------------------------------------------------------ helpers

    static Book book(ServerState st, String id) {
        return id == null ? null : st.books.get(id.trim());
    }

    static boolean contains(String text, String key) {
        return key != null && !key.trim().isEmpty() && text.toLowerCase(Locale.ROOT).contains(key.trim().toLowerCase(Locale.ROOT));
    }

    /** Books whose title, author, tags or category name contain the key. */
    static List<Book> search(ServerState st, String key) {
        List<Book> l = new ArrayList<>();
        for (Book b : st.books.values()) {
            if (contains(b.title, key) || contains(b.author, key) || contains(categoryName(st, b), key)
                    || contains(String.join(" ", b.tags), key)) {
                l.add(b);
            }
        }
        return l;
    }

    /** The tips to a book, oldest first; thisMonth: only those of the current month. */
    static List<ServerState.Tip> tips(ServerState st, String bookId, boolean thisMonth) {
        String month = ServerState.today().substring(0, 7);
        List<ServerState.Tip> l = new ArrayList<>();
        synchronized (st.tips) {
            for (ServerState.Tip t : st.tips) {
                if (t.bookId.equals(bookId) && (!thisMonth || t.time.startsWith(month))) {
                    l.add(t);
                }
            }
        }
        return l;
    }

    /** The tippers of the tips with the coins each gave, most first. */
    static List<Map.Entry<String, Integer>> tippers(List<ServerState.Tip> tips) {
        Map<String, Integer> sums = new java.util.LinkedHashMap<>();
        for (ServerState.Tip t : tips) {
            sums.merge(t.userId, t.gift.coinNum, Integer::sum);
        }
        List<Map.Entry<String, Integer>> l = new ArrayList<>(sums.entrySet());
        l.sort((x, y) -> y.getValue() - x.getValue());
        return l;
    }

    static List<Book> byTag(ServerState st, String tag) {
        List<Book> l = new ArrayList<>();
        for (Book b : st.books.values()) {
            if (b.tags.contains(tag) || b.categoryId.equals(tag)) {
                l.add(b);
            }
        }
        return l;
    }

    /** The books of a reading preference: 1 male, 2 female (the channel's categories), 22 published (the whole-file books). */
    static List<Book> hobbyBooks(ServerState st, int tagType) {
        List<Book> l = new ArrayList<>();
        for (Book b : st.books.values()) {
            for (Category c : st.catalog.categories) {
                if (tagType == 22 ? b.file != null && c.id.equals(b.categoryId) : c.sex == tagType && b.categoryId.equals(c.id)) {
                    l.add(b);
                }
            }
        }
        return l;
    }

    static List<Book> recommend(ServerState st, Book b) {
        List<Book> l = new ArrayList<>();
        for (Book x : st.books.values()) {
            if (x != b && !Collections.disjoint(x.tags, b.tags)) {
                l.add(x);
            }
        }
        return l;
    }

    static String categoryName(ServerState st, Book b) {
        for (Category c : st.catalog.categories) {
            if (c.id.equals(b.categoryId)) {
                return c.name;
            }
        }
        return "";
    }

    /**
     * A JXModel: a card per featured card of the channel (Man/1, Woman/2; else every one) with its books, and the
     * recommend banner: the first card's first book, landing on its detail.
     */
    static JsonObject jxModel(ServerState st, Req r, String channel) {
        int sex = "Man".equalsIgnoreCase(channel) || "1".equals(channel) ? 1
                : "Woman".equalsIgnoreCase(channel) || "2".equals(channel) ? 2 : 0;
        JsonArray cards = new JsonArray();
        for (ServerState.Featured f : st.catalog.featured) {
            if (sex == 0 || f.sex == sex) {
                List<Book> list = new ArrayList<>();
                for (String id : f.bookIds) {
                    list.add(st.books.get(id));
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", f.id);
                o.addProperty("name", f.name);
                o.addProperty("layout", 1);
                o.add("books", items(list));
                cards.add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("bookTags", cards);
        Book top = st.books.get(cards.size() == 0 ? st.catalog.ranks.get(0).bookIds.get(0)
                : cards.get(0).getAsJsonObject().getAsJsonArray("books").get(0).getAsJsonObject().get("id").getAsString());
        JsonObject banner = found(top.title, top.desc, 7, top.id, null);
        banner.addProperty("img", local(r, "/cover/" + top.id + ".jpg"));
        o.add("recomendBanner", banner);
        return o;
    }

    /** A discover entry (Found) landing as LandUtil reads it. */
    static JsonObject found(String title, String desc, int landType, String param1, String param2) {
        JsonObject land = new JsonObject();
        land.addProperty("landType", landType);
        land.addProperty("param1", param1);
        land.addProperty("param2", param2);
        land.addProperty("paramCount", (param1 == null ? 0 : 1) + (param2 == null ? 0 : 1));
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("desc", desc);
        o.add("land", land);
        return o;
    }

    /** A path on this server as an absolute URL (H5 pages), other values as they are. */
    static String local(Req r, String value) {
        return value != null && value.startsWith("/") ? "http://" + r.header("Host") + value : value;
    }

    /** Books per page of the featured feed. */
    static final int FEED_PAGE = 4;

    /** A page of the featured feed of a channel: its books first, then the others, each part best scored first; none past the end. */
    static JsonObject pinterest(ServerState st, String channel, int pageIndex) {
        int sex = "1".equals(channel) ? 1 : "2".equals(channel) ? 2 : 0;
        List<Book> mine = new ArrayList<>();
        List<Book> others = new ArrayList<>();
        for (Book b : st.books.values()) {
            Category c = null;
            for (Category k : st.catalog.categories) {
                if (k.id.equals(b.categoryId)) {
                    c = k;
                }
            }
            (c != null && c.sex == sex ? mine : others).add(b);
        }
        mine.sort((a, b) -> Float.compare(b.score, a.score));
        others.sort((a, b) -> Float.compare(b.score, a.score));
        mine.addAll(others);
        JsonArray tags = new JsonArray();
        List<Book> page = ServerState.page(mine, pageIndex, FEED_PAGE);
        if (!page.isEmpty()) {
            JsonObject tag = new JsonObject();
            tag.addProperty("layout", 1);
            tag.addProperty("tagDataSource", 1);
            tag.add("books", items(page));
            tags.add(tag);
        }
        JsonObject o = new JsonObject();
        o.add("bookTags", tags);
        return o;
    }

    /** A shelf recommendation (BSRecommendInfo): the book's cover, landing on its detail. */
    static JsonObject shelfRecommend(Book b, String recommendId) {
        JsonObject o = found(b.title, null, 7, b.id, null);
        o.addProperty("recommendId", recommendId);
        o.addProperty("imageUrl", "/cover/" + b.id + ".jpg");
        return o;
    }

    static JsonObject category(Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("channelName", c.sex == 1 ? "男生" : "女生");
        return o;
    }

    /** A BookItem as the app reads it. */
    static JsonObject item(Book b) {
        JsonObject o = new JsonObject();
        o.addProperty("id", b.id);
        o.addProperty("img", "/cover/" + b.id + ".jpg");
        o.addProperty("title", b.title);
        o.addProperty("author", b.author);
        o.addProperty("desc", b.desc);
        o.addProperty("intro", b.desc);
        o.add("tags", AppServer.GSON.toJsonTree(b.tags));
        JsonArray cats = new JsonArray();
        cats.add(b.categoryId);
        o.add("categories", cats);
        o.addProperty("format", b.format);
        o.addProperty("writingStatus", b.writingStatus);
        o.addProperty("score", b.score);
        o.addProperty("words", b.words());
        o.addProperty("subscript", b.vip ? 1 : 0);
        return o;
    }

    static JsonArray items(List<Book> books) {
        JsonArray a = new JsonArray();
        for (Book b : books) {
            a.add(item(b));
        }
        return a;
    }

    /** A page of books as {books, end|isEnd} from PageIndex/PageSize. */
    static JsonObject bookPage(List<Book> all, Req r, String endName) {
        int size = r.i("PageSize", 20);
        int index = r.i("PageIndex", 1);
        JsonObject o = new JsonObject();
        o.add("books", items(ServerState.page(all, index, size)));
        o.addProperty(endName, index * size >= all.size());
        return o;
    }

    /**
     * A whole-file book's zip, its entries encrypted with the book's key as the app reads them (app.content.AesHelper):
     * .ylepub an EPUB (container.xml and one xhtml per chapter encrypted; OPF and NCX plain), .ylpdf one
     * encrypted one-page PDF part per chapter (named by the chapter id).
     */
    static byte[] bookZip(Book b, String key) throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            if (b.file.endsWith(".ylpdf")) {
                for (Chapter c : b.chapters) {
                    zipEntry(zip, c.id + ".ylpdf", pdf(c.title + " " + c.content), key);
                }
            } else {
                zipEntry(zip, "mimetype", "application/epub+zip", null);
                zipEntry(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><container version=\"1.0\""
                        + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles><rootfile full-path=\"OEBPS/content.opf\""
                        + " media-type=\"application/oebps-package+xml\"/></rootfiles></container>", key);
                StringBuilder manifest = new StringBuilder("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>");
                StringBuilder spine = new StringBuilder();
                StringBuilder nav = new StringBuilder();
                for (int i = 0; i < b.chapters.size(); i++) {
                    Chapter c = b.chapters.get(i);
                    manifest.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
                    spine.append("<itemref idref=\"c").append(i).append("\"/>");
                    nav.append("<navPoint id=\"n").append(i).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                            .append(c.title).append("</text></navLabel><content src=\"c").append(i).append(".xhtml\"/></navPoint>");
                    zipEntry(zip, "OEBPS/c" + i + ".xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\">"
                            + "<head><title>" + c.title + "</title></head><body><h1>" + c.title + "</h1><p>" + c.content + "</p></body></html>", key);
                }
                zipEntry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\""
                        + " version=\"2.0\" unique-identifier=\"id\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + b.title
                        + "</dc:title><dc:creator>" + b.author + "</dc:creator><dc:identifier id=\"id\">" + b.id + "</dc:identifier></metadata>"
                        + "<manifest>" + manifest + "</manifest><spine toc=\"ncx\">" + spine + "</spine></package>", null);
                zipEntry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\""
                        + " version=\"2005-1\"><docTitle><text>" + b.title + "</text></docTitle><navMap>" + nav + "</navMap></ncx>", null);
            }
        }
        return bytes.toByteArray();
    }

    /** One zip entry of text, encrypted (AES, whole 16-byte blocks) when a key is given. */
    static void zipEntry(java.util.zip.ZipOutputStream zip, String name, String text, String key) throws Exception {
        byte[] data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        if (key != null) {
            app.content.AesHelper.encrypt(data, key);
        }
        zip.putNextEntry(new java.util.zip.ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** A one-page PDF document showing the text (in UTF-8, as the zip entry is written); offsets count UTF-8 bytes. */
    static String pdf(String text) {
        String stream = "BT /F1 12 Tf 72 770 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
                "<</Length " + utf8Length(stream) + ">>\nstream\n" + stream + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", utf8Length(pdf)));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = utf8Length(pdf);
        return pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n").toString();
    }

    static int utf8Length(CharSequence s) {
        return s.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    /** Books in the legacy Book shape (bookID, bookTitle ...). */
    static JsonArray legacyBooks(List<Book> books) {
        JsonArray a = new JsonArray();
        for (Book b : books) {
            JsonObject o = new JsonObject();
            o.addProperty("bookID", b.id);
            o.addProperty("bookTitle", b.title);
            o.addProperty("bookAuthor", b.author);
            o.addProperty("bookDesc", b.desc);
            o.addProperty("bookCoverURL", "/cover/" + b.id + ".jpg");
            o.addProperty("bookFormat", b.file != null ? b.file.replaceAll(".*\\.(yl)?", "") : b.format == 5 ? "h5" : b.format == 6 ? "cartoon" : b.format == 7 ? "mp3" : "online");
            if (b.file != null) {
                o.addProperty("bookURL", "/" + b.file);
            } else if (b.format == 5) {
                // an H5 comic's web address (the detail's 阅读 needs one): its first chapter's page
                o.addProperty("bookURL", "/cartoon/" + b.chapters.get(0).id + ".html");
            }
            o.addProperty("bookScore", b.score);
            // 1: sold by the chapter (some chapter has a price); 0: bought as a whole book
            o.addProperty("purchaseFlag", b.chapters.stream().anyMatch(c -> c.coin > 0) ? 1 : 0);
            o.addProperty("bookWords", b.words());
            o.addProperty("writestatus", b.writingStatus);
            o.addProperty("tags", b.tags.isEmpty() ? "" : b.tags.get(0));
            a.add(o);
        }
        return a;
    }

    /** One page of tippers (id, name, icon, num) under key, with count, the total tipped and whether it is the last. */
    static JsonObject tipperPage(ServerState st, List<Map.Entry<String, Integer>> tippers, int index, int size, String key, int total) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : ServerState.page(tippers, index, size)) {
            User u = st.user(e.getKey());
            JsonObject o = new JsonObject();
            o.addProperty("id", u.id);
            o.addProperty("name", u.nick);
            o.addProperty("icon", u.icon);
            o.addProperty("num", String.valueOf(e.getValue()));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add(key, a);
        o.addProperty("count", tippers.size());
        o.addProperty("num", total);
        o.addProperty("end", index * size >= tippers.size());
        return o;
    }

    static JsonObject chapterList(Book b, List<Chapter> list) {
        JsonArray a = new JsonArray();
        for (Chapter c : list) {
            int order = b.chapters.indexOf(c) + 1;
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("bookId", b.id);
            o.addProperty("name", c.title);
            o.addProperty("title", c.title);
            o.addProperty("coin", c.coin);
            o.addProperty("type", 2); // a text chapter (type 1 is a volume heading)
            o.addProperty("order", order);
            o.addProperty("chapterIndex", order);
            o.addProperty("size", c.content.length());
            o.addProperty("words", c.content.length());
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("chapters", a);
        o.addProperty("count", b.chapters.size());
        return o;
    }

    /** Size of a comic page image. */
    static final int PAGE_W = 360;
    static final int PAGE_H = 480;

    /**
     * A comic chapter's content is its pages (imgs: one image a line of its text), an audio chapter's the
     * url of its sound, both on this server.
     */
    static JsonObject media(ServerState st, Req r, JsonObject o, Chapter c) {
        Book b = st.books.get(st.chapterBook.get(c.id));
        String base = "http://" + r.header("Host");
        if (b.format == 5 || b.format == 6) {
            JsonArray imgs = new JsonArray();
            int pages = c.content.split("\n").length;
            for (int i = 1; i <= pages; i++) {
                JsonObject p = new JsonObject();
                p.addProperty("url", base + "/cartoon/" + c.id + "/" + i + ".jpg");
                p.addProperty("width", PAGE_W);
                p.addProperty("height", PAGE_H);
                imgs.add(p);
            }
            o.add("imgs", imgs);
        } else if (b.format == 7) {
            o.addProperty("content", base + "/audio/" + c.id + ".mp3");
        }
        return o;
    }

    static List<String> chapterIds(Book b) {
        List<String> l = new ArrayList<>();
        for (Chapter c : b.chapters) {
            l.add(c.id);
        }
        return l;
    }

    /** A BuyChapterResult: the chapter's text and what was spent on it. */
    static JsonObject content(Chapter c, int coin, int coupon) {
        JsonObject o = new JsonObject();
        o.addProperty("chapterId", c.id);
        o.addProperty("content", c.title + "\n" + c.content);
        o.addProperty("buyCoin", coin);
        o.addProperty("buyCoupon", coupon);
        return o;
    }
}
