package api;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.Orderable;
import com.pelverix.exception.ServerException;
import com.pelverix.model.BigCategory;
import com.pelverix.model.BookClub;
import com.pelverix.model.BookComment;
import com.pelverix.model.BookCommentNew;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookPost;
import com.pelverix.model.BookPostReply;
import com.pelverix.model.BookStackCategories;
import com.pelverix.model.BookStackResult;
import com.pelverix.model.BookUserReply;
import com.pelverix.model.CategoryResult;
import com.pelverix.model.CommentReplyNew;
import com.pelverix.model.Praise;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.SmallCategory;
import com.pelverix.model.resp.VIPCategory;
import com.pelverix.task.pv.AddDGTask;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for the community endpoints: comments, forum posts, praises, categories and messages. Two
 * request styles are used side by side: raw get/post to baseUrl with manual Gson parsing into
 * Result, and autoStart with a RequestParam that yields a ResponseModel checked by checkResult.
 */
public class CommunityApi extends ApiClient {

    /**
     * Fixed once, when the class loads, from ApiClient.getBaseUrl(); a later change to the base
     * URL does not reach this field.
     */
    private final static String baseUrl = ApiClient.getBaseUrl() + "/Api/";

    /**
     * TypeToken captures the generic type so Gson can build Result<List<BookClub>>; a plain class
     * literal would lose the element type.
     */
    private final Type bookClubListType = new TypeToken<Result<List<BookClub>>>() {
    }.getType();

    private final Type bookCommentListType = new TypeToken<Result<List<BookComment>>>() {
    }.getType();

    /**
     * Returns the server's name-to-count map. Any transport failure, empty body or unparsable body
     * becomes a ServerException tagged with the last path segment.
     */
    public HashMap<String, Integer> getCommentTotalCounts() throws Exception {
        String url = baseUrl + "Comment/TotalCount";
        // Keeps only the text after the last slash, e.g. ".../Api/Comment/TotalCount" gives
        // "TotalCount", used as the error tag.
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, null, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type tempType = new TypeToken<Result<HashMap<String, Integer>>>() {
        }.getType();

        Result<HashMap<String, Integer>> data = null;

        // Parse errors are swallowed here on purpose; the null check below turns them into one
        // "data convert exception".
        try {
            data = GsonUtil.getGson().fromJson(respStr, tempType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        // Only the body is checked; the Result status is not, so a failure reply that still parses
        // returns whatever getReturnJSON holds, possibly null.
        return data.getReturnJSON();
    }

    /**
     * bIds is passed through as one string under "bookIds"; its format is up to the caller.
     */
    public List<BookClub> getCommentCountList(String userId, String bIds) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", userId);
        paramMap.put("bookIds", bIds);
        String url = baseUrl + "Comment/CommentCountList";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Result<List<BookClub>> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, bookClubListType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return data.getReturnJSON();
    }

    public List<BookComment> getCommentList(String bookId, int order, int page) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("bookId", bookId);
        paramMap.put("order", String.valueOf(order));
        paramMap.put("page", String.valueOf(page));
        // Page size is fixed at 10 for the old Result-style list endpoints, while the
        // ResponseModel endpoints below use 40.
        paramMap.put("pageSize", "10");
        String url = baseUrl + "Comment/CommentList";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Result<List<BookComment>> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, bookCommentListType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return data.getReturnJSON();
    }

    /**
     * Returns true only after checkResult accepts the reply; every failure surfaces as an
     * exception, never as false.
     */
    public boolean addPost(String postBody) throws Exception {
        RequestParam rp = RequestParamManager.POST_ADD_POST();
        Map<String, Object> model = new HashMap<>();
        model.put("Intro", postBody);
        String url = rp.getUrl();
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<String> response = null;
        try {
            response = autoStart(rp, model, new TypeToken<ResponseModel<String>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        // A null response is passed straight to checkResult, so how null is handled depends on it.
        checkResult(response, rp);
        return true;
    }

    public boolean addPostReply(String id, String replyId, String body) throws Exception {
        RequestParam rp = RequestParamManager.POST_ADD_POST_REPLY();
        Map<String, Object> model = new HashMap<>();
        model.put("PostId", id);
        model.put("ReplyId", replyId);
        model.put("Intro", body);
        String url = rp.getUrl();
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<String> response = null;
        try {
            response = autoStart(rp, model, new TypeToken<ResponseModel<String>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(response, rp);
        return true;
    }

    /**
     * Starts from getGenericParams() rather than an empty map, so the shared request fields go
     * along with this form post.
     */
    public boolean praisePost(String userId, String postId) throws Exception {
        Map<String, String> paramMap = getGenericParams();
        paramMap.put("UserId", userId);
        paramMap.put("PostId", postId);
        String url = baseUrl + "Forum/PraisePost";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = post(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Type t = new TypeToken<Result<String>>() {
        }.getType();

        Result<String> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, t);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        // Success means the status equals "1" after StringUtil.replaceTrim_R_N; any other value
        // throws with the server's message.
        if (!"1".equals(StringUtil.replaceTrim_R_N(data.getStatus()))) {
            throw new ServerException(shortUrl, data.getMessage());
        }
        return true;
    }

    public boolean praiseComment(String userId, String commentId) throws Exception {
        Map<String, String> paramMap = getGenericParams();
        paramMap.put("UserId", userId);
        paramMap.put("CommentId", commentId);
        String url = baseUrl + "Comment/PraiseComment";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = post(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Type t = new TypeToken<Result<String>>() {
        }.getType();

        Result<String> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, t);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (!"1".equals(StringUtil.replaceTrim_R_N(data.getStatus()))) {
            throw new ServerException(shortUrl, data.getMessage());
        }
        return true;
    }

    public boolean addCommentReply(String id, String replyId, String body) throws Exception {
        RequestParam rp = RequestParamManager.POST_ADD_POST_COMMENT_REPLY();
        Map<String, Object> model = new HashMap<>();
        model.put("CommentId", id);
        model.put("ReplyId", replyId);
        model.put("Intro", body);
        String url = rp.getUrl();
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<String> response = null;
        try {
            response = autoStart(rp, model, new TypeToken<ResponseModel<String>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        checkResult(response, rp);
        return true;
    }

    /**
     * Returns the new comment id, or null when the reply data lacks an id or is null.
     */
    public String addBookComment(String bookId, String title, String comment, int score) throws Exception {
        // The DG task is submitted before the request is made, so it runs even when posting the
        // comment fails.
        AddDGTask.submit(bookId, ACTION_TYPE.Comment, null);
        RequestParam rp = RequestParamManager.POST_ADD_BOOK_COMMENT();
        Map<String, Object> model = new HashMap<>();
        model.put("BookId", bookId);
        model.put("Title", title);
        model.put("Intro", comment);
        model.put("Point", score);

        String url = rp.getUrl();
        // Unlike the other methods, no +1 here, so the tag keeps its leading slash, e.g.
        // "/AddComment".
        String shortUrl = url.substring(url.lastIndexOf("/"));
        ResponseModel<Map<String, String>> response = null;
        try {
            response = autoStart(rp, model, new TypeToken<ResponseModel<Map<String, String>>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        // Checked before checkResult so that a null response throws a conversion error with this
        // tag.
        if (response == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        checkResult(response, rp);
        Map<String, String> data = response.getData();
        String cId = null;
        // Catches the NullPointerException when getData() is null, so that case returns null
        // instead of throwing.
        try {
            cId = data.get("id");
        } catch (Exception e) {

        }
        return cId;
    }

    public List<BookComment> getGoodCommentList(int page) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("page", String.valueOf(page));
        paramMap.put("pageSize", "10");
        String url = baseUrl + "Comment/GoodCommentList";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Result<List<BookComment>> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, bookCommentListType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return data.getReturnJSON();
    }

    /**
     * isReply picks the endpoint: replies the user received versus comments the user wrote.
     * Parameters and parsing are the same for both.
     */
    public List<BookComment> getUserComments(String userId, int page, boolean isReply) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("userId", userId);
        paramMap.put("page", String.valueOf(page));
        paramMap.put("pageSize", "10");
        String url = "";
        if (isReply) {
            url = baseUrl + "Comment/FindReplyComment";
        } else {
            url = baseUrl + "Comment/FindCommentByUserId";
        }

        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Result<List<BookComment>> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, bookCommentListType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return data.getReturnJSON();

    }

    /**
     * Only page 1 is ever requested, and no page size is sent, so the server default limits how
     * many praises come back.
     */
    public List<Praise> getPostPraises(String id) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("postId", id);
        paramMap.put("page", "1");
        String url = baseUrl + "Forum/FindPostPraises";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Type bocType = new TypeToken<Result<List<Praise>>>() {
        }.getType();

        Result<List<Praise>> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, bocType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return data.getReturnJSON();
    }

    public List<Praise> getCommentPraises(String id) throws Exception {
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("commentId", id);
        paramMap.put("page", "1");
        String url = baseUrl + "Comment/FindCommentPraises";
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        String respStr = null;
        try {
            respStr = get(url, paramMap, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }

        Type bocType = new TypeToken<Result<List<Praise>>>() {
        }.getType();

        Result<List<Praise>> data = null;

        try {
            data = GsonUtil.getGson().fromJson(respStr, bocType);
        } catch (Exception e) {

        }
        if (data == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return data.getReturnJSON();
    }

    /**
     * orderable must not be null, since getOrder() is called on it before any request goes out.
     */
    public BookPost getBookPosts(Orderable orderable, int pageIndex) throws Exception {
        Map<String, Object> model = new HashMap<>();
        model.put("OrderType", orderable.getOrder());
        model.put("PageIndex", pageIndex);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_BOOK_POST();
        Type type = new TypeToken<ResponseModel<BookPost>>() {
        }.getType();
        ResponseModel<BookPost> responseModel = null;

        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            // Rethrown unchanged, so these methods do not wrap transport errors in ServerException
            // the way the Result-style methods do.
            throw e;
        }
        checkResult(responseModel, param);
        // May return null when the reply has no data; callers must allow for it.
        return responseModel.getData();
    }

    public BookPostReply getPostReplies(String postId, int pageIndex) throws Exception {
        Map<String, Object> model = new HashMap<>();
        model.put("PostId", postId);
        model.put("PageIndex", pageIndex);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_POST_REPLY();
        String url = param.getUrl();
        Type type = new TypeToken<ResponseModel<BookPostReply>>() {
        }.getType();
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<BookPostReply> responseModel = null;

        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            throw e;
        }
        // Only some methods check for a null response before checkResult; the message is joined
        // with no separator, e.g. "ListReplyresult is null".
        if (responseModel == null) {
            throw new Exception(shortUrl + "result is null");
        }
        checkResult(responseModel, param);
        return responseModel.getData();
    }

    public BookCommentNew getGoodComments(int pageIndex) throws Exception {

        Map<String, Object> model = new HashMap<>();
        model.put("PageIndex", pageIndex);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_GOOD_COMMENT_LIST();
        Type type = new TypeToken<ResponseModel<BookCommentNew>>() {
        }.getType();
        ResponseModel<BookCommentNew> responseModel = null;

        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        return responseModel.getData();
    }

    public BookCommentNew getBookComments(String bookId, Orderable orderable, int pageIndex) throws Exception {
        Map<String, Object> model = new HashMap<>();
        model.put("BookId", bookId);
        model.put("Order", orderable.getOrder());
        model.put("PageIndex", pageIndex);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_BOOK_COMMENT_LIST();

        Type type = new TypeToken<ResponseModel<BookCommentNew>>() {
        }.getType();

        ResponseModel<BookCommentNew> responseModel = null;
        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        return responseModel.getData();
    }

    public CommentReplyNew getCommentReplies(String commentId, int pageIndex) throws Exception {
        Map<String, Object> model = new HashMap<>();
        model.put("CommentId", commentId);
        model.put("PageIndex", pageIndex);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_BOOK_COMMENT_REPLY_LIST();
        String url = param.getUrl();
        Type type = new TypeToken<ResponseModel<CommentReplyNew>>() {
        }.getType();
        ResponseModel<CommentReplyNew> responseModel = null;

        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        return responseModel.getData();
    }

    public List<BigCategory> getBigCategories() throws Exception {
        RequestParam param = RequestParamManager.GET_CATEGORYS();
        String url = param.getUrl();
        Type type = new TypeToken<ResponseModel<CategoryResult>>() {
        }.getType();
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<CategoryResult> responseModel = null;

        try {
            responseModel = autoStart(param, null, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        CategoryResult data = responseModel.getData();
        // The payload is null-checked here, unlike methods that return getData() directly.
        if (data == null) {
            throw new Exception(shortUrl + "data is null");
        }
        return data.getResults();
    }

    public List<BookStackCategories> getBookStackCategories() throws Exception {
        RequestParam param = RequestParamManager.GET_BOOK_STACK_CATEGORY();
        Type type = new TypeToken<ResponseModel<BookStackResult>>() {
        }.getType();
        ResponseModel<BookStackResult> responseModel = null;

        try {
            responseModel = autoStart(param, null, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        BookStackResult bookStackResult = responseModel.getData();
        if (bookStackResult == null) {
            throw new Exception("getBookStackCategories data is null");
        }


        return bookStackResult.getBookStackCategories();
    }

    public List<SmallCategory> getVipCategories(int bigTagType) throws Exception {
        RequestParam param = RequestParamManager.GET_VIP_CATEGORYS();
        Type type = new TypeToken<ResponseModel<VIPCategory>>() {
        }.getType();
        ResponseModel<VIPCategory> responseModel = null;

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("BigTagType", bigTagType);

        try {
            responseModel = autoStart(param, paramMap, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        // No null check on getData(); a reply with no data throws NullPointerException rather than
        // a described error.
        return responseModel.getData().getCategroys();

    }

    public BookCommentNew getMyIssuedComments(int page) throws Exception {
        Map<String, Object> model = new HashMap<>();
        model.put("PageIndex", page);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_MY_ISSUE_BOOK_COMMENT();
        String url = param.getUrl();
        Type type = new TypeToken<ResponseModel<BookCommentNew>>() {
        }.getType();
        ResponseModel<BookCommentNew> responseModel = null;

        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        return responseModel.getData();
    }

    /**
     * The server returns BookUserReply, which is repacked into BookCommentNew so callers get the
     * same shape as the other comment lists.
     */
    public BookCommentNew getMyReplyComments(int page) throws Exception {
        Map<String, Object> model = new HashMap<>();
        model.put("PageIndex", page);
        model.put("PageSize", 40);
        RequestParam param = RequestParamManager.GET_MY_REPLY_BOOK_COMMENT();
        String url = param.getUrl();
        Type type = new TypeToken<ResponseModel<BookUserReply>>() {
        }.getType();
        String shortUrl = getShortUrl(url);
        ResponseModel<BookUserReply> responseModel = null;

        try {
            responseModel = autoStart(param, model, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        BookUserReply reply = responseModel.getData();
        if (reply == null) {
            throw new Exception(shortUrl + "data is null");
        }
        BookCommentNew result = new BookCommentNew();
        result.setEnd(reply.isEnd());
        result.setComments(reply.getReplies());
        return result;
    }

    /**
     * The sex argument is sent as "WritingStatus". PageSize is sent as the string "50", while
     * other endpoints send an integer.
     */
    public BookItemResult getVipCategoryBooks(String categoryId, int sex, int order, int bigTagType, int page) throws Exception {
        RequestParam param = RequestParamManager.GET_VIP_CATEGORY_BOOK_LIST();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("CategoryId", categoryId);
        paramMap.put("WritingStatus", sex);
        paramMap.put("Order", order);
        paramMap.put("BigTagType", bigTagType);
        paramMap.put("PageIndex", page);
        paramMap.put("PageSize", "50");

        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> responseModel = null;

        try {
            responseModel = autoStart(param, paramMap, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        return responseModel.getData();
    }

    public int getUnreadMessageCount() throws Exception {
        RequestParam param = RequestParamManager.GET_USER_UN_READ_MSG_COUNT();

        ResponseModel<Map<String, Integer>> responseModel = null;

        try {
            responseModel = autoStart(param, null, new TypeToken<ResponseModel<Map<String, Integer>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, param);
        // Auto-unboxing throws NullPointerException when "count" is absent or the data map is
        // null.
        return responseModel.getData().get("count");
    }
}
