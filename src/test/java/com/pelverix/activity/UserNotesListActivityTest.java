package com.pelverix.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.ServerRule;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.PageInfoPositionRecord;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * Notes sync (user centre → own home page → 我的笔记): the notes screen uploads a note written in the reader (UploadNotesTask → UpdateUserNoteProgress),
 * lists its book from the server (LoadSampleBooksTask → getUserNoteBookIDForUserID), and the book's note list brings
 * the note back from the server (LoadBookRecordsTask → getUserNoteProgressByBookID).
 */
@RunWith(RobolectricTestRunner.class)
public class UserNotesListActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void noteWrittenInTheReaderIsUploadedAndComesBackForItsBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerRule.phoneUser(rule.server, "13800000052", "pw");
        PageInfoPositionRecordDao notes = RoboGuice.getInjector(app).getInstance(PageInfoPositionRecordDao.class);
        // The book ID is the one removed locally later. "城南旧事簿" is the title the book list shows,
        // and "伏笔" is the note the detail list shows.
        PageInfoPositionRecord note = new PageInfoPositionRecord(null, "6f1c2d3e-0000-4000-8000-000000001002", 0, 1, 2, 1, 8, 1, 0, 0, "第一章",
                "城南的旧巷", "伏笔", System.currentTimeMillis(), "城南的旧巷", "城南旧事簿", "苏青禾", "", "1", "", 0,
                System.currentTimeMillis(), 0, 0);
        notes.save(note);

        UserNotesListActivity list = Robolectric.buildActivity(UserNotesListActivity.class,
                ServerRule.tapOnHomePage("13800000052", R.id.head_ph_card_user_note)).setup().get();
        ListView books = (ListView) list.findViewById(R.id.act_user_notes_list);
        // This waits for at least one row past the headers.
        ServerRule.await(() -> books.getAdapter().getCount() > books.getHeaderViewsCount());
        // The first book row sits right after the headers.
        int row = books.getHeaderViewsCount();
        View first = books.getAdapter().getView(row, null, books);
        assertEquals("城南旧事簿", ((TextView) first.findViewById(R.id.item_user_notes_list_title)).getText().toString());
        // The one note saved above is counted.
        assertEquals("1条笔记", ((TextView) first.findViewById(R.id.item_user_notes_list_num)).getText().toString());

        // the note now lives on the server only
        notes.deleteByBookId("6f1c2d3e-0000-4000-8000-000000001002");
        // The row's view, position and ID are all passed, as a real tap would.
        books.performItemClick(first, row, row);
        Intent next = shadowOf(list).getNextStartedActivity();
        UserNotesDetailListActivity detail = Robolectric.buildActivity(UserNotesDetailListActivity.class, next)
                .setup().get();
        ListView noteList = (ListView) detail.findViewById(R.id.act_user_notes_detail_list);
        // The adapter may still be null until the notes have loaded.
        ServerRule.await(() -> noteList.getAdapter() != null && noteList.getAdapter().getCount() > noteList.getHeaderViewsCount());
        View shown = noteList.getAdapter().getView(noteList.getHeaderViewsCount(), null, noteList);
        // The note is shown with the "注:" label and a tab before its text.
        assertEquals("注:\t伏笔", ((TextView) shown.findViewById(R.id.item_user_notes_detail_list_note)).getText().toString());
    }
}
