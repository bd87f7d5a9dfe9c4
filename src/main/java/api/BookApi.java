/*
 * Sends the reader app's book-store requests through methods inherited from ApiClient and turns
 * the replies into model objects. The requests cover listings, search, tags, chapters, purchases,
 * rewards and configuration. Two request styles sit side by side. In the first, an endpoint name
 * goes to generateUrl or generateUrlV2, a Map<String,String> is sent with post or get, and
 * Result.getReturnJSON is unwrapped. In the second, a RequestParam from RequestParamManager and a
 * Map<String,Object> go through autoStart, the ResponseModel passes checkResult, and getData is
 * returned. Most failures become ServerException tagged with the endpoint's last path segment,
 * though a few methods print the error and return null instead.
 */
package api;

import android.text.TextUtils;

import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.DateUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelverix.db.UpdateExtraInfoDao;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.BookRechargeType;
import com.pelverix.enums.BookReqType;
import com.pelverix.enums.VIPReqType;
import com.pelverix.enums.WritingStatus;
import com.pelverix.exception.GoldCoinTooLittleException;
import com.pelverix.exception.InvalidKeyException;
import com.pelverix.exception.ServerException;
import com.pelverix.http.resp.RespBookItem;
import com.pelverix.http.resp.RespBookUpdateFlag;
import com.pelverix.http.resp.RespHobbyItem;
import com.pelverix.http.resp.RespHobbyItemsWrapper;
import com.pelverix.http.resp.RespPreparReadContent;
import com.pelverix.http.resp.RespTemp;
import com.pelverix.http.resp.RespTempPageModel;
import com.pelverix.http.resp.RespVipCard;
import com.pelverix.model.AppVersion;
import com.pelverix.model.AwardRecordResult;
import com.pelverix.model.Book;
import com.pelverix.model.BookHobby;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookReviewInfo;
import com.pelverix.model.BookTag;
import com.pelverix.model.BookUpdateFlagNew;
import com.pelverix.model.BuyChapterResult;
import com.pelverix.model.CardInfo;
import com.pelverix.model.CategoryBooks;
import com.pelverix.model.CategoryTag;
import com.pelverix.model.Comments;
import com.pelverix.model.ConfigInfo;
import com.pelverix.model.FreeLimitModel;
import com.pelverix.model.HomeInfos;
import com.pelverix.model.HotModelByTag;
import com.pelverix.model.JXBookTagInfo;
import com.pelverix.model.JXCardMoreModel;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.JXModel;
import com.pelverix.model.JXPrimaryTitle;
import com.pelverix.model.JXTitle2;
import com.pelverix.model.KeyWordSearchBooks;
import com.pelverix.model.NewKeyModel;
import com.pelverix.model.OnLineBatchChapterConfig;
import com.pelverix.model.OnLineBuyResult;
import com.pelverix.model.OnLineChapterContent;
import com.pelverix.model.OnLineChapterInfo;
import com.pelverix.model.PrepareReadContent;
import com.pelverix.model.Rank;
import com.pelverix.model.ReadTimeItem;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.ServerConfigModel;
import com.pelverix.model.Special;
import com.pelverix.model.TempPageModel;
import com.pelverix.model.UpdateExtraInfo;
import com.pelverix.model.VipCard;
import com.pelverix.model.VipInfo;
import com.pelverix.model.XPathModel;
import com.pelverix.model.bookdetail.BookInfo;
import com.pelverix.model.bookdetail.BookItem;
import com.pelverix.model.resp.AdvertContent;
import com.pelverix.model.resp.AwardInfo;
import com.pelverix.model.resp.BSAdvertBanner;
import com.pelverix.model.resp.LstBook;
import com.pelverix.model.resp.LstChapterInfo;
import com.pelverix.model.resp.LstJXImageItem;
import com.pelverix.model.resp.LstPinterestTagInfo;
import com.pelverix.model.resp.PinterestTagInfo;
import com.pelverix.model.temp.LstTempBook;
import com.pelverix.model.temp.SFHelper;
import com.pelverix.model.temp.TempKey;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.task.pv.AddDGTask;
import com.pelverix.util.AppPreferences;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares no mutable fields of its own, only three final Gson Type values. Every call builds its
 * own parameter map, so one instance can serve many requests without carrying data from one call
 * to the next.
 */
public class BookApi extends ApiClient {

    /**
     * The anonymous TypeToken subclass keeps the full generic type Result<List<Book>>, which Gson
     * needs to build Book elements instead of raw maps. It is built once per instance and shared
     * by the nine list-of-Book endpoints below.
     */
    private final Type listBookType = new TypeToken<Result<List<Book>>>() {
    }.getType();
    /**
     * Shared by getBookTagsByBookId and getBookTagsByCategoryId; getHotTags builds an equal token
     * inline instead.
     */
    private final Type listBookTagType = new TypeToken<Result<List<BookTag>>>() {
    }.getType();
    private final Type listCardInfoType = new TypeToken<Result<List<CardInfo>>>() {
    }.getType();

    /**
     * Posts to GetBooks with clientVersion fixed at "5.2" and the page number as decimal text. A
     * null reply gives null, otherwise the returnJSON list, which may itself be null.
     */
    public List<Book> getBooksByType(String type, int pageNumber) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", "5.2");
        params.put("type", type);
        params.put("pageNumber", String.valueOf(pageNumber));
        Result<List<Book>> res = post(generateUrl("GetBooks"), params, listBookType);
        return res != null ? res.getReturnJSON() : null;
    }

    public List<Book> getBooksByKeyWords(String key, int pageNumber) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientVersion", "5.2");
        // The keyword goes out under the same "type" field as getBooksByType, marked by a leading
        // K; for example, key "abc" is sent as "Kabc".
        params.put("type", "K" + key);
        params.put("pageNumber", String.valueOf(pageNumber));
        Result<List<Book>> res = post(generateUrl("GetBooksByKeyWords"), params, listBookType);
        return res != null ? res.getReturnJSON() : null;
    }

    /**
     * Keyword search through the RequestParam pipeline. Unlike getBooksByKeyWords, page index and
     * page size are sent as separate numeric values and the reply is a KeyWordSearchBooks wrapper,
     * not a bare list.
     */
    public KeyWordSearchBooks searchBooksByKeyWords(String key, int pageIndex, int pageSize) throws Exception {
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_KEY_WORDS();
        String url = rp.getUrl();

        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        params.put("Key", key);


        // The URL is only used to label errors passed to checkResult; the request itself is
        // addressed by rp inside autoStart, so shortening it here does not change the target.
        url = getShortUrl(url);

        Type type = new TypeToken<ResponseModel<KeyWordSearchBooks>>() {
        }.getType();
        ResponseModel<KeyWordSearchBooks> res;
        try {
            // Any exception from autoStart is rethrown unchanged, so callers see the original type
            // rather than a ServerException wrapper as in getBooksByBookTag.
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        // checkResult runs before getData is read, so the data accessor is only reached when it
        // returns normally.
        checkResult(res, url);
        return res.getData();
    }

    /**
     * 获取用户的书籍
     *
     * @param username   用户名
     * @param pwd        密码
     * @param pageNumber 页码
     */
    public List<Book> getMyBooks(String username, String pwd, int pageNumber)
            throws Exception {
        // Same request as getMyBooksOfType except UserBookType, which is 1 here and 3 there; both
        // share the parsing in getMyBooksByUser.
        return getMyBooksByUser(username, pwd, pageNumber, 1);
    }

    public List<Book> getMyBooksOfType(String username, String pwd, int pageNumber)
            throws Exception {
        return getMyBooksByUser(username, pwd, pageNumber, 3);
    }

    /**
     * Fetches the raw reply as a String first so that an empty reply or a bare "0" can be told
     * apart from JSON. Both of those mean no list and return null. Anything else must parse as
     * Result<List<Book>>, or a ServerException is thrown.
     */
    public List<Book> getMyBooksByUser(String username, String pwd, int pageNumber,
                                       int bookType)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("BookStore_uID", username);
        // String.valueOf on a null pwd sends the four letters "null", not an absent field.
        params.put("BookStore_pWD", String.valueOf(pwd));
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("UserBookType", String.valueOf(bookType));
        String url = generateUrl("GetMyBooks");
        Map<String, String> shortParamsMap = new HashMap<>();
        shortParamsMap.put("UserBookType", String.valueOf(
                bookType));
        // Keeps only the text after the last slash for error messages; for example,
        // "a/b/GetMyBooks" gives "GetMyBooks". With no slash, lastIndexOf returns -1 and the whole
        // URL is kept.
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            // Transport failures are wrapped with the endpoint name, so callers can tell which
            // call failed from the ServerException alone.
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        List<Book> res = null;
        // Trimming lets a reply such as "0\r\n" count as the no-books marker; an empty or null
        // string skips parsing and leaves res null.
        if (!StringUtil.isEmpty(respStr) && !"0".equals(respStr.trim())) {
            Result<List<Book>> result = null;
            try {
                // Parse errors are dropped here on purpose: both malformed JSON and a JSON literal
                // null leave result null, and the single check below turns either case into the
                // same "data convert exception".
                result = (Result<List<Book>>) GsonUtil.getGson().fromJson(respStr, listBookType);
            } catch (Exception e) {
            }
            if (result == null) {
                throw new ServerException(shortUrl, "data convert exception");
            }
            res = result.getReturnJSON();
        }
        return res;
    }

    /**
     * Records a Buy action and posts the purchase with UserBookType 9. It then submits source
     * tracking for paid purchases and reports success only when the server answers "true". A
     * "-100" reply raises GoldCoinTooLittleException before any tracking happens.
     */
    public Boolean purchaseBook(String bookID, String uid, String pwd, int goldCoinNum, boolean isVip, String requestId, Book book) throws Exception {
        // Submitted before the network call, so the action is queued whether or not the purchase
        // request succeeds.
        AddDGTask.submit(bookID, ACTION_TYPE.Buy, requestId);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        params.put("BookStore_uID", uid);
        params.put("BookStore_pWD", pwd);
        params.put("UserBookType", "9");
        // Booleans travel as "1" or "0" here, unlike purchaseChapters, which sends "true" or
        // "false".
        params.put("isVip", isVip ? "1" : "0");
        params.put("goldNum", String.valueOf(goldCoinNum));
        String res = post(generateUrl("PurchaseHistory"), params, String.class);
        // Compared without trimming, so only an exact "-100" raises the balance exception; the
        // success test below trims first.
        if ("-100".equals(res)) {
            throw new GoldCoinTooLittleException("余额不足，请先充值！");
        }
        // Source tracking runs only for a positive coin amount, and it runs for any reply other
        // than "-100". A missing book or empty source falls back to "0". A missing book or empty
        // time falls back to the current time as yyyy-MM-dd HH:mm:ss. Any exception here is
        // printed and swallowed, so tracking can never fail the purchase.
        if (goldCoinNum > 0) {
            try {
                String source;
                if (book == null || StringUtil.isEmpty(book.getFromSource())) {
                    source = "0";
                } else {
                    source = book.getFromSource();
                }
                String fromDate;
                if (book == null || StringUtil.isEmpty(book.getFromTime())) {
                    fromDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                } else {
                    fromDate = book.getFromTime();
                }
                TempUserSourceParam surceParam = TempUserSourceParam.createByBuy(bookID, source);
                surceParam.setGold(goldCoinNum);
                surceParam.setSourceDate(fromDate);
                SFHelper.submit(surceParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null reply or anything other than "true", ignoring case and surrounding blanks, yields
        // false.
        return res != null && res.trim().equalsIgnoreCase("true");
    }

    public List<Book> getBooksBySeriesId(String seriesID, int pageNumber, String type)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("seriesID", seriesID);
        // The current millisecond time is appended to the caller's type, so each call sends a
        // different value; for example, type "S" at 1700000000000 ms is sent as "S1700000000000".
        params.put("type", type + System.currentTimeMillis());
        params.put("pageNumber", String.valueOf(pageNumber));
        Result<List<Book>> res = post(generateUrl("getBooksBySeriesID"), params, listBookType);
        return res != null ? res.getReturnJSON() : null;
    }

    /**
     * Plain GET with the version index as a query value. A null reply or a bare "1", after
     * trimming, gives null; any other text is parsed as Result<ConfigInfo> and its returnJSON is
     * returned.
     */
    public ConfigInfo getConfigInfo(int index) throws Exception {
        String url = "http://apps.reader.example/sx/GetConfigInfo.aspx?ver=" + index;
        String resp = get(url, String.class);
        if (resp != null && !"1".equals(resp.trim())) {
            Type t = new TypeToken<Result<ConfigInfo>>() {
            }.getType();
            Result<ConfigInfo> result = GsonUtil.getGson().fromJson(resp,
                    t);
            return result.getReturnJSON();
        }
        return null;
    }

    /**
     * Posts the book ID and returns the comment list, or null when the reply is null.
     */
    @SuppressWarnings("serial")
    public List<Comments> getComments(String bookID, int topNum)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        // A topNum of zero or less leaves the field out entirely, so the server uses its own
        // default count.
        if (topNum > 0)
            params.put("topnum", String.valueOf(topNum));
        Type type = new TypeToken<Result<List<Comments>>>() {
        }.getType();
        Result<List<Comments>> result = post(generateUrl("GetComments"), params, type);
        return result == null ? null : result.getReturnJSON();
    }

    /**
     * Reads hot search words as one plain-text reply separated by ":::"; for example, "a:::b:::c"
     * gives [a, b, c]. Transport failures and an empty reply both raise ServerException.
     */
    public ArrayList<String> getHotKeys() throws Exception {
        String url = generateUrl("hotkeys");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String result;
        try {
            result = get(url, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(result)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        ArrayList<String> res = new ArrayList<String>();
        // String.split drops trailing empty pieces, so "a:::b:::" gives [a, b], and a reply made
        // only of separators gives a zero-length array. The length check then leaves the list
        // empty.
        String[] keyArr = result.split(":::");
        if (keyArr.length > 0) {
            res.addAll(Arrays.asList(keyArr));
        }
        return res;
    }

    /**
     * Empty input returns null without any request. The ":::"-separated IDs are rewritten to
     * commas, so "12:::34" is sent as "12,34". The LstTempBook reply is then converted to LstBook
     * before its books are returned.
     */
    public List<Book> getBookInfos(String bookIds) throws Exception {
        if (StringUtil.isEmpty(bookIds))
            return null;
        bookIds = bookIds.replace(":::", ",");
        RequestParam rp = RequestParamManager.GET_BOOK_INFOS();
        Map<String, Object> params = new HashMap<>();
        params.put("BookIds", bookIds);
        String url = rp.getUrl();
        url = getShortUrl(url);
        Type type = new TypeToken<ResponseModel<LstTempBook>>() {
        }.getType();
        ResponseModel<LstTempBook> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        LstTempBook lstTb = res.getData();
        // toLstBook may give null, in which case the method returns null rather than an empty
        // list.
        LstBook lstb = lstTb.toLstBook();
        return lstb == null ? null : lstb.getBooks();
    }

    /**
     * Fetches every chapter of a book and, as a side effect, stores the chapter count for that
     * book through UpdateExtraInfoDao. The count is only saved when the reply carries data; a null
     * data part returns null and saves nothing.
     */
    public List<OnLineChapterInfo> getAllChapterInfo(String bookID) throws Exception {

        List<OnLineChapterInfo> res = null;
        RequestParam rp = RequestParamManager.GET_ALL_CHAPTER_INFO_BY_BOOKID();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookID);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<LstChapterInfo>>() {
        }.getType();
        ResponseModel<LstChapterInfo> rInfo;
        try {
            rInfo = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(rInfo, shortUrl);
        LstChapterInfo l = rInfo.getData();
        if (l != null) {
            res = l.getChapters();
            // The server count wins when positive; otherwise the list size is used. For example,
            // count 0 with 120 chapters saves 120. If both are missing, the non-positive server
            // value is saved as is.
            int count = l.getCount();
            if (count <= 0) {
                if (res != null) {
                    count = res.size();
                }
            }
            UpdateExtraInfo updateInfo = UpdateExtraInfo.getInstance(bookID, count);
            UpdateExtraInfoDao.save(updateInfo);
        }
        return res;
    }

    /**
     * Asks for chapters changed since the given time. Unlike most list calls it returns the whole
     * Result, not just returnJSON, so the caller can read status and message too.
     */
    public Result<List<OnLineChapterInfo>> getNewChapterInfo(String bookID, String time)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        params.put("updateType", "timeUpdate");
        params.put("lastUpdateDate", time);
        String url = generateUrl("GetNewChapterInfoByBookID");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type type = new TypeToken<Result<List<OnLineChapterInfo>>>() {
        }.getType();
        Result<List<OnLineChapterInfo>> result = null;
        // Only JsonSyntaxException is swallowed; any other exception from Gson propagates as is. A
        // swallowed error leaves result null and becomes a ServerException below.
        try {
            result = (Result<List<OnLineChapterInfo>>) GsonUtil.getGson().fromJson(respStr, type);
        } catch (JsonSyntaxException e) {
        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        return result;
    }


    /**
     * Same endpoint shape as getAllChapterInfo but a different RequestParam. It returns the
     * LstChapterInfo wrapper untouched and writes nothing to UpdateExtraInfoDao.
     */
    public LstChapterInfo getLastUpdateChapterList(String bookID) throws Exception {
        RequestParam rp = RequestParamManager.GET_LAST_UPDATE_CHAPTER_LIST();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookID);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<LstChapterInfo>>() {
        }.getType();
        ResponseModel<LstChapterInfo> rInfo;
        try {
            rInfo = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(rInfo, shortUrl);
        return rInfo.getData();
    }

    @SuppressWarnings("serial")
    public List<OnLineBatchChapterConfig> getBatchChapterConfig(String bookID)
            throws Exception {
        // Posts the book ID and unwraps the batch-purchase configuration list from returnJSON.
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        Result<List<OnLineBatchChapterConfig>> result = post(
                generateUrl("GetBatchChapterConfig"), params,
                new TypeToken<Result<List<OnLineBatchChapterConfig>>>() {
                }.getType());
        return result.getReturnJSON();
    }

    /**
     * Lists chapter IDs the user has bought. The caller's count goes out as countOfPurchased. A
     * trimmed reply of "1" means no list and returns null. An empty reply raises ServerException,
     * and any other text must parse as Result<List<String>>.
     */
    public List<String> getPurchasedChapterIds(String bookID, String username,
                                               int customchapters) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", bookID);
        params.put("BookStore_uID", username);
        params.put("countOfPurchased", String.valueOf(customchapters));
        String url = generateUrl("getPurchaseChaptersByUserID");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        respStr = respStr.trim();
        List<String> res = null;
        // The marker test runs on the trimmed text, so "1" followed by a line break still counts
        // as the no-list reply.
        if (!respStr.equalsIgnoreCase("1")) {
            Type type = new TypeToken<Result<List<String>>>() {
            }.getType();
            Result<List<String>> result = null;
            try {
                result = (Result<List<String>>) GsonUtil.getGson().fromJson(respStr, type);
            } catch (Exception e) {
            }
            if (result == null) {
                throw new ServerException(shortUrl, "data convert exception");
            }
            res = result.getReturnJSON();
        }
        return res;
    }

    @SuppressWarnings("serial")
    public List<XPathModel> getXpath() throws Exception {
        // GET with no parameters; a null Result gives null, otherwise the XPathModel list.
        Type type = new TypeToken<Result<List<XPathModel>>>() {
        }.getType();
        String url = generateUrl("GetXpath");
        Result<List<XPathModel>> result = get(url, type);
        return result == null ? null : result.getReturnJSON();
    }

    @SuppressWarnings("serial")
    public List<BookHobby> getHomeTags() throws Exception {
        // GET with no parameters returning the home tag list, or null when the reply is null.
        Type type = new TypeToken<Result<List<BookHobby>>>() {
        }.getType();
        String url = generateUrl("GetHomeTag");
        Result<List<BookHobby>> result = get(url, type);
        return result != null ? result.getReturnJSON() : null;
    }

    public List<Book> getBooksByPartner(String partnerID, int page)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The partner ID is sent under the userID field name.
        params.put("userID", partnerID);
        params.put("pageNumber", String.valueOf(page));
        Result<List<Book>> result = post(generateUrl("GetBooksByPartner"), params,
                listBookType);
        return result != null ? result.getReturnJSON() : null;
    }

    /**
     * Builds HomeInfos by walking the keys of the reply's returnJSON object with org.json rather
     * than Gson, since the set of section keys is not fixed. An empty or null reply throws before
     * parsing. A reply without a returnJSON object makes getJSONObject throw JSONException.
     */
    public HomeInfos getHomeInfos(int ver) throws Exception {
        String url = generateUrl("GetHomeInfos");
        Map<String, String> params = new HashMap<>();
        params.put("pid", String.valueOf(ver));
        String jsonStr = post(url, params, String.class);
        if (jsonStr == null || jsonStr.length() == 0) {
            throw new Exception("数据获取失败");
        }
        JSONObject originDataObj = new JSONObject(jsonStr);
        JSONObject dataObj = originDataObj.getJSONObject("returnJSON");
        Iterator<String> dataKeys = dataObj.keys();
        HomeInfos res = null;
        if (dataKeys != null) {
            res = new HomeInfos();
            while (dataKeys.hasNext()) {
                String key = dataKeys.next();
                LogUtil.i(TAG, "key=" + key);
                if (!TextUtils.isEmpty(key)) {
                    String trimKey = key.trim();
                    // Keys are compared trimmed and ignoring case, so " ORDER " is read as the
                    // section order. Its array of strings becomes the order list, kept in server
                    // order.
                    if (trimKey.equalsIgnoreCase("order")) {
                        JSONArray keyOrderArr = dataObj.getJSONArray(key);
                        int orderLen = keyOrderArr.length();
                        List<String> keyOrderList = new ArrayList<>();
                        for (int i = 0; i < orderLen; i++) {
                            String keyName = keyOrderArr.getString(i);
                            keyOrderList.add(keyName);
                        }
                        res.setOrderList(keyOrderList);
                    } else if (trimKey.equalsIgnoreCase("keyname")) {
                        String keyDesJson = dataObj.getJSONObject(key).toString();
                        Map<String, String> keyNameMap = GsonUtil.getGson().fromJson(keyDesJson, new TypeToken<Map<String, String>>() {
                        }.getType());
                        res.setKeyNameMap(keyNameMap);
                    } else {
                        // Every other key must hold an array of book objects; anything else makes
                        // getJSONArray throw. The books are stored under the original, untrimmed
                        // key, so lookups must use the key exactly as sent.
                        JSONArray booksArr = dataObj.getJSONArray(key);
                        int length = booksArr.length();
                        // The map is created lazily, so a reply holding only order and keyname
                        // leaves getBookListMap null.
                        if (res.getBookListMap() == null) {
                            res.setBookListMap(new HashMap<String, List<Book>>());
                        }
                        List<Book> books = res.getBookListMap().get(key);
                        if (books == null) {
                            books = new ArrayList<>();
                            res.getBookListMap().put(key, books);
                        }
                        for (int idx = 0; idx < length; idx++) {
                            String bookJson = booksArr.getJSONObject(idx).toString();
                            // Each element is turned back into JSON text and read by Gson as a
                            // Book, so Book field names must match the server's JSON names.
                            Book book = GsonUtil.getGson().fromJson(bookJson, Book.class);
                            books.add(book);
                        }
                    }
                }
            }
        }
        return res;
    }

    @SuppressWarnings("serial")
    public List<Rank> getAllRanks() throws Exception {
        // GET with no parameters returning all ranking lists, or null when the reply is null.
        Type type = new TypeToken<Result<List<Rank>>>() {
        }.getType();
        String url = generateUrl("GetAllRank");
        Result<List<Rank>> result = get(url, type);
        return result != null ? result.getReturnJSON() : null;
    }

    /**
     * POST variant keyed by rank ID and page; getBooksByRankType hits the same endpoint by GET
     * with an extra rankType.
     */
    public List<Book> getBooksByRankId(String rankID, int pageNumber)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("rankID", rankID);
        params.put("pageNumber", String.valueOf(pageNumber));
        Result<List<Book>> result = post(generateUrl("GetBooksByRankID"), params, listBookType);
        return result != null ? result.getReturnJSON() : null;
    }

    /**
     * Posts the author name and page number, returning the matching books or null.
     */
    public List<Book> getBooksByAuthor(String bookAuthor, int pageNumber)
            throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookAuthor", bookAuthor);
        params.put("pageNumber", String.valueOf(pageNumber));
        Result<List<Book>> result = post(generateUrl("GetBooksByBookAuthor"), params, listBookType);
        return result != null ? result.getReturnJSON() : null;
    }

    @SuppressWarnings("serial")
    public List<BookReviewInfo> getNewComments(int pageNumber) throws Exception {
        String url = generateUrl("GetNewComments");
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageNumber", String.valueOf(pageNumber));
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type type = new TypeToken<Result<List<BookReviewInfo>>>() {
        }.getType();
        Result<List<BookReviewInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        return result.getReturnJSON();
    }

    /**
     * 获取书籍
     *
     * @param bookTagId 标签ID
     * @param pageIndex 页码
     * @return BookItemResult
     */
    public BookItemResult getBooksByBookTag(String bookTagId, int pageIndex) throws Exception {
        // Page size is fixed at 25. getCardBooksByBookTag sends the same request but reads the
        // reply as JXCardMoreModel instead of BookItemResult.
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_BOOK_TAG();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();

        params.put("BookTagId", bookTagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 25);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> res;
        try {
            // Here autoStart failures are wrapped in ServerException with the endpoint name,
            // unlike the plain rethrow in searchBooksByKeyWords.
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(res, shortUrl);
        return res.getData();
    }

    // 根据标签ID获取所有图书
    public List<Book> getBooksByTagId(String tagID, int pageNumber)
            throws Exception {
        // Legacy tag lookup by tag ID, posting the page number as decimal text.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tagID", tagID);
        params.put("pageNumber", String.valueOf(pageNumber));
        Result<List<Book>> result = post(generateUrl("GetBooksByTagID"), params, listBookType);
        return result != null ? result.getReturnJSON() : null;
    }

    // 根据ID获取对应的标签
    public List<BookTag> getBookTagsByBookId(String bookID) throws Exception {
        // Shares the getTags endpoint with getBookTagsByCategoryId and getHotTags; the type field
        // ("BookID", "CID" or "hot") selects what ID means.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "BookID");
        params.put("ID", bookID);
        Result<List<BookTag>> result = post(generateUrl("getTags"), params, listBookTagType);
        return result != null ? result.getReturnJSON() : null;

    }

    // 根据分类ID获取标签Tag
    public List<BookTag> getBookTagsByCategoryId(String categoryID) throws Exception {
        // Same request as getBookTagsByBookId but with type "CID", so ID is read as a category ID.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "CID");
        params.put("ID", categoryID);
        Result<List<BookTag>> result = post(generateUrl("getTags"), params, listBookTagType);
        return result != null ? result.getReturnJSON() : null;
    }

    // 记录VIP用户日志
    public void recordVipUserLog(String id, String userID, String type, String mychapterID) {
        // Fire-and-forget log call: it never throws, and any failure is only printed. The server
        // reply is ignored.
        String url = generateUrl("recordVIPUserLog");
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookID", id);
        params.put("userID", userID);
        params.put("type", type);
        // The chapter ID is sent trimmed, and only when it has visible characters; null or blank
        // leaves the field out.
        if (mychapterID != null && mychapterID.trim().length() > 0) {
            params.put("mychapterID", mychapterID.trim());
        }
        try {
            post(url, params, String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取推荐书籍
     *
     * @param bookId 书籍ID
     * @return List
     */
    public List<BookItem> getRecommendBooks(String bookId) throws Exception {
        // Sends the book ID under "ID" and returns the books of the RespBookItem reply after
        // checkResult.
        RequestParam rp = RequestParamManager.GET_RECOMMEND_BOOKS();
        Map<String, Object> params = new HashMap<>();
        params.put("ID", bookId);
        String shortUrl = getShortUrl(rp.getUrl());
        ResponseModel<RespBookItem> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<RespBookItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);
        return res.getData().getBooks();
    }


    /**
     * 获取精选标签List
     *
     * @param start ReqType
     * @return List
     */
    public List<VipCard> getJingxuanTagCards(int start) throws Exception {
        // The TagId is fixed at 55 and the caller's value goes out as ReqType. A null card list
        // raises "data empty"; an empty list is returned as is.
        RequestParam rp = RequestParamManager.GET_JINGXUAN_TAG_INFO();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("TagId", 55);
        params.put("ReqType", start);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        ResponseModel<RespVipCard> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<RespVipCard>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(res, shortUrl);
        List<VipCard> vipCards = res.getData().getBookTags();
        if (vipCards == null) {
            throw new ServerException(shortUrl, "data empty");
        } else {
            // Every card is stamped with the same server time string, read from the response's T
            // field, so later code can compare card timings against one server clock.
            String currentTime = res.getT();
            for (VipCard vipCard : vipCards) {
                vipCard.setCurrentTime(currentTime);
            }
        }
        return vipCards;
    }

    /**
     * 获取推荐书籍
     *
     * @param start 标签ID
     * @return LstBook
     */
    public LstBook getNewRecommendBooks(int start) throws Exception {
        // The caller's number is sent as tagId. The LstTempBook reply is converted with toLstBook,
        // the same conversion used by getHomeTimeBooks, getBuiltInBooks and getAppTypeBooks.
        RequestParam rp = RequestParamManager.GET_NEW_RECOMMOND_BOOKS();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", start);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        ResponseModel<LstTempBook> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<LstTempBook>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);
        return res.getData().toLstBook();
    }

    /**
     * Sends an empty parameter map; all request details come from the RequestParam.
     */
    public LstBook getHomeTimeBooks() throws Exception {
        RequestParam rp = RequestParamManager.GET_HOME_TIME_BOOKS();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        ResponseModel<LstTempBook> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<LstTempBook>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);
        return res.getData().toLstBook();
    }

    /**
     * Asks for the download key of a book by its own book ID with IdType 0. An empty key raises
     * InvalidKeyException rather than returning an unusable value.
     */
    public String getBookDownloadKey(Book oLFBook) throws Exception {
        RequestParam rp = RequestParamManager.GET_BOOK_DOWNLOAD_KEY();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("Id", oLFBook.getBookID());
        params.put("IdType", 0);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        ResponseModel<TempKey> re;
        try {
            re = autoStart(rp, params, new TypeToken<ResponseModel<TempKey>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(re, shortUrl);
        TempKey temp = re.getData();
        String key = temp.getKey();
        if (StringUtil.isEmpty(key)) {
            throw new InvalidKeyException("book key[" + key + "] Invalid");
        }
        return key;
    }

    /**
     * Same endpoint as getBookDownloadKey but identified by newId with IdType 1. It returns the
     * whole key model built by toNewKeyModel, after the same empty-key check.
     */
    public NewKeyModel getBookDownloadNewKey(Book oLFBook, String newId) throws Exception {
        RequestParam rp = RequestParamManager.GET_BOOK_DOWNLOAD_KEY();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("Id", newId);
        params.put("IdType", 1);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        ResponseModel<TempKey> re;
        try {
            re = autoStart(rp, params, new TypeToken<ResponseModel<TempKey>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(re, shortUrl);
        TempKey temp = re.getData();
        String key = temp.getKey();
        if (StringUtil.isEmpty(key)) {
            throw new InvalidKeyException("book key[" + key + "] Invalid");
        }
        return temp.toNewKeyModel();
    }

    /**
     * The ID list is put in the map as a List, not joined text, so how it is encoded is left to
     * autoStart. A null or empty flag list in the reply raises "data empty".
     */
    public List<BookUpdateFlagNew> getUpdateFlags(List<String> ids) throws Exception {
        RequestParam rp = RequestParamManager.GET_UPDATE_FLAG();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("BookIds", ids);

        String shortUrl = getShortUrl(url);

        ResponseModel<RespBookUpdateFlag> res;
        try {
            res = autoStart(rp, params,
                    new TypeToken<ResponseModel<RespBookUpdateFlag>>() {
                    }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);

        List<BookUpdateFlagNew> flags = res.getData().getInfos();
        if (flags == null || flags.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return flags;
    }

    /**
     * 获取章节列表从指定的时间
     *
     * @param bookId         书ID
     * @param lastUpdateTime 上次更新时间
     * @return List
     */
    public List<OnLineChapterInfo> getChaptersByLastUpdateTime(String bookId, long lastUpdateTime) throws Exception {
        // The last update time goes out as the decimal text of a long, for example 1700000000000
        // becomes "1700000000000".
        Map<String, String> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("LastUpdateTime", String.valueOf(lastUpdateTime));
        // Here generateUrl gets a full path rather than a bare name, so the short name for errors
        // becomes "GetChaptersByLastUpdateTime".
        String url = generateUrl("/Api/Book/GetChaptersByLastUpdateTime");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Result<List<OnLineChapterInfo>> res;
        try {
            res = post(url, params, new TypeToken<Result<List<OnLineChapterInfo>>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        // A null typed Result, which can come from an empty body, is reported as a conversion
        // error, not as a transport error.
        if (res == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        return res.getReturnJSON();
    }

    /**
     * 创建微信支付订单ID
     *
     * @param params 请求参数
     * @return Map<String, String>
     */
    public Map<String, String> createWechatPayVipOrder(Map<String, String> params) throws Exception {
        // Posts the caller's parameter map unchanged to create a VIP pay order. It succeeds only
        // when status is present and not "0" and returnJSON is a non-empty map.
        String url = generateUrl("/Api/Order/CreateWechatPayVipOrder");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Result<Map<String, String>> res;
        try {
            res = post(url, params, new TypeToken<Result<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (res == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        // An empty status is treated like "0", and the server's own message becomes the exception
        // text, so the user-facing reason comes from the server.
        if (StringUtil.isEmpty(res.getStatus()) || "0".equals(res.getStatus().trim())) {
            throw new ServerException(shortUrl, res.getMessage());
        }
        Map<String, String> result = res.getReturnJSON();
        if (result == null || result.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return result;
    }

    /**
     * 获取用户喜爱的书籍列表
     *
     * @param userId 用户ID
     * @return List
     */
    public List<BookItem> getUserLoveBooks(String userId) throws Exception {
        // Sends the user ID and returns the liked books. A null or empty list is turned into a
        // "data empty" ServerException, so callers never receive an empty list.
        RequestParam rp = RequestParamManager.GET_USER_LOVE_BOOKS();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        String shortUrl = getShortUrl(url);

        ResponseModel<RespBookItem> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<RespBookItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);

        List<BookItem> items = res.getData().getBooks();
        if (items == null || items.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return items;
    }

    /**
     * Reads feature switches from a fixed path under BASE_URL_RELEASE_BY_HTTP. Status must equal
     * "1" once carriage returns, line feeds and blanks are stripped by replaceTrim_R_N. Only the
     * isShowSearch entry of extendInfo is read.
     */
    public ServerConfigModel getServerConfig() throws Exception {
        Map<String, String> params = new HashMap<>();
        StringBuilder path = new StringBuilder(BASE_URL_RELEASE_BY_HTTP());
        path.append("/GoodBooks/testservices/IsShowAlipayByIP.aspx?isNew=1");
        String url = path.toString();
        Result<Object> res = get(url, params, new TypeToken<Result<Object>>() {
        }.getType());
        // Without +1 the slash is kept and the query stays attached, so error messages carry
        // "/IsShowAlipayByIP.aspx?isNew=1".
        String shortUrl = url.substring(url.lastIndexOf("/"));
        if (res == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(res.getStatus()))) {
            throw new ServerException(shortUrl,
                    res.getMessage());
        }
        Map<String, String> infos = res.getExtendInfo();
        ServerConfigModel ret = new ServerConfigModel();
        String key = "isShowSearch";
        String value = infos.get(key);
        // The value is lower-cased before comparing, so "TRUE" and "True" both switch search on. A
        // missing or other value leaves the model at its default.
        value = StringUtil.toLowerCase(value);
        if (StringUtil.isNotEmpty(value)) {
            if ("true".equals(value)) {
                ret.setIsShowSearch(true);
            }
        }
        return ret;
    }


    /**
     * GET form of the rank-list call with an extra rankType. The reply is parsed from text, so
     * transport, empty and parse failures each raise their own ServerException message.
     */
    public List<Book> getBooksByRankType(String rankId, int pageNumber, int rankType) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("rankID", rankId);
        params.put("pageNumber", String.valueOf(pageNumber));
        params.put("rankType", String.valueOf(rankType));

        String url = generateUrl("GetBooksByRankID");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = get(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<List<Book>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, listBookType);
        } catch (Exception e) {
        }

        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        return result.getReturnJSON();
    }

    /**
     * GET on the shared getTags endpoint with type "hot" and no ID, parsed with an inline token
     * equal to listBookTagType.
     */
    public List<BookTag> getHotTags() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "hot");
        String url = generateUrl("getTags");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = get(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<List<BookTag>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<List<BookTag>>>() {
            }.getType());
        } catch (Exception e) {
        }

        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        return result.getReturnJSON();
    }

    /**
     * Returns the chapter a book starts at, using sentinels. A missing startChapter key gives 0,
     * an empty value gives -1 and an unparsable value gives -2. For example, "12" gives 12, ""
     * gives -1 and "abc" gives -2.
     */
    public int getBookStartChapter(String bookID) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("bookID", bookID);
        String url = generateUrl("getBookStartChapter");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = get(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<List<Map<String, String>>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<List<Map<String, String>>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        // Status must be "1" after replaceTrim_R_N; anything else throws with the server's message
        // before the data is read.
        String status = StringUtil.replaceTrim_R_N(result.getStatus());
        if (!"1".equalsIgnoreCase(status)) {
            throw new ServerException(shortUrl,
                    result.getMessage());
        }
        List<Map<String, String>> datas = result.getReturnJSON();
        if (datas == null || datas.size() == 0) {
            throw new ServerException(shortUrl,
                    "data empty");
        }
        // Only the first map of the returned list is consulted; any further entries are ignored.
        Map<String, String> startChapterModel = datas.get(0);
        String key = "startChapter";
        if (!startChapterModel.containsKey(key)) {
            return 0;
        } else {
            String startChapter = startChapterModel.get(key);
            if (StringUtil.isEmpty(startChapter)) {
                return -1;
            } else {
                // Starts at -2 so a NumberFormatException from parseInt falls through with -2 as
                // the result.
                int chapterStartIdx = -2;
                try {
                    chapterStartIdx = Integer.parseInt(startChapter);
                } catch (Exception e) {
                }
                return chapterStartIdx;
            }
        }
    }

    /**
     * Asks whether a user owns a book. The answer comes only from the isBuy entry of extendInfo,
     * not from returnJSON. A missing extendInfo or any value other than "true", ignoring case,
     * gives false.
     */
    public boolean isBookBoughtByUser(String userID, String bookID) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("userID", userID);
        params.put("bookID", bookID);
        String url = generateUrl("CheckBuyBookForUserID");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = get(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<Object> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<Object>>() {
            }.getType());
        } catch (Exception e) {
        }

        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        Map<String, String> extInfos = result.getExtendInfo();
        if (extInfos != null) {
            String v = extInfos.get("isBuy");
            if ("true".equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    public List<Special> getSeriesByBookId(String bookId) throws Exception {
        // Starts from getGenericParams() and adds the book ID, so whatever common fields that map
        // holds go out with this request.
        Map<String, String> params = getGenericParams();
        params.put("bookID", bookId);
        String url = generateUrl("getSeriesByBookID");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<List<Special>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<List<Special>>>() {
            }.getType());
        } catch (Exception e) {
        }

        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        return result.getReturnJSON();
    }

    public List<HotModelByTag> getMenuIcons(String userId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        // Menu icons come from the generateUrlV2 endpoint. Every failure, including transport
        // errors, is printed and returns null, so callers cannot tell an error from an empty
        // reply.
        String url = generateUrlV2("/Menu/FindMenuIcons");
        try {
            Result<List<HotModelByTag>> result = post(url, params, new TypeToken<Result<List<HotModelByTag>>>() {
            }.getType());
            return result == null ? null : result.getReturnJSON();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 购买标章
     *
     * @param book       书籍
     * @param userId     用户ID
     * @param chapterIds 标章ID
     * @param channelId  频道ID
     * @param isVip      是否VIP
     * @param isPurchase isPurchaseAll
     * @return OnLineBuyResult
     */
    public OnLineBuyResult purchaseChapters(Book book, String userId, List<String> chapterIds, String channelId, boolean isVip, boolean isPurchase) throws Exception {
        // Buys chapters through the V2 endpoint and wraps the returned chapter as an
        // OnLineBuyResult, with the coins and coupons spent. A Buy action is submitted first. Paid
        // purchases then feed source tracking the same way purchaseBook does.
        String bookId = book.getBookID();
        String bookFormat = book.getBookFormat();
        AddDGTask.submit(bookId, ACTION_TYPE.Buy, book.getRequestId());
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("ChannelId", channelId);
        params.put("BookId", bookId);

        // Joins the IDs with commas and no trailing separator; for example, ["a","b","c"] becomes
        // "a,b,c", and an empty list sends an empty string.
        StringBuffer sbChapters = new StringBuffer();
        int size = chapterIds.size();
        for (int i = 0; i < size; i++) {
            sbChapters.append(chapterIds.get(i));
            if (i != size - 1) {
                sbChapters.append(",");
            }
        }
        params.put("ChapterIds", sbChapters.toString());
        // String concatenation sends Java booleans as "true" or "false", unlike the "1"/"0" style
        // of purchaseBook.
        params.put("IsVip", "" + isVip);
        //是否购买整本
        params.put("IsBuyAll", "" + isPurchase);
        VipInfo vipInfo = AppPreferences.getVipInfo();
        // The user counts as VIP only when stored VipInfo exists and its free time is above zero;
        // a missing record sends "false".
        params.put("IsVipUser", "" + (vipInfo != null && vipInfo.getVipFreeTime() > 0));

        //标章购买接口
        String url = generateUrlV2("/User/PurchaseChapter");
        Result<BuyChapterResult> result;
        try {
            result = post(url, params, new TypeToken<Result<BuyChapterResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        if (result == null) {
            throw new Exception("result is null");
        }
        BuyChapterResult buyChapterResult = result.getReturnJSON();

        String replaceTrimRN = StringUtil.replaceTrim_R_N(result.getMessage());
        // The balance check runs before the null-data check, so a 1003 status or a message
        // containing the balance phrase always surfaces as GoldCoinTooLittleException rather than
        // a generic error.
        if ("1003".equals(result.getStatus()) || replaceTrimRN.contains("余额不足")) {
            //余额不足
            throw new GoldCoinTooLittleException(replaceTrimRN);
        }
        if (buyChapterResult == null) {
            throw new Exception("章节内容获取失败，msg=" + result.getMessage());
        }
        // Only one content entry is built, from the single chapter in the reply, whatever the
        // number of IDs sent.
        List<OnLineChapterContent> contentlist = new ArrayList<>();
        OnLineChapterContent chapterContent = new OnLineChapterContent();
        chapterContent.setID(buyChapterResult.getChapterId());
        chapterContent.setContent(buyChapterResult.getContent());
        //漫画章节以图片列表作为内容
        if (StringUtil.isNotEmpty(bookFormat)) {
            if ("cartoon".equalsIgnoreCase(bookFormat.trim())) {
                if (buyChapterResult.getImgs() != null && buyChapterResult.getImgs().size() > 0) {
                    chapterContent.setCartoonList(buyChapterResult.getImgs());
                    chapterContent.setContent(GsonUtil.getGson().toJson(
                            buyChapterResult.getImgs()));
                } else {
                    chapterContent.setContent(null);
                }
            }
        }
        contentlist.add(chapterContent);
        OnLineBuyResult res = new OnLineBuyResult();
        res.setContentlist(contentlist);
        res.setBuyCoupon(buyChapterResult.getBuyCoupon());
        res.setBuyCoin(buyChapterResult.getBuyCoin());
        // Coins and coupons are added for tracking; for example, 30 coins plus 10 coupons submits
        // a gold value of 40. A zero total skips tracking.
        int totalNum = res.getBuyCoin() + res.getBuyCoupon();
        if (totalNum > 0) {
            try {
                // The same fallbacks as purchaseBook apply: source "0" and the current time when
                // the book lacks them. Exceptions are printed and swallowed so tracking never
                // breaks the purchase.
                String source = book.getFromSource();
                if (StringUtil.isEmpty(source)) {
                    source = "0";
                }
                String fromDate = book.getFromTime();
                if (StringUtil.isEmpty(fromDate)) {
                    fromDate = DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                }
                TempUserSourceParam surceParam = TempUserSourceParam.createByBuy(book.getBookID(), source);
                surceParam.setGold(totalNum);
                surceParam.setSourceDate(fromDate);
                SFHelper.submit(surceParam);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * 从服务器获取章节内容，失败时返回null
     *
     * @param bookId     书ID
     * @param userId     用户ID
     * @param chapterId  章节ID
     * @param channelId  频道ID
     * @param bookFormat 书格式
     * @return OnLineChapterContent Model
     */
    public OnLineChapterContent findChapterContent(String bookId, String userId, String chapterId, String channelId, String bookFormat) throws Exception {
        // Fetches one chapter's content without buying it. Any exception is printed and null is
        // returned, as stated in its doc. The ID set on the result is the requested chapterId, not
        // one read from the reply.
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("BookId", bookId);
        params.put("ChapterId", chapterId);
        params.put("ChannelId", channelId);
        String url = generateUrlV2("/User/FindChapterContent");
        OnLineChapterContent res = null;
        try {
            Result<BuyChapterResult> result = post(url, params, new TypeToken<Result<BuyChapterResult>>() {
            }.getType());
            BuyChapterResult buyChapterResult = result != null ? result.getReturnJSON() : null;
            if (buyChapterResult != null) {
                res = new OnLineChapterContent();
                res.setContent(buyChapterResult.getContent());
                res.setID(chapterId);
                //漫画章节以图片列表作为内容
                if (StringUtil.isNotEmpty(bookFormat)) {
                    // Cartoon handling matches purchaseChapters: images become JSON content plus
                    // cartoonList, and no images leaves content null.
                    if ("cartoon".equalsIgnoreCase(bookFormat.trim())) {
                        if (buyChapterResult.getImgs() != null && buyChapterResult.getImgs().size() > 0) {
                            res.setContent(GsonUtil.getGson().toJson(
                                    buyChapterResult.getImgs()));
                            res.setCartoonList(buyChapterResult.getImgs());
                        } else {
                            res.setContent(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }


    /**
     * 获取分类标签
     *
     * @param categoryId 分类标签ID
     * @return List
     */
    public List<CategoryTag> getCategoryTags(String categoryId) throws Exception {
        // Loads tags of a category by GET from the V2 endpoint. A parse failure is printed and
        // then reported as "data convert exception" like the other text-parsed calls.
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", categoryId);
        String url = generateUrlV2("/Tag/FindByCategoryId");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = get(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<List<CategoryTag>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<List<CategoryTag>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        return result.getReturnJSON();
    }


    /**
     * 购买文件书籍
     *
     * @param userId 用户ID
     * @param bookId 书ID
     * @return BuyChapterResult Model
     */
    public BuyChapterResult purchaseFileBook(String userId, String bookId) throws Exception {
        // Starts from getGenericParams() and posts the user and book IDs. It returns returnJSON
        // without checking status, so any status handling is up to the caller.
        Map<String, String> params = getGenericParams();
        params.put("UserId", userId);
        params.put("BookId", bookId);
        String url = generateUrlV2("/User/PurchaseFileBook");
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        String respStr;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<BuyChapterResult> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<BuyChapterResult>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result == null) {
            throw new ServerException(shortUrl,
                    "data convert exception");
        }
        return result.getReturnJSON();
    }

    /**
     * 获取章节预览内容
     *
     * @param ids 标章ID
     * @return List
     */
    public List<PrepareReadContent> getChapterPreView(List<String> ids) throws Exception {
        // The ID list is handed to autoStart as a List. A null or empty preview list raises a
        // plain Exception whose message begins with the endpoint name.
        RequestParam rp = RequestParamManager.GET_CHAPTER_PRE_VIEW();
        String url = rp.getUrl();

        Map<String, Object> params = new HashMap<>();
        params.put("ids", ids);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        ResponseModel<RespPreparReadContent> rinfo;
        try {
            rinfo = autoStart(rp, params, new TypeToken<ResponseModel<RespPreparReadContent>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(rinfo, shortUrl);

        List<PrepareReadContent> items = rinfo.getData().getPrcs();
        if (items == null || items.size() == 0) {
            throw new Exception(shortUrl + "data is null");
        }
        return items;
    }

    /**
     * 获取书籍详情
     *
     * @param bookId 书ID
     * @param from   来源
     * @return BookInfo
     */
    public BookInfo getBookDetail(String bookId, String from) throws Exception {
        // A null or empty book ID is rejected before any request is built.
        if (StringUtil.isEmpty(bookId)) {
            throw new Exception("loadBookInfoNew params bookId is null");
        }
        RequestParam rp = RequestParamManager.GET_BOOK_DETAIL();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        // The optional source tag is only sent when non-empty, so a null or empty from leaves the
        // field out.
        if (StringUtil.isNotEmpty(from)) {
            params.put("from", from);
        }

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<BookInfo>>() {
        }.getType();
        ResponseModel<BookInfo> rModel;
        try {
            rModel = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(rModel, shortUrl);
        return rModel.getData();
    }

    /**
     * Sends the tag and request type as numbers. freeTagId is added only when movieTagId is
     * positive, so zero or negative leaves it out.
     */
    public JXModel getJingxuanTagInfo(int tagID, int ReqType, int movieTagId) throws Exception {
        RequestParam rp = RequestParamManager.GET_JINGXUAN_TAG_INFO();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("TagId", tagID);
        params.put("ReqType", ReqType);
        if (movieTagId > 0) {
            params.put("freeTagId", movieTagId);
        }

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXModel>>() {
        }.getType();
        ResponseModel<JXModel> rModel;
        try {
            rModel = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(rModel, shortUrl);
        return rModel.getData();
    }

    /**
     * String-keyed variant on its own RequestParam, sending the tag and reading ID as TagId and
     * Id.
     */
    public JXModel getJingxuanTagInfoS(String tagID, String readOnlineId) throws Exception {
        RequestParam rp = RequestParamManager.GET_JINGXUAN_TAG_INFO_S();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("TagId", tagID);
        params.put("Id", readOnlineId);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXModel>>() {
        }.getType();
        ResponseModel<JXModel> rModel;
        try {
            rModel = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(rModel, shortUrl);
        return rModel.getData();
    }

    /**
     * 获取顶部标题
     *
     * @param typeId typeId
     * @return JXPrimaryTitle
     * @throws Exception Exception
     */
    public JXPrimaryTitle getPrimaryTitle(String typeId) throws Exception {
        // The caller's typeId is sent as TagId, and the JXPrimaryTitle data is returned after
        // checkResult.
        RequestParam rp = RequestParamManager.GET_PRIMARY_TITLE();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("TagId", typeId);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXPrimaryTitle>>() {
        }.getType();
        ResponseModel<JXPrimaryTitle> rModel;
        try {
            rModel = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(rModel, shortUrl);
        return rModel.getData();
    }


    /**
     * Requests advert content with type fixed at 1 and returns only the ad part of the
     * AdvertContent reply, typed as JXTitle2.
     */
    public JXTitle2 getAdvertContent(int position) throws Exception {
        RequestParam rp = RequestParamManager.GET_ADVERT_CONTENT();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("type", 1);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<AdvertContent>>() {
        }.getType();
        ResponseModel<AdvertContent> rModel;
        try {
            rModel = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }

        checkResult(rModel, shortUrl);
        return rModel.getData().getAd();
    }

    /**
     * TagId is fixed at 3, rankType goes out as ReqType, and freeTagId is sent only when positive,
     * the same rule as getJingxuanTagInfo.
     */
    public JXModel getJingxuanTagInfoByFree(int rankType, int freeTagId) throws Exception {
        RequestParam rp = RequestParamManager.GET_JINGXUAN_TAG_INFO_BY_FREE();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("TagId", 3);
        params.put("ReqType", rankType);
        if (freeTagId > 0) {
            params.put("freeTagId", freeTagId);
        }

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXModel>>() {
        }.getType();
        ResponseModel<JXModel> rModel;
        try {
            rModel = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(rModel, shortUrl);
        return rModel.getData();
    }

    /**
     * 获取更多标签书籍
     *
     * @param bookTagID 标签Id
     * @param index     index
     * @return JXCardMoreModel
     * @throws Exception Exception
     */
    public JXCardMoreModel getCardBooksByBookTag(String bookTagID, int index) throws Exception {
        // Same RequestParam and parameters as getBooksByBookTag, with page size 25, but the reply
        // is read as JXCardMoreModel for the card's more list.
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_BOOK_TAG();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();

        params.put("BookTagId", bookTagID);
        params.put("PageIndex", index);
        params.put("PageSize", 25);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(res, shortUrl);
        return res.getData();
    }

    public JXCardMoreModel getCardBooksByBookTagFree(String bookTagID, int index) throws Exception {
        // Free-book variant of getCardBooksByBookTag on its own RequestParam, with the same
        // parameters and page size 25.
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_BOOK_TAG_By_FREE();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();

        params.put("BookTagId", bookTagID);
        params.put("PageIndex", index);
        params.put("PageSize", 25);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(res, shortUrl);
        return res.getData();
    }

    /**
     * 获取所有免费类型更多列表
     *
     * @param bookTagID BookTagId 标签ID
     * @param index     index 页码
     * @return JXCardMoreModel
     * @throws Exception throws Exception
     */
    public JXCardMoreModel getCardBooksByBookTagFree2(String bookTagID, int index) throws Exception {
        // Second free variant with the same parameters; only the RequestParam differs from
        // getCardBooksByBookTagFree.
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_BOOK_TAG_By_FREE_2();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();

        params.put("BookTagId", bookTagID);
        params.put("PageIndex", index);
        params.put("PageSize", 25);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<JXCardMoreModel>>() {
        }.getType();
        ResponseModel<JXCardMoreModel> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(res, shortUrl);
        return res.getData();
    }

    /**
     * 根据条件筛选书籍列表
     *
     * @param index index
     * @return BookItemResult
     * @throws Exception  Exception
     * @param  key Key
     * @param  reqType VIPReqType
     * */
    public BookItemResult getVipBooksByConditions(int index, VIPReqType reqType, String key) throws Exception {
        // Page size is fixed at 20. reqType must be non-null, since its value field is read while
        // building the map.
        RequestParam rp = RequestParamManager.GET_VIP_BOOKS_BY_CONDITIONS();
        String url = rp.getUrl();

        Map<String, Object> params = new HashMap<>();
        params.put("Key", key);
        params.put("PageIndex", index);
        params.put("PageSize", 20);
        params.put("VIPReqType", reqType.value);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }

        checkResult(res, shortUrl);
        return res.getData();
    }


    public CategoryBooks getBooksByCategory(String categoryId, String tagId, int  pageIndex
            , BookRechargeType bookRechargeType, WritingStatus writingStatus
            , int order, int startWordCount, int endWordCount) throws Exception {

        // Sends eight filters plus a fixed page size of 20. Both enum arguments must be non-null,
        // because their value fields are read here. The word-count range and order are sent as
        // given.
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_CATEGORY();
        String url = rp.getUrl();

        Map<String, Object> params = new HashMap<>();
        params.put("CategoryId", categoryId);
        params.put("TagId", tagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        params.put("BookRechargeType", bookRechargeType.value);
        params.put("WritingStatus", writingStatus.value);
        params.put("Order", order);
        params.put("StartWordCount", startWordCount);
        params.put("EndWordCount", endWordCount);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<CategoryBooks>>() {
        }.getType();

        ResponseModel<CategoryBooks> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }

        checkResult(res, shortUrl);
        return res.getData();
    }


    public BookItemResult getBooksByReqType(BookReqType bookReqType, String categoryId, int pageIndex) throws Exception {
        // The category ID travels under the Key field, together with the enum's value and a page
        // size of 20.
        RequestParam rp = RequestParamManager.GET_BOOKS_BY_REQ_TYPE();
        String url = rp.getUrl();

        Map<String, Object> params = new HashMap<>();
        params.put("Key", categoryId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        params.put("BookReqType", bookReqType.value);


        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);
        return res.getData();
    }

    public List<TempPageModel> getChapterDiscussCount(List<String> chapterIds) throws Exception {
        // Sends the chapter ID list under "Ids" and returns the dics list of the RespTempPageModel
        // reply.
        RequestParam rp = RequestParamManager.GET_CHAPTER_DISCUSS_COUNT();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("Ids", chapterIds);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<RespTempPageModel>>() {
        }.getType();
        ResponseModel<RespTempPageModel> repose;
        try {
            repose = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(repose, shortUrl);
        RespTempPageModel vipCard = repose.getData();
        return vipCard.getDics();
    }

    public boolean addReadTime(String messageId, List<ReadTimeItem> items) throws Exception {
        // Uploads read-time items with a message ID. It returns true whenever checkResult returns
        // normally, so failures show up only as exceptions, never as false.
        RequestParam rp = RequestParamManager.ADD_READ_TIME();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("items", items);
        params.put("MessageId", messageId);
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        ResponseModel<Object> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<Object>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, shortUrl);
        return true;
    }

    public AppVersion getAppUpdate(String vcj) throws Exception {
        // Sends the caller's version string and returns the AppVersion data after checkResult.
        RequestParam rp = RequestParamManager.GET_APP_UPDATE();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("version", vcj);
        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);
        ResponseModel<AppVersion> remodel;
        try {
            remodel = autoStart(rp, params, new TypeToken<ResponseModel<AppVersion>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(remodel, shortUrl);
        return remodel.getData();
    }

    /**
     * 获取会员专区排行列表
     *
     * @param id   id
     * @param page page number
     * @return BookItemResult
     * @throws Exception throws Exception
     */
    public BookItemResult getVipZoneRankList(String id, int page) throws Exception {
        // Sends the zone ID with page size 25 and wraps autoStart failures in ServerException with
        // the endpoint name.
        RequestParam rp = RequestParamManager.GET_VIP_ZONE_RANK_LIST();
        String url = rp.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("ID", id);
        params.put("PageIndex", page);
        params.put("PageSize", 25);

        String shortUrl = url.substring(
                url.lastIndexOf("/") + 1);

        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();

        ResponseModel<BookItemResult> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(res, shortUrl);
        return res.getData();
    }

    /**
     * 获取上传书籍列表
     *
     * @param keyword 关键字
     * @param index   page number
     * @return BookItemResult
     * @throws Exception throws Exception
     */
    public BookItemResult getUploadBooks(String keyword, int index) throws Exception {
        // Page size is 50, and the keyword is only sent when non-empty, so an empty keyword lists
        // every entry the server returns.
        RequestParam rp = RequestParamManager.GET_UPLOAD_BOOK();
        String url = rp.getUrl();
        url = getShortUrl(url);
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", index);
        params.put("PageSize", 50);
        if (StringUtil.isNotEmpty(keyword)) {
            params.put("keyword", keyword);
        }

        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData();
    }

    public BookItemResult getCollectedBooks(int index) throws Exception {
        // Pages through collected books 50 at a time with no other filter.
        RequestParam rp = RequestParamManager.GET_COLLECTED_BOOK();
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", index);
        params.put("PageSize", 50);

        String url = getShortUrl(rp.getUrl());
        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> res;
        try {
            res = autoStart(rp, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData();
    }

    public boolean addOrRemoveFavourite(String id, int type, int opstType) throws Exception {
        // The id, type and optType go to the server as given. When type and optType are both 1, a
        // Collect action is queued before the request, whether or not the request then succeeds.
        RequestParam rp = RequestParamManager.ADD_OR_REMOVE_MYFAVOURITE();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        params.put("optType", opstType);

        String url = getShortUrl(rp.getUrl());
        if (type == 1 && opstType == 1) {
            //提交收藏日志
            AddDGTask.submit(id, ACTION_TYPE.Collect, null);
        }

        // A raw ResponseModel token is used since no data is read; the method returns true once
        // checkResult accepts the reply.
        Type t = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel<Object> result;
        try {
            result = autoStart(rp, params, t);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, url);
        return true;
    }

    public BSAdvertBanner getRecommendStatus() throws Exception {
        // Sends an empty map and returns the BSAdvertBanner data after checkResult.
        RequestParam rp = RequestParamManager.GET_RECOMMEND_STATUS();

        Map<String, Object> params = new HashMap<>();
        String url = getShortUrl(rp.getUrl());
        ResponseModel<BSAdvertBanner> result;
        try {
            result = autoStart(rp, params, new TypeToken<ResponseModel<BSAdvertBanner>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, url);
        return result.getData();
    }

    public BSAdvertBanner getBookShelfTag() throws Exception {
        // Same reply type as getRecommendStatus, with Platform fixed at 1.
        RequestParam rp = RequestParamManager.GET_BOOK_SHELF_TAG();
        Map<String, Object> params = new HashMap<>();
        params.put("Platform", 1);
        String url = getShortUrl(rp.getUrl());

        ResponseModel<BSAdvertBanner> result;
        try {
            result = autoStart(rp, params, new TypeToken<ResponseModel<BSAdvertBanner>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, url);
        return result.getData();
    }

    public List<BookItem> getSignRecommendBooks() throws Exception {
        // No parameters; returns the book list inside the BookItemResult reply.
        RequestParam rp = RequestParamManager.GET_SIGNRECOMMEND_ATIONS();
        Map<String, Object> params = new HashMap<>();
        String url = getShortUrl(rp.getUrl());
        ResponseModel<BookItemResult> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<BookItemResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData().getBooks();
    }

    public List<JXImageItem> getBookshelfBanners() throws Exception {
        // No parameters; returns the banner list inside the LstJXImageItem reply.
        RequestParam rp = RequestParamManager.GET_BOOKSHELF_BANNER();
        Map<String, Object> params = new HashMap<>();
        String url = getShortUrl(rp.getUrl());
        ResponseModel<LstJXImageItem> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<LstJXImageItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData().getBanners();
    }

    /**
     * 获取瀑布流标签
     *
     * @param tagId  tagID
     * @param status status
     * @return List
     */
    public List<PinterestTagInfo> getPinterestTags(int tagId, int status) throws Exception {
        // The status argument is sent under the PageIndex key, next to the tag ID.
        RequestParam rp = RequestParamManager.GET_PINT_EREST();
        Map<String, Object> params = new HashMap<>();
        params.put("TagId", tagId);
        params.put("PageIndex", status);
        String url = getShortUrl(rp.getUrl());

        ResponseModel<LstPinterestTagInfo> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<LstPinterestTagInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData().getBookTags();
    }

    public AwardInfo getBookAwardInfo(String bookId, boolean isBook) throws Exception {
        // onlyUserTotal is added only when isBook is true; otherwise the field is absent rather
        // than false.
        RequestParam rp = RequestParamManager.GET_BOOK_AWARD_INFO();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        if (isBook) {
            params.put("onlyUserTotal", true);
        }
        String url = getShortUrl(rp.getUrl());

        ResponseModel<AwardInfo> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<AwardInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData();
    }

    public AwardRecordResult getBookAwardList(String bookId, boolean isTop
            , int pageIndex, int pageSize) throws Exception {
        // Sends page index and size as given; onlyTop3 is added only when isTop is true.
        RequestParam rp = RequestParamManager.GET_BOOK_AWARD_LIST();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        if (isTop) {
            params.put("onlyTop3", true);
        }
        String url = getShortUrl(rp.getUrl());

        ResponseModel<AwardRecordResult> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<AwardRecordResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData();
    }

    public Map<String, String> reward(String bookId, String configId) throws Exception {
        // Handles the reply by hand instead of through checkResult. A null reply raises
        // ServerException, and code 1003 raises GoldCoinTooLittleException. Status 200 or 304
        // returns the data map, and any other status returns null.
        RequestParam rp = RequestParamManager.REWARD();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        params.put("configId", configId);
        String url = getShortUrl(rp.getUrl());


        ResponseModel<Map<String, String>> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        if (res == null) {
            throw new ServerException(url, url + " : result is empty");
        }
        if (res.getCode() == 1003) {
            throw new GoldCoinTooLittleException("余额不足");
        }
        if (res.getStatus() == 200 || res.getStatus() == 304) {
            return res.getData();
        }
        //出错
        return null;
    }

    public LstBook getBuiltInBooks(int tagId) throws Exception {
        // Sends the tag ID and converts the LstTempBook reply with toLstBook.
        RequestParam rp = RequestParamManager.GET_BUILT_IN_BOOK();
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        String url = getShortUrl(rp.getUrl());

        ResponseModel<LstTempBook> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<LstTempBook>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData().toLstBook();
    }

    public String getBookIdByCode(String code) throws Exception {
        // Sends a code and returns the book ID from the RespTemp reply, or null when the reply has
        // no data.
        RequestParam rp = RequestParamManager.POST_RECEIVE_LIN_QUE();
        Map<String, Object> params = new HashMap<>();
        params.put("Code", code);
        String url = getShortUrl(rp.getUrl());
        ResponseModel<RespTemp> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<RespTemp>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, url);
        return res.getData() != null ? res.getData().getBookId() : null;
    }

    public List<RespHobbyItem> getHobbyRecommendBooks() throws Exception {
        // Sends null instead of a map, and passes rp itself to checkResult rather than a shortened
        // URL string.
        RequestParam rp = RequestParamManager.GET_HOBBY_RECOMMEND_BOOKS();
        ResponseModel<RespHobbyItemsWrapper> res;
        try {
            res = autoStart(rp, null, new TypeToken<ResponseModel<RespHobbyItemsWrapper>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, rp);
        return res.getData().getTagBooks();
    }

    public List<JXBookTagInfo> getPreferentialCards(int tagType) throws Exception {
        // Sends the tag type and returns the tags of the FreeLimitModel reply, checked through the
        // RequestParam overload of checkResult.
        RequestParam rp = RequestParamManager.GET_PREFERENTIAL_CARDS();
        ResponseModel<FreeLimitModel> res;
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("tagType", tagType);
            res = autoStart(rp, params, new TypeToken<ResponseModel<FreeLimitModel>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, rp);
        return res.getData().getTags();
    }


    public LstBook getAppTypeBooks() throws Exception {
        // Sends an empty map and converts the LstTempBook reply with toLstBook.
        RequestParam rp = RequestParamManager.GET_APP_TYPE_BOOKS();
        Map<String, Object> params = new HashMap<>();
        String url = getShortUrl(rp.getUrl());

        ResponseModel<LstTempBook> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<LstTempBook>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }

        checkResult(res, url);
        return res.getData().toLstBook();
    }

    public String getBookFreeExpire(String bookId) throws Exception {
        // Returns the free-period end as epoch milliseconds in decimal text. The expire string is
        // parsed with the pattern yyyy-MM-dd HH:mm:ss. An empty or null expire returns null
        // instead of a number.
        RequestParam rp = RequestParamManager.GET_BOOK_FREE();
        Map<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        ResponseModel<RespTemp> res;
        try {
            res = autoStart(rp, params, new TypeToken<ResponseModel<RespTemp>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }

        checkResult(res, rp);
        String expire = res.getData().getExpire();
        return StringUtil.isEmpty(expire) ? null : String.valueOf(DateUtil.getMillonsByDateStr(expire, "yyyy-MM-dd HH:mm:ss"));
    }
}
