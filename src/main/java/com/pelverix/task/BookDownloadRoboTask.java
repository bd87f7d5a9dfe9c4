/*
 * Downloads one book in the background and prepares it for reading. It first fetches the book's
 * download key, retrying on failure, then decrypts it and stores it on the Book. Next it builds
 * the request URL and writes a metadata snapshot of the book. It streams the file into a "_bak"
 * temp file, resuming partial data with a Range header and falling back to configured domain
 * prefixes. Finally it renames the temp file to the final path, post-processes it by book type and
 * emits a save event. doInBackground must set lastSavePath before any download, because downBook
 * and procressUnZip both read it.
 */
package com.pelverix.task;

import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.core.MessageSendListener;
import com.core.sdk.task.IWatcherCallback;
import com.core.sdk.task.Task;
import com.core.sdk.task.TaskEvent;
import com.core.sdk.task.TaskService;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.ExceptionUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.NetworkUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.base.BaseTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.exception.ErrorDefinition;
import com.pelverix.exception.InvalidKeyException;
import com.pelverix.model.Book;
import com.pelverix.model.Book.BookType;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.VipInfo;
import com.pelverix.service.SettingService;
import com.pelverix.util.AesCipherUtil;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CancellationException;

import api.ApiClient;
import api.BookApi;
import app.content.BookContentLoader;
import app.content.EpubUtil;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.zeroturnaround.zip.commons.FileUtils;

public class BookDownloadRoboTask extends Task<Book, Object> {
    private static final String TAG = BookDownloadRoboTask.class.getSimpleName();

    /**
     * Final on-disk path of the book, set from the app root dir plus the URL's file name; downBook
     * fails if it is still empty.
     */
    private String lastSavePath = null;

    /**
     * Book read from the task params; downBook also reads it to put the book ID into its
     * incomplete-data error.
     */
    Book mBook = null;

    /**
     * Last percentage published by sendProgress, used to skip repeat updates; starting at 0 means
     * a 0% data update is never published.
     */
    int lastScale = 0;

    /**
     * 对url测试添加域名
     */
    private static String appenedUrlByTest(String url) {
        // Blank or null input yields this empty string unchanged.
        String newUrl = "";

        if (url != null && url.trim().length() != 0) {
            newUrl = url.trim();
            String tmpUrl = StringUtil.toLowerCase(newUrl);
            if (!tmpUrl.startsWith("http:") && !tmpUrl.startsWith("https:")) {
                String rollingCDN = AppPreferences.getUmengConfig()
                        .getCdnPre();
                rollingCDN = StringUtil.isEmpty(rollingCDN) ?  "d1" : rollingCDN;
                String baseUrl = "https://" + rollingCDN + ".books-cdn.example/GoodBooks";
                newUrl = newUrl.startsWith("/") ? baseUrl + newUrl.trim() : baseUrl + "/" + newUrl.trim();
            }
            return newUrl;
        } else {
            return newUrl;
        }
    }

    @Override
    protected Book doInBackground() throws Exception {
        // createTask puts a clone of the caller's Book under "data", so this task works on that
        // copy.
        mBook = (Book) getParams().get("data");
        mBook.setBookFrom(1);
        String bookURL = mBook.getBookURL();

        sendLogMessage("key下载开始");
        String bk;
        try {
            // Key failures are logged through the progress channel and rethrown, so the task fails
            // before any file download.
            bk = procressGetKey(mBook);
        } catch (Exception e) {
            sendLogMessage("key下载失败,errMsg=" + ExceptionUtil.getStackTrace(e));
            throw e;
        }
        // procressGetKey can return a blank string when a retry ends without an exception, so the
        // blank case is rejected here before decryption.
        if (StringUtil.isEmpty(bk)){
            sendLogMessage("key为空");
            throw new Exception("key为空");
        }

        // The same decrypted key is written into three Book fields.
        bk = AesCipherUtil.decrypt(bk);

        mBook.setBookKey2(bk);
        mBook.setBk3(bk);
        mBook.setNbk(bk);
        sendLogMessage("key下载完毕");

        boolean isReleaseMode = true;
        // A CDN flag of 1 switches to test-style URL building with the rolling CDN prefix; any
        // other value uses ApiClient.appendUrlForCDN.
        if (AppPreferences.getUmengConfig().getCdnOpened() == 1) {
            isReleaseMode = false;
        }


        String requestUrl;
        if (!isReleaseMode) {
            requestUrl = appenedUrlByTest(bookURL);
        } else {
            requestUrl = ApiClient.appendUrlForCDN(bookURL);
        }

        LogUtil.i(TAG, "(2)requestUrl=" + requestUrl);

        // The file name comes from the original bookURL, not from the rewritten request URL, so
        // the local name does not depend on the host chosen; a literal "null" name is rejected
        // too.
        String fileNameAndExt = StringUtil.getFileName(bookURL);
        if (TextUtils.isEmpty(fileNameAndExt) || fileNameAndExt.equalsIgnoreCase("null")) {
            throw new IllegalArgumentException("bookUrl:[" + bookURL + "] invalid");
        }

        String bookEnd = IOUtil.getFileSuffix(fileNameAndExt);

        // Matching uses contains, checked in the order txt, epub, pdf; a suffix matching none of
        // these leaves the book's existing format unchanged.
        if (bookEnd != null) {
            bookEnd = StringUtil.toLowerCase(bookEnd.toLowerCase().trim()).replace(" ", "");
            if (bookEnd.contains("txt")) {
                mBook.setBookFormat(Book.BookType.TXT.name());
            } else if (bookEnd.contains("epub")) {
                mBook.setBookFormat(Book.BookType.EPUB.name());
            } else if (bookEnd.contains("pdf")) {
                mBook.setBookFormat(Book.BookType.PDF.name());
            }
        }

        String appRootDir = PathUtil.getAppRootDir();
        IOUtil.mkDir(appRootDir);
        // This must be assigned before procressDownBook, because downBook throws when it is empty
        // and renames the temp file onto it.
        lastSavePath = appRootDir + fileNameAndExt;
        LogUtil.i(TAG, "(3)lastSavePath=" + lastSavePath);
        // The download goes to this temp path first; bytes left here by an earlier attempt are
        // resumed with a Range header.
        String tempSavePath = lastSavePath + "_bak";
        LogUtil.i(TAG, "(4)tempSavePath=" + tempSavePath);

        // Download time and status are set before the snapshot below, so the saved JSON includes
        // them.
        mBook.setDownloadTime(System.currentTimeMillis());
        mBook.setDownloadStatus(1);
        String oldBookDesc = mBook.getBookDesc();
        // The description is blanked only while serializing and is restored in finally, so the
        // returned book keeps it. Any failure writing the info file is ignored and the download
        // still proceeds.
        try {
            mBook.setBookDesc("");
            String keyContent = GsonUtil.getGson().toJson(mBook);
            String bookInfoFilePath = PathUtil.getKinfoPath(bookURL);
            IOUtil.saveFileForText(bookInfoFilePath, keyContent);
        } catch (Exception e) {

        } finally {
            mBook.setBookDesc(oldBookDesc);
        }

        // No extra request parameters are sent; the original URL is passed so fallback attempts
        // can rebuild it on other domains.
        procressDownBook(requestUrl, null, bookURL, tempSavePath);

        LogUtil.i(TAG, "(8)downloadFinished=true");

        sendLogMessage("开始解压");
        String unzipPath = procressUnZip(mBook);
        LogUtil.i(TAG, "(9)unzip finished,unzipPath=" + unzipPath);

        sendLogMessage("保存至数据库");
        mBook.setPrimaryCategory("1");
        SettingService.sendBookSaveEvent(mBook, getSender());
        LogUtil.i(TAG,
                "(10)书籍目录信息处理成功..");

        VipInfo vipInfo = AppPreferences.getVipInfo();

        // The finish log is only sent for a VIP book when the stored VIP info has free time
        // greater than zero.
        if (mBook.isVip() && vipInfo != null && (vipInfo.getVipFreeTime() > 0L)) {
            BookApi bookApi = new BookApi();
            bookApi.recordVipUserLog(mBook.getBookID(), vipInfo.getUserID(), "Finish", null);
        }

        return mBook;
    }

    /**
     * 获取key,都不成功，抛出异常
     */
    public static String procressGetKey(Book book) throws Exception {
        String a = "";
        Exception e = null;
        Exception one = null;
        try {
            a = getKeyFromServer(book);
        } catch (Exception e1) {
            e1.printStackTrace();
            one = e1;
        }
        // A retry is triggered by an exception, a null result or a blank result. An
        // InvalidKeyException from the first call is rethrown at once without retrying.
        if (one != null || a == null || a.trim().length() <= 0) {
            //在域名变动时，，密钥不对时,直接返回,由上层出来悲剧吧
            if (one instanceof InvalidKeyException) throw one;
            // Up to 5 more calls follow, for 6 attempts in all. For example, after a failed first
            // call, retries 1 and 2 throw and retry 3 succeeds: count is 3, e is null and the loop
            // stops. A retry that returns without throwing ends the loop even if its result is
            // blank.
            int count = 0;
            while (true) {
                e = null;
                try {
                    a = getKeyFromServer(book);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e = e1;
                } finally {
                    count++;
                }
                if (e instanceof InvalidKeyException) break;
                if (count >= 5 || e == null) break;
            }
        }
        // Only the last retry's exception is thrown; the first call's non-key exception is dropped
        // once retries have run.
        if (e != null) {
            throw e;
        }
        return a;
    }

    /**
     * 发送错误异常
     */
    private void sendError(Exception e, String requestUrl) {
        // Cancellations are not reported as CDN errors or logged as failures.
        if(!isCancelException(e)) {
            boolean netAvail = NetworkUtil.isAvailable(SupperApplication.getInstance());
            String errorMessage = ExceptionUtil.getStackTrace(e);
            Map<String, String> mapErrorMessage = new HashMap<>();
            // Network availability is recorded with the full stack trace to help separate offline
            // failures from server failures.
            mapErrorMessage.put("err_msg", "network:" + netAvail + "," + errorMessage);
            mapErrorMessage.put("req_url", requestUrl);
            MobclickAgent.onEventValue(SupperApplication.getInstance(), "001_CDN_ERROR", mapErrorMessage, 1);
            sendLogMessage("书籍下载失败,time=" + getTimeNowStr() + ",url=" + requestUrl + ",errMsg=" + errorMessage);
        }
    }

    private static void sendErrorByDownloadKey(Exception e){
        // Reports only the error message, with no request URL. It runs on every failed key call,
        // so one procressGetKey run can report up to 6 events.
        boolean netAvail = NetworkUtil.isAvailable(SupperApplication.getInstance());
        String errorMessage = ExceptionUtil.getErrorMessage(e);
        Map<String, String> mapErrorMessage = new HashMap<>();
        mapErrorMessage.put("err_msg", "network:" + netAvail + "," + errorMessage);
        MobclickAgent.onEventValue(SupperApplication.getInstance(), ErrorDefinition.ERR_BY_BOOK_DOWNLOAD_FOR_KEY.name(), mapErrorMessage, 1);
    }

    /**
     * 获取key
     */
    public static String getKeyFromServer(Book book) throws Exception {
        try {
            BookApi bookApi = new BookApi();
            return bookApi.getBookDownloadKey(book);
        }catch (Exception e){
            // The error is reported and then rethrown so the retry logic in procressGetKey still
            // sees it.
            sendErrorByDownloadKey(e);
            throw e;
        }
    }

    /**
     * 根据用户名来获取新的秘钥
     */
    public static NewKeyModel procressGetKeyByFileName(Book book,String userName) throws Exception {
        NewKeyModel a =null;
        Exception e = null;
        Exception one = null;
        try {
            a = getKeyFromServerByUserName(book,userName);
        } catch (Exception e1) {
            e1.printStackTrace();
            one = e1;
        }
        // Only a null model triggers retries here, since there is no string to blank-check. The
        // retry rules are the same as procressGetKey: at most 5 more calls, and an immediate
        // rethrow on a first InvalidKeyException.
        if (a==null) {
            //在域名变动时，，密钥不对时,直接返回,由上层出来悲剧吧
            if (one instanceof InvalidKeyException) throw one;
            int count = 0;
            while (true) {
                e = null;
                try {
                    a = getKeyFromServerByUserName(book,userName);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    e = e1;
                } finally {
                    count++;
                }
                if (e instanceof InvalidKeyException) break;
                if (count >= 5 || e == null) break;
            }
        }
        if (e != null) {
            throw e;
        }
        return a;
    }

    private static NewKeyModel getKeyFromServerByUserName(Book book, String userName) throws Exception {
        BookApi bookApi = new BookApi();
        return bookApi.getBookDownloadNewKey(book,userName);
    }

    /**
     * 书籍解压
     */
    private String procressUnZip(Book book) throws Exception {
        // The book directory is created before branching, even for types that write nothing into
        // it.
        String unZipDir = PathUtil.getBookDir(book);
        mkUnZipDir(unZipDir);
        // PDF files are treated as zip archives and extracted into the book dir. TXT files are
        // passed to BookContentLoader.encryptBookFile. The listed other types stay at lastSavePath
        // untouched, and any remaining type fails the task.
        if (book.getBookType() == BookType.PDF) {
            EpubUtil.unzip(this.lastSavePath, unZipDir);
        } else if (book.getBookType() == BookType.TXT) {
            unZipTxt(this.lastSavePath, book);
        } else if (book.getBookType() == BookType.PDFV2 || book.getBookType() == BookType.EPUB
                || book.getBookType() == BookType.EBK2 || book.getBookType() == BookType.UMD) {
            LogUtil.d(tag, "BookType=PDFV2,nothing to do");
        } else {
            throw new RuntimeException("未受支持的书籍格式-1");
        }
        return unZipDir;
    }

    public static void unZipTxt(String txtAbsolutePath, Book book) throws Exception {
        // The path returned by encryptBookFile is only logged and not kept.
        String tempRecoveryTxtPath = BookContentLoader.encryptBookFile(txtAbsolutePath, book);
        LogUtil.i(TAG, "newTempTxtPath=" + tempRecoveryTxtPath);
    }

    /**
     * 创建解压目录
     */
    public static void mkUnZipDir(String unZipDir) throws Exception {
        try {
            // forceMkdir creates missing parent dirs too; an IOException is rewrapped with the
            // directory path in the message.
            org.zeroturnaround.zip.commons.FileUtils.forceMkdir(new File(unZipDir));
        } catch (IOException e) {
            throw new Exception("解压目录" + unZipDir + "创建失败!,ErrMsg="
                    + BaseTask.getErrorMessage(e));
        }
    }

    private static boolean isCancelException(Exception e){
        // Returns false for null, so procressDownBook can pass an unset exception.
        return e instanceof CancellationException;
    }

    /**
     * 下载书籍,失败时按配置的下载域名前缀依次重试
     */
    private void procressDownBook(String requestUrl, LinkedHashMap<String, String> paramsMap, String originalURL, String rangeStart) throws Exception {
        // downBook returns true or throws, so a false flag here always means the first attempt
        // threw. A cancellation on this first attempt is not rethrown; it goes on to the fallback
        // loop.
        boolean bool = false;
        try {
            bool = downBook(requestUrl, paramsMap, rangeStart);
        } catch (Exception e1) {
            e1.printStackTrace();
            sendError(e1, requestUrl);
        }
        if (!bool) {
            ConfigInfo cfg = ConfigProvider.getConfigInfo();
            String downloadurlprefix = cfg.getDownloadurlprefix();
            String commonDomain = cfg.getDomain();
            String splitNumberStr = cfg.getDownloadingInfo();
            // Entries are separated by ";"; an entry of the form "domain:weight" takes part in
            // weighted random choice.
            String[] prefixArr = downloadurlprefix.split(";");
            List<String> prefixWithRate=new ArrayList<>();
            for (String item:prefixArr){
                if(item.contains(":")){
                    prefixWithRate.add(item);
                }
            }
            int splitNumberInt = 0;
            // The attempt budget is the last ":"-separated number of the downloading info times
            // the number of prefixes. For example, "x:2" with 3 prefixes allows 6 attempts. If
            // parsing fails the budget stays at 1.
            String[] splitNumberArr=splitNumberStr.split(":");
            int needSend = 1;
            if(splitNumberArr.length>0){
                String theSplitNumberStr = splitNumberArr[splitNumberArr.length -1 ];
                try {
                    int theSplitNumber = Integer.parseInt(theSplitNumberStr);
                    needSend = theSplitNumber * prefixArr.length ;
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
            String prefix;
            do {
                // Entries are visited round-robin by attempt number.
                int currentDomainIndex = splitNumberInt % prefixArr.length;
                prefix = prefixArr[currentDomainIndex].toLowerCase();
                String domain = null;
                // A plain entry is used as the domain directly.
                if (!prefix.contains(":")){
                    domain = prefix;
                }else {
                    // For a weighted entry, r runs from 1 to 100 and is checked against cumulative
                    // weights over all weighted entries, not just this one. With "b:60;c:40" and
                    // r=75, b's total of 60 is too small and c's total of 100 matches, so c is
                    // chosen. If the weights sum below r, the current entry's own domain is used.
                    if(prefix.contains(":")){
                            // 按 "域名:权重" 的权重随机选取一个域名
                            int r = new Random().nextInt(100) + 1;
                            int rate = 0;
                            for (String item:prefixWithRate){
                                String[] itemArr=item.split(":");
                                rate += Integer.valueOf(itemArr[1]);
                                if(r<=rate){
                                    domain=itemArr[0];
                                    break;
                                }
                            }
                        if(domain==null){
                            domain = prefix.split(":")[0];
                        }
                    }
                }
                // With no network the retry loop ends by returning normally, not by throwing.
                if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                    return;
                }
                String newUrl;

                newUrl = ApiClient.appendUrl(originalURL, domain, commonDomain);

                LogUtil.i(TAG, "newRequestUrl=" + newUrl);
                Exception lastExec = null;
                boolean downloaded =false;
                try {
                    downloaded = downBook(newUrl, paramsMap, rangeStart);
                } catch (Exception e3) {
                    LogUtil.e(TAG, "第("
                            + (splitNumberInt + 1) + ")次重试失败!");
                    sendError(e3, newUrl);
                    lastExec = e3;
                } finally {
                    // Counting happens in finally so failed attempts use up the budget too; the
                    // success log after the increment prints this attempt's 1-based number.
                    splitNumberInt++;
                }
                // A user cancellation stops further fallbacks and propagates to the task.
                if(isCancelException(lastExec)){
                    LogUtil.w(TAG,"用户已取消当前任务");
                    throw lastExec;
                }
                if (downloaded) {
                    LogUtil.i(TAG, "第(" + splitNumberInt
                            + ")次重试成功!");
                    return;
                }

            } while (splitNumberInt < needSend);
            String errorMsg = "已经重试了(" + splitNumberInt
                    + ")次，仍然失败。请稍候再试。";
            LogUtil.e(TAG,errorMsg);
            throw new Exception(errorMsg);
        }
    }

    private boolean downBook(String newUrl, LinkedHashMap<String, String> paramsMap, String rangeStart) throws Exception {
        Map<String, String> headers = new HashMap<>();

        headers.put("User-Agent", "SampleReader by Example Studio");

        // Existing temp bytes decide resuming. For example, 1000 bytes present sends "Range:
        // bytes=1000-".
        int curFileSize = Long.valueOf(IOUtil.getFileSize(rangeStart)).intValue();

        FileOutputStream fos = null;

        long receiveSize = 0;

        if (curFileSize > 0) {
            sendLogMessage("断点续传,Range=" + curFileSize);
            headers.put("Range", "bytes=" + curFileSize + "-");
        }

        sendLogMessage("书籍下载请求开始,time=" + getTimeNowStr() + ",url=" + newUrl);

        Request httpUriRequest = OKHttpUtil.buildRequest(newUrl, HttpUtil.Method.GET, paramsMap, headers);

        Response httpResponse = (Response) OKHttpUtil.execute(httpUriRequest, null);

        if (httpResponse == null) throw new Exception("http response is null");

        int responseCode = httpResponse.code();

        // A 200 means the server ignored the range, so the temp file is restarted from empty. A
        // 206 appends and counts existing bytes as received. A 416 or any other code deletes the
        // temp file and leaves no stream, so the check below throws and the next attempt starts
        // from zero.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            IOUtil.delete(rangeStart);
            fos = new FileOutputStream(rangeStart);
        } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
            fos = new FileOutputStream(rangeStart, true);
            receiveSize = curFileSize;
        } else if (responseCode == 416) {
            IOUtil.delete(rangeStart);
        } else {
            IOUtil.delete(rangeStart);
        }

        sendLogMessage("书籍下载请求成功,time=" + getTimeNowStr() + ",code=" + responseCode);

        if (fos == null)
            throw new Exception(
                    "saveDataToFile() fos is null,responseCode="
                            + responseCode + ",requestUrl="
                            + httpUriRequest.url().toString());
        if (StringUtil.isEmpty(this.lastSavePath))
            throw new IllegalArgumentException("lastSavePath is empty");

        ResponseBody body = httpResponse.body();

        if (body == null)
            throw new IllegalArgumentException("saveDataToFile(),body is null");

        InputStream is = body.byteStream();

        if (is == null)
            throw new IllegalArgumentException(
                    "saveDataToFile(),body.getContent() is null");

        // Guards against a negative starting count.
        if (receiveSize <= 0) {
            receiveSize = 0;
        }

        // contentLength is -1 when unknown, in which case the header is tried as a fallback. For a
        // 206 it covers only the remaining bytes, so existing bytes are added: 1000 present plus
        // 4000 sent gives a total of 5000.
        long contentLength = body.contentLength();

        if (contentLength <= 0) {
            String contentLengthHeader = httpResponse.header("Content-Length");
            if (StringUtil.isNotEmpty(contentLengthHeader)) {
                contentLength = Long.parseLong(contentLengthHeader.trim());
            }
        }

        long fileSize = contentLength + receiveSize;

        byte[] buf = new byte[4096];

        boolean isCancelDownload = false;

        try {
            sendLogMessage("数据接收开始,rec=" + receiveSize + ",total=" + fileSize);
            // Reads up to 4096 bytes at a time and stops on end of stream or when the task is
            // canceled or error-stopped. A stop with data still pending counts as a cancel, and
            // that chunk is not written.
            for (; ; ) {
                int ch = is.read(buf, 0, buf.length);
                if (ch == -1 || getStatus() == Status.CANCELED || getStatus() == Status.ERROR_STOPED) {
                    if (ch != -1) {
                        isCancelDownload = true;
                    }
                    sendLogMessage("数据接收结束,rec=" + receiveSize + ",total=" + fileSize);
                    sendProgress(receiveSize, fileSize);
                    fos.close();
                    // The stream is nulled after closing so the finally block does not close it
                    // again.
                    fos = null;
                    break;
                }

                // In the resume case this matches only before the first write, so only the first
                // chunk's size is logged.
                if (receiveSize == curFileSize) {
                    sendLogMessage("数据接收中,收到" + ch + "个字节");
                }

                fos.write(buf, 0, ch);
                // Each chunk is flushed so an interrupted download leaves usable bytes in the temp
                // file for a later Range resume.
                fos.flush();

                receiveSize += ch;

                sendProgress(receiveSize, fileSize);

            }
        } finally {
            HttpUtil.closeFileOutPutStream(fos);
            body.close();
        }

        // On cancel the temp file is kept, so a later run can resume from it.
        if(isCancelDownload){
            sendLogMessage("用户手动取消了下载");
            throw new CancellationException("任务" + getName() + "已取消。");
        }

        // Completeness is checked only when the total is known; with an unknown length, whatever
        // arrived is accepted. An incomplete result deletes both files, so the next attempt starts
        // from zero.
        if (fileSize > 0 && receiveSize < fileSize) {

            IOUtil.delete(this.lastSavePath);
            IOUtil.delete(rangeStart);

            String bookId = mBook != null ? mBook.getBookID() : "";

            throw new Exception("Data packet is not complete,rec=["
                    + receiveSize + "/" + fileSize + "],bookID="+bookId);
        }

        try {
            // Any existing final file is removed before the move; errors here are ignored.
            IOUtil.deleteFileByRename(this.lastSavePath);
            IOUtil.delete(this.lastSavePath);
        } catch (Exception e) {

        }

        try {
            // On a move failure both paths are force-deleted and the error is rethrown.
            FileUtils.moveFile(new File(rangeStart), new File(this.lastSavePath));
            return true;
        } catch (Exception e) {
            sendLogMessage("文件移动失败");
            FileUtils.forceDelete(new File(this.lastSavePath));
            FileUtils.forceDelete(new File(rangeStart));
            throw e;
        }
    }

    private void sendProgress(long rec, long total) {

        Progress progress = new Progress();
        progress.setCurrent((int) rec);
        progress.setTotal((int) total);
        // Only a change in whole percentage is published. For example, 2048 of 10000 gives 20, and
        // later chunks stay silent until 30.
        int currentScale = (int) (progress.getCurrent() * 100.0 / progress.getTotal());
        progress.setScale(currentScale);
        if (currentScale != lastScale) {
            lastScale = currentScale;
            setProgress(progress);
        }

    }


    /**
     * Log lines ride on a zero-scale progress object. They are always published and do not touch
     * lastScale.
     */
    private void sendLogMessage(String logMessage) {
        Progress progress = new Progress();
        progress.setCurrent(0);
        progress.setTotal(100);
        progress.setScale(0);
        progress.setLogMsg(logMessage);
        setProgress(progress);
    }

    private static String getTimeNowStr(){
        return DateUtil.formatDate(System.currentTimeMillis(),"HH:mm:ss");
    }

    public static <T> void createTask(MessageSendListener service,
                                      IWatcherCallback<T> callback, Book book) {
        // The task is keyed by book ID, so the ID and title identify it in the task service.
        TaskEvent taskEvent = new TaskEvent(TaskService.LOCATION);
        taskEvent.setTaskId(book.getBookID());
        taskEvent.setTaskName(book.getBookTitle());
        taskEvent.setClazz(BookDownloadRoboTask.class);
        taskEvent.setOperatorFlags(22);
        taskEvent.setTaskFlags(16);
        HashMap<String, Serializable> map = new HashMap<>();
        // A clone is passed so the task does not mutate the caller's Book; doInBackground reads it
        // back under "data".
        map.put("data", book.clone());
        taskEvent.setParams(map);
        taskEvent.setMaxRetryCount(0);
        taskEvent.setWatcher(callback);
        service.sendEvent(taskEvent);
    }
}
