/*
 * Supplies the page builder with chapters of an online book. The chapter list comes from a cached
 * JSON file or the book API, and is filtered and shared with the reading activity's chapter cache.
 * Chapter text is downloaded per index, cut into paragraph items at markers, and given a trailing
 * placeholder item. initSpacing must run first, because every other method indexes into the
 * chapters list it fills. Prefetching of neighbouring chapters and the chapter state both depend
 * on which free, VIP or discount rule the book currently meets.
 */
package com.pelverix.core.old;

import android.content.Context;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.IOUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.core.ChapterInfo;
import com.pelverix.core.ReadRecord;
import com.pelverix.core.ReaderStyle;
import com.pelverix.db.UserDao;
import com.pelverix.exception.NetworkInvalableException;
import com.pelverix.model.Book;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.task.online.DownloadOnLineFreeBookTask;
import com.pelverix.util.AppPreferences;
import com.pelverix.util.PathUtil;
import com.pelverix.util.PlatformUtil;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import api.BookApi;

public class OnlineChapterReader extends BookPageBuilder {

    public OnlineChapterReader(Context context, ReaderStyle readerStyle,
                               ReadRecord readRecord, Book book, UserDao userDao) {
        super(context, readerStyle, readRecord, book);
    }

    /**
     * Fills the chapter list, then loads the recorded chapter and may prefetch its neighbours; the
     * order matters because resetPosition returns without loading when the list is empty.
     */
    public void initSpacing() throws Exception {
        loadChapterList();
        resetPosition();
    }


    /**
     * A failure loading the current chapter propagates to the caller, while neighbour prefetch
     * failures are only printed, so a bad neighbour never stops the current chapter from opening.
     */
    private void resetPosition() throws Exception {
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        int index = readRecord.getChapterIndex();
        // Clamps a stale record into range, e.g. a recorded index 12 with 10 chapters loads
        // chapter 9, and -1 loads chapter 0.
        if (index < 0) {
            index = 0;
        } else if (index >= chapters.size()) {
            index = chapters.size() - 1;
        }
        loadChapter(true,index);

        // 优惠活动时跳过请求上一章/下一章
        if(getBook().hasDiscount()){
            return;
        }
        int prev = index - 1;
        int next = index + 1;
        boolean hasPre = prev >= 0 && prev < chapters.size();
        boolean hasNext = next >= 0 && next < chapters.size();
        if (getBook() != null && (getBook().hasFree() || User.hasGlobalFree())) {
            // 如果是限免或是在全本免费时间内
            if (hasPre) {
                try {
                    loadChapter(true,prev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (hasNext) {
                try {
                    loadChapter(true,next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // VIP逻辑 在VIP期限时间内，自动请求前后的章节。
        VipInfo info = AppPreferences.getVipInfo();
        if (getBook() != null && getBook().isVip()
                && info != null && info.getVipFreeTime() > 0) {
            if (hasPre) {
                try {
                    loadChapter(true,prev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (hasNext) {
                try {
                    loadChapter(true,next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // 需要花费金币的，当发现上一章是免费的 就自动请求上一章。同理下一章也是
        if (hasPre) {
            OnLineChapterInfo preInfo = chapters.get(prev).getOnLineChapterInfo();
            if (preInfo != null && preInfo.getCoin() <= 0) {
                try {
                    loadChapter(true,prev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (hasNext) {
            OnLineChapterInfo nextInfo = chapters.get(next).getOnLineChapterInfo();
            if (nextInfo != null && nextInfo.getCoin() <= 0) {
                try {
                    loadChapter(true,next);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void loadChapterList() throws Exception {
        // Replaces the list and hands the same list to the activity's chapter cache, so both see
        // identical indices.
        chapters = loadChapterInfos(book.getBookID());
        Book book = this.book;
        String bID = book.getBookID();
        BookReadingActivityNew.updateChapterCache(bID, this.chapters);
    }

    @Override
    public String readContent(int id) throws Exception {
        String str = null;
        int startIndex = id;
        // endIndex equals id, so the loop body runs at most once, for the requested chapter.
        int endIndex = id + 0;
        int maxSize = chapters.size();
        int currentIndex = id;
        OnLineChapterContent cp = null;
        while (currentIndex <= endIndex && currentIndex < maxSize) {
            ChapterInfo chapter = chapters.get(id);
            OnLineChapterInfo onLineChapterInfo = chapter.getOnLineChapterInfo();
            // Chapters with no online info or with type 1 are skipped without downloading, which
            // leaves cp null and yields the blank placeholder text.
            if (onLineChapterInfo == null) {
                currentIndex++;
                continue;
            }
            if (onLineChapterInfo.getType() == 1) {
                currentIndex++;
                continue;
            }
            try {
                cp = DownloadOnLineFreeBookTask.downloadChapterContent(onLineChapterInfo, book, currentIndex);
            } catch (Exception e) {
                if (startIndex == currentIndex) {
                    // A network error with a message is returned as the chapter text instead of
                    // thrown, so the reader can show it as a page; splitIntoPages recognises its
                    // fixed network message and marks those paragraphs with type 2.
                    if (e instanceof NetworkInvalableException && StringUtil.isNotEmpty(e.getMessage())) {
                        return e.getMessage();
                    } else {
                        throw e;
                    }
                }
            }
            currentIndex++;
        }
        if (cp != null) {
            str = cp.getContent();
            // A positive self-used coin amount means the download included a purchase, which is
            // reported as an automatic-purchase event.
            if (cp.getSelfUsedCoin() > 0) {
                PlatformUtil.onEventWithParam("Purchase_Succeed", "自动购买" + PlatformUtil.getBookTypeSuffix(book));
            }
        } else {
            // Two full-width spaces stand in for missing or empty content so pagination always
            // receives non-empty text.
            str = "　　";
        }
        if (str == null || str.length() <= 0) {
            str = "　　";
        }
        return str;
    }

    @Override
    public ArrayList<ShowableItem> splitIntoPages(String text, int chapterIndex) throws Exception {
        if (text == null || text.trim().length() == 0) {
            text = "　　";
        }
        boolean isError = "网络不好,请检查网络设置\n重新获取".equals(text);
        ArrayList<ShowableItem> results = new ArrayList<>();
        // Item 0 is always the book title with type 3, ahead of any body paragraphs.
        addParagraphWithType(results, book.getBookTitle(), 3);
        text = markParagraphs(text);
        String[] tmps = text.split("##p#");
        int intFont = isError ? 2 : 0;
        for (String tmp : tmps) {
            // Empty pieces come from adjacent markers, e.g. a CR LF pair yields two markers with
            // an empty piece between them.
            if (tmp == null || tmp.trim().length() == 0) {
                continue;
            }
            // Long paragraphs are cut into 2000-character items, e.g. 4500 characters become items
            // of 2000, 2000 and 500.
            if(tmp.length() > 2000){
                int tmppos = 0;
                int lines = 2000;
                while (tmppos < tmp.length()) {
                    int endIndex = tmppos + lines;
                    if (endIndex > tmp.length()) {
                        endIndex = tmp.length();
                    }
                    if(tmppos == endIndex)
                        break;
                    String item = tmp.substring(tmppos, endIndex);
                    addParagraphWithType(results, item, intFont);
                    tmppos += lines;
                }
            }else{
                addParagraphWithType(results, tmp, intFont);
            }
        }
        // The placeholder item is appended last unless hasGrantNote already finds one, so results
        // normally end with it.
        if (!hasGrantNote(results))
            results.add(new PlaceholderItem("打赏#讨论").setPageIndex(1));
        //皮肤切换时，跳转到上一次的阅读点、
        if (readRecord == null) {
            return results;
        }
        int toLastChapterIndex = readRecord.getChapterIndex();
        if (toLastChapterIndex == chapterIndex) {
            boolean toLast = readRecord.isSkinToLast();
            if (toLast) {
                // 倒数第二项
                int lastIndex = results.size() - 2;
                if (lastIndex > 0) {
                    readRecord.setShowableIndex(lastIndex);
                    ShowableItem secondLastItem = results.get(lastIndex);
                    String p = secondLastItem != null && secondLastItem.getText() != null ? secondLastItem.getText() : "";
                    int ll = 0;
                    // Positions the reader about 100 characters before the paragraph end, e.g. a
                    // 350-character paragraph gives offset 250, and one of 100 or fewer gives 0.
                    if (p.length() > 100) {
                        ll = p.length() - 100;
                    }
                    readRecord.setIndexOfShowable(ll);
                }
                // The flag is cleared after one use so later pagination of this chapter starts
                // normally.
                readRecord.setSkinToLast(false);
            }
        }
        return results;
    }

    @Override
    public boolean isLoaded() {
        boolean isLoaded = super.isLoaded();
        if (isLoaded) {
            return true;
        } else {
            // Only when the base class reports not loaded and the view sits at offset 0 of the
            // chapter's first item are earlier chapters checked; any earlier type 2 chapter keeps
            // the state not loaded, otherwise it counts as loaded.
            if (getStartShowable() == 0 && getStartIndexOfShowable() == 0) {
                // 当前显示位置在本章开始位置
                // 之前的章节中有类型为2的章节时，视为未加载
                int tmpChapterIndex = readRecord.getChapterIndex() - 1;
                if (tmpChapterIndex >= 0) {
                    boolean tmpIsLoaded = true;
                    for (int i = tmpChapterIndex; i >= 0; i--) {
                        ChapterInfo f = chapters.get(i);
                        OnLineChapterInfo fs = f.getOnLineChapterInfo();
                        if (fs != null && fs.getType() == 2) {
                            tmpIsLoaded = false;
                            break;
                        }
                    }
                    return tmpIsLoaded;
                }
            }
        }
        return isLoaded;
    }

    private static List<ChapterInfo> loadChapterInfos(String bookID) throws Exception {
        String chapterPath = PathUtil.getChapterInfoListPath(bookID);
        File file = new File(chapterPath);
        List<OnLineChapterInfo> infos = null;
        // A file of 10 bytes or fewer is treated as missing, and unparsable JSON deletes the file
        // so the network path rebuilds it.
        if (file.exists() && file.length() > 10) {
            try {
                Type type = new TypeToken<List<OnLineChapterInfo>>() {
                }.getType();
                String json = IOUtil.getFileForText(file.getAbsolutePath());
                infos = GsonUtil.getGson().fromJson(json, type);
            } catch (Exception e) {
                IOUtil.deleteFile(file);
            }

        }
        List<ChapterInfo> list = null;
        if (infos != null && infos.size() > 0) {
            list = toChapterInfos(infos, bookID);
        } else {
            DownloadOnLineFreeBookTask.checkNetwork();
            BookApi bookApi = new BookApi();
            // The API call is retried once; a second failure propagates to the caller.
            try {
                infos = bookApi.getAllChapterInfo(bookID);
            } catch (Exception e) {
                infos = bookApi.getAllChapterInfo(bookID);
            }
            if (infos == null || infos.size() == 0) {
                throw new Exception("获取章节列表失败！");
            }
            IOUtil.mkDir(PathUtil.getOnlineBookDir(bookID));
            // Each entry is stamped with the book id before saving, so later reads of the cached
            // file carry it; a failed save is only printed and the downloaded list is still used.
            for (OnLineChapterInfo i : infos) {
                if (i != null) {
                    i.setBookId(bookID);
                }
            }
            try {
                IOUtil.saveFileForText(chapterPath, GsonUtil.getGson().toJson(infos));
            } catch (Exception e) {
                e.printStackTrace();
            }
            list = toChapterInfos(infos, bookID);
        }

        return list;
    }

    // 转换章节列表，前10章中有类型为1的章节时排除所有类型为1的章节
    private static List<ChapterInfo> toChapterInfos(List<OnLineChapterInfo> infos, String bookID) {
        List<ChapterInfo> list = new ArrayList<>();
        if (infos != null && infos.size() > 0) {
            int size = infos.size();
            int compareCount = 10;// 比较前10章
            boolean hasFreeChapter = false;
            // Only the first 10 entries decide, but the filter then removes type 1 entries from
            // the whole list; a type 1 entry first seen at position 12 leaves every entry in
            // place.
            for (int i = 0; i < size && i < compareCount; i++) {
                OnLineChapterInfo f = infos.get(i);
                if (f.getType() == 1) {
                    hasFreeChapter = true;
                    break;
                }
            }

            if (hasFreeChapter) {// 去掉类型为1的章节
                for (int i = 0, size2 = infos.size(); i < size2; i++) {
                    OnLineChapterInfo f = infos.get(i);
                    if (f.getType() == 1) {// 过滤指定不需要的章节
                        continue;
                    }
                    list.add(new ChapterInfo(bookID, f));
                }
            } else {// 全部章节
                for (int i = 0, size2 = infos.size(); i < size2; i++) {
                    OnLineChapterInfo f = infos.get(i);
                    list.add(new ChapterInfo(bookID, f));
                }
            }
        }
        return list;

    }

    /**
     * Turns paragraph and line-break tags of any case, and each CR or LF, into the "##p#" marker,
     * e.g. "a<BR/>b\nc" becomes "a##p#b##p#c".
     */
    public static String markParagraphs(String content) {
        content = content.replaceAll("<(\\s)*[/]*(?i)p[/]*(\\s)*>", "##p#");
        content = content.replaceAll("<(\\s)*[/]*(?i)br[/]*(\\s)*>", "##p#");
        // This is a character class, so each CR or newline is replaced individually.
        content = content.replaceAll("[\\r\\n]", "##p#");
        return content.trim();
    }

    /**
     * 返回章节状态
     */
    @Override
    public int getOnlineTaskCode(int id) {
        ChapterInfo chapter = chapters.get(id);
        OnLineChapterInfo info = chapter.getOnLineChapterInfo();
        //需要的金币数量
        int tmpNeedCoinNum = 0;
        int currentState = DownloadOnLineFreeBookTask.STATE_OK;//默认成功
        VipInfo vipInfo = AppPreferences.getVipInfo();
        String tmpLogCoinInfo = "";
        // Checks run in order VIP within its free period, limited-free book, global free,
        // discount, then per-chapter pay info; the first match sets the cost.
        if (getBook().isVip() && vipInfo != null && vipInfo.getVipFreeTime() > 0) {
            tmpLogCoinInfo = "VIP";
            //如果是VIP且在期限内，金币数量为0
        } else if (getBook().hasFree()) {
            tmpLogCoinInfo = "限免";
            //如果是限免，金币数量为0
        } else if (User.hasGlobalFree()) {
            tmpLogCoinInfo = User.getTextOnGlobalFree();
            //如果是全局免费，金币数量为0
        } else {
            // 优惠活动逻辑
            if (getBook().hasDiscount()) {
                // 如果有优惠活动
                tmpNeedCoinNum = getBook().getDiscountGoldNum();
                tmpLogCoinInfo = getBook().getDiscountGoldNum() + "分一章";
            } else {
                tmpNeedCoinNum = R2aActivity.getChapterPayInfo(info, info.getCoin(), book).getPayNum();
                tmpLogCoinInfo = tmpNeedCoinNum + "金币";
            }

        }
        LogUtil.d(logTag, "getAndSaveChapterContentStr(),tmpLogCoinInfo=" + tmpLogCoinInfo);
        // With a needed cost of zero the state stays STATE_OK without querying the download task,
        // which also covers a discount of zero gold.
        if (tmpNeedCoinNum > 0) {
            currentState = DownloadOnLineFreeBookTask.getChapterState(info, getBook(), (float) tmpNeedCoinNum);
            LogUtil.d(logTag, "getAndSaveChapterContentStr(),state=" + currentState);
        }
        return currentState;
    }
}
