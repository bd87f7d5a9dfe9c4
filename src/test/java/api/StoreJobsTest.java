package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.model.Book;
import com.pelverix.model.BookAuthorResult;
import com.pelverix.model.BookStackCategories;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.JXModel;
import com.pelverix.model.JXTitle;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

/**
 * The store jobs (featured home, library categories, ranks and tags, author page) through the app's api
 * clients against the stand-in server, as the tasks behind them call them, with the silent temp account.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    private AppServer server;

    @Before
    public void startServerAndTempUser() throws Exception {
        server = new AppServer().start(0);
        System.setProperty(ApiClient.SERVER_PROPERTY, server.getUrl());
        AppPreferences.setUser(new UserApi().login("", "", "c", null, null));
    }

    @After
    public void stopServer() {
        AppPreferences.setUser(null);
        System.setProperty(ApiClient.SERVER_PROPERTY, "http://127.0.0.1:9");
        server.stop();
    }

    @Test
    public void featuredHomeListsTitlesAndTagsWithBooks() throws Exception {
        BookApi api = new BookApi();
        // LoadPrimaryTitlesTask, then LoadJXModelTask for a title's channel, JXModelTask for a hobby
        List<JXTitle> titles = api.getPrimaryTitle("1").getPrimaryTitle();
        assertEquals("男生", titles.get(0).getName());
        JXModel man = api.getJingxuanTagInfoS(titles.get(0).getEventData().getBigTagType(), titles.get(0).getId());
        JXBookTagInfo first = man.getBookTags().get(0);
        assertEquals("玄幻", first.getName());
        assertEquals("星河剑歌", first.getBooks().get(0).getTitle());
        JXModel woman = api.getJingxuanTagInfo(2, 0, 0);
        assertEquals("晚风与你", woman.getBookTags().get(0).getBooks().get(0).getTitle());
    }

    @Test
    public void libraryCategoryListsItsBooks() throws Exception {
        // BookStackCategoryLoadTask, then CategoryBooksTask2 for a category of the stack
        List<BookStackCategories> stacks = new CommunityApi().getBookStackCategories();
        String urban = stacks.get(0).getCats().get(1).getId();
        List<BookItem> books = new BookApi().getBooksByCategory(urban, "0", 1, BookRechargeType.Default,
                WritingStatus.WholeBook, 0, 0, 0).getBooks();
        assertEquals("城南旧事簿,都市修真录", titles(books));
    }

    @Test
    public void rankAndTagListTheirBooks() throws Exception {
        BookApi api = new BookApi();
        // RankBookListTask2 and TagBooksTask
        List<Book> rank = api.getBooksByRankId("1", 1);
        assertEquals("晚风与你", rank.get(0).getBookTitle());
        assertEquals(3, rank.size());
        List<Book> tagged = api.getBooksByTagId("热血", 1);
        assertEquals(2, tagged.size());
    }

    @Test
    public void authorPageListsTheAuthorsBooks() throws Exception {
        // BookAuthorTask
        BookAuthorResult page = new UserApi().getBookAuthor("林远舟", 1, null);
        assertEquals("林远舟", page.getAuthor().getAuthor());
        assertEquals(2, page.getTotalBooks());
        assertEquals("星河剑歌,都市修真录", titles(page.getBooks()));
        assertTrue(page.isEnd());
    }

    private static String titles(List<? extends BookItem> books) {
        List<String> l = new ArrayList<>();
        for (BookItem b : books) {
            l.add(b.getTitle());
        }
        return String.join(",", l);
    }
}
