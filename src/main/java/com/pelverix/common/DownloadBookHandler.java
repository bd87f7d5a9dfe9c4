package com.pelverix.common;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.fragment.BookShelfFragment;
import com.pelverix.model.Book;
import com.pelverix.task.BookDownloadRoboTask;
import com.pelverix.task.BookImportTask;
import com.pelverix.task.BookLookupTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 批量下载书籍时候调用
 */
public class DownloadBookHandler implements ProtocolHandler {

    @Override
    public boolean handleUrl(WebView view, String url, final Activity context, Map<String, String> extInfo) {
        if(!url.startsWith("protocol://downloadbook")){
            return false;
        }
        Uri uri=Uri.parse(url);
        String jsonData=uri.getQueryParameter("jsondata");
        if(StringUtil.isEmpty(jsonData)){
            return false;
        }
        List<String> bookIdList=null;
        try {
            // Malformed JSON leaves the list null, and the check below turns that into a false
            // return.
            bookIdList= GsonUtil.getGson().fromJson(jsonData,new TypeToken<List<String>>(){}.getType());
        } catch (JsonSyntaxException e) {
        }
        if(bookIdList==null||bookIdList.size()==0){
            return false;
        }
        downloadBooks(context,bookIdList);
        return true;
    }

    private void downloadBooks(final Activity context, final List<String> bookIdList) {

        // Ids are joined with ::: between them and none after the last, so ["a","b","c"] becomes
        // a:::b:::c, the single key string the lookup task takes.
        StringBuilder builder=new StringBuilder();
        for(int i=0;i<bookIdList.size();i++){
            builder.append(bookIdList.get(i));
            if(i<bookIdList.size()-1){
                builder.append(":::");
            }
        }

        BookLookupTask task=new BookLookupTask(context,builder.toString()) {
            @Override
            protected void onSuccess(List<Book> bookArrayList) throws Exception {
                processBooks(bookArrayList);
            }

            protected void processBooks(List<Book> bookArrayList) throws Exception {
                // Runs the base success handling before this handler's own processing.
                super.onSuccess(bookArrayList);
                if(bookArrayList==null||bookArrayList.size()==0) {
                    ToastUtil.show(getContext(), "书籍信息获取失败!");
                    return;
                }
                List<Book> mohes=new ArrayList<Book>();
                for(Book book:bookArrayList){
                    // Books with write status 0 are downloaded one by one; of the rest, only
                    // ONLINE books reach the batch, and others are skipped.
                    if(book.getWritestatus()==0) {
                        BookDownloadRoboTask.createTask(SupperApplication.getDefaultMessageSender(), null, book);
                    }else if(book.getBookType()== Book.BookType.ONLINE){
                        mohes.add(book);
                    }
                }
                if(mohes.size()>0){
                    startBatchDownload(context,mohes);
                }
            }
        };
        task.execute();
    }

    private void startBatchDownload(Context activity,List<Book> bookList){
        BookImportTask task=new BookImportTask(activity,bookList) {
            @Override
            protected void onSuccess(Object integer) throws Exception {
                onImported((Integer) integer);
            }

            protected void onImported(Integer successCount) throws Exception {
                super.onSuccess(successCount);
                // A null count is shown as 0 in both the log and the toast.
                if(successCount==null)successCount=0;
                LogUtil.i(tag, "totalCount:" + getBookCount() + "  successCount:" + successCount);
                ToastUtil.show(getContext(), "下载成功：" + successCount + "/" + getBookCount());
                /**发送更新书架的消息*/
                BookShelfFragment.sendRefreshEvent();
            }
        };
        task.execute();
    }

}
