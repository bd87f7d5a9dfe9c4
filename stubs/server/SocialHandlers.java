// Stand-in for the app server's community endpoints (part of the stand-in server in AppServer): book
// comments and replies, praises, posts and replies, chapter discussions, the user's own comments, book
// lists (series) with favourites, tips and new lists.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.AppServer.Reply;
import server.AppServer.Req;
import server.ServerState.Book;
import server.ServerState.Comment;
import server.ServerState.Series;
import server.ServerState.User;

final class SocialHandlers {

    private SocialHandlers() {
    }

    static void register(AppServer s) {
        ServerState st = s.state;

        // ---- book comments
        s.on("W", "AddComment", r -> {
            Book b = BookHandlers.book(st, r.s("BookId"));
            if (b == null || r.s("Intro") == null) {
                return Reply.rmError(201, 201, "评论内容不能为空");
            }
            Comment c = comment(st, r, r.s("Intro"));
            c.bookId = b.id;
            c.title = r.s("Title");
            c.score = r.i("Point", 0);
            st.comments.add(c);
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            return Reply.rm(o);
        });
        s.on("C", "GetBookCommentList", r -> {
            List<Comment> list = new ArrayList<>();
            synchronized (st.comments) {
                for (Comment c : st.comments) {
                    if (c.bookId.equals(r.s("BookId"))) {
                        list.add(0, c);
                    }
                }
            }
            return Reply.rm(commentPage(st, list, r));
        });
        s.on("C", "GetGoodCommentList", r -> {
            List<Comment> list = new ArrayList<>(st.comments);
            list.sort((a, b) -> b.praises.size() - a.praises.size());
            return Reply.rm(commentPage(st, list, r));
        });
        // legacy list of a book's comments, newest first (Comments: BookRating, BookComments, ...)
        s.on("S", "GetComments", r -> {
            JsonArray a = new JsonArray();
            int max = r.i("topnum", Integer.MAX_VALUE);
            synchronized (st.comments) {
                for (int i = st.comments.size() - 1; i >= 0 && a.size() < max; i--) {
                    Comment c = st.comments.get(i);
                    if (c.bookId.equals(r.s("bookID"))) {
                        Book b = st.books.get(c.bookId);
                        JsonObject o = new JsonObject();
                        o.addProperty("bookID", c.bookId);
                        o.addProperty("BookRating", c.score);
                        o.addProperty("BookComments", c.content);
                        o.addProperty("BookCommentsByUserID", c.userId);
                        o.addProperty("BookCommentsDate", c.time);
                        o.addProperty("bookTitle", b.title);
                        o.addProperty("bookAuthor", b.author);
                        a.add(o);
                    }
                }
            }
            return Reply.result(a);
        });
        s.on("W", "AddCommentReply", r -> {
            Comment c = find(st.comments, r.s("CommentId"));
            if (c == null || r.s("Intro") == null) {
                return Reply.rmError(201, 201, "评论不存在");
            }
            Comment reply = comment(st, r, r.s("Intro"));
            reply.replyTo = r.s("ReplyId");
            c.replies.add(reply);
            notifyReply(st, c, reply, "0");
            return Reply.rm(reply.id);
        });
        s.on("C", "GetBookCommentReplyList", r -> {
            Comment c = find(st.comments, r.s("CommentId"));
            if (c == null) {
                return Reply.rmError(404, 404, "评论不存在");
            }
            JsonObject o = new JsonObject();
            o.add("comment", commentItem(st, c));
            o.add("replys", replies(st, c));
            o.add("praises", praises(st, c));
            o.addProperty("isEnd", true);
            return Reply.rm(o);
        });
        s.on("S", "api/Comment/PraiseComment", r -> {
            Comment c = find(st.comments, r.s("CommentId"));
            if (c == null || r.s("UserId") == null) {
                return Reply.result("0", "评论不存在", null, null);
            }
            return c.praises.add(r.s("UserId")) ? Reply.result("1", "", "ok", null) : Reply.result("0", "已赞过", null, null);
        });
        s.on("U", "GetUserComment", r -> {
            User u = st.user(r.uid());
            List<Comment> list = new ArrayList<>();
            synchronized (st.comments) {
                for (Comment c : st.comments) {
                    if (u.id.equals(c.userId)) {
                        list.add(0, c);
                    }
                }
            }
            return Reply.rm(commentPage(st, list, r));
        });
        // the user's own replies, each with the comment it answers (BookUserReply: replies, isEnd)
        s.on("U", "GetUserReply", r -> {
            User u = st.user(r.uid());
            List<JsonObject> list = new ArrayList<>();
            synchronized (st.comments) {
                for (Comment c : st.comments) {
                    synchronized (c.replies) {
                        for (Comment x : c.replies) {
                            if (u.id.equals(x.userId)) {
                                JsonObject o = commentItem(st, c);
                                o.addProperty("id", x.id);
                                o.addProperty("date", x.time);
                                o.addProperty("dateMills", millis(x.time));
                                o.addProperty("content", x.content);
                                o.addProperty("intro", c.content);
                                o.add("user", user(st, x.userId));
                                list.add(0, o);
                            }
                        }
                    }
                }
            }
            int size = r.i("PageSize", 40);
            JsonArray a = new JsonArray();
            for (JsonObject o : ServerState.page(list, r.i("PageIndex", 1), size)) {
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("replies", a);
            o.addProperty("isEnd", r.i("PageIndex", 1) * size >= list.size());
            return Reply.rm(o);
        });
        // a user's home page: profile, reading time, the books read, praises won, comments and replies (newest first)
        s.on("U", "GetUserHomePage", r -> {
            User u = st.knownUser(r.s("Id"));
            if (u == null) {
                return Reply.rmError(404, 404, "用户不存在");
            }
            int praises = 0;
            List<JsonObject> comments = new ArrayList<>();
            synchronized (st.comments) {
                for (Comment c : st.comments) {
                    Book b = st.books.get(c.bookId);
                    if (u.id.equals(c.userId)) {
                        praises += c.praises.size();
                        comments.add(0, homePageComment(c, 0, b, null));
                    }
                    synchronized (c.replies) {
                        for (Comment x : c.replies) {
                            if (u.id.equals(x.userId)) {
                                comments.add(0, homePageComment(x, 1, b, c.content));
                            }
                        }
                    }
                }
            }
            JsonArray books = new JsonArray();
            for (String id : u.progress.keySet()) {
                if (st.books.containsKey(id)) {
                    books.add(BookHandlers.item(st.books.get(id)));
                }
            }
            JsonObject o = new JsonObject();
            o.add("user", user(st, u.id));
            o.addProperty("readTimes", u.readSeconds);
            o.addProperty("readBooks", u.progress.size());
            o.addProperty("praises", praises);
            o.addProperty("isvip", u.isVip());
            o.add("books", books);
            o.add("comments", AppServer.GSON.toJsonTree(comments));
            return Reply.rm(o);
        });

        // ---- posts (seek-book posts)
        s.on("W", "AddPost", r -> {
            if (r.s("Intro") == null) {
                return Reply.rmError(201, 201, "内容不能为空");
            }
            Comment p = comment(st, r, r.s("Intro"));
            st.posts.add(p);
            return Reply.rm(p.id);
        });
        s.on("C", "GetBookPost", r -> {
            List<Comment> list = new ArrayList<>(st.posts);
            java.util.Collections.reverse(list);
            if (r.i("OrderType", 0) == 1) {
                list.sort((a, b) -> b.replies.size() - a.replies.size());
            }
            int size = r.i("PageSize", 40);
            JsonArray a = new JsonArray();
            for (Comment p : ServerState.page(list, r.i("PageIndex", 1), size)) {
                a.add(postItem(st, p));
            }
            JsonObject o = new JsonObject();
            o.add("posts", a);
            o.addProperty("isEnd", r.i("PageIndex", 1) * size >= list.size());
            return Reply.rm(o);
        });
        s.on("W", "AddPostReply", r -> {
            Comment p = find(st.posts, r.s("PostId"));
            if (p == null || r.s("Intro") == null) {
                return Reply.rmError(201, 201, "帖子不存在");
            }
            Comment reply = comment(st, r, r.s("Intro"));
            reply.replyTo = r.s("ReplyId");
            p.replies.add(reply);
            notifyReply(st, p, reply, "2");
            return Reply.rm(reply.id);
        });
        s.on("C", "GetPostReply", r -> {
            Comment p = find(st.posts, r.s("PostId"));
            if (p == null) {
                return Reply.rmError(404, 404, "帖子不存在");
            }
            JsonArray a = new JsonArray();
            synchronized (p.replies) {
                for (Comment x : p.replies) {
                    JsonObject o = new JsonObject();
                    o.addProperty("replyId", x.id);
                    o.addProperty("intro", x.content);
                    o.addProperty("addTime", x.time);
                    o.add("user", user(st, x.userId));
                    a.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("post", postItem(st, p));
            o.add("replies", a);
            o.add("praiseUsers", praises(st, p));
            o.addProperty("isEnd", true);
            return Reply.rm(o);
        });
        s.on("S", "api/Forum/PraisePost", r -> {
            Comment p = find(st.posts, r.s("PostId"));
            if (p == null || r.s("UserId") == null) {
                return Reply.result("0", "帖子不存在", null, null);
            }
            return p.praises.add(r.s("UserId")) ? Reply.result("1", "", "ok", null) : Reply.result("0", "已赞过", null, null);
        });

        // ---- community tab (C1 api/Community/Index, PageAllPosts): the pinned posts (置顶) above the list, the posts
        // newest first (type 0 精华 only the essence posts, 1 全部 all), each landing on its page;
        // the discover entries as channels, the book lists as topics; 发帖 lands on the seek-book area (type 3, whose
        // button writes a post), the message icon on the newest reply to the user's texts (else a notice of none)
        s.on("C", "api/Community/Index", r -> {
            JsonArray top = new JsonArray();
            for (Comment p : new ArrayList<>(st.posts)) {
                if (!p.pinned) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("title", p.content);
                o.add("land", postLand(p));
                top.add(o);
            }
            JsonArray navs = new JsonArray();
            for (ServerState.FoundEntry f : st.catalog.found) {
                JsonObject o = new JsonObject();
                o.addProperty("name", f.title);
                o.addProperty("resId", -1);
                o.add("land", BookHandlers.found(null, null, f.landType, BookHandlers.local(r, f.param1), f.param2).get("land"));
                navs.add(o);
            }
            JsonArray topics = new JsonArray();
            for (Series x : st.series.values()) {
                JsonObject o = new JsonObject();
                o.addProperty("name", x.name);
                o.addProperty("resId", -1);
                if (!x.bookIds.isEmpty()) {
                    o.addProperty("img", "/cover/" + x.bookIds.get(0) + ".jpg");
                }
                o.add("land", BookHandlers.found(null, null, 8, x.id, x.name).get("land"));
                topics.add(o);
            }
            ServerState.Msg newest = null;
            User u = r.uid() == null ? null : st.knownUser(r.uid());
            if (u != null) {
                synchronized (u.messages) {
                    for (ServerState.Msg m : u.messages) {
                        newest = m.reply ? m : newest;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("carousels", new JsonArray());
            o.add("navigations", navs);
            o.add("topics", topics);
            o.add("topPosts", top);
            o.add("createPostLand", BookHandlers.found(null, null, 3, null, null).get("land"));
            o.add("messageLand", (newest != null
                    ? BookHandlers.found(null, null, 22, newest.param1, newest.param2)
                    : BookHandlers.found(null, null, 11, "消息", "还没有新的回复")).get("land"));
            return Reply.rm(o);
        });
        s.on("C", "api/Community/PageAllPosts", r -> {
            List<Comment> list = new ArrayList<>(st.posts);
            java.util.Collections.reverse(list);
            list.removeIf(p -> r.i("type", 1) == 0 && !p.essence);
            if (r.i("order", 0) == 1) {
                list.sort((a, b) -> b.replies.size() - a.replies.size());
            }
            int size = r.i("pageSize", 20);
            JsonArray a = new JsonArray();
            for (Comment p : ServerState.page(list, r.i("pageIndex", 1), size)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", p.id);
                o.addProperty("title", p.content);
                o.addProperty("userName", st.user(p.userId).nick);
                o.addProperty("viewCount", p.replies.size());
                o.addProperty("flagType", p.essence ? 1 : 0);
                o.addProperty("addTime", p.time);
                o.add("land", postLand(p));
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("posts", a);
            o.addProperty("isEnd", r.i("pageIndex", 1) * size >= list.size());
            return Reply.rm(o);
        });

        // ---- chapter discussions
        s.on("W", "CreateDiscuss", r -> {
            String chapter = r.s("ChapterId");
            if (chapter == null || !st.chapters.containsKey(chapter) || r.s("Content") == null) {
                return Reply.rmError(201, 201, "章节不存在");
            }
            Comment d = comment(st, r, r.s("Content"));
            d.bookId = chapter;
            st.discussions.computeIfAbsent(chapter, k -> java.util.Collections.synchronizedList(new ArrayList<Comment>())).add(d);
            return Reply.rm(null);
        });
        s.on("C", "GetChapterDiscusss", r -> {
            List<Comment> list = new ArrayList<>(st.discussions.getOrDefault(r.s("ChapterId"), new ArrayList<Comment>()));
            java.util.Collections.reverse(list);
            int size = r.i("PageSize", 20);
            JsonArray all = new JsonArray();
            for (Comment d : ServerState.page(list, r.i("PageIndex", 1), size)) {
                all.add(discuss(st, d));
            }
            List<Comment> hot = new ArrayList<>(list);
            hot.removeIf(d -> d.praises.isEmpty());
            hot.sort((a, b) -> b.praises.size() - a.praises.size());
            JsonArray hots = new JsonArray();
            for (Comment d : hot.subList(0, Math.min(3, hot.size()))) {
                hots.add(discuss(st, d));
            }
            JsonObject o = new JsonObject();
            o.add("discusss", all);
            o.add("hotDiscusss", hots);
            o.addProperty("isEnd", r.i("PageIndex", 1) * size >= list.size());
            return Reply.rm(o);
        });
        s.on("C", "GetChapterDiscussCount", r -> {
            JsonArray a = new JsonArray();
            for (String id : AppServer.GSON.<List<String>>fromJson(r.s("ChapterIds", "ids") == null ? "[]"
                    : r.s("ChapterIds", "ids"), ServerState.STRING_LIST)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                o.addProperty("num", String.valueOf(st.discussions.getOrDefault(id, new ArrayList<Comment>()).size()));
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("dics", a);
            return Reply.rm(o);
        });
        s.on("W", "PraiseDiscuss", r -> {
            Comment d = findDiscuss(st, r.s("DiscussId"));
            if (d == null) {
                return Reply.rmError(404, 404, "讨论不存在");
            }
            d.praises.add(r.uid());
            return Reply.rm(null);
        });
        s.on("W", "CreateDiscussReply", r -> {
            Comment d = findDiscuss(st, r.s("DiscussId"));
            if (d == null || r.s("Content") == null) {
                return Reply.rmError(404, 404, "讨论不存在");
            }
            Comment reply = comment(st, r, r.s("Content"));
            reply.replyTo = r.s("ReplyId");
            d.replies.add(reply);
            notifyReply(st, d, reply, "1");
            return Reply.rm(null);
        });
        s.on("C", "GetChapterDiscussReply", r -> {
            Comment d = findDiscuss(st, r.s("Id"));
            if (d == null) {
                return Reply.rmError(404, 404, "讨论不存在");
            }
            JsonObject o = new JsonObject();
            o.add("discuss", discuss(st, d));
            o.add("replys", replies(st, d));
            o.add("praises", praises(st, d));
            o.addProperty("isEnd", true);
            return Reply.rm(o);
        });

        // ---- book lists (series)
        s.on("C", "GetSeriesList", r -> Reply.rm(seriesPage(st, new ArrayList<>(st.series.values()), r)));
        s.on("C", "api/BookSeries/GetSeriesList", r -> {
            List<Series> list = new ArrayList<>();
            for (Series x : st.series.values()) {
                // a tag from GetTags: the lists with a book of that tag
                if (r.s("tagId") == null || r.s("tagId").equals("0")
                        || !Collections.disjoint(BookHandlers.byTag(st, r.s("tagId")), books(st, x))) {
                    list.add(x);
                }
            }
            return Reply.rm(seriesPage(st, list, r));
        });
        // the book-list screen's tag filter (ShowPage BookList): the tags of the books on the lists
        s.on("C", "api/SearchTag/GetTags", r -> {
            Set<String> tags = new LinkedHashSet<>();
            for (Series x : st.series.values()) {
                for (Book b : books(st, x)) {
                    tags.addAll(b.tags);
                }
            }
            JsonArray a = new JsonArray();
            for (String t : tags) {
                JsonObject o = new JsonObject();
                o.addProperty("id", t);
                o.addProperty("name", t);
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("tags", a);
            return Reply.rm(o);
        });
        s.on("U", "GetBookSeries", r -> {
            String uid = r.s("UserId") != null ? r.s("UserId") : r.uid();
            // the user's lists by SourceType: 1 those collected, 2 those published
            int type = r.i("SourceType", 0);
            List<Series> list = new ArrayList<>();
            for (Series x : st.series.values()) {
                if (type != 1 && uid.equals(x.userId) || type != 2 && x.favouredBy.contains(uid)) {
                    list.add(x);
                }
            }
            return Reply.rm(seriesPage(st, list, r));
        });
        s.on("C", "GetBookSeries", r -> {
            Series x = st.series.get(String.valueOf(r.s("ID")));
            if (x == null) {
                return Reply.rmError(404, 404, "书单不存在");
            }
            JsonObject sum = new JsonObject();
            sum.addProperty("name", x.name);
            sum.addProperty("desc", x.desc);
            sum.addProperty("createDate", x.time);
            sum.addProperty("nickName", st.user(x.userId).nick);
            sum.addProperty("num", String.valueOf(x.favouredBy.size())); // the page's 收藏 count
            sum.addProperty("userID", Integer.parseInt(x.userId));
            JsonArray items = new JsonArray();
            for (String id : x.bookIds) {
                Book b = st.books.get(id);
                if (b != null) {
                    items.add(BookHandlers.item(b));
                }
            }
            JsonObject o = new JsonObject();
            o.add("summary", sum);
            o.add("items", items);
            return Reply.rm(o);
        });
        s.on("S", "getSeries", r -> {
            List<Series> list = new ArrayList<>(st.series.values());
            JsonArray a = new JsonArray();
            for (Series x : ServerState.page(list, r.i("pageNumber", 1), 20)) {
                if (r.s("userID") != null && r.s("type") != null && !r.s("userID").equals(x.userId)) {
                    continue;
                }
                JsonObject o = special(st, x);
                o.add("bookInfos", BookHandlers.legacyBooks(books(st, x)));
                a.add(o);
            }
            return Reply.result(a);
        });
        s.on("S", "FavouritedSeries", r -> {
            Series x = st.series.get(String.valueOf(r.s("seriesID")));
            if (x == null || r.s("userID") == null) {
                return Reply.result("0", "书单不存在", null, null);
            }
            x.favouredBy.add(r.s("userID"));
            return Reply.result("1", "", "ok", null);
        });
        s.on("S", "RemoveMyFavoriteSeries", r -> {
            Series x = st.series.get(String.valueOf(r.s("seriesID")));
            if (x == null || !x.favouredBy.remove(r.s("userID"))) {
                return Reply.result("0", "未收藏", null, null);
            }
            return Reply.result("1", "", "ok", null);
        });
        s.on("S", "CreateBookSeries", r -> {
            if (r.s("userID") == null || r.s("seriesName") == null) {
                return Reply.result("0", "参数错误", null, null);
            }
            Series x = new Series();
            x.id = st.newId();
            x.userId = r.s("userID");
            x.name = r.s("seriesName");
            x.desc = r.s("seriesDesc") == null ? "" : r.s("seriesDesc");
            String info = String.valueOf(r.s("bookInfo"));
            List<String> ids = new ArrayList<>(java.util.Arrays.asList(info.split("[,;:]+")));
            if (info.trim().startsWith("[")) {
                // the create screen's form: [{"bookID":"6f1c2d3e-0000-4000-8000-000000001004","status":"1"}, ...]
                ids.clear();
                for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(info).getAsJsonArray()) {
                    ids.add(e.getAsJsonObject().get("bookID").getAsString());
                }
            }
            for (String id : ids) {
                if (st.books.containsKey(id.trim())) {
                    x.bookIds.add(id.trim());
                }
            }
            st.series.put(x.id, x);
            return Reply.result("1", "", x.id, null);
        });
        s.on("S", "ExceptionalSeries", r -> {
            Series x = st.series.get(String.valueOf(r.s("seriesID")));
            User u = st.knownUser(r.s("fromUserID"));
            int gold = r.i("goldNum", 0);
            if (x == null || u == null || gold <= 0) {
                return Reply.result("0", "参数错误", null, null);
            }
            synchronized (u) {
                if (u.gold < gold) {
                    return Reply.result("1003", BookHandlers.NO_BALANCE, null, null);
                }
                u.gold -= gold;
            }
            x.tips += gold;
            x.tippers.merge(u.id, gold, Integer::sum);
            return Reply.result("1", "", "ok", null);
        });
        // who tipped a list, biggest total first (Exs: exs, count, num, end)
        s.on("C", "GetExcetionalSeries", r -> {
            Series x = st.series.get(String.valueOf(r.s("ID")));
            if (x == null) {
                return Reply.rmError(404, 404, "书单不存在");
            }
            List<java.util.Map.Entry<String, Integer>> list = new ArrayList<>(x.tippers.entrySet());
            list.sort((a, b) -> b.getValue() - a.getValue());
            int size = r.i("PageSize", 40);
            int index = r.i("PageIndex", 1);
            return Reply.rm(BookHandlers.tipperPage(st, list, index, size, "exs", x.tips));
        });
        s.on("S", "syncBookseriesExtra", r -> {
            Series x = st.series.get(String.valueOf(r.s("seriesID")));
            return x == null ? Reply.result("0", "书单不存在", null, null) : Reply.result(special(st, x));
        });
    }

    // ------------------------------------------------------------------ helpers

    static Comment comment(ServerState st, Req r, String content) {
        Comment c = new Comment();
        c.id = st.newId();
        c.userId = st.user(r.uid()).id;
        c.content = content;
        return c;
    }

    static Comment find(List<Comment> list, String id) {
        synchronized (list) {
            for (Comment c : list) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    static Comment findDiscuss(ServerState st, String id) {
        for (List<Comment> l : st.discussions.values()) {
            Comment c = find(l, id);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    /**
     * A reply to someone else's text leaves them a message (a comment update, listed by U:GetMessageList) that lands
     * on that text's page (LandUtil type 22: kind 0 book comment, 1 chapter discussion, 2 seek-book post; its id).
     */
    static void notifyReply(ServerState st, Comment to, Comment reply, String kind) {
        if (!to.userId.equals(reply.userId)) {
            ServerState.Msg m = st.message(st.user(to.userId), "新回复", st.user(reply.userId).nick + "：" + reply.content);
            m.reply = true;
            m.landType = "22";
            m.param1 = kind;
            m.param2 = to.id;
        }
    }

    /** A post's page (LandUtil type 22, kind 2: DiscussDetailActivity's seek-book post). */
    static JsonObject postLand(Comment p) {
        return BookHandlers.found(null, null, 22, "2", p.id).getAsJsonObject("land");
    }

    /** A server time ("yyyy-MM-dd HH:mm:ss", ServerState.now) in milliseconds, as the rows read dates (dateMills). */
    static long millis(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.ROOT).parse(time).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject user(ServerState st, String id) {
        User u = st.user(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nick", u.nick);
        o.addProperty("icon", u.icon);
        o.addProperty("intro", u.intro);
        return o;
    }

    /** One comment (type 0) or reply (type 1, with the comment it answers) as a home page lists it. */
    static JsonObject homePageComment(Comment c, int type, Book b, String original) {
        JsonObject o = new JsonObject();
        o.addProperty("commentType", type);
        o.addProperty("id", c.id);
        o.addProperty("name", b == null ? "" : b.title);
        o.addProperty("date", c.time);
        o.addProperty("rank", c.praises.size());
        o.addProperty("reply", c.replies.size());
        o.addProperty("originalContent", original);
        o.addProperty("content", c.content);
        return o;
    }

    static JsonObject commentItem(ServerState st, Comment c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("commentId", c.id);
        Book b = st.books.get(c.bookId);
        if (b != null) {
            o.add("book", BookHandlers.item(b));
        }
        o.add("user", user(st, c.userId));
        o.addProperty("date", c.time);
        o.addProperty("dateMills", millis(c.time));
        o.addProperty("content", c.content);
        o.addProperty("intro", c.title);
        // the rating (0-10, shown as stars) and the likes (点赞)
        o.addProperty("ranking", c.score);
        o.addProperty("rank", c.praises.size());
        o.addProperty("reply", c.replies.size());
        return o;
    }

    static JsonObject commentPage(ServerState st, List<Comment> list, Req r) {
        int size = r.i("PageSize", 40);
        JsonArray a = new JsonArray();
        for (Comment c : ServerState.page(list, r.i("PageIndex", 1), size)) {
            a.add(commentItem(st, c));
        }
        JsonObject o = new JsonObject();
        o.add("comments", a);
        o.addProperty("end", r.i("PageIndex", 1) * size >= list.size());
        return o;
    }

    /** The newest comments of a book in the detail page's Comment2Book shape. */
    static JsonArray bookComments(ServerState st, String bookId, int max) {
        JsonArray a = new JsonArray();
        synchronized (st.comments) {
            for (int i = st.comments.size() - 1; i >= 0 && a.size() < max; i--) {
                Comment c = st.comments.get(i);
                if (c.bookId.equals(bookId)) {
                    User u = st.user(c.userId);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.id);
                    o.addProperty("content", c.content);
                    o.addProperty("date", c.time);
                    o.addProperty("rating", c.score);
                    // the detail page reads up as the replies and rank as the likes
                    o.addProperty("up", c.replies.size());
                    o.addProperty("rank", c.praises.size());
                    o.addProperty("userId", Integer.parseInt(u.id));
                    o.addProperty("userName", u.nick);
                    a.add(o);
                }
            }
        }
        return a;
    }

    static JsonArray replies(ServerState st, Comment c) {
        JsonArray a = new JsonArray();
        synchronized (c.replies) {
            for (Comment x : c.replies) {
                JsonObject o = new JsonObject();
                o.addProperty("id", x.id);
                o.addProperty("date", x.time);
                o.addProperty("dateMills", millis(x.time));
                o.addProperty("content", x.content);
                o.add("user", user(st, x.userId));
                Comment floor = x.replyTo == null ? null : find(c.replies, x.replyTo);
                // a reply to the comment itself answers no floor: its floor user is empty (the row names none)
                o.add("floorUser", floor != null ? user(st, floor.userId) : new JsonObject());
                a.add(o);
            }
        }
        return a;
    }

    static JsonArray praises(ServerState st, Comment c) {
        JsonArray a = new JsonArray();
        for (String id : c.praises) {
            a.add(user(st, id));
        }
        return a;
    }

    static JsonObject postItem(ServerState st, Comment p) {
        JsonObject o = new JsonObject();
        o.addProperty("postId", p.id);
        o.add("user", user(st, p.userId));
        o.addProperty("intro", p.content);
        o.addProperty("addTime", p.time);
        o.addProperty("addTimeMills", millis(p.time));
        o.addProperty("praiseCount", p.praises.size());
        o.addProperty("replyCount", p.replies.size());
        return o;
    }

    static JsonObject discuss(ServerState st, Comment d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("chapterId", d.bookId);
        o.addProperty("content", d.content);
        o.addProperty("createDate", d.time);
        o.addProperty("replyNum", d.replies.size());
        o.addProperty("pariseNum", d.praises.size());
        o.add("user", user(st, d.userId));
        return o;
    }

    static List<Book> books(ServerState st, Series x) {
        List<Book> l = new ArrayList<>();
        for (String id : x.bookIds) {
            if (st.books.containsKey(id)) {
                l.add(st.books.get(id));
            }
        }
        return l;
    }

    static JsonObject special(ServerState st, Series x) {
        JsonObject o = new JsonObject();
        o.addProperty("seriesID", x.id);
        o.addProperty("seriesName", x.name);
        o.addProperty("seriesDesc", x.desc);
        o.addProperty("createUserID", x.userId);
        o.addProperty("createNickName", st.user(x.userId).nick);
        o.addProperty("createDate", x.time);
        o.addProperty("favouritedNum", x.favouredBy.size());
        o.addProperty("exceptionalGoldNum", x.tips);
        return o;
    }

    static JsonObject seriesPage(ServerState st, List<Series> list, Req r) {
        int size = r.i("PageSize", 20);
        String uid = r.uid();
        JsonArray a = new JsonArray();
        for (Series x : ServerState.page(list, r.i("PageIndex", 1), size)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", x.id);
            o.addProperty("name", x.name);
            o.addProperty("desc", x.desc);
            o.addProperty("userName", st.user(x.userId).nick);
            // num is the count the list is ordered by (Order 2: the tips, else its collectors)
            o.addProperty("num", String.valueOf(r.i("Order", 1) == 2 ? x.tips : x.favouredBy.size()));
            o.addProperty("createDate", x.time);
            o.addProperty("isCollected", uid != null && x.favouredBy.contains(uid));
            o.addProperty("isMyPublish", uid != null && uid.equals(x.userId));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("seriess", a);
        o.addProperty("isEnd", r.i("PageIndex", 1) * size >= list.size());
        o.addProperty("pageSum", (list.size() + size - 1) / size);
        return o;
    }
}
