/*
 * Builds the sample-book map for the logged-in account, starting from the locally stored books and
 * adding each book the server reports notes for. The user API gives book ids with note counts, and
 * the book API resolves those ids in one batch call. Each resolved book goes into the map under
 * its id, replacing any local entry with that id. The task needs the HIGH login level.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.db.PageInfoPositionRecordDao.TempSampleBook;
import com.pelverix.model.Book;
import com.pelverix.model.UserNotesALLBookInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadSampleBooksTask extends AccountAuthenticatedTask {

    @Inject
    PageInfoPositionRecordDao recordDao;


    @Inject
    api.UserApi userApi;

    @Inject
    api.BookApi bookApi;

    public LoadSampleBooksTask(Context context) {
        super(context);
    }

    @Override
    protected Object run(Account account) throws Exception {
        return loadSampleBooks(account);
    }

    protected Map<String, TempSampleBook> loadSampleBooks(Account account) throws Exception {
        String userId = account.name;
        if (StringUtil.isEmpty(userId)) {
            return null;
        }
        Map<String, TempSampleBook> sampleBookMap = recordDao.getSampleBooks();
        // A null DAO result becomes an empty map so server books can still be added.
        if(sampleBookMap==null){
            sampleBookMap=new HashMap<>();
        }
        List<UserNotesALLBookInfo> infoList = userApi.getUserNoteBookIds(userId);
        if (infoList == null || infoList.size() == 0) {
            // With no server notes, the local map is returned without changes.
            return sampleBookMap;
        }
        Map<String, Integer> noteCountMap = new HashMap<String, Integer>();
        StringBuilder bookIdStringBuilder = new StringBuilder();
        for (int i = 0; i < infoList.size(); i++) {
            UserNotesALLBookInfo tempInfo = infoList.get(i);
            bookIdStringBuilder.append(tempInfo.getBookID());
            // Ids are joined with ":::" and no trailing separator; e.g. ids a1, b2, c3 give
            // "a1:::b2:::c3".
            if (i < infoList.size() - 1)
                bookIdStringBuilder.append(":::");
            // A non-numeric count throws; a repeated id keeps the last count seen.
            noteCountMap.put(tempInfo.getBookID(), Integer.parseInt(tempInfo.getNum()));
        }

        List<Book> bookList = bookApi.getBookInfos(bookIdStringBuilder.toString());

        for (Book b : bookList) {
            if (b == null) {
                continue;
            }
            TempSampleBook tempSampleBook = new TempSampleBook();
            tempSampleBook.setBookId(b.getBookID());
            tempSampleBook.setBookTitle(b.getBookTitle());
            tempSampleBook.setBookCoverUrl(b.getBookCoverURL());
            tempSampleBook.setBookAuthor(b.getBookAuthor());
            tempSampleBook.setNoteCount(noteCountMap.get(b.getBookID()));
            int bookFromFinal = b.getBookFrom();
            // Any bookFrom other than 0 or 1 becomes "0", which LoadBookRecordsTask always reads
            // locally; 0 and 1 both become "1".
            if (bookFromFinal != 0 && bookFromFinal != 1) {
                tempSampleBook.setBookFrom("0");
            } else {
                tempSampleBook.setBookFrom("1");
            }
            sampleBookMap.put(b.getBookID(), tempSampleBook);
        }
        return sampleBookMap;
    }

    @Override
    public CHECK_LOGIN_LEVEL getCheckLoginLevel() {
        return CHECK_LOGIN_LEVEL.HIGH;
    }
}
