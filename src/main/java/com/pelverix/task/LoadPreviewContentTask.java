/*
 * Loads one book's chapter preview text in a core-sdk AsyncTask. It prefers a per-book file under
 * the cache preview directory; otherwise it fetches the text from BookApi, marks paragraphs and
 * saves it. The volatile loaded flag lets other threads see through isLoaded whether content was
 * obtained.
 */
package com.pelverix.task;

import com.core.sdk.task.AsyncTask;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.core.old.OnlineChapterReader;
import com.pelverix.model.PrepareReadContent;
import com.pelverix.util.PathUtil;

import api.BookApi;

import java.util.ArrayList;
import java.util.List;

public class LoadPreviewContentTask extends AsyncTask {

    @Override
    protected Object doInBackground() throws Exception {
        return this.loadContent();
    }

    private volatile boolean loaded=false;

    final String bookId;

    public LoadPreviewContentTask(String bookId) {
        super();
        this.bookId=bookId;
    }

    protected String loadContent() throws Exception {
        BookApi bookApi=new BookApi();
        String filePath= PathUtil.getCacheDir()+"preview/"+bookId+".pre";
        String content=null;
        try {
            content = FileUtil.getTextByFilePath(filePath);
        }catch (Exception e){
            e.printStackTrace();
        }
        // A cache read error leaves content null, which falls through to the network fetch.
        if(StringUtil.isNotEmpty(content)){
            loaded=true;
        }
        else {
            List<String> bookIds=new ArrayList<>();
            bookIds.add(bookId);
            // The API takes a list, so a one-id list is sent and only the first entry of the reply
            // is used.
            List<PrepareReadContent> list=bookApi.getChapterPreView(bookIds);
            if(list!=null&&list.size()!=0){
                content=list.get(0).getContent();
                // If markParagraphs fails, the unmarked text is returned and nothing is cached. If
                // only the save fails, the marked text is still returned.
                try{
                    content = OnlineChapterReader.markParagraphs(content);
                    FileUtil.saveTextToFilePath(filePath,content);
                }catch (Exception e){
                    e.printStackTrace();
                }
                loaded=true;
            }
            else{
                // A null or empty reply throws and leaves loaded false.
                throw new Exception("章节内容获取失败");
            }
        }
        return content;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getBookId() {
        return bookId;
    }
}
