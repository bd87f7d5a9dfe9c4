/*
 * Background upload task that posts a local book file as a multipart form to the "BookUpLoad"
 * endpoint and reports percentage progress. It records each user's finished uploads as marker
 * files named by the file's MD5. createTask gathers parameters from a Book and sends a TaskEvent
 * naming this class, and the task framework then runs doInBackground with those params. If the
 * uploader's marker for the same MD5 already exists, doInBackground returns a success Result with
 * no network call. Otherwise it uploads and writes the marker only when the returned status is
 * "1".
 */
package com.pelverix.task;

import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.task.TaskType;
import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.core.sdk.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.model.Book;
import com.pelverix.model.Result;
import com.pelverix.model.User;
import com.pelverix.service.SettingService;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;

import api.ApiClient;
import app.upload.ProgressListener;
import app.upload.ProgressRequestBody;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BookUploadRoboTask extends Task<Result<String>,Book> {

    /**
     * Set from params either lazily in getExtraInfo or at the start of doInBackground; volatile
     * makes the write visible across threads.
     */
    private volatile Book myBook;

    /**
     * Last whole percentage sent, so progress is posted only when the percentage changes.
     */
    int lastScale=0;

    @Override
    public TaskType getTaskType() {
        return TaskType.upload;
    }

    @Override
    public Book getExtraInfo() {
        if(myBook==null&&getParams()!=null){
            myBook= (Book) getParams().get("my_book");
        }
        return myBook;
    }

    @Override
    protected Result<String> doInBackground() throws Exception {
        // Generic params come first; the md5 and form fields put below replace any generic entry
        // with the same name.
        Map<String,String> urlParams=ApiClient.getGenericParams();
        Map<String,String> formData=new HashMap<>();
        HashMap<String,Serializable> p=getParams();
        if(p!=null){
            this.myBook= (Book) p.get("my_book");
        }
        // Every param except the file path and the Book is cast to String, so those values must be
        // Strings.
        if(p!=null&&p.size()>0){
            for (String k : p.keySet()){
                if(!k.equals("file_path")&&!k.equals("my_book")){
                    formData.put(k,(String)p.get(k));
                }
            }
        }
        // Requires params to be present with a "file_path" entry.
        String filePath= (String) getParams().get("file_path");
        File f=new File(filePath);
        String uploadUserID=(String)getParams().get("bookUploadedUserID");
        // The MD5 of the file content identifies the upload, both in the marker path and in the
        // "md5" request field.
        String md5=MD5Util.toMd5(f);
        String savePath="";

        // The marker shortcut is skipped when no uploader ID was recorded at creation.
        if(StringUtil.isNotEmpty(uploadUserID)){
            savePath=getUploadSavePathByUserID(uploadUserID,md5);
            if(IOUtil.fileExist(savePath)){
                Result<String> result = new Result<String>();
                result.setStatus("1");
                result.setMessage("success");
                result.setReturnJSON("");
                result.setVer(SettingService.getFormattedVersion());
                // The marker file's content is the book title; it is rewritten on the shortcut
                // path as well.
                saveFile(savePath,(String)getParams().get("bookTitle"));
                return result;
            }
        }

        urlParams.put("md5",md5);
        urlParams.putAll(formData);

        RequestBody requestFile =
                RequestBody.create(MediaType.parse("application/octet-stream"), f);
        MultipartBody.Builder builder=new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);

        // The file part is named "fileData" and sent with a generic binary content type.
        builder.addFormDataPart("fileData", f.getName(), requestFile);

        for (String k : urlParams.keySet()){
            if (urlParams.get(k) != null) {
                builder.addFormDataPart(k,urlParams.get(k));
            }
        }
        String url = ApiClient.generateUrl("BookUpLoad");

        final Request.Builder request = new Request.Builder();
        request.url(url);
        // Wraps the multipart body so byte counts reach sendProgress as the body is written.
        ProgressRequestBody body=new ProgressRequestBody(builder.build(), new ProgressListener() {
            @Override
            public void onProgress(long current, long total, File file) {
                sendProgress(current,total);
            }
        },f);
        request.post(body);
        Map<String,String> headers=ApiClient.getHeaders(null);
        for (String k : headers.keySet()){
            request.addHeader(k,headers.get(k));
        }

        Request req = request.build();
        Response response = (Response) OKHttpUtil.execute(req,null);

        Result<String> result = (Result<String>) DefaultHandler.getDefaultInstance().handResposne(response, new TypeToken<Result<String>>() {}.getType());

        // savePath stays empty when there is no uploader ID, hence the same guard here; the status
        // is compared as the string "1".
        if (result.getStatus().equals("1") && StringUtil.isNotEmpty(uploadUserID)) {
            saveFile(savePath, (String) getParams().get("bookTitle"));
            }
        return result;
    }

    private void saveFile(String savePath,String content){
        // Marker write failures are ignored, so they cannot turn an already finished upload into a
        // failed task.
        try{
        FileUtil.saveTextToFilePath(savePath,content);
        }catch (Exception e){

        }
    }

    private String getUploadSavePathByUserID(String userID,String md5){
        // For example, user "42" gives the upload dir followed by "42/" and the MD5.
        return new StringBuffer().append(PathUtil.getUploadDir()).append(userID).append("/").append(md5).toString();
    }

    private void sendProgress(long current,long total){
        Progress progress=new Progress();
        progress.setTaskId(getId());
        progress.setTaskType(getTaskType());
        progress.setCurrent(new Long(current).intValue());
        progress.setTotal(new Long(total).intValue());
        // For example, 512 of 2048 bytes gives 25.
        int scale=(int)((progress.getCurrent()*100d)/(progress.getTotal()*1d));
        progress.setScale(scale);
        if(scale!=lastScale){
            lastScale=scale;
            setProgress(progress);
        }
    }

    public static <T> void createTask(MessageSendListener sendListener,IWatcherCallback<T> watcher, Book book) {
        HashMap<String, Serializable> params = new HashMap<String, Serializable>();
        String filePath = PathUtil.getEpubBookPath(book);
        String tmpFile = book.getTmpImportFilePath();
        File fileName = null;
        // The EPUB path is preferred, then the temporary import path; if neither exists, a toast
        // is shown and no task is sent.
        if(IOUtil.fileExist(filePath)){
            fileName = new File(filePath);
            }else if(IOUtil.fileExist(tmpFile)){
            fileName = new File(tmpFile);
            }
        if(fileName==null){
            ToastUtil.show(SupperApplication.getInstance(), "文件不存在");
            return;
            }
        String bookName = book.getBookTitle();
        if (StringUtil.isEmpty(bookName)) {
            // Falls back to the file name when the book has no title.
            bookName = fileName.getName();
        }
        params.put("bookTitle", bookName);
        params.put("bookDesc", book.getBookDesc());
        params.put("bookAuthor", book.getBookAuthor());
        params.put("my_book", book);
        User user=AppPreferences.getUser();
        // Without a signed-in user no uploader ID is sent, which turns off the marker shortcut.
        if(user!=null) {
            params.put("bookUploadedUserID", user.getUserID());
        }
        params.put("file_path", fileName.getAbsolutePath());
        TaskEvent event = new TaskEvent(TaskService.LOCATION);
        // The task ID is the book ID.
        event.setTaskId(book.getBookID());
        event.setTaskName("上传-" + bookName);
        event.setClazz(BookUploadRoboTask.class);
        int pri = 16 + 4 + 2;
        event.setOperatorFlags(pri);
        event.setTaskFlags(16);
        event.setParams(params);
        // No retries.
        event.setMaxRetryCount(0);
        event.setWatcher(watcher);
        sendListener.sendEvent(event);
    }

}
