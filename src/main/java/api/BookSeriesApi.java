/*
 * Wraps book-series, reward, tag, sign-in and VIP-level requests on top of helpers inherited from
 * ApiClient. Two request styles are used. In the first, form posts go to a URL from generateUrl,
 * Gson parses the raw string reply into Result, and the reply is accepted when its status is "1".
 * In the second, a RequestParam from RequestParamManager goes through autoStart and yields a
 * ResponseModel, whose int status is compared with 200 or handed to checkResult. The class keeps
 * no state, so methods can be called in any order, and failures surface as exceptions, mostly
 * ServerException tagged with the last URL segment.
 */
package api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.SourceType;
import com.pelverix.exception.ServerException;
import com.pelverix.http.resp.RespSignCardsWrapper;
import com.pelverix.http.resp.RespSignFixedModel;
import com.pelverix.http.resp.RespSignFixedModelWrapper;
import com.pelverix.http.resp.RespVipLevelWrapper;
import com.pelverix.model.BookRewards;
import com.pelverix.model.BookSeries;
import com.pelverix.model.Exs;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.Special;
import com.pelverix.model.SpecialBookExtraInfo;
import com.pelverix.model.SpecialSeries;
import com.pelverix.model.TagItem;
import com.pelverix.model.TagResult;
import com.pelverix.model.VipRechargeItem;
import com.pelverix.model.resp.RespSignInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no fields of its own; each method performs one request and converts its reply.
 */
public class BookSeriesApi extends ApiClient {

    public BookSeriesApi() {
    }

    /**
     * Posts the series name, description, book info and user id, and attaches the cover image only
     * when one is given. Returns true on success; every failure path throws ServerException, so
     * the boolean is never false.
     */
    public boolean createBookSeries(String seriesName, String seriesDesc, String bookInfo, String userID, File uploadimagefile) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("seriesName", seriesName);
        paramsMap.put("seriesDesc", seriesDesc);
        paramsMap.put("bookInfo", bookInfo);
        paramsMap.put("userID", userID);
        String url = generateUrl("CreateBookSeries");
        // fileMap stays null when no file is passed or its length is 0 (File.length also reports 0
        // for a path that does not exist), so post is then given a null file map.
        Map<String, File> fileMap = null;
        if (uploadimagefile != null && uploadimagefile.length() > 0) {
            fileMap = new HashMap<>();
            fileMap.put("uploadimagefile", uploadimagefile);
        }
        // Endpoint name used in error messages, taken as the text after the last slash:
        // "a/b/CreateBookSeries" gives "CreateBookSeries". With no slash, lastIndexOf returns -1,
        // the start index becomes 0, and the whole URL is kept.
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            // Any failure inside post is wrapped together with the endpoint name, so callers can
            // tell which call failed.
            respStr = post(fileMap, url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        // An empty reply is rejected before Gson runs, with its own message distinct from a parse
        // failure.
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<String> result = null;
        try {
            // The anonymous TypeToken subclass keeps the generic type Result<String> available at
            // runtime, so Gson knows the type argument. A parse exception is swallowed here and
            // leaves result null.
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        // Null at this point covers both a swallowed parse exception and JSON that Gson maps to
        // null, so both end up as "data convert exception".
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        // Success means the status equals exactly "1" after passing through
        // StringUtil.replaceTrim_R_N. Any other value throws, carrying the server's message.
        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        return true;
    }

    /**
     * Marks a series as a favourite for the user. It follows the same post, parse and status-"1"
     * steps as createBookSeries, but sends no file, and it likewise returns true or throws.
     */
    public boolean favouriteSeries(String seriesID, String userID) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("seriesID", seriesID);
        paramsMap.put("userID", userID);
        String url = generateUrl("FavouritedSeries");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        return true;
    }

    /**
     * Counterpart of favouriteSeries on the RemoveMyFavoriteSeries endpoint, with the same checks;
     * it returns true or throws.
     */
    public boolean removeFavoriteSeries(String seriesID, String userID) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("seriesID", seriesID);
        paramsMap.put("userID", userID);
        String url = generateUrl("RemoveMyFavoriteSeries");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        return true;
    }

    /**
     * Sends an MD5 string with the user id and returns the reply's returnJSON read as a
     * string-to-string map. The keys are whatever the server puts in that object.
     */
    public Map<String, String> checkBookByMd5(String MD5, String userID) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("MD5", MD5);
        paramsMap.put("userID", userID);
        String url = generateUrl("BookCheckByMD5");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<Map<String, String>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        // This can be null when the status is "1" but the reply has no returnJSON field, because
        // Gson leaves absent fields null.
        return result.getReturnJSON();
    }

    /**
     * Fetches one page of Special items. tag and UserID are sent only when non-empty, so callers
     * pass null or "" to leave that filter out.
     */
    public List<Special> getSeries(int page, String tag, String UserID) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The page number is sent as text, so 3 becomes "3".
        paramsMap.put("pageNumber", String.valueOf(page));
        if (StringUtil.isNotEmpty(tag)) {
            // The tag value goes out under the key "type", not "tag".
            paramsMap.put("type", tag);
        }
        if (StringUtil.isNotEmpty(UserID)) {
            paramsMap.put("userID", UserID);
        }
        String url = generateUrl("getSeries");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<List<Special>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<List<Special>>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        // Returned as soon as parsing succeeds, without a status comparison; it is null when the
        // reply carries no returnJSON.
        return result.getReturnJSON();
    }

    /**
     * Sends a gold amount for a series on behalf of a user. goldNum is always sent, while seriesID
     * and fromUserID are left out when empty. Returns Boolean.TRUE or throws.
     */
    public Boolean exceptionalSeries(int goldNum, String seriesID, String fromUserID) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("goldNum", String.valueOf(goldNum));
        if (StringUtil.isNotEmpty(seriesID)) {
            paramsMap.put("seriesID", seriesID);
        }
        if (StringUtil.isNotEmpty(fromUserID)) {
            paramsMap.put("fromUserID", fromUserID);
        }
        String url = generateUrl("ExceptionalSeries");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        return true;
    }


    /**
     * Fetches one page of reward records for a book through autoStart, with a fixed page size of
     * 20. An empty bookId is rejected with IllegalArgumentException before any request is made.
     */
    public BookRewards getBookGrantList(String bookId, int pageIndex) throws Exception {
        if (StringUtil.isEmpty(bookId)) {
            throw new IllegalArgumentException("Book id is null.");
        }
        RequestParam requestParam = RequestParamManager.GET_BOOK_GRANT_LIST();
        Map<String, Object> params = new HashMap<>();
        params.put("ID", bookId);
        // Paging values go in as strings, so pageIndex 2 becomes "2". The later autoStart methods
        // put plain Integers in instead.
        params.put("PageIndex", String.valueOf(pageIndex));
        params.put("PageSize", String.valueOf(20));

        String api = requestParam.getUrl();
        String apiName = api.substring(api.lastIndexOf("/") + 1);
        // This Type tells autoStart which ResponseModel<BookRewards> shape to produce.
        Type type = new TypeToken<ResponseModel<BookRewards>>() {
        }.getType();
        ResponseModel<BookRewards> result = null;
        try {
            result = autoStart(requestParam, params, type);
        } catch (Exception e) {
            // Failures from autoStart are wrapped in ServerException with the endpoint name, as in
            // the form-post methods.
            throw new ServerException(apiName, e);
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }
        // In this request style success is the integer 200, not the string "1" used by the
        // form-post calls.
        if (200 != result.getStatus()) {
            throw new ServerException(apiName, result.getMsg());
        }

        // Data is not checked for null, so a 200 reply without data returns null.
        return result.getData();
    }

    /**
     * Loads SpecialBookExtraInfo for one series by form post. It throws unless the status is "1",
     * and then returns returnJSON, which may be null.
     */
    public SpecialBookExtraInfo syncBookSeriesExtra(String seriesID) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("seriesID", seriesID);
        String url = generateUrl("syncBookseriesExtra");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<SpecialBookExtraInfo> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<SpecialBookExtraInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        return result.getReturnJSON();

    }

    /**
     * Unlike exceptionalSeries, a well-formed reply whose status is not "1" returns false instead
     * of throwing. Transport, empty-reply and parse failures still throw ServerException.
     */
    public boolean exceptionalBook(String bookID, String fromUserID, int goldNum) throws Exception {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("bookID", bookID);
        paramsMap.put("fromUserID", fromUserID);
        paramsMap.put("goldNum", String.valueOf(goldNum));
        String url = generateUrl("ExceptionalBook");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        return "1".equals(result.getStatus());

    }

    /**
     * Starts from getGenericParams() instead of a new map and then adds bookID. The request
     * therefore carries whatever entries ApiClient returns there as well as the book id.
     */
    public SpecialBookExtraInfo syncBookExtra(String bookID) throws Exception {
        Map<String, String> paramsMap = getGenericParams();
        paramsMap.put("bookID", bookID);
        String url = generateUrl("syncBookExtra");
        String apiName = url.substring(url.lastIndexOf("/") + 1);

        String respStr = null;
        try {
            respStr = post(url, paramsMap, String.class);
        } catch (Exception e) {
            throw new ServerException(apiName, e);
        }

        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(apiName, "respStr is empty");
        }

        Result<SpecialBookExtraInfo> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<SpecialBookExtraInfo>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(apiName, "data convert exception");
        }

        if (!"1".equals(StringUtil.replaceTrim_R_N(result.getStatus()))) {
            throw new ServerException(apiName, result.getMessage());
        }

        return result.getReturnJSON();

    }

    /**
     * Requests page 1 of a series with page size 100 in a single call. Unlike the methods above,
     * failures here are plain Exceptions, not ServerException.
     */
    public SpecialSeries getSpecialSeries(String seriesId) throws Exception {
        if (StringUtil.isEmpty(seriesId)) {
            throw new Exception("getSpecialSeries params specialId is null");
        }
        RequestParam param = RequestParamManager.GET_BOOK_SERIES_C();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("ID", seriesId);
        params.put("PageIndex", 1);
        params.put("PageSize", 100);

        String apiName = url.substring(url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<SpecialSeries>>() {
        }.getType();
        ResponseModel<SpecialSeries> result = null;

        // The catch only rethrows, so an autoStart exception reaches the caller unwrapped.
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        if (result == null) {
            throw new Exception(apiName + "result is null");
        }
        // On a non-200 reply the exception message is just the status number, so 404 becomes
        // "404".
        if (result.getStatus() != 200) {
            throw new Exception("" + result.getStatus());
        }
        SpecialSeries data = result.getData();
        // A 200 reply without data is also an error here, so this method never returns null.
        if (data == null) {
            throw new Exception(apiName + "data is null");
        }

        return data;
    }

    /**
     * Pages through reward records for a series, 40 per page. pageIndex is passed through as
     * given, and the same three failure checks as getSpecialSeries apply, so the result is never
     * null.
     */
    public Exs getSpecialGrants(String seriesId, int pageIndex) throws Exception {
        if (StringUtil.isEmpty(seriesId)) {
            throw new Exception("getSpecialGrants params specialId is null");
        }
        RequestParam param = RequestParamManager.GET_EXCETIONAL_SERIES();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("ID", seriesId);
        params.put("PageSize", 40);
        params.put("PageIndex", pageIndex);

        String apiName = url.substring(url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<Exs>>() {
        }.getType();
        ResponseModel<Exs> result = null;
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        if (result == null) {
            throw new Exception(apiName + "result is null");
        }
        if (result.getStatus() != 200) {
            throw new Exception("" + result.getStatus());
        }
        Exs data = result.getData();
        if (data == null) {
            throw new Exception(apiName + "data is null");
        }

        return data;
    }

    /**
     * Lists series 20 per page, filtered by source type. sourceType must be non-null, because its
     * value field is read while the params are built.
     */
    public BookSeries getBookSeries(int pageIndex, SourceType sourceType) throws Exception {
        RequestParam param = RequestParamManager.GET_SERIES_LIST();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);
        params.put("SourceType", sourceType.value);

        String apiName = url.substring(url.lastIndexOf("/") + 1);
        Type type = new TypeToken<ResponseModel<BookSeries>>() {
        }.getType();
        ResponseModel<BookSeries> result = null;
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        if (result == null) {
            throw new Exception(apiName + "result is null");
        }
        if (result.getStatus() != 200) {
            throw new Exception("" + result.getStatus());
        }
        BookSeries data = result.getData();
        if (data == null) {
            throw new Exception(apiName + "data is null");
        }

        return data;
    }

    /**
     * Same request shape as getBookSeries, with UserId added. userId goes into the map even when
     * it is null or empty, and type must be non-null for its value field to be read.
     */
    public BookSeries getUserBookSeries(String userId, SourceType type, int page) throws Exception {
        RequestParam param = RequestParamManager.GET_BOOK_SERIES_U();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("PageIndex", page);
        params.put("PageSize", 20);
        params.put("SourceType", type.value);

        String apiName = url.substring(url.lastIndexOf("/") + 1);
        Type typeOfT = new TypeToken<ResponseModel<BookSeries>>() {
        }.getType();
        ResponseModel<BookSeries> result = null;
        try {
            result = autoStart(param, params, typeOfT);
        } catch (Exception e) {
            throw e;
        }
        if (result == null) {
            throw new Exception(apiName + "result is null");
        }
        if (result.getStatus() != 200) {
            throw new Exception("" + result.getStatus());
        }
        BookSeries data = result.getData();
        if (data == null) {
            throw new Exception(apiName + "data is null");
        }

        return data;
    }

    //获取签到固定二级页面入口数据
    public List<RespSignFixedModel> getSignFixedEntrance2() throws Exception {
        // Called with a null parameter map. checkResult from ApiClient judges the reply before the
        // wrapped entrance list is read from its data.
        RequestParam param = RequestParamManager.GET_SIGN_FIXED_ENTRANCE();
        Type type = new TypeToken<ResponseModel<RespSignFixedModelWrapper>>() {
        }.getType();
        ResponseModel<RespSignFixedModelWrapper> result = null;
        try {
            result = autoStart(param, null, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, param);
        RespSignFixedModelWrapper respSignPopWrapper = result.getData();
        return respSignPopWrapper.getSignFixedEntrance();
    }

    //获取签到二级页面月卡数据
    public RespSignCardsWrapper getSignInterFaceCards(int pageIndex) throws Exception {
        // Uses a fixed page size of 10. The keys here are lower camel case (pageIndex, pageSize),
        // unlike the PageIndex keys elsewhere, so they must stay exactly as written for this
        // endpoint.
        RequestParam param = RequestParamManager.GET_SIGN_INTER_FACE_CARDS();
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 10);
        Type type = new TypeToken<ResponseModel<RespSignCardsWrapper>>() {
        }.getType();
        ResponseModel<RespSignCardsWrapper> result = null;
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, param);
        return result.getData();
    }

    //获取vip免费试读等级相关数据
    public List<VipRechargeItem> getVipLevelItems2() throws Exception {
        // Takes no parameters. After checkResult it returns the VIP level list held inside the
        // RespVipLevelWrapper data.
        RequestParam param = RequestParamManager.GET_VIP_LEVEL();
        Type type = new TypeToken<ResponseModel<RespVipLevelWrapper>>() {
        }.getType();
        ResponseModel<RespVipLevelWrapper> result = null;
        try {
            result = autoStart(param, null, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, param);
        return result.getData().getVipLevelItems();
    }

    /**
     * Sends page under the key ShowPage and, after checkResult, returns the tag list taken from
     * the TagResult data.
     */
    public List<TagItem> getTagsByPage(String page) throws Exception {
        RequestParam param = RequestParamManager.GET_TAGS_BY_PAGE();

        Type type = new TypeToken<ResponseModel<TagResult>>() {
        }.getType();

        HashMap<String, Object> params = new HashMap<>();
        params.put("ShowPage", page);

        ResponseModel<TagResult> result;
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, param);
        return result.getData().getTags();
    }

    /**
     * Sends order as Order, tagId as TagId and pageIndex as PageIndex, with 20 series per page,
     * and returns the BookSeries data after checkResult.
     */
    public BookSeries getSeriesByTag(int order, String tagId, int pageIndex) throws Exception {
        RequestParam param = RequestParamManager.GET_SERIES_LIST2();

        Type type = new TypeToken<ResponseModel<BookSeries>>() {
        }.getType();

        HashMap<String, Object> params = new HashMap<>();
        params.put("Order", order);
        params.put("TagId", tagId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", 20);//每页数量

        ResponseModel<BookSeries> result;
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, param);
        return result.getData();
    }

    //获取签到详情
    public RespSignInfo getSignDetail(int pageIndex) throws Exception {
        // Loads sign-in details 20 entries per page. It uses the same lower camel case paging keys
        // as getSignInterFaceCards and returns the data after checkResult.
        RequestParam param = RequestParamManager.GET_SIGN_DETAIL_NEW();

        Type type = new TypeToken<ResponseModel<RespSignInfo>>() {
        }.getType();

        HashMap<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        params.put("pageSize", 20);
        ResponseModel<RespSignInfo> result;
        try {
            result = autoStart(param, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(result, param);
        return result.getData();
    }

}
