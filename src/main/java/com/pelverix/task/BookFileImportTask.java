/*
 * Turns a list of local files into book rows: .mobi files go through MobiConverter, every other
 * file through BookFileImporter, and each resulting book is saved through BookDao. Success and
 * failure counts are reset at the start of each run and feed progress messages posted to the
 * optional handler. A .mobi file that fails to parse is logged and skipped without being counted.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.inject.Inject;
import com.pelverix.base.BaseTask;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.util.PathUtil;

import app.mobi.MobiConverter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 尝试把本地书籍文件转换为书籍信息
 */
public class BookFileImportTask extends BaseTask<Void> {

    /**
     * Value of Message.what for every progress message; obj carries the progress text, a "#" and
     * the book id, arg1 the total and arg2 the success count.
     */
    public static final int MSG_PROGRESS=1;

    @Inject
    BookDao bookDao;
    List<File> files=null;
    private Handler progressHandler=null;

    /**
     * When set, the book source is overwritten with 4 just before saving.
     */
    private boolean fromExternal=false;

    private int failCount=0;
    private int successCount=0;

    public BookFileImportTask(Context context,List<File> files,Handler progressHandler)
    {
        super(context);
        this.files=files;
        this.progressHandler=progressHandler;
    }

    @Override
    protected Void run() throws Exception {
        return importFiles();
    }

    public void setFromExternal(boolean fromExternal) {
        this.fromExternal = fromExternal;
    }

    /***
     * 把文件转换为书籍信息，并写入数据库
     */
    protected Void importFiles() throws Exception
    {
        if(this.files==null||this.files.size()==0)
        {
            return null;
        }
        failCount=0;
        successCount=0;
        Map<String, BookDao.BookFileInfo> bookIdMap=bookDao.getBookFileInfoMap();
        IOUtil.mkDir(PathUtil.getAppRootDir());
        int total=files.size();
        for (File file:files)
        {
            String fileName = file.getAbsolutePath();
            fileName = StringUtil.toLowerCase(fileName).trim();
            Book book=null;
            if(fileName.endsWith(".mobi")){
                try
                {
                    MobiConverter mobiConverter = new MobiConverter(getContext(), file.getAbsolutePath());
                    book = mobiConverter.parseBook();
                    // For .mobi books the file's own path is stored as the cover URL.
                    book.setEbookCoverURL(file.getAbsolutePath());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else {
                book = BookFileImporter.createBookFromFile(file);
                BookFileImporter.fillBookInfoFromFile(book.getTmpImportFilePath(), file.getName(), book);
            }
            if(book==null){
                continue;
            }
            // A book whose id is not already a key of the stored file-info map has its URL
            // cleared; a known id keeps the URL set during parsing.
            if(!bookIdMap.containsKey(book.getBookID()))
            {
                book.setBookURL(null);
            }
            try
            {
                if(this.fromExternal)
                {
                    book.setBookFrom(4);
                }
                bookDao.saveBook(book);
                successCount++;
            } catch (Exception e)
            {
                failCount++;
                e.printStackTrace();
            }

            int sofar = successCount + failCount;

            // When total is a multiple of 4 a message goes out after every file, otherwise only
            // once sofar equals total. Skipped files add to neither count, so sofar can stay below
            // total. Example: 3 of 8 files done gives round(37.5) = 38%.
            if(progressHandler!=null&&(sofar==total||total%4==0)){
                Message msg=new Message();
                msg.what=MSG_PROGRESS;
                int per=Math.round(sofar*100f/total);

                StringBuffer sb = new StringBuffer("完成进度:"+ per+"%(总共"+total+"本)，成功"+successCount+"本");
                if(failCount>0)
                {
                    sb.append(",失败"+failCount+"本");
                }
                msg.obj=(sb.toString())+"#"+book.getBookID();
                msg.arg1=total;
                msg.arg2=successCount;
                progressHandler.sendMessage(msg);
            }
        }

        return null;
    }
}
