package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelverix.model.BookCommentItem;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.CommunityHomePagePostResult;
import com.pelverix.model.MsgItem;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import server.AppServer;

/**
 * The community jobs (book comments and replies, chapter discussions, the community tab, my comments
 * and replies, the message centre) through the app's api clients against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    private AppServer server;
    private User user;

    @Before
    public void startServerAndTempUser() throws Exception {
        server = new AppServer().start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
        user = new UserApi().login("", "", "c", null, null);
        AppPreferences.setUser(user);
    }

    @After
    public void stopServer() {
        AppPreferences.setUser(null);
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    /** Runs as a second, new temp user, then switches back. */
    private void asOtherUser(ThrowingRunnable r) throws Exception {
        AppPreferences.setUser(null);
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
        try {
            r.run();
        } finally {
            AppPreferences.setUser(user);
        }
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void commentIsListedWithItsReply() throws Exception {
        CommunityApi api = new CommunityApi();
        String id = api.addBookComment("1001", "书评", "好书", 5);
        assertTrue(api.addCommentReply(id, null, "同意"));
        assertEquals("同意", api.getCommentReplies(id, 1).getReplys().get(0).getContent());
        assertEquals(1, api.getBookComments("1001", com.pelverix.enums.CommentOrderType.All, 1)
                .getComments().get(0).getReply());
    }

    @Test
    public void chapterDiscussionIsListedAndCounted() throws Exception {
        assertTrue(new UserApi().createDiscuss("100101", "开篇不错"));
        ChapterDiscussData data = new UserApi().getChapterDiscuss("100101", 1, 20);
        assertEquals("开篇不错", data.getDiscusss().get(0).getContent());
        assertEquals("1", new BookApi().getChapterDiscussCount(Arrays.asList("100101", "100102")).get(0).getNum());
        assertEquals("0", new BookApi().getChapterDiscussCount(Arrays.asList("100102")).get(0).getNum());
    }

    @Test
    public void communityTabListsThePosts() throws Exception {
        assertTrue(new CommunityApi().addPost("求一本推理小说"));
        assertEquals("求一本推理小说", new UserApi().getCommunityHomeTop().getTopPosts().get(0).getTitle());
        CommunityHomePagePostResult posts = new UserApi().getCommunityPosts(1, 0, 0, null);
        assertEquals(1, posts.getPosts().size());
        assertEquals("求一本推理小说", posts.getPosts().get(0).getTitle());
    }

    @Test
    public void myCommentsAndRepliesListMyOwn() throws Exception {
        CommunityApi api = new CommunityApi();
        String mine = api.addBookComment("1001", "书评", "我的评论", 4);
        asOtherUser(() -> {
            String theirs = new CommunityApi().addBookComment("1002", "书评", "别人的评论", 3);
            new CommunityApi().addCommentReply(mine, null, "别人的回复");
            AppPreferences.setUser(user);
            new CommunityApi().addCommentReply(theirs, null, "我的回复");
        });
        List<BookCommentItem> comments = api.getMyIssuedComments(1).getComments();
        assertEquals(1, comments.size());
        assertEquals("我的评论", comments.get(0).getContent());
        List<BookCommentItem> replies = api.getMyReplyComments(1).getComments();
        assertEquals(1, replies.size());
        assertEquals("我的回复", replies.get(0).getContent());
    }

    @Test
    public void messageCentreListsNoticesAndReplies() throws Exception {
        String mine = new CommunityApi().addBookComment("1001", "书评", "好书", 5);
        asOtherUser(() -> new CommunityApi().addCommentReply(mine, null, "写得好"));
        UserApi api = new UserApi();
        List<MsgItem> notices = api.getMessageListC(user.getUserID());
        assertEquals("欢迎", notices.get(0).getTitle());
        List<MsgItem> replies = api.getMessageListU(user.getUserID());
        assertEquals(1, replies.size());
        assertTrue(replies.get(0).getContent().endsWith("写得好"));
    }
}
