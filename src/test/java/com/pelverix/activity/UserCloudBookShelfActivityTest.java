package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.core.sdk.utils.DateUtil;
import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.BookDao;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.User;
import com.pelverix.util.AppPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import api.UserApi;
import roboguice.RoboGuice;

/**
 * Cloud shelf (user centre → 我的云书架): opening it uploads the local reading progress (ProgressUploadTask → W:SyncCloudBooks), lists the
 * shelf's categories (UserCloudCategoryTask → U:GetCategory), and "所有书籍" lists the book read
 * (CloudBookShelfPageTask → GetProgressBookByUserID).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCloudBookShelfActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void bookReadHereIsUploadedAndListedOnTheCloudShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserApi api = new UserApi();
        String tel = "13800000051";
        // A verify code is requested first so the server holds an SMS code for this number, which
        // smsCode then reads back.
        api.getVerifyCodeStatus(tel);
        api.registerByTel(tel, "pw51", rule.server.smsCode(tel));
        User user = api.login(tel, "pw51", "c", null, null);
        // The user is set in the preferences and added to the AccountManager, so both hold the
        // login.
        AppPreferences.setUser(user);
        AccountManager.get(app).addAccountExplicitly(new Account(tel, app.getPackageName()), "pw51", null);

        Book book = new Book();
        book.setBookID("6f1c2d3e-0000-4000-8000-000000001001");
        book.setBookTitle("星河剑歌");
        book.setBookAuthor("林远舟");
        RoboGuice.getInjector(app).getInstance(BookDao.class).saveBook(book);
        ReadRecord record = new ReadRecord();
        // This must match the book's ID, or the read record belongs to no saved book.
        record.setBookID("6f1c2d3e-0000-4000-8000-000000001001");
        record.setChapterIndex(2);
        record.setProgressOfAll(0.4f);
        // Now, in the "yyyy-MM-dd HH:mm:ss" form.
        record.setLastReadDate(DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        RoboGuice.getInjector(app).getInstance(ReadRecordDao.class).saveReadRecord(record);

        UserCloudBookShelfCategoryActivity categories = Robolectric.buildActivity(UserCloudBookShelfCategoryActivity.class,
                ServerRule.tapInUserCenter(ServerRule.openUserCenter(), "我的云书架")).setup().get();
        ListView categoryList = (ListView) categories.findViewById(R.id.act_user_cloud_bf_category_list);
        // This waits for at least two rows before scanning for 所有书籍.
        ServerRule.await(() -> categoryList.getAdapter().getCount() >= 2);
        // This stays -1 until a row named 所有书籍 is found. The loop stops at the first match.
        int all = -1;
        for (int i = 0; i < categoryList.getAdapter().getCount() && all < 0; i++) {
            TextView name = (TextView) categoryList.getAdapter().getView(i, null, categoryList).findViewById(R.id.item_uc_bf_ca_list_tv_name);
            if ("所有书籍".contentEquals(name.getText())) {
                all = i;
            }
        }
        // The position is used as the row ID as well.
        categoryList.performItemClick(null, all, all);
        Intent next = shadowOf(categories).getNextStartedActivity();
        assertEquals(UserCloudBookShelfActivity.class.getName(), next.getComponent().getClassName());

        UserCloudBookShelfActivity shelf = Robolectric.buildActivity(UserCloudBookShelfActivity.class, next).setup().get();
        ListView books = (ListView) shelf.findViewById(R.id.act_user_cloud_bf_book_list);
        // This waits for any title, then requires exactly the one book read, so only the uploaded
        // progress may appear.
        ServerRule.await(() -> titles(books).size() > 0);
        assertEquals(Collections.singletonList("星河剑歌"), titles(books));
        assertEquals("共1本", ((TextView) shelf.findViewById(R.id.tv_book_num)).getText().toString());
    }

    /**
     * Rows without the title view are skipped, so the list holds only book titles.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_user_cloud_bf_list_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
