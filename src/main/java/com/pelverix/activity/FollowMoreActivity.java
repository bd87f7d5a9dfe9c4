/*
 * Shows the locally stored books as a list of followed books, each leading to that book's
 * community web page. A local book scan collects the books and skips those already imported or
 * waiting for import. It also skips books whose lowercased epub path is empty or ends in .txt,
 * .epub or .pdf. Each remaining book is copied into a BookClub entry of the adapter. A tap opens a
 * web view on a check-token URL built from the entry's book id.
 */
package com.pelverix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.core.sdk.core.ActionBarMenu;
import com.core.sdk.utils.StringUtil;
import com.pelverix.R;
import com.pelverix.adapter.LenovoBookAdapter;
import com.pelverix.base.SupperActivity;
import com.pelverix.http.resp.RespURLInfo;
import com.pelverix.model.Book;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookGroup;
import com.pelverix.task.LocalBookScanTask;
import com.pelverix.util.PathUtil;

import java.util.List;

import roboguice.inject.InjectView;

public class FollowMoreActivity extends SupperActivity implements AdapterView.OnItemClickListener {

    @InjectView(R.id.act_follow_more_list)
    ListView bookClubList;

    private LenovoBookAdapter clubAdapter;

    @Override
    protected ActionBarMenu onActionBarCreate() {
        return new ActionBarMenu("我的关注");
    }

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, FollowMoreActivity.class);
        return intent;
    }

    @Override
    protected int getContentView() {
        return R.layout.act_follow_more;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clubAdapter = new LenovoBookAdapter(this);
        bookClubList.setAdapter(clubAdapter);
        bookClubList.setOnItemClickListener(this);
        loadFollowedBooks();
    }

    /**
     * 获取本地所有已关注的书籍
     */
    private void loadFollowedBooks() {
        new LocalBookScanTask(this, new BookGroup(-1, ""), false, null, false) {
            @Override
            protected void onSuccess(List<Book> books) throws Exception {
                showFollowedBooks(books);
            }

            protected void showFollowedBooks(List<Book> books) throws Exception {
                super.onSuccess(books);
                // An empty or null result returns before notifying the adapter, so the list stays
                // empty.
                if (books == null || books.size() == 0) return;
                for (int i = 0; i < books.size(); i++) {
                    Book book = books.get(i);
                    if (book.isImportedBook() || StringUtil.isNotEmpty(book.getTmpImportFilePath()))//已导入 || 待处理
                        continue;
                    // Lowercased so the extension checks ignore case; e.g. "X.EPUB" becomes
                    // "x.epub" and is skipped.
                    String bookPath = StringUtil.toLowerCase(PathUtil.getEpubBookPath(book));
                    if (bookPath.isEmpty() || bookPath.endsWith(".txt") || bookPath.endsWith(".epub") || bookPath.endsWith(".pdf"))
                        continue;
                    BookClub club = new BookClub();
                    club.setCartoon(book.isCartoonBook());
                    club.setBookId(book.getBookID());
                    club.setBookTitle(book.getBookTitle());
                    club.setBookCoverURL(book.getBookCoverURL());
                    // Entries carry no state object, only the BookClub data.
                    clubAdapter.addItem(club, null);
                }
                clubAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
            }
        }.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the header rows from the tapped position so it matches the adapter index; a tap
        // on a header gives a negative value and is ignored.
        position = position - bookClubList.getHeaderViewsCount();
        if (position < 0) return;
        Object obj = clubAdapter.getAdapterItem(position).getData();
        if (obj instanceof BookClub) {
            BookClub bookClub = (BookClub) obj;
            // The book id is passed with the community home URL to build the check-token address
            // opened in the web view.
            String url = RespURLInfo.makeCheckTokenUrl("http://m.bookapp.example/client/community/home/", bookClub.getBookId());
            startActivity(WebViewActivity.newIntent(this, bookClub.getBookTitle(), url, false));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (clubAdapter != null) clubAdapter.destroy();
    }
}
