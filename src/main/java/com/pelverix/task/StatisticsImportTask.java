/*
 * Reads comma-separated book IDs from the asset file Statictis.txt and fetches their details from
 * the book API in batches of up to 500 IDs joined with ":::". Each returned book is saved through
 * the book DAO, and the number of successful saves is returned as a string. An empty file returns
 * "0" without any request.
 */
package com.pelverix.task;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import api.BookApi;

public class StatisticsImportTask extends BaseTask<String> {

    @Inject
    BookApi service;

    @Inject
    BookDao bookDao;

    public StatisticsImportTask(Context context) {
        super(context);
    }

    @Override
    protected String run() throws Exception {
        return importStatistics();
    }

    protected String importStatistics() throws Exception {
        InputStream fis = getContext().getAssets().open("Statictis.txt");
        BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(fis));
        String line = null;
        List<String> bookIds = new ArrayList<String>();

        int count = 0;

        // After the last line the loop keeps going while IDs remain. In that final pass line is
        // null and the array holds a single null, which adds nothing but forces the leftover batch
        // to be sent. When the input fills its last batch exactly, the list is already empty and
        // the loop stops, so 1000 IDs make two calls and no empty third one.
        while ((line = bufferedReader.readLine()) != null || !bookIds.isEmpty()) {
            String[] array = line != null ? line.split(",") : new String[]{null};
            for (String id : array) {
                if (id != null) bookIds.add(id);
                // Full batches are sent as they fill. Any leftover of fewer than 500 IDs is
                // sent once the input ends. For example, 1200 IDs fetch 500, 500 and 200.
                if (bookIds.size() >= 500 || line == null){
                    StringBuffer bs=new StringBuffer();
                    for(int i=0;i<bookIds.size();i++){
                        bs.append(bookIds.get(i));
                        if(i<bookIds.size()-1)
                            bs.append(":::");
                    }
                    // The list is cleared before the request, so a batch that fails is logged by
                    // the catch and dropped, not retried.
                    bookIds.clear();

                    try {
                        List<Book> books = service.getBookInfos(bs.toString());
                        if (books != null && books.size() > 0) {
                            for (Book book : books) {
                                // Only books whose save returns true are counted, so the total can
                                // be lower than the number of IDs read.
                                if (bookDao.saveBook(book)){
                                    count++;
                                }
                            }
                        }

                        LogUtil.e(tag, "addedCount="+count);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }

        bufferedReader.close();
        fis.close();


        return "" + count;
    }

}
