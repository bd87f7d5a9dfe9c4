package com.pelverix.core.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelverix.core.PageInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.model.Book;
import com.pelverix.task.ThemeInitTask;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TxtBookReaderTest {

    @Test
    public void chapterIsLaidOutIntoPagesThatTurnBothWaysAndRestore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Chapter marks are shared by all readers, so a background load left by an earlier test
        // could stop this reader loading its own chapter.
        awaitChapterLoads(); // an earlier test's
        // The reading screen loads the font themes before it opens a book; the page builder's paint needs them.
        ThemeInitTask.initThemes();
        File txt = new File(context.getCacheDir(), "paging.txt");
        StringBuilder text = new StringBuilder();
        for (int p = 1; p <= 30; p++) {
            // Thirty long paragraphs, so the chapter fills more than one page.
            text.append("第").append(p).append("段：山风吹过林间，溪水绕过石头，少年沿着小路一直向前走，直到看见远处的灯火。\n");
        }
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes("GBK"));
        }
        Book book = new Book();
        book.setBookID("paging-txt");
        book.setBookTitle("分页测试");

        TxtBookReader reader = new TxtBookReader(context, ReaderStyle.getInstace(), ReadRecord.getInstance("paging-txt"),
                txt.getPath(), book);
        reader.initSpacing();

        // getCurrentPage lays out the page after the last one, getNextPage the page before it.
        PageInfo first = reader.getCurrentPage();
        PageInfo second = reader.getCurrentPage();
        assertTrue(first.getContentText().contains("第1段"));
        assertNotEquals(first.getContentText(), second.getContentText());
        assertTrue(first.isFirstPage());

        PageInfo back = reader.getNextPage();
        assertTrue(back.getContentText().contains("第1段"));
        // back is the page just before second, so it must end exactly where second starts, with no
        // gap and no overlap.
        assertEquals(second.getCurPPR().getStartShowableIndex(), back.getCurPPR().getEndShowableIndex());
        assertEquals(second.getCurPPR().getStartIndexOfShowable(), back.getCurPPR().getEndIndexOfShowable());

        // Reopening the book at the record saved with a page lays out that same page again.
        ReadRecord saved = second.getCurReadRecord();
        awaitChapterLoads(); // the first reader's, of its clamped next chapter
        // The reopened reader gets its own clone rather than the record instance that second
        // holds.
        TxtBookReader reopened = new TxtBookReader(context, ReaderStyle.getInstace(), saved.clone(), txt.getPath(), book);
        reopened.initSpacing();
        // On a fresh reader, getPrevPage lays out the page at the saved record.
        assertEquals(second.getContentText(), reopened.getPrevPage().getContentText());
    }

    @Test
    public void parenthesesAndQuestionMarksStayInTheirParagraph() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        awaitChapterLoads(); // an earlier test's
        ThemeInitTask.initThemes();
        File txt = new File(context.getCacheDir(), "marks.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            // Half-width parentheses and a question mark sit inside the first paragraph; the
            // assertion checks that they don't break it apart.
            out.write("第1段：他问(小声地)：你去哪?\n第2段：山风吹过林间。\n".getBytes("GBK"));
        }
        Book book = new Book();
        book.setBookID("marks-txt");
        book.setBookTitle("标点测试");

        TxtBookReader reader = new TxtBookReader(context, ReaderStyle.getInstace(), ReadRecord.getInstance("marks-txt"),
                txt.getPath(), book);
        reader.initSpacing();
        String page = reader.getCurrentPage().getContentText();
        // Waits for this reader's background loads so they don't run on into the next test.
        awaitChapterLoads();
        assertTrue(page, page.contains("第1段：他问(小声地)：你去哪?"));
    }

    /** All readers share the marks of chapters being loaded: a chapter marked by a background load isn't loaded again. */
    private static void awaitChapterLoads() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof BookPageBuilder.ChapterLoadThread) {
                // Waits at most 10 seconds for each load thread.
                t.join(10000);
            }
        }
    }
}
