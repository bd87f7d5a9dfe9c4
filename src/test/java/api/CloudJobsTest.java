package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.accounts.Account;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.UploadListSaveInfo;
import com.pelverix.model.User;
import com.pelverix.task.BindTelVerificationCodeToBindTask.Operate_Type;
import com.pelverix.task.BookUploadTask;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import server.AppServer;

/**
 * The account and cloud jobs (register, password, nickname, cloud shelf, notes, own-book upload) through the
 * app's api clients against the stand-in server, starting from the silent temp account as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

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

    @Test
    public void registerByPhoneThenChangeThePassword() throws Exception {
        UserApi api = new UserApi();
        String tel = "13800000001";
        // the SMS code comes by ApplyVeriCode: SendValidCode signs with the native appcode, which a JVM test cannot load
        assertTrue(api.getVerifyCodeStatus(tel));
        assertTrue(api.registerByTel(tel, "pw1", server.smsCode(tel)));
        String id = api.login(tel, "pw1", "c", null, null).getUserID();

        assertTrue(api.changePassword(id, "pw2", Operate_Type.Set, tel));
        assertEquals(id, api.login(tel, "pw2", "c", null, null).getUserID());
        try {
            api.login(tel, "pw1", "c", null, null);
            fail("old password still accepted");
        } catch (Exception expected) {
            assertEquals("密码错误", expected.getMessage());
        }
    }

    @Test
    public void nicknameChangeShowsInTheProfile() throws Exception {
        UserApi api = new UserApi();
        assertTrue(api.modifyNickName(user.getUserID(), "书虫"));
        assertEquals("书虫", api.getUserDetail(user.getUserID()).getNickName());
    }

    @Test
    public void uploadedReadingProgressIsOnTheCloudShelf() throws Exception {
        UserApi api = new UserApi();
        UpdateProgressParam p = new UpdateProgressParam("1001", 2, 0.5f, 0.4f, "2026-01-02 10:00:00");
        p.setBookTitle("星河剑歌");
        assertTrue(api.syncCloudBooks(Collections.singletonList(p)));
        List<UpdateProgressParam> shelf = api.getProgressBooksByUser(user.getUserID(), "");
        assertEquals("1001", shelf.get(0).getBookid());
        assertEquals(2, shelf.get(0).getChapter());
        assertEquals(1, api.getCategory().getCount());
    }

    @Test
    public void uploadedNoteComesBackForItsBook() throws Exception {
        UserApi api = new UserApi();
        UpdateUserNotesInfo note = new UpdateUserNotesInfo();
        note.setBookID("1002");
        note.setRemark("伏笔");
        assertTrue(api.updateNoteProgress(user.getUserID(),
                GsonUtil.getGson().toJson(Collections.singletonList(note))));
        assertEquals("1002", api.getUserNoteBookIds(user.getUserID()).get(0).getBookID());
        assertEquals("伏笔", api.getUserNoteProgress(user.getUserID(), "1002").get(0).getRemark());
    }

    @Test
    public void uploadedBookIsKnownByItsMd5() throws Exception {
        File f = File.createTempFile("own", ".txt");
        Files.write(f.toPath(), "第一章 自己的书".getBytes(StandardCharsets.UTF_8));
        String md5 = MD5Util.toMd5(f);
        assertTrue(new BookUploadTask(RuntimeEnvironment.getApplication(), f, null, "自己的书", "我", "")
                .uploadBook(new Account(user.getUserID(), "com.pelverix")));

        List<UploadListSaveInfo> known = new UserApi().getMd5ByUserId(user.getUserID());
        assertEquals(md5, known.get(0).getMD5HasCode());
        assertEquals("true", new BookSeriesApi().checkBookByMd5(md5, user.getUserID()).get("isExist"));
    }
}
