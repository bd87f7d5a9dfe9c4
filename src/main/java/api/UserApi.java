/*
 * Wraps the app's account, reading-progress, payment, sign-in, community and welfare HTTP
 * endpoints behind typed methods on top of the inherited ApiClient helpers. Two request styles run
 * side by side. Older methods build a URL with generateUrl, generateUrlV2 or a literal, send form
 * fields through post or get as a String, parse that String with Gson into a Result<T>, and
 * compare its status string. Newer methods take a RequestParam from RequestParamManager, call
 * autoStart with a ResponseModel<T> type token, pass the reply to checkResult and return
 * getData(). Failures surface as exceptions, mostly ServerException labelled with the endpoint's
 * last path segment. A few methods read or write AppPreferences, such as the last hobby tag id and
 * the stored recharge discount.
 */
package api;

import android.graphics.Bitmap;

import com.sytaria.lz77.LZ77;
import com.core.sdk.core.LogUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.MD5Util;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.PhoneNumberUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.pelverix.base.SupperApplication;
import com.pelverix.enums.ACTION_TYPE;
import com.pelverix.enums.FirstRechargeStatus;
import com.pelverix.enums.UserType;
import com.pelverix.exception.ServerException;
import com.pelverix.exception.UserNotReallyValid;
import com.pelverix.exception.UserRepeatWelfareRewardException;
import com.pelverix.exception.UserTelRepeatException;
import com.pelverix.exception.YZMErrorException;
import com.pelverix.http.resp.DefaultHandler;
import com.pelverix.http.resp.RespConfigDetail;
import com.pelverix.http.resp.RespHuoDongModel;
import com.pelverix.http.resp.RespIrcGeneralInfo;
import com.pelverix.http.resp.RespMsgItem;
import com.pelverix.http.resp.RespReadFontItem;
import com.pelverix.http.resp.RespScreenInfo;
import com.pelverix.http.resp.RespShareUrl;
import com.pelverix.http.resp.RespTemp;
import com.pelverix.model.AppContast;
import com.pelverix.model.AppInfo;
import com.pelverix.model.BalanceInfo;
import com.pelverix.model.BalanceListWrapper;
import com.pelverix.model.Book;
import com.pelverix.model.BookAuthorResult;
import com.pelverix.model.BookItemResult;
import com.pelverix.model.BookTailRecommendResult;
import com.pelverix.model.ChapterDiscussData;
import com.pelverix.model.ChapterReply;
import com.pelverix.model.CommunityHomePageInfo;
import com.pelverix.model.CommunityHomePagePostResult;
import com.pelverix.model.Coupon;
import com.pelverix.model.ExperienceCategoryInfo;
import com.pelverix.model.ExperienceInfo;
import com.pelverix.model.ExperienceReadTimeInfo;
import com.pelverix.model.GoldBeanInfo;
import com.pelverix.model.GoldBeansShareUrl;
import com.pelverix.model.HuoDongModel;
import com.pelverix.model.InstallAppItem;
import com.pelverix.model.InstallAppResult;
import com.pelverix.model.InviteInfo;
import com.pelverix.model.JXImageItem;
import com.pelverix.model.MsgItem;
import com.pelverix.model.NewWelfareCardResult;
import com.pelverix.model.NewWelfareItem;
import com.pelverix.model.NewWelfareResult;
import com.pelverix.model.PersonHomePageListResult;
import com.pelverix.model.PersonHomePageResult;
import com.pelverix.model.PersonHomePageUserInfo;
import com.pelverix.model.Prize;
import com.pelverix.model.PunchPrize;
import com.pelverix.model.PunchWeek;
import com.pelverix.model.ReadFontItem;
import com.pelverix.model.RecommendBookResult;
import com.pelverix.model.RequestParam;
import com.pelverix.model.RequestParamManager;
import com.pelverix.model.ResponseModel;
import com.pelverix.model.Result;
import com.pelverix.model.ScreenInfo;
import com.pelverix.model.SearchDefaultResult;
import com.pelverix.model.SearchFragmentConfigResult;
import com.pelverix.model.SearchHotWordsItem;
import com.pelverix.model.SearchHotWordsResult;
import com.pelverix.model.SearchLenovoResult;
import com.pelverix.model.TakeWelfareResult;
import com.pelverix.model.UpdateProgressParam;
import com.pelverix.model.UpdateUserNotesInfo;
import com.pelverix.model.UploadListSaveInfo;
import com.pelverix.model.User;
import com.pelverix.model.UserExtraInfo;
import com.pelverix.model.UserNotesALLBookInfo;
import com.pelverix.model.UserPart1;
import com.pelverix.model.UserWeekReadTimeResult;
import com.pelverix.model.VerifyResult;
import com.pelverix.model.VipInfo;
import com.pelverix.model.VouchersDetailInfo;
import com.pelverix.model.WelfareRewardInfo;
import com.pelverix.model.recharge.DataRecConfig;
import com.pelverix.model.recharge.RecBanner;
import com.pelverix.model.recharge.RecDiscount;
import com.pelverix.model.resp.AppWidgetDataInfo;
import com.pelverix.model.resp.ExchangeResult;
import com.pelverix.model.resp.LstFoundConfig;
import com.pelverix.model.resp.UserCloudCategoryResult;
import com.pelverix.model.temp.TempToken;
import com.pelverix.model.temp.TempUser;
import com.pelverix.model.temp.TempUserData;
import com.pelverix.model.temp.TempUserSourceParam;
import com.pelverix.model.temp.TempUserSourceResult;
import com.pelverix.model.temp.TempWapOrderResult;
import com.pelverix.model.tj.StatBase;
import com.pelverix.model.tj.StatRecord;
import com.pelverix.model.tj.StatResponse;
import com.pelverix.model.tj.StatSet;
import com.pelverix.service.SettingService;
import com.pelverix.task.BindTelVerificationCodeToBindTask;
import com.pelverix.util.ReadingStats;
import com.pelverix.util.AppPreferences;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UserApi extends ApiClient {
    /**
     * Gson Type for Result<User>, built once through an anonymous TypeToken subclass so the
     * generic argument survives erasure and Gson can rebuild the nested User objects.
     */
    private final Type userResultType = new TypeToken<Result<User>>() {
    }.getType();

    /**
     * The URL is the base URL plus a fixed image path; the inherited get is asked for a Bitmap, so
     * decoding the response body is left entirely to ApiClient.
     */
    public Bitmap getCaptchaImage() throws Exception {
        String url = getBaseUrl() + "/JpegImage.aspx";
        return get(url, Bitmap.class);
    }

    /**
     * Posts the five form fields and classifies the plain-text reply in a fixed order: a trimmed
     * "success" in any case returns true, a reply starting with "error" is rethrown as is, exactly
     * "yzm error" becomes YZMErrorException, any other non-blank text is rethrown trimmed, and
     * null or blank gives a generic busy message.
     */
    public boolean register(String username, String password, String email, String nickname, String yzm) throws Exception {
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("username", username);
        postData.put("password", password);
        postData.put("nickname", nickname);
        postData.put("email", email);
        postData.put("yzm", yzm);
        String respStr = post(getBaseUrl() + "/CN/RegisterForAjax.aspx", postData, String.class);
        if (respStr != null && respStr.trim().equalsIgnoreCase("success")) {
            return true;
        }
        // This prefix test runs before the "yzm error" test. A reply such as "Error: name taken"
        // is thrown here with its original untrimmed text, while "yzm error" starts with "yzm",
        // not "error", so it falls through to the next test.
        if (respStr != null && StringUtil.toLowerCase(respStr.trim()).startsWith("error")) {
            throw new Exception(respStr);
        }
        if (respStr != null && respStr.trim().equalsIgnoreCase("yzm error")) {
            throw new YZMErrorException("验证码输入错误，请重新输入!");
        }
        // Any other non-blank reply is passed through trimmed, so the server's own wording reaches
        // the caller as the exception message.
        if (respStr != null && respStr.trim().length() > 0) {
            throw new Exception(respStr.trim());
        }
        // Reached only when the reply is null or contains nothing but whitespace.
        throw new Exception("服务器繁忙，请稍后再试!");
    }

    /**
     * Sends the credentials through the USER_LOGIN request, with username and install id under the
     * underscored keys ___uid__ and ___from__. The reply is read as ResponseModel<TempUserData>,
     * and its resultType picks the outcome: 1 returns the converted user, 2, 3 and 4 map to fixed
     * failure messages, and any other code is thrown with its number.
     */
    public User login(String username, String password, String channelId, String wxUniqueId, String installId) throws Exception {
        RequestParam requestParam = RequestParamManager.USER_LOGIN();
        Map<String, Object> params = new HashMap<>();
        params.put("___uid__", username);
        params.put("___from__", installId);
        params.put("PassWord", password);
        params.put("AppID", "com.example.reader");
        // IsSanbox is sent as 1 when AppContast reports debug mode and as 2 otherwise.
        params.put("IsSanbox", AppContast.isDebugModel() ? 1 : 2);
        // wxUniqueId is added only when it is non-empty, so the server sees the key absent rather
        // than blank.
        if (StringUtil.isNotEmpty(wxUniqueId)) {
            params.put("wxUniqueId", wxUniqueId);
        }
        // source is 1 only for the "solnevik" channel and 2 for every other channel id, including
        // null.
        params.put("source", "solnevik".equals(channelId) ? 1 : 2);
        int resultType = 0;
        Type type = new TypeToken<ResponseModel<TempUserData>>() {
        }.getType();
        ResponseModel<TempUserData> ret = null;
        // The catch rethrows the same exception, so any autoStart failure reaches the caller
        // unchanged.
        try {
            ret = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        // checkResult runs before ret.getData() is dereferenced on the next lines. This method
        // relies on it to reject a missing or failed response before the data is read.
        checkResult(ret, requestParam);


        TempUserData tempUserData = ret.getData();
        resultType = tempUserData.getResultType();
        switch (resultType) {
            case 1:
                TempUser tempUser = tempUserData.getUser();
                // The preference is seeded only for a non-empty username whose returned user has a
                // positive tag, and only while no hobby has been marked as selected. For example,
                // a login with tag 3 while isHobbySelected is false stores selected=true and last
                // tag 3; a later login with tag 5 leaves 3 in place.
                if (StringUtil.isNotEmpty(username) && tempUser != null && tempUser.getBigTagType() > 0) {//如果有埋点数据，才做任何操作，否则不做操作
                    if (!AppPreferences.isHobbySelected()) {//如果没有选过偏好，才记录，否则不记录
                        AppPreferences.setHobbySelected(true, "UserService");
                        AppPreferences.setHobbyLastSendTagId(tempUser.getBigTagType());
                    }
                }
                // If resultType is 1 but the user is null, the switch breaks and the method ends
                // at the final throw below.
                if (tempUser != null){
                    return tempUser.toUser();
                }

                break;
            case 2:
                throw new Exception("登录失败");
            case 3:
                throw new Exception("无效的用户名");
            case 4:
                throw new Exception("密码错误");
            default:
                throw new Exception("unknown resultType:" + resultType);
        }
        // resultType 为 1 但没有用户数据
        throw new Exception("unknown resultType:" + resultType);
    }

    /**
     * 通过openid注册新用户 or 找回旧用户 接口
     *
     * @param openid
     * @param nickName
     * @param iconUrl
     * @return
     * @throws Exception
     */
    public String registerByOpenId(String openid, String nickName, String iconUrl) throws Exception {
        // Posts the openid as the username, together with nickname, icon URL, the client device id
        // as idfa, and the stored hobby tag as perfID. The raw reply string is returned unparsed,
        // so reading its meaning is left to the caller.
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("username", openid);
        postData.put("nickname", nickName);
        postData.put("iconurl", iconUrl);
        postData.put("idfa", SettingService.getClientDeviceId());
        // perfID is String.valueOf of the int tag, so a number is always sent, even when no hobby
        // has been chosen.
        postData.put("perfID", String.valueOf(AppPreferences.getHobbyLastSendTagId()));
        return post(generateUrl("RegisterForOpenID"), postData, String.class);
    }

    /**
     * Serialises the whole progress list into one JSON string under BookData. The method returns
     * true only when checkResult accepts the reply; every failure leaves as an exception, so false
     * is never returned.
     */
    public boolean syncCloudBooks(List<UpdateProgressParam> books) throws Exception {
        RequestParam requestParam = RequestParamManager.SYNC_CLOUD_BOOKS();
        Map<String, Object> params = new HashMap<>();
        String bd = GsonUtil.getGson().toJson(books);
        params.put("BookData", bd);
        params.put("AppId", "com.example.reader");
        ResponseModel ret;
        try {
            // The raw ResponseModel type is used because no data payload is read; only the status
            // checked by checkResult matters.
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return true;
    }

    /**
     * Builds a signed request for a text-message verification code. The sign is the MD5 of nine
     * values joined by underscores in this order: tel, passID, idAndVer, deviceId, "Android", the
     * app id, channel, deviceId again, and appcode. Any value sent below must stay identical to
     * its place in this format string, or the sign will no longer be derived from what is sent.
     */
    public boolean sendValidCode(String deviceId, String tel) throws Exception {
        String tempUrl = generateUrl("SendValidCode");
        // appcode comes from LZ77.k3() and is used only inside the signed string; it is never sent
        // as a parameter of its own.
        String appcode = LZ77.k3();
        String channel = SupperApplication.getChannelId();
        String passID = "YOUR_SMS_PASS_ID";
        // Joins a package id and the OS version with a pipe. With OS version 10, for example,
        // idAndVer is "com.example.books|10". This package id differs from the appID sent further
        // down.
        String idAndVer = "com.example.books" + "|" + SettingService.getOsVersion();
        String sign = MD5Util.toMd5(String.format("%s_%s_%s_%s_%s_%s_%s_%s_%s", tel, passID, idAndVer, deviceId, "Android", "com.example.reader", channel, deviceId, appcode));
        Map<String, Object> logMap = new HashMap<>();
        logMap.put("phone_num", PhoneNumberUtil.getAnonymousPhoneNum(tel));
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("passID", passID);
        params.put("idAndVer", idAndVer);
        params.put("deviceID", deviceId);
        params.put("deviceType", "Android");
        params.put("appID", "com.example.reader");
        params.put("channelID", channel);
        params.put("idfa", deviceId);
        params.put("sign", sign);
        // shortUrl is the text after the last slash, so ".../SendValidCode" becomes
        // "SendValidCode". Every ServerException below carries it, which makes the failing
        // endpoint identifiable from the exception alone.
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            // The parameters go out as a GET query. A transport failure is wrapped in a
            // ServerException that keeps the original exception as its cause.
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<HashMap<String, String>>>() {
        }.getType();
        Result<HashMap<String, String>> result = null;
        // A JSON parse error is swallowed here. It then shows up through the null check below as
        // "data convert exception".
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        // Success requires returnJSON to be a non-empty map whose "msg" value equals "success",
        // ignoring case and surrounding spaces. Any other msg, including a missing one, becomes
        // the exception text.
        Map<String, String> resultMap = result.getReturnJSON();
        if (resultMap == null || resultMap.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        String id = resultMap.get("msg");
        if (id == null || !id.trim().equalsIgnoreCase("success")) {
            throw new ServerException(shortUrl, id);
        }
        return true;
    }

    /**
     * 再获取验证码时，判断是否能获取验证码
     *
     * @param telnum 手机号
     * @return 返回true标示可以获取验证码，否则抛出异常
     * @throws Exception
     */
    public boolean getVerifyCodeStatus(String telnum) throws Exception {
        // The URL comes from the GET_VERIFY_CODE_POST request, and its last path segment labels
        // every ServerException raised here.
        RequestParam requestParam = RequestParamManager.GET_VERIFY_CODE_POST();
        String tempUrl = requestParam.getUrl();
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        Map<String, Object> map = new HashMap<>();
        map.put("tel", telnum);
        ResponseModel<VerifyResult> resp = null;
        try {
            resp = autoStart(requestParam, map, new TypeToken<ResponseModel<VerifyResult>>() {
            }.getType());
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (resp == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        // A null data payload is reported before a non-200 status is checked. A failed response
        // that also lacks data therefore gives the generic send-failure message instead of the
        // status code.
        int httpCode = resp.getStatus();
        VerifyResult result = resp.getData();
        if (result == null) {
            throw new Exception("验证码发送失败，稍后再试");
        }
        if (httpCode != 200) {
            throw new Exception("获取验证码失败，错误码：" + httpCode);
        }
        int status = result.getResultType();
        boolean isSucc = false;
        String errMsg = "";
        // resultType 0 is the only success. Values 1 to 4 map to fixed messages: invalid number,
        // send limit reached, too soon since the last send, and send failed. Any other value, such
        // as 7, is thrown with that number appended.
        switch (status) {
            case 0:
                isSucc = true;
                break;
            case 1:
                errMsg = "非法的电话号码";
                break;
            case 2:
                errMsg = "超出发送次数上限";
                break;
            case 3:
                errMsg = "未超过发送时间间隔";
                break;
            case 4:
                errMsg = "验证码发送失败";
                break;
            default:
                errMsg = "获取验证码失败，错误码：" + status;
                break;
        }

        if (isSucc) {
            return true;
        }
        throw new Exception(errMsg);
    }

    public boolean registerByTel(String tel, String pwd, String code) throws Exception {
        // Posts phone, password and code and reads a plain-text reply. A trimmed "success" returns
        // true. Any reply that lowercases to something starting with "telexists" after all spaces
        // are removed means the number is already registered, so both "Tel Exists" and
        // "TELEXISTS:..." match. "yzm error" becomes YZMErrorException. Anything else, even null,
        // becomes a ServerException quoting the raw reply.
        String tempUrl = generateUrl("RegisterByTel");
        Map<String, String> params = new HashMap<>();
        params.put("tel", tel);
        params.put("password", pwd);
        params.put("yzm", code);
        Map<String, Object> logMap = new HashMap<>();
        // The phone number is also passed to PhoneNumberUtil.getAnonymousPhoneNum, but only into a
        // local map; the request itself carries the full number.
        logMap.put("phone_num", PhoneNumberUtil.getAnonymousPhoneNum(tel));
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (respStr != null && respStr.trim().equalsIgnoreCase("success")) {
            return true;
        }
        if (respStr != null && StringUtil.toLowerCase(respStr.trim().replace(" ", "")).startsWith("telexists")) {
            throw new Exception("该手机已注册");
        }
        if (respStr != null && respStr.trim().equalsIgnoreCase("yzm error")) {
            throw new YZMErrorException("验证码输入错误，请重新获取!");
        }
        throw new ServerException(shortUrl, "err =" + respStr);
    }

    /**
     * 通讯完任务后  上报下结果
     *
     * @param userId
     * @param source
     * @return Map<?, ?>
     * @throws Exception
     */
    @SuppressWarnings("rawtypes")
    public Map<String, Integer> reportTaskSuccess(String userId, String source) throws Exception {
        // Posts userID and Source to the V2 task endpoint and parses Result<Map<String, Integer>>.
        // The reply must be non-empty and parseable, and its status must equal "1". The returned
        // map is not null-checked, so callers may receive null.
        String tempUrl = generateUrlV2("/User/TaskSuccess");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("Source", source);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<Map<String, Integer>>>() {
        }.getType();
        Result<Map<String, Integer>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        // The status is normalised with StringUtil.replaceTrim_R_N before the exact comparison
        // with "1"; a null status fails that comparison and throws with the server message.
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 大汉账号相关  验证码接口
     *
     * @param code    验证码
     * @param phone   手机号
     * @param isValid
     * @return
     */
    public Result<String> validCodeByDaHan(String code, String phone, String isValid) throws Exception {
        // Posts code, phone and isValid, then returns the parsed Result<String> directly through
        // the post overload that takes a Type. No status is checked here, so the caller must
        // inspect status and message itself.
        String tempUrl = generateUrl("ValidCodeByDaHan");
        Map<String, String> parmas = new HashMap<String, String>();
        parmas.put("code", code);
        parmas.put("phone", phone);
        parmas.put("isValid", isValid);
        Result<String> result = post(tempUrl, parmas, new TypeToken<Result<String>>() {
        }.getType());
        return result;
    }

    /**
     * One endpoint serves the Set, Bind and Register operations, told apart by the enum name sent
     * as "type"; oldPwd is always sent empty. The reply is plain text: only "1" after trimming is
     * success, and any other non-blank text is thrown as its own message.
     */
    public boolean changePassword(String userId, String password, BindTelVerificationCodeToBindTask.Operate_Type type, String tel) throws Exception {
        String tempUrl = generateUrl("ChangePwd");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("newPwd", password);
        params.put("type", type.name());
        params.put("oldPwd", "");
        params.put("phone", tel);
        String respStr = post(tempUrl, params, String.class);
        // An empty, null or "0" reply fails with a message chosen by operation: password recovery
        // for Set, phone binding for Bind, registration for Register, and a generic text naming
        // the type for anything else.
        if (respStr == null || respStr.trim().length() == 0 || respStr.trim().equalsIgnoreCase("0")) {
            if (type == BindTelVerificationCodeToBindTask.Operate_Type.Set)
                throw new Exception("找回密码失败");
            if (type == BindTelVerificationCodeToBindTask.Operate_Type.Bind)
                throw new Exception("绑定手机失败");
            if (type == BindTelVerificationCodeToBindTask.Operate_Type.Register)
                throw new Exception("注册失败");
            throw new Exception("操作失败,type=" + type);
        }
        respStr = respStr.trim();
        // The "phone exists" and "user exists" replies are recognised only for Bind. Under Set or
        // Register they fall through to the generic check below and are thrown as raw text.
        if (type == BindTelVerificationCodeToBindTask.Operate_Type.Bind) {
            if (respStr.trim().equalsIgnoreCase("phone exists")) {
                throw new UserTelRepeatException("该手机号已经被使用");
            }
            if (respStr.trim().equalsIgnoreCase("user exists")) {
                throw new Exception("该用户已经绑定手机");
            }
        }
        if (!respStr.trim().equalsIgnoreCase("1")) {
            throw new Exception(respStr.trim());
        }
        return true;
    }

    /**
     * Uses the same "1" or "0" text protocol as changePassword. A blank or "0" reply gives a fixed
     * rename-failed message, and any reply other than "1" is thrown as it stands.
     */
    public boolean modifyNickName(String userId, String newNickName) throws Exception {
        String url = generateUrl("ModifyUser");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("nickName", newNickName);
        String respStr = post(url, params, String.class);
        if (respStr == null || respStr.trim().length() == 0 || respStr.trim().equalsIgnoreCase("0")) {
            throw new Exception("修改用户名失败");
        }
        respStr = respStr.trim();
        if (!respStr.trim().equalsIgnoreCase("1")) {
            throw new Exception(respStr.trim());
        }
        return true;
    }

    /**
     * 月卡支付
     */
    public VipInfo payVip(String userId, int vipKind, UserType userType) throws Exception {
        // generateUrl is given a full path here instead of a bare action name. vipKind is sent as
        // a string under "gold", and userType as its enum name.
        String url = generateUrl("/Api/User/PayVip");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("gold", String.valueOf(vipKind));
        String idfa = SettingService.getClientDeviceId();
        params.put("idfa", idfa);
        params.put("userType", userType.name());
        int lastIndex = url.lastIndexOf("/");
        String shortUrl = url.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        Type resultType = new TypeToken<Result<VipInfo>>() {
        }.getType();
        Result<VipInfo> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        // The status digit must be "1". The message is concatenated onto "", so a null message
        // becomes the literal text "null" instead of breaking the throw.
        if (!"1".equalsIgnoreCase(status)) {
            throw new Exception("" + result.getMessage());
        }
        VipInfo vipInfo = result.getReturnJSON();
        if (vipInfo == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        // The caller's userId is written into the returned VipInfo, so the object always names the
        // user the purchase was requested for.
        vipInfo.setUserID(userId);
        return vipInfo;
    }

    /**
     * Sends user id, device identifiers, MAC address and channel, then requires status "1"; on
     * failure the status is appended to the message. A missing returnJSON returns null instead of
     * throwing, so callers must handle a null result. When a nested VipInfo exists, the requesting
     * userId is written into it.
     */
    public UserExtraInfo getUserVip(String userId, UserType userType) throws Exception {
        String url = generateUrl("/Api/User/GetUserVip");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        String idfa = SettingService.getClientDeviceId();
        params.put("idfa", idfa);
        params.put("userType", userType.name());
        params.put("imei", SettingService.getImei());
        params.put("macAddress", SettingService.getMacAddress());
        params.put("channelId", SupperApplication.getChannelId());
        int lastIndex = url.lastIndexOf("/");
        // 10 * 1000 is placed in the form map as the string "10000" under this key, next to the
        // ordinary request fields.
        params.put("__KEY_INVOKE_TIME_INTERVAL__", String.valueOf(10 * 1000));
        String shortUrl = url.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        Type resultType = new TypeToken<Result<UserExtraInfo>>() {
        }.getType();
        Result<UserExtraInfo> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        if (!"1".equalsIgnoreCase(status)) {
            throw new Exception(result.getMessage() + ",status=" + status);
        }
        UserExtraInfo extraInfo = result.getReturnJSON();
        if (extraInfo == null) {
            return null;
        } else {
            VipInfo vipInfo = extraInfo.getVipInfo();
            if (vipInfo != null) {
                vipInfo.setUserID(userId);
            }
            return extraInfo;
        }
    }

    /**
     * Posts a payment id, user id, amount and gold count to a fixed handler path under
     * BASE_URL_RELEASE_BY_HTTP, then returns the order status read by queryOrderStatus.
     */
    public String createPayPalOrder(String paymentId, String userID, float paymoney, int goldnum) throws Exception {

        String url = ApiClient.BASE_URL_RELEASE_BY_HTTP() + "/PayPal/PaypalHandler.aspx";
        Map<String, String> params = new HashMap<String, String>();
        params.put("paymentID", paymentId);
        params.put("userID", userID);
        // paymoney + "" uses Float's string form, so 6f is sent as "6.0" and 0.5f as "0.5".
        params.put("paymoney", paymoney + "");
        params.put("goldnum", goldnum + "");
        String orderStatus = queryOrderStatus(url, params);
        return orderStatus;
    }

    @SuppressWarnings("unchecked")
    private String queryOrderStatus(String url, Map<String, String> params) throws Exception {
        int lastIndex = url.lastIndexOf("/");
        String shortUrl = url.substring(lastIndex + 1);
        Map<String, String> logMap = new HashMap<String, String>(params);

        String respStr = null;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        Type resultType = new TypeToken<Result<String>>() {
        }.getType();
        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        Map<String, String> extendInfo = result.getExtendInfo();
        if (extendInfo == null || extendInfo.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        String orderStatus = result.getExtendInfo().get("orderstatus");
        if (orderStatus == null || orderStatus.trim().length() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return orderStatus;
    }

    public Result<String> validateCodeByShareSdk(String zone, String phone, String code, String isValid) throws Exception {
        // Posts zone, phone, code, isValid and an app key to the code-validation endpoint. Only
        // transport failure and an unparseable reply throw; the parsed Result is returned without
        // any status check, so success must be judged by the caller.
        String tempUrl = generateUrl("ValidateCodeByShareSDK");
        Map<String, String> map = new HashMap<>();
        map.put("appkey", "YOUR_SHARESDK_APP_KEY");
        map.put("zone", zone);
        map.put("phone", phone);
        map.put("code", code);
        map.put("isValid", isValid);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, map, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        Type resultType = new TypeToken<Result<String>>() {
        }.getType();
        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        return result;
    }

    /**
     * Never throws. A transport error leaves respStr for the JSON check to judge, and invalid JSON
     * or a parse failure returns null. Otherwise the method returns returnJSON, which may also be
     * null, without looking at the status.
     */
    public List<User> getUsersByIdfa() {
        String tempUrl = generateUrl("getUsersByIdfa");
        Map<String, String> map = new HashMap<String, String>();
        map.put("idfa", SettingService.getClientDeviceId());
        String respStr = "";
        try {
            // A failed request is silenced here, so callers cannot tell a network error from an
            // empty result.
            respStr = post(tempUrl, map, String.class);
        } catch (Exception e) {
        }
        if (!StringUtil.isValidJsonStr(respStr)) {
            return null;
        }
        Type resultType = new TypeToken<Result<List<User>>>() {
        }.getType();
        Result<List<User>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {
        }
        if (result == null) return null;
        return result.getReturnJSON();
    }

    /**
     * Posts with a null parameter map. A blank or "0" reply throws, but a reply that fails to
     * parse returns null instead of throwing, and the status is never checked.
     */
    public ReadingStats getPickGoldConfig() throws Exception {
        String tempUrl = generateUrl("GetPickGoldNumConfig");
        Map<String, String> map = null;
        String respStr = post(tempUrl, map, String.class);
        if (respStr == null || respStr.trim().length() == 0 || respStr.trim().equalsIgnoreCase("0")) {
            throw new Exception("获取捡金币参数失败");
        }
        Result<ReadingStats> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<ReadingStats>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) return null;
        return result.getReturnJSON();
    }


    /**
     * 获取推广应用列表
     */
    public List<InstallAppItem> getInstallApps() throws Exception {
        // Fetches a fixed address with a null query map. The reply is parsed as a bare
        // InstallAppResult, not wrapped in Result, and only its item list is returned.
        String tempUrl = "https://ad.example/android/77de68daecd823babbb58edb1c8e14d7106e83bb/20726c47934b8a15011382c53f257fc86c2ab08a";
        String respStr ="";
        try {

            // A transport error is swallowed here. The isValidJsonStr check below then rejects the
            // unchanged respStr with a data-format message.
            respStr = get(tempUrl, null, String.class);
        } catch (Exception e) {
        }

        if (!StringUtil.isValidJsonStr(respStr)) {
            throw new Exception("数据格式异常!");
        }
        Type type = new TypeToken<InstallAppResult>() {
        }.getType();
        InstallAppResult result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, type);
        } catch (Exception e) {
        }
        if (result == null) {
            throw new Exception("获取应用信息失败");
        }
        return result.getItems();
    }

    /**
     * 上报推广点击
     *
     * @param appid
     * @param idfa
     * @param userId
     */
    public String reportAdClick(int appid, String idfa, String userId) throws Exception {
        // Starts from the shared getGenericParams map and adds the user id, app id, the caller's
        // idfa, and the client device id under both uuid and idfa2. Any transport error is
        // replaced by a fixed busy message, which drops the cause; a reply is returned as a raw
        // string.
        Map<String, String> params = getGenericParams();
        params.put("userId", userId);
        params.put("appid", String.valueOf(appid));
        params.put("uuid", SettingService.getClientDeviceId());
        params.put("idfa", idfa);
        params.put("idfa2", SettingService.getClientDeviceId());
        params.put("osversion", SettingService.getOsVersion());
        String result = null;
        try {
            result = get("https://ad.example/click/77de68daecd823babbb58edb1c8e14d7106e83bb/20726c47934b8a15011382c53f257fc86c2ab08a", params, String.class);
        } catch (Exception e) {
            throw new Exception("服务器错误,请稍候再试!");
        }
        return result;
    }

    /**
     * 获取联想词
     *
     * @param keyword
     * @return
     * @throws Exception
     */
    public SearchLenovoResult searchLenovo(String keyword) throws Exception {
        // Sends only "keyword" through autoStart and returns the data once checkResult accepts the
        // reply.
        RequestParam requestParam = RequestParamManager.GET_SEARCH_LENOVO();
        Map<String, Object> map = new HashMap<>();
        map.put("keyword", keyword);
        ResponseModel<SearchLenovoResult> ret = null;
        try {
            ret = autoStart(requestParam, map, new TypeToken<ResponseModel<SearchLenovoResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData();
    }

    /**
     * Posts nickname, gender and intro, plus an icon file when one is supplied, then requires
     * status "1". The four-argument post overload receives the file map first, and a null map
     * means only text fields are sent.
     */
    public boolean updateUserDetail(String userId, String nickName, String gender, String intro, File userIcon) throws Exception {
        String tempUrl = generateUrl("/Api/User/UpdateUserDetail");
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("NickName", nickName);
        params.put("Gender", gender);

        params.put("Intro", intro);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        Map<String, File> fileMap = null;
        // A null file or a zero-length file counts as no icon, so fileMap stays null and no upload
        // part is added.
        if (userIcon != null && userIcon.length() > 0) {
            fileMap = new HashMap<>();
            fileMap.put("userIconFile", userIcon);
        }
        String respStr = null;
        try {
            respStr = post(fileMap, tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String>>() {
        }.getType();
        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return true;
    }

    /**
     * 读者体验
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public ExperienceInfo getUserExperience(String userId) throws Exception {
        // GETs the V2 experience endpoint with "UserId". Failures are reported in a fixed order:
        // transport error with its cause, empty body, parse failure as "data convert exception",
        // then a status other than "1" with the server's message. The returned object may still be
        // null.
        String tempUrl = generateUrlV2("/User/FindUserExperience");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<ExperienceInfo>>() {
        }.getType();
        Result<ExperienceInfo> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    public List<ExperienceCategoryInfo> getFavoriteCategories(String userId) throws Exception {
        // Same GET-and-check sequence as getUserExperience on the favourite-categories endpoint.
        // The returned list may be null even when the status is "1".
        String tempUrl = generateUrlV2("/User/FindUserFavoriteCategories");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<ExperienceCategoryInfo>>>() {
        }.getType();
        Result<List<ExperienceCategoryInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    public List<ExperienceReadTimeInfo> getReadTimes(String userId) throws Exception {
        // Same GET-and-check sequence on the read-times endpoint, returning the parsed list
        // without a null or empty check.
        String tempUrl = generateUrlV2("/User/FindUserReadTimes");
        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<ExperienceReadTimeInfo>>>() {
        }.getType();
        Result<List<ExperienceReadTimeInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 获取充值列表
     *
     * @param userId
     */
    public DataRecConfig getRechargeConfig(String userId) throws Exception {
        // Sends "userID" through the GET_RECHARGE_CONFIG request and returns the payload once
        // checkResult accepts it.
        RequestParam requestParam = RequestParamManager.GET_RECHARGE_CONFIG();
        Map<String, Object> map = new HashMap<>();
        map.put("userID", userId);
        ResponseModel<DataRecConfig> res = null;
        try {
            res = autoStart(requestParam, map, new TypeToken<ResponseModel<DataRecConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, requestParam);
        return res.getData();
    }

    /**
     * 获取充值页横幅
     *
     * @param userId
     */
    public RecBanner getRechargeBanner(String userId) throws Exception {
        // Same flow as getRechargeConfig, but for the recharge-page banner request.
        RequestParam requestParam = RequestParamManager.GET_RECHARGE_BANNER();
        Map<String, Object> map = new HashMap<>();
        map.put("userID", userId);
        ResponseModel<RecBanner> res = null;
        try {
            res = autoStart(requestParam, map, new TypeToken<ResponseModel<RecBanner>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(res, requestParam);
        return res.getData();
    }

    /**
     * Posts a payment request to a fixed pay host, with amount, gold count, subscriber id,
     * package, version code and channel. Unlike most endpoints in this class, success here is
     * status "0", and the answer is read from extendInfo, which must be non-empty.
     */
    public Map<String, String> requestSmsPayment(String userId, int paymoney, int goldnum, String type, String mobile, String packageName) throws Exception {
        String url = "https://pay.example/SmsForBaiDu/payRequestByZW.aspx";
        Map<String, String> map = new HashMap<>();
        map.put("userID", userId);
        map.put("payMoney", String.valueOf(paymoney));
        map.put("goldNum", String.valueOf(goldnum));
        map.put("type", type);
        map.put("mobile", mobile);
        map.put("imsi", SettingService.getSubscriberId());
        map.put("packageName", packageName);
        map.put("versionCode", SettingService.getVersionCode() + "");
        map.put("channelName", SupperApplication.getChannelId());
        int lastIndex = url.lastIndexOf("/");
        String shortUrl = url.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(url, map, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String>>() {
        }.getType();
        Result<String> resultEntity = null;
        try {
            resultEntity = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (resultEntity == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = resultEntity.getStatus();
        // Only "0" passes. Any other status, including null, throws a ServerException carrying the
        // server's message.
        if (!("0").equals(status)) {
            throw new ServerException(shortUrl, resultEntity.getMessage());
        }
        Map<String, String> ret = resultEntity.getExtendInfo();
        if (ret == null || ret.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return ret;
    }

    /**
     * Posts the order id and code through the typed post overload. Status "0" after trimming is
     * the only success; a null result, a blank status and any other status each throw with their
     * own message.
     */
    public boolean validateSmsPayCode(String orderID, String code) throws Exception {
        String tempUrl = "https://pay.example/SmsForBaiDu/ValidateCodeByZW.aspx";
        Map<String, String> params = new HashMap<>();
        params.put("orderID", orderID);
        params.put("code", code);
        Result<String> result = post(tempUrl, params, new TypeToken<Result<String>>() {
        }.getType());
        if (result == null) {
            throw new Exception("验证码提交失败,result is null");
        }
        String status = result.getStatus();
        if (status == null || status.trim().length() == 0) {
            throw new Exception("验证码提交失败,status is empty");
        }
        if (!"0".equals(status.trim())) {
            throw new Exception("验证码提交失败,msg=" + result.getMessage());
        }
        return true;
    }

    /**
     * Sends the app version code, channel and network type (IsWifi "1" or "0"), and requires
     * status "1" before returning the app list.
     */
    public List<AppInfo> getAppsForChannel(boolean isWifi) throws Exception {
        String tempUrl = generateUrl("GetAppsForChannelID");
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", "" + SettingService.getVersionCode());
        params.put("channelID", SupperApplication.getChannelId());
        params.put("IsWifi", isWifi ? "1" : "0");
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<AppInfo>>>() {
        }.getType();
        Result<List<AppInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * Posts data under "param" to a URL given by the caller, with the cookie value sent as an
     * ASP.NET_SessionId cookie header through the five-argument post overload. A parse error is
     * printed and then reported as "data convert exception".
     */
    public boolean submitParamWithCookie(String url, String data, String cookie) throws Exception {
        boolean result = false;
        Map<String, String> params = new HashMap<>();
        params.put("param", data);
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Cookie", "ASP.NET_SessionId=" + cookie);
        int lastIndex = url.lastIndexOf("/");
        String shortUrl = url.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(url, params, String.class, cookies);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String>>() {
        }.getType();
        Result<String> resultEntity = null;
        try {
            resultEntity = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (resultEntity == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = resultEntity.getStatus();
        // Only status "0" counts as failure here. "1", "2" or any other value returns true.
        if (status.equals("0")) {
            throw new Exception(resultEntity.getMessage());
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sends the last stored hobby tag as bigTagType, so the default search words follow the user's
     * chosen preference.
     */
    public SearchDefaultResult getSearchDefaultWords() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_SEARCH_DEFAULT_WORDS();
        Map<String, Object> map = new HashMap<>();
        map.put("bigTagType", AppPreferences.getHobbyLastSendTagId());
        ResponseModel<SearchDefaultResult> ret = null;
        try {
            ret = autoStart(requestParam, map, new TypeToken<ResponseModel<SearchDefaultResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData();
    }

    /**
     * 修改手机号
     *
     * @param oldPhone
     * @param newPhone
     * @param code
     * @return
     * @throws Exception
     */
    public boolean changeTel(String oldPhone, String newPhone, String code) throws Exception {
        // Posts the old phone, new phone and code, then parses Result<String[]> only to read its
        // status. Each known status has its own message, and status "1" is the only success.
        String tempUrl = generateUrl("ChangeTel");
        Map<String, String> params = new HashMap<>();
        params.put("oldphone", oldPhone);
        params.put("newphone", newPhone);
        params.put("code", code);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String[]>>() {
        }.getType();
        Result<String[]> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
//            服务器返回状态status：
//            2用户已经存在
//            0服务器异常
//            1修改成功
//            3验证码错误
        if (result.getStatus().equals("0"))
            throw new Exception("服务器异常!");

        if (result.getStatus().equals("2"))
            throw new Exception("用户已经存在!");
        if (result.getStatus().equals("3"))
            throw new Exception("验证码错误!");
        // Status 99, not in the list above, reports a parameter problem. After it, any status
        // other than "1", such as 5, becomes a ServerException with the server's message.
        if (result.getStatus().equals("99"))
            throw new Exception("params is Exception!");
        if (!result.getStatus().equals("1")) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return true;
    }

    /**
     * 获取分类
     *
     * @return
     * @throws Exception
     */
    public UserCloudCategoryResult getCategory() throws Exception {
        // This request has no parameters, so a null map goes to autoStart.
        RequestParam requestParam = RequestParamManager.GET_CATEGORY();
        Map<String, Object> map = null;
        ResponseModel<UserCloudCategoryResult> ret = null;
        try {
            ret = autoStart(requestParam, map, new TypeToken<ResponseModel<UserCloudCategoryResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData();
    }

    /**
     * 获取用户所有云同步书籍
     *
     * @param userId
     * @param password
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> getProgressBooksByUser(String userId, String password) throws Exception {
        // Posts user id and password and returns the whole synced book list. The status is not
        // checked. Only a null list counts as "data empty"; an empty list is returned normally.
        String tempUrl = generateUrl("GetProgressBookByUserID");
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("password", password);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<UpdateProgressParam>>>() {
        }.getType();
        Result<List<UpdateProgressParam>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (result.getReturnJSON() == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return result.getReturnJSON();
    }

    /**
     * 根据分类id获取云同步书籍
     *
     * @param userId
     * @param password
     * @param categoryId
     * @param pageNumber 页码
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> getProgressBooksByCategory(String userId, String password, String categoryId, String pageNumber) throws Exception {
        // pageNumber and categoryID travel as strings. As in getProgressBooksByUser, only a null
        // list fails, and the status is ignored.
        String tempUrl = generateUrl("getProgrossBookByCategoryID");
        Map<String, String> params = new HashMap<>();
        params.put("userid", userId);
        params.put("password", password);
        params.put("pageNumber", pageNumber);
        params.put("categoryID", categoryId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<UpdateProgressParam>>>() {
        }.getType();
        Result<List<UpdateProgressParam>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (result.getReturnJSON() == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return result.getReturnJSON();
    }

    /**
     * 书籍删除
     *
     * @param userId
     * @param bookId
     * @return
     * @throws Exception
     */
    public boolean deleteBookProgress(String userId, String bookId) throws Exception {
        // Requires the status to equal "1" exactly, with no trimming step, before reporting the
        // deletion as done.
        String tempUrl = generateUrl("DeleteBookProgressByID");
        Map<String, String> params = new HashMap<>();
        params.put("userID", userId);
        params.put("bookID", bookId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String[]>>() {
        }.getType();
        Result<String[]> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (!result.getStatus().equals("1")) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return true;
    }

    /**
     * 查询书籍
     *
     * @param userId
     * @param keywords
     * @return
     * @throws Exception
     */
    public List<UpdateProgressParam> getProgressBooksByKeyWords(String userId, String keywords) throws Exception {
        // Searches synced books by keywords. A null list raises "data empty" and the status is not
        // examined.
        String tempUrl = generateUrl("GetProgrossBooksByKeyWords");
        Map<String, String> params = new HashMap<>();
        params.put("userID", userId);
        params.put("keywords", keywords);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<UpdateProgressParam>>>() {
        }.getType();
        Result<List<UpdateProgressParam>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (result.getReturnJSON() == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return result.getReturnJSON();
    }

    /**
     * 上传笔记
     **/

    public boolean updateNoteProgress(String userId, String updateUserNotesInfo) throws Exception {
        // jsonData is a string already serialised by the caller and is sent as is. A status other
        // than "1" returns false instead of throwing; only transport, empty-body and parse
        // failures throw.
        String tempUrl = generateUrl("UpdateUserNoteProgress");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("platFormType", "android");
        params.put("jsonData", updateUserNotesInfo);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String[]>>() {
        }.getType();
        Result<String[]> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        boolean isSuc = result.getStatus().equals("1");
        return isSuc;
    }

    /**
     * 获取用户笔记包含书籍id
     */

    public List<UserNotesALLBookInfo> getUserNoteBookIds(String userId) throws Exception {
        // Returns the note book ids for the android platform. Only a null list is rejected.
        String tempUrl = generateUrl("getUserNoteBookIDForUserID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("platFormType", "android");
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<UserNotesALLBookInfo>>>() {
        }.getType();
        Result<List<UserNotesALLBookInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (result.getReturnJSON() == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return result.getReturnJSON();
    }

    /**
     * 获取笔记根据书籍id
     */
    public List<UpdateUserNotesInfo> getUserNoteProgress(String userId, String bookId) throws Exception {
        // Unlike the other list fetchers here, an empty note list is rejected too, so a book with
        // no notes for this user ends in a "data empty" exception.
        String tempUrl = generateUrl("getUserNoteProgressByBookID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        params.put("bookID", bookId);
        params.put("platFormType", "android");
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<UpdateUserNotesInfo>>>() {
        }.getType();
        Result<List<UpdateUserNotesInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (result.getReturnJSON() == null || result.getReturnJSON().size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return result.getReturnJSON();
    }

    /**
     * 签到抽奖列表
     *
     * @return
     * @throws Exception
     */
    public List<Prize> getSignPrizes() throws Exception {
        // Uses the shared getGenericParams map. The status is not checked, and the returned list
        // may be null.
        String tempUrl = generateUrl("getSignLuckyDetails");
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        Map<String, String> params = getGenericParams();
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<Prize>>>() {
        }.getType();
        Result<List<Prize>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        return result.getReturnJSON();

    }

    /**
     * 产看用户是否已经充值
     *
     * @param userId 用户Id
     * @return 返回状态 分三种：0否,1是 未领取,2 是 已领取
     */
    public String getFirstRechargeStatusValue(String userId) throws Exception {
        // Returns the raw "rechargestatus" text from extendInfo. Only status "0" is rejected, and
        // the value may be null if the key is missing.
        String tempUrl = generateUrl("CheckUserFirstRecharge");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String[]>>() {
        }.getType();
        Result<String[]> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (result.getStatus().equals("0")) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        if (result.getExtendInfo() == null || result.getExtendInfo().size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
//        rechargestatus:0否,1是 未领取,2 是 已领取
        String value = result.getExtendInfo().get("rechargestatus");
        return value;
    }

    /**
     * 产看用户是否已经充值
     *
     * @param userId 用户Id
     * @return
     */
    public FirstRechargeStatus getFirstRechargeStatus(String userId) throws Exception {
        // Does the same request as getFirstRechargeStatusValue, then maps the text to an enum. An
        // empty status or status "0" is rejected before extendInfo is read.
        String tempUrl = generateUrl("CheckUserFirstRecharge");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userID", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<String[]>>() {
        }.getType();
        Result<String[]> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        if (StringUtil.isEmpty(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        if (status.equals("0")) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        if (result.getExtendInfo() == null || result.getExtendInfo().size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
//        rechargestatus:0否,1是 未领取,2 是 已领取
        String value = result.getExtendInfo().get("rechargestatus");
        if (StringUtil.isEmpty(value)) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        // The value is trimmed first, so " 2 " maps to already_receive. "0" maps to un_completed
        // and "1" to un_receive, while anything else, such as "3", raises "data convert
        // exception".
        value = value.trim();
        FirstRechargeStatus firstRechargeStatus = null;
        if (value.equals("0")) {
            firstRechargeStatus = FirstRechargeStatus.un_completed;
        } else if (value.equals("1")) {
            firstRechargeStatus = FirstRechargeStatus.un_receive;
        } else if (value.equals("2")) {
            firstRechargeStatus = FirstRechargeStatus.already_receive;
        } else {
            throw new ServerException(shortUrl, "data convert exception");
        }

        return firstRechargeStatus;
    }

    /**
     * 获取用户详情
     *
     * @param userId 用户Id
     * @return
     */
    public PersonHomePageUserInfo getUserDetail(String userId) throws Exception {
        // GETs the user-detail path with "userId" and requires a normalised status of "1". The
        // returned info may still be null.
        String tempUrl = generateUrl("/Api/User/UserDetail");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<PersonHomePageUserInfo>>() {
        }.getType();
        Result<PersonHomePageUserInfo> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }


    public List<Book> getBookProgressList(String userId, String page) throws Exception {
        // GETs one page of book progress; page is passed through as a string and the usual status
        // "1" check applies.
        String tempUrl = generateUrl("/WebApi/User/FindBookProgressList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        params.put("page", page);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<Book>>>() {
        }.getType();
        Result<List<Book>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }


    public List<String> getUserCategories(String userId) throws Exception {
        // Returns the user's category ids as strings after the normalised status "1" check.
        String tempUrl = generateUrl("/WebApi/User/FindUserCategories");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<String>>>() {
        }.getType();
        Result<List<String>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 保存喜爱的分类
     *
     * @param userId
     * @param categorys
     * @return
     * @throws Exception
     */
    public boolean saveUserCategory(String userId, String categorys) throws Exception {
        // The reply is read with org.json instead of Gson, and the answer is its "isSuccess"
        // boolean. Unparseable text, a missing field and a non-boolean field are all reported with
        // the same "respStr is empty" message.
        String url = generateUrl("/WebApi/User/SaveUserCategory");
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("CategoryIds", categorys);
        int lastIndex = url.lastIndexOf("/");
        String shortUrl = url.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        JSONObject object = null;
        try {
            object = new JSONObject(respStr);
        } catch (Exception e) {
        }
        if (object == null) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        try {
            boolean isSuccess = object.getBoolean("isSuccess");
            return isSuccess;
        } catch (Exception e) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
    }

    /**
     * 通过用户喜爱分类获取书籍列表
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<Book> getUserCategoryBooks(String userId) throws Exception {
        // GETs the books for the user's favourite categories, with the same empty, parse and
        // status "1" checks as the other WebApi reads.
        String tempUrl = generateUrl("/WebApi/User/FindUserCategoryBooks");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = get(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<Book>>>() {
        }.getType();
        Result<List<Book>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    public List<UploadListSaveInfo> getMd5ByUserId(String userId) throws Exception {
        // Posts "userId" and returns the parsed upload records after the status "1" check.
        String tempUrl = generateUrl("GetMD5ByUserID");
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<UploadListSaveInfo>>>() {
        }.getType();
        Result<List<UploadListSaveInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    public LstFoundConfig getFoundConfigs() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_FOUND_CONFIGS();
        requestParam.getUrl();
        // The request map comes from getGenericParamsV2 and is passed to autoStart as is.
        Map<String, String> params = getGenericParamsV2();
        ResponseModel<LstFoundConfig> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<LstFoundConfig>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData();
    }

    /**
     * Creates an order at the V2 order endpoint. Like the three order methods below, it adds
     * RechargeConfigId and, when a RecDiscount is stored, IsDiscount as "true" or "false". Any
     * exception inside, including a parse error, is replaced by one fixed message, which is also
     * thrown when the returned map is null or empty. This variant posts for a String, logs the raw
     * reply and parses it with Gson itself.
     */
    public Map<String, String> createAlipayOrder(Map<String, String> params, String recId) throws Exception {
        Type type = new TypeToken<Result<Map<String, String>>>() {
        }.getType();
        String url = generateUrlV2("/Order/CreateAlipayOrder");
        Map<String, String> stringObjectMap = null;
        try {
            // The caller's map is modified in place, so reusing it keeps RechargeConfigId and
            // IsDiscount from this call until they are overwritten.
            params.put("RechargeConfigId", recId);
            RecDiscount r = AppPreferences.getRecDiscount();
            if (r != null) {
                params.put("IsDiscount", String.valueOf(r.isValid()));
            }
            String resultStr = post(url, params, String.class);
            LogUtil.e(TAG, "createAlipayPayOrder(),resultStr=" + resultStr);
            Result<Map<String, String>> result = GsonUtil.getGson().fromJson(resultStr, type);
            stringObjectMap = result != null ? result.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("支付宝订单创建失败");
        }
        if (stringObjectMap == null || stringObjectMap.size() == 0) {
            throw new Exception("支付宝订单创建失败");
        }
        return stringObjectMap;
    }

    public Map<String, String> createWechatOrder(Map<String, String> params, String recId) throws Exception {
        // Same flow as createAlipayOrder, but it uses the typed post overload, so Gson parsing
        // happens inside post and no raw reply is logged.
        String url = generateUrlV2("/Order/CreateWechatOrder");
        Result<Map<String, String>> stringObjectMap = null;
        Map<String, String> ret = null;
        try {
            params.put("RechargeConfigId", recId);
            RecDiscount r = AppPreferences.getRecDiscount();
            if (r != null) {
                params.put("IsDiscount", String.valueOf(r.isValid()));
            }
            stringObjectMap = post(url, params, new TypeToken<Result<Map<String, String>>>() {
            }.getType());
            ret = stringObjectMap != null ? stringObjectMap.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("微信订单创建失败");
        }
        if (ret == null || ret.size() == 0) {
            throw new Exception("微信订单创建失败");
        }
        return ret;
    }

    public Map<String, String> createTenPayOrder(Map<String, String> params, String recId) throws Exception {
        // Same typed-post flow as createWechatOrder, for another order type. It also writes
        // RechargeConfigId and IsDiscount into the caller's map.
        String url = generateUrlV2("/Order/CreateTenPayOrder");
        Result<Map<String, String>> stringObjectMap = null;
        Map<String, String> ret = null;
        try {
            params.put("RechargeConfigId", recId);
            RecDiscount r = AppPreferences.getRecDiscount();
            if (r != null) {
                params.put("IsDiscount", String.valueOf(r.isValid()));
            }
            stringObjectMap = post(url, params, new TypeToken<Result<Map<String, String>>>() {
            }.getType());
            ret = stringObjectMap != null ? stringObjectMap.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("QQ钱包订单创建失败");
        }
        if (ret == null || ret.size() == 0) {
            throw new Exception("QQ钱包订单创建失败");
        }
        return ret;
    }

    public Map<String, String> createUnionPayOrder(Map<String, String> params, String recId) throws Exception {
        // Same typed-post flow for the last order type. An empty returned map fails with this
        // method's own message.
        String url = generateUrlV2("/Order/CreateUnionPayOrder");
        Result<Map<String, String>> stringObjectMap = null;
        Map<String, String> ret = null;
        try {
            params.put("RechargeConfigId", recId);
            RecDiscount r = AppPreferences.getRecDiscount();
            if (r != null) {
                params.put("IsDiscount", String.valueOf(r.isValid()));
            }
            stringObjectMap = post(url, params, new TypeToken<Result<Map<String, String>>>() {
            }.getType());
            ret = stringObjectMap != null ? stringObjectMap.getReturnJSON() : null;
        } catch (Exception e) {
            throw new Exception("银联订单创建失败");
        }
        if (ret == null || ret.size() == 0) {
            throw new Exception("银联订单创建失败");
        }
        return ret;
    }

    public UserPart1 getBalance() throws Exception {
        // No parameters are sent. The balance part of the user record is returned once checkResult
        // accepts the reply.
        RequestParam requestParam = RequestParamManager.GET_BALANCE();
        ResponseModel<UserPart1> ret = null;
        try {
            ret = autoStart(requestParam, null, new TypeToken<ResponseModel<UserPart1>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData();
    }

    /**
     * 查询抵用券列表
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public String getCouponList(String userId) throws Exception {
        // Returns the raw coupon-list response without parsing it. Only transport failure and an
        // empty body are checked, so reading the status is left to the caller.
        String tempUrl = generateUrlV2("/User/FindCouponList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        return respStr;
    }

    /**
     * 获取某一个抵用券流水信息
     *
     * @param userId
     * @param cerId
     * @return
     * @throws Exception
     */
    public List<VouchersDetailInfo> getCouponItemList(String userId, String cerId) throws Exception {
        // cerId is sent under the "Date" key, so the caller's value is expected in whatever form
        // that field takes on the server.
        String tempUrl = generateUrlV2("/User/FindCouponItemList");
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserId", userId);
        params.put("Date", cerId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Type resultType = new TypeToken<Result<List<VouchersDetailInfo>>>() {
        }.getType();
        Result<List<VouchersDetailInfo>> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = result.getStatus();
        status = StringUtil.replaceTrim_R_N(status);
        if (!"1".equals(status)) {
            throw new ServerException(shortUrl, result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * Sends the user id, the type argument under "channelId", and the stored hobby tag as a string
     * under "Predilection". An autoStart failure is only logged, not rethrown, so what happens
     * next depends on how checkResult treats a null response.
     */
    public List<HuoDongModel> getActivities(String userId, String type) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_DIALOG_ACTIVITY();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("channelId", type);
        params.put("Predilection", AppPreferences.getHobbyLastSendTagId() + "");

        ResponseModel<RespHuoDongModel> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<RespHuoDongModel>>() {
            }.getType());
        } catch (Exception e) {
            LogUtil.e(TAG,"Exception:",e);
        }
        checkResult(ret, requestParam);
        List<HuoDongModel> lst =  ret.getData().getAcivities();
        if(lst!=null){
            LogUtil.e(TAG,"loadHuoDongModel,lst.size()="+lst.size());
        }
        return lst;
    }

    /**
     * 查询签到信息
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public Result getSignDetails(String userId) throws Exception {
        // Returns the whole Result<PunchWeek>, typed as a raw Result, so the caller also gets
        // status and message. A normalised status other than "1" throws a plain Exception prefixed
        // with "msg:".
        String tempUrl = generateUrlV2("/User/FindSignDetails");
        Map<String, String> params = getGenericParams();
        params.put("userID", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<PunchWeek> r = null;
        Type resultType = new TypeToken<Result<PunchWeek>>() {
        }.getType();
        try {
            r = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (r == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = StringUtil.replaceTrim_R_N(r.getStatus());
        if (!"1".equalsIgnoreCase(status)) {
            throw new Exception("msg:" + r.getMessage());
        }
        return r;
    }

    /**
     * 签到
     *
     * @param userId
     * @return
     */
    public Coupon sign(String userId) throws Exception {
        // Signs in for today and returns the Coupon from returnJSON. A failure uses the same
        // "msg:" plain Exception as getSignDetails.
        String tempUrl = generateUrlV2("/User/Sign");
        Map<String, String> params = getGenericParams();
        params.put("userID", userId);
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<Coupon> r = null;
        Type resultType = new TypeToken<Result<Coupon>>() {
        }.getType();
        try {
            r = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (r == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = StringUtil.replaceTrim_R_N(r.getStatus());
        if (!"1".equalsIgnoreCase(status)) {
            throw new Exception("msg:" + r.getMessage());
        }
        return r.getReturnJSON();
    }

    /**
     * 补签
     *
     * @param userId
     * @param repairDate
     * @return
     */
    public Coupon repairSign(String userId, String repairDate, boolean isVip) throws Exception {
        // Sends RepairDate as given and isVip as "true" or "false"; the normalised status "1"
        // check and the Coupon result match sign.
        String tempUrl = generateUrlV2("/User/RepairSign");
        Map<String, String> params = getGenericParams();
        params.put("userID", userId);
        params.put("RepairDate", repairDate);
        params.put("isVip", String.valueOf(isVip));
        int lastIndex = tempUrl.lastIndexOf("/");
        String shortUrl = tempUrl.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<Coupon> r = null;
        Type resultType = new TypeToken<Result<Coupon>>() {
        }.getType();
        try {
            r = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {

        }
        if (r == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = StringUtil.replaceTrim_R_N(r.getStatus());
        if (!"1".equalsIgnoreCase(status)) {
            throw new Exception("msg:" + r.getMessage());
        }
        return r.getReturnJSON();
    }

    /**
     * 查询抽奖结果
     *
     * @param userId
     * @return
     */
    public PunchPrize getSignLuckyPrize(String userId) throws Exception {
        // Uses the inherited getShortUrl helper instead of the inline lastIndexOf step, and
        // otherwise follows the sign-in read pattern.
        String tempUrl = generateUrlV2("/User/FindSignLuckyDetail");
        Map<String, String> params = getGenericParams();
        params.put("userID", userId);
        String shortUrl = getShortUrl(tempUrl);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<PunchPrize> result = null;
        Type resultType = new TypeToken<Result<PunchPrize>>() {
        }.getType();
        try {
            result = GsonUtil.getGson().fromJson(respStr, resultType);
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        String status = StringUtil.replaceTrim_R_N(result.getStatus());
        if (!"1".equalsIgnoreCase(status)) {
            throw new Exception("msg:" + result.getMessage());
        }
        return result.getReturnJSON();
    }

    /**
     * 获取书籍更新消息
     *
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MsgItem> getMessageListC(String userId) throws Exception {
        // Checks the reply inline instead of calling checkResult: a null reply raises a convert
        // error, isNotSuc on the status raises "status invalid", and null data raises "data
        // empty". The message list itself may still be null.
        RequestParam requestParam = RequestParamManager.GET_MESSAGE_LIST_C();
        String url = requestParam.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("UserID", userId);
        String shortUrl = getShortUrl(url);
        ResponseModel<RespMsgItem> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<RespMsgItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }

        if (ret == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (isNotSuc(ret.getStatus())) {
            throw new ServerException(shortUrl, "status invalid");
        }
        if (ret.getData() == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return ret.getData().getMsgs();
    }

    /**
     * 获取评论更新
     *
     * @param userId
     * @return
     */
    public List<MsgItem> getMessageListU(String userId) throws Exception {
        // Same request shape as getMessageListC, but it relies on checkResult and then
        // dereferences getData() directly.
        RequestParam requestParam = RequestParamManager.GET_MESSAGE_LIST_U();
        Map<String, Object> params = new HashMap<>();
        params.put("UserID", userId);
        ResponseModel<RespMsgItem> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<RespMsgItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData().getMsgs();
    }

    /**
     * 获取启动屏信息
     *
     * @return
     * @throws Exception
     */
    public List<ScreenInfo> getScreens2() throws Exception {
        // An empty map, not null, is passed because the request has no fields.
        RequestParam requestParam = RequestParamManager.GET_OPEN_SCREEN_INFO();
        Map<String, Object> params = new HashMap<>();
        ResponseModel<RespScreenInfo> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<RespScreenInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        return ret.getData().getScreens();
    }

    /**
     * 获取字体列表
     *
     * @return
     * @throws Exception
     */
    public List<ReadFontItem> getFonts2() throws Exception {
        // An empty or null font list counts as a server failure, with the shortUrl resolved only
        // when that happens.
        RequestParam requestParam = RequestParamManager.GET_FONT_LIST();
        ResponseModel<RespReadFontItem> ret = null;
        try {
            ret = autoStart(requestParam, null, new TypeToken<ResponseModel<RespReadFontItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        List<ReadFontItem> fonts = ret.getData().getFonts();
        if (fonts == null || fonts.size() == 0) {
            String shortUrl = getShortUrl(requestParam.getUrl());
            throw new ServerException(shortUrl, "data empty");
        }
        return fonts;
    }

    /**
     * 获取后台配置参数
     *
     * @return
     * @throws Exception
     */
    public Map<String, String> getAppConfigs() throws Exception {
        // The server configuration must contain at least one key; an empty map raises "data
        // empty".
        RequestParam requestParam = RequestParamManager.GET_APP_CONFIGS();
        String url = requestParam.getUrl();
        Map<String, Object> params = new HashMap<>();
        String shortUrl = getShortUrl(url);
        ResponseModel<RespConfigDetail> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<RespConfigDetail>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, requestParam);
        Map<String, String> configs = ret.getData().getConfigDetail();
        if (configs == null || configs.size() == 0) {
            throw new ServerException(shortUrl, "data empty");
        }
        return configs;
    }

    /**
     * 获取章节讨论列表
     *
     * @param chapterId
     * @return
     * @throws Exception
     */
    public ChapterDiscussData getChapterDiscuss(String chapterId, int pageIndex, int pageSize) throws Exception {
        // Sends the chapter id and paging values as numbers through autoStart and returns the
        // discussion page.
        RequestParam requestParam = RequestParamManager.GET_CHAPTER_DISCUSS();
        Map<String, Object> params = new HashMap<>();
        params.put("ChapterId", chapterId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        Type type = new TypeToken<ResponseModel<ChapterDiscussData>>() {
        }.getType();
        ResponseModel<ChapterDiscussData> resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    /**
     * 获取章节讨论的详情
     *
     * @param chapterId
     * @return
     * @throws Exception
     */
    public ChapterReply getChapterDiscussReply(String chapterId, int pageIndex, int pageSize) throws Exception {
        // The chapterId argument is sent under "Id", with the same paging keys as
        // getChapterDiscuss.
        RequestParam requestParam = RequestParamManager.GET_CHAPTER_DISCUSS_REPLY();
        Map<String, Object> params = new HashMap<>();
        params.put("Id", chapterId);
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pageSize);
        Type type = new TypeToken<ResponseModel<ChapterReply>>() {
        }.getType();
        ResponseModel<ChapterReply> resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    /**
     * 创建讨论
     *
     * @param chapterId
     * @param comments
     * @return
     * @throws Exception
     */
    public boolean createDiscuss(String chapterId, String comments) throws Exception {
        // Sends chapter id and content. True is returned only after checkResult; every failure
        // throws.
        RequestParam requestParam = RequestParamManager.CREATE_DISCUSS();
        Map<String, Object> params = new HashMap<>();
        params.put("ChapterId", chapterId);
        params.put("Content", comments);
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return true;
    }

    /**
     * 点赞讨论
     *
     * @param id
     * @return
     * @throws Exception
     */
    public boolean praiseDiscuss(String id) throws Exception {
        // Sends a single DiscussId and returns true after checkResult.
        RequestParam requestParam = RequestParamManager.PRAISE_DISCUSS();
        Map<String, Object> params = new HashMap<>();
        params.put("DiscussId", id);
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return true;
    }

    public boolean createDiscussReply(String discussId, String replyId, String comments) throws Exception {
        RequestParam requestParam = RequestParamManager.CREATE_DISCUSS_REPLY();
        Map<String, Object> params = new HashMap<>();
        params.put("DiscussId", discussId);
        // An empty replyId becomes the Integer 0, while a non-empty one stays a String, so the
        // JSON type of this field depends on the input.
        params.put("ReplyId", StringUtil.isEmpty(replyId) ? 0 : replyId);
        params.put("Content", comments);
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return true;
    }

    /**
     * 提交token
     *
     * @param tagId
     * @param isSetting
     * @throws Exception
     */

    public boolean updateDeviceToken(int tagId, boolean isSetting) throws Exception {
        // favTag carries the tag id, and the switch flag is sent as 1 when isSetting is true and 0
        // otherwise.
        RequestParam requestParam = RequestParamManager.UPDATE_DEVICE_TOKEN();
        Map<String, Object> params = new HashMap<>();
        params.put("favTag", tagId);
        params.put("switch", isSetting ? 1 : 0);
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return true;
    }

    /**
     * 得到消息通知的配置信息
     *
     * @return 消息通知列表
     * @throws Exception
     */
    public RespIrcGeneralInfo getIrcGeneralInfo() throws Exception {
        // An empty parameter map is sent, and the notification configuration is returned after
        // checkResult.
        RequestParam requestParam = RequestParamManager.GET_IRC_GENERAL_INFO();
        Map<String, Object> params = new HashMap<>();
        Type type = new TypeToken<ResponseModel<RespIrcGeneralInfo>>() {
        }.getType();
        ResponseModel<RespIrcGeneralInfo> resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }


    /**
     * 获取用户主页
     *
     * @return 用户主页信息
     * @throws Exception
     */
    public PersonHomePageResult getUserHomePage(String id) throws Exception {
        // Sends the profile owner's id under "Id" and returns the home-page payload.
        RequestParam requestParam = RequestParamManager.GET_USER_HOME_PAGE();
        Map<String, Object> params = new HashMap<>();
        params.put("Id", id);
        Type type = new TypeToken<ResponseModel<PersonHomePageResult>>() {
        }.getType();
        ResponseModel<PersonHomePageResult> resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    /**
     * 获取用户动态
     *
     * @param pageIndex
     * @return 用户动态列表
     * @throws Exception
     */
    public PersonHomePageListResult getUserDynamics(String id, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_USER_DYNAMICS();
        Map<String, Object> params = new HashMap<>();
        params.put("Id", id);
        params.put("PageIndex", pageIndex);
        // The page size is fixed at 50, so pageIndex counts in steps of 50 dynamics.
        params.put("PageSize", 50);
        Type type = new TypeToken<ResponseModel<PersonHomePageListResult>>() {
        }.getType();
        ResponseModel<PersonHomePageListResult> resp = null;
        try {
            resp = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    /**
     * No parameters are sent; the weekly reading-time result is returned after checkResult.
     */
    public UserWeekReadTimeResult getUserWeekReadTimes() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_USER_WEEK_READ_TIMES();
        Type type = new TypeToken<ResponseModel<UserWeekReadTimeResult>>() {
        }.getType();
        ResponseModel<UserWeekReadTimeResult> resp = null;
        try {
            resp = autoStart(requestParam, null, type);
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    /**
     * Two inherited predicates read the same status. isNotSuc decides whether the call failed, and
     * isNotValidStatus decides the returned Boolean, so a status that passes the first can still
     * yield false.
     */
    public Boolean getTimeExchangeCoupon() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_TIME_EXCHANGE_COUPON();
        String shortUrl = getShortUrl(requestParam.getUrl());
        Type type = new TypeToken<ResponseModel>() {
        }.getType();
        ResponseModel resp = null;
        try {
            resp = autoStart(requestParam, null, type);
        } catch (Exception e) {
            throw e;
        }

        if (resp == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (isNotSuc(resp.getStatus())) {
            throw new ServerException(shortUrl, "status invalid");
        }
        return !isNotValidStatus(resp.getStatus());
    }

    public BookItemResult getOtherBookProgress(String userId, int pageIndex) throws Exception {
        RequestParam requestParam = RequestParamManager.GET_BOOK_PROGRESS_LIST();
        String url = requestParam.getUrl();
        String shortUrl = getShortUrl(url);
        Map<String, Object> params = new HashMap<>();
        params.put("OtherUserId", userId);
        params.put("PageIndex", pageIndex);
        // The page size is fixed at 15, and the user id is sent as OtherUserId, so this lists
        // another user's progress.
        params.put("PageSize", 15);
        Type type = new TypeToken<ResponseModel<BookItemResult>>() {
        }.getType();
        ResponseModel<BookItemResult> ret = null;
        try {
            ret = autoStart(requestParam, params, type);
        } catch (Exception e) {
            throw e;
        }
        if (ret == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (isNotSuc(ret.getStatus())) {
            throw new ServerException(shortUrl, "status invalid");
        }
        BookItemResult data = ret.getData();
        if (data == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return data;
    }

    /**
     * 获取分享的URL
     *
     * @param targetUrl
     * @return
     */
    public String getShareUrl(String targetUrl) throws Exception {
        // Sends the target URL and returns the URL from the reply's data, after inline null,
        // status and empty-data checks.
        RequestParam requestParam = RequestParamManager.SHARE_URL();
        String url = requestParam.getUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("url", targetUrl);
        String shortUrl = getShortUrl(url);
        ResponseModel<RespShareUrl> ret = null;
        try {
            ret = autoStart(requestParam, params, new TypeToken<ResponseModel<RespShareUrl>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }

        if (ret == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        if (isNotSuc(ret.getStatus())) {
            throw new ServerException(shortUrl, "status invalid");
        }
        if (ret.getData() == null) {
            throw new ServerException(shortUrl, "data empty");
        }
        return ret.getData().getUrl();
    }

    /**
     * Fire-and-forget: every failure is swallowed, the reply is never checked, and nothing is
     * returned. RequestId is added only when non-empty, and the action type goes out as its value
     * field.
     */
    public void uploadDgMessage(String imei, String id, ACTION_TYPE actionType, int num, String detail, String requestId) throws Exception {
        RequestParam requestParam = RequestParamManager.UPLOAD_DG_MESSAGE();
        Map<String, Object> params = new HashMap<>();
        params.put("Imei", imei);
        params.put("ItemId", id);
        params.put("Type", actionType.value);
        params.put("Num", num);
        params.put("ActionDetail", detail);
        if (StringUtil.isNotEmpty(requestId)) {
            params.put("RequestId", requestId);
        }
        try {
            autoStart(requestParam, params, new TypeToken<ResponseModel<Void>>() {
            }.getType());
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * 兑换码保存
     *
     * @param code
     * @return
     */
    public ExchangeResult exchange(String code) throws Exception {
        // Sends the exchange code and returns the server's ExchangeResult once checkResult accepts
        // it.
        RequestParam requestParam = RequestParamManager.EXCHANGE();
        Map<String, Object> params = new HashMap<>();
        params.put("Code", code);
        ResponseModel<ExchangeResult> resp = null;
        try {
            resp = autoStart(requestParam, params, new TypeToken<ResponseModel<ExchangeResult>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    public AppWidgetDataInfo getAppWidgetConfig() throws Exception {

        // The widget configuration is requested for the last stored hobby tag, read fresh on each
        // call.
        int tagId = AppPreferences.getHobbyLastSendTagId();
        RequestParam requestParam = RequestParamManager.GET_APP_WIDGET_CONFIG_INFO();
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        ResponseModel<AppWidgetDataInfo> resp = null;
        try {
            resp = autoStart(requestParam, params, new TypeToken<ResponseModel<AppWidgetDataInfo>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(resp, requestParam);
        return resp.getData();
    }

    /**
     * Factory returning a new instance on each call; instances share no fields of this class.
     */
    public static UserApi newInstance() {
        return new UserApi();
    }

    public boolean isWechatPublicTaken() throws Exception {
        RequestParam requestParam = RequestParamManager.GET_WECHAT_PUBLIC();
        ResponseModel<Map<String, Object>> responseModel;
        try {
            // The reply data is read as a generic map, and the "hasTaked" entry is cast to
            // Boolean; Gson stores JSON true and false as Boolean in such maps.
            responseModel = autoStart(requestParam, null, new TypeToken<ResponseModel<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(responseModel, requestParam);
        return (Boolean) responseModel.getData().get("hasTaked");
    }

    @SuppressWarnings("unchecked")
    public String getBookJs(String bookId) throws Exception {
        RequestParam param = RequestParamManager.GET_BOOK_JS();
        Map<String, Object> params = new HashMap<>();
        params.put("BookId", bookId);
        try {
            ResponseModel<Map<String, Object>> res = autoStart(param, params, new TypeToken<ResponseModel<Map<String, Object>>>() {
            }.getType());
            checkResult(res, param);
            // "url" is read from a generic map of Objects, and its string form is returned through
            // toString().
            return res.getData().get("url").toString();
        } catch (Exception e) {
            throw e;
        }
    }

    public int getMonthPrefer() throws Exception {
        RequestParam param = RequestParamManager.GET_MONTH_PERFER();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        String shortUrl = getShortUrl(url);
        ResponseModel<RespTemp> ret = null;
        try {
            ret = autoStart(param, params, new TypeToken<ResponseModel<RespTemp>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        // Uses the checkResult overload that takes the shortUrl string instead of the
        // RequestParam, then returns the bigTagType number.
        checkResult(ret, shortUrl);
        return ret.getData().getBigTagType();
    }


    public RecommendBookResult getRecBooksByDate(String date) throws Exception {
        RequestParam param = RequestParamManager.GET_REC_BOOKS_BY_DATE();
        // Without a date the map stays null, so autoStart gets no parameters instead of an empty
        // date.
        Map<String, Object> params = null;
        if (StringUtil.isNotEmpty(date)) {
            params = new HashMap<>();
            params.put("date", date);
        }
        try {
            ResponseModel<RecommendBookResult> ret = autoStart(param, params, new TypeToken<ResponseModel<RecommendBookResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }


    public void updatePerfId(String userId, int perfId) throws Exception {
        RequestParam param = RequestParamManager.UPDATE_PERF_ID();
        Map<String, Object> params = new HashMap<>();
        // Sends the preference id and user id. The Void payload means only checkResult's verdict
        // matters.
        params.put("PerfId", perfId);
        params.put("UserId", userId);
        try {
            ResponseModel<Void> ret = autoStart(param, params, new TypeToken<ResponseModel<Void>>() {
            }.getType());
            checkResult(ret, param);
        } catch (Exception e) {
            throw e;
        }
    }

    public TempToken getTokenForUid(String uid) throws Exception {
        RequestParam param = RequestParamManager.GET_TOKEN_FOR_UID();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", uid);
        try {
            ResponseModel<TempToken> ret = autoStart(param, params, new TypeToken<ResponseModel<TempToken>>() {
            }.getType());
            checkResult(ret, param);
            TempToken tToken = ret.getData();
            // The local clock time is stamped on the token after it arrives, so its age is
            // measured from receipt on this device.
            tToken.setCreateTime(System.currentTimeMillis());
            return tToken;
        } catch (Exception e) {
            throw e;
        }
    }

    public TempUserSourceResult createUserSource(TempUserSourceParam param) throws Exception {
        RequestParam requestParam = RequestParamManager.CREATE_USER_SOURCE();
        Map<String, Object> params = new HashMap<>();
        // Copies six fields from the parameter object into the request map, one key each, without
        // transforming them.
        params.put("BookId", param.getBookId());
        params.put("Method", param.getMethod());
        params.put("Source", param.getSource());
        params.put("SourceDate", param.getSourceDate());
        params.put("Money", param.getMoney());
        params.put("Gold", param.getGold());
        try {
            ResponseModel<TempUserSourceResult> ret = autoStart(requestParam, params, new TypeToken<ResponseModel<TempUserSourceResult>>() {
            }.getType());
            checkResult(ret, requestParam);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Posts to a fixed web payment address and reads the reply with org.json. The integer "status"
     * must be 1, and the "data" string must be non-empty; that string is returned. A transport
     * error keeps only its message, not the cause, and a malformed body or missing key throws
     * org.json's JSONException.
     */
    public String payByWechatWeb(Map<String, String> params) throws Exception {
        String url = "https://tbook.example/webapi/order/OtherPayByWechat";
        int lastIndex = url.lastIndexOf("/");
        String shortUrl = url.substring(lastIndex + 1);
        String respStr = null;
        try {
            respStr = post(url, params, String.class);
        } catch (Exception e) {
            throw new ServerException("微信网页支付发生错误" + shortUrl, e.getMessage());
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException("微信网页支付发生错误" + shortUrl, "respStr is empty,respStr=[" + respStr + "]");
        }
        JSONObject json = new JSONObject(respStr);
        int status = json.getInt("status");
        if (status != 1) {
            throw new ServerException("微信网页支付发生错误" + shortUrl, "错误码:" + status);
        }
        String data = json.getString("data");
        if (StringUtil.isEmpty(data)) {
            throw new ServerException("微信网页支付发生错误" + shortUrl, "data is empty,data=[" + data + "]");
        }
        return data;
    }

    public TempWapOrderResult createAppWapOrder(Map<String, Object> params) throws Exception {
        RequestParam param = RequestParamManager.CREATE_APP_WAP_ORDER();

        try {
            // The caller's map is sent unchanged; no fields are added here.
            ResponseModel<TempWapOrderResult> ret = autoStart(param, params, new TypeToken<ResponseModel<TempWapOrderResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    public BookTailRecommendResult getBookTailRecommend(int btId, int pageIndex) throws Exception {
        RequestParam param = RequestParamManager.GET_BOOK_TAIL_RECOMMEND();
        Map<String, Object> params = new HashMap<>();
        params.put("bigTagType", btId);
        params.put("brPageIndex", pageIndex);
        // Fetches two recommendations per page, keyed by tag type and page index.
        params.put("brPageSize", 2);
        try {
            ResponseModel<BookTailRecommendResult> ret = autoStart(param, params, new TypeToken<ResponseModel<BookTailRecommendResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    public BookItemResult getBookTailRecommendMore(String tagId, int pageIndex) throws Exception {
        RequestParam param = RequestParamManager.GET_BOOK_TAIL_RECOMMEND_MORE();
        Map<String, Object> params = new HashMap<>();
        params.put("tagId", tagId);
        params.put("pageIndex", pageIndex);
        // The "more" listing uses a page size of 20 and sends the tag id as a string.
        params.put("pageSize", 20);
        try {
            ResponseModel<BookItemResult> ret = autoStart(param, params, new TypeToken<ResponseModel<BookItemResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    public NewWelfareResult getWelfareConfigs() throws Exception {
        RequestParam param = RequestParamManager.GET_WELFARE_CONFIGS();
        // No parameters are sent for the welfare configuration.
        Map<String, Object> params = null;
        try {
            ResponseModel<NewWelfareResult> ret = autoStart(param, params, new TypeToken<ResponseModel<NewWelfareResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    public NewWelfareCardResult getWelfareCards() throws Exception {
        RequestParam param = RequestParamManager.GET_WELFARE_CARDS();
        Map<String, Object> params = new HashMap<>();
        // Sends the stored hobby tag as tagType so the cards follow the user's preference.
        params.put("tagType", AppPreferences.getHobbyLastSendTagId());
        try {
            ResponseModel<NewWelfareCardResult> ret = autoStart(param, params, new TypeToken<ResponseModel<NewWelfareCardResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    public TakeWelfareResult takeWelfare(int welfareID) throws Exception {
        RequestParam param = null;
        // Only welfare ids 1, 4, 5 and 6 have requests. Any other id, such as 2 or 3, throws
        // before anything is sent, and each request goes out with no parameters.
        if (welfareID == 1) {
            param = RequestParamManager.TAKE_FIRST_GIFT();
        } else if (welfareID == 4) {
            param = RequestParamManager.TAKE_FIRST_RECHARGE();
        } else if (welfareID == 5) {
            param = RequestParamManager.TAKE_READ_TIMES();
        } else if (welfareID == 6) {
            param = RequestParamManager.TAKE_NEW_USER_FREE();
        }
        if (param == null) {
            throw new Exception("welfare type is error, please check");
        }

        try {
            ResponseModel<TakeWelfareResult> ret = autoStart(param, null, new TypeToken<ResponseModel<TakeWelfareResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取热词
     *
     * @param hid -1、获取搜索热词，其他：按该标签获取推荐热词
     */
    public List<SearchHotWordsItem> getSearchHotWords2(int hid) throws Exception {
        RequestParam param;
        Map<String, Object> map = null;
        // hid -1 fetches the general search hot words with no parameters. Any other value fetches
        // recommended words with tagType set to hid.
        if (hid == -1) {
            param = RequestParamManager.GET_SEARCH_HOT_WORDS();
        } else {
            param = RequestParamManager.GET_RECOMMEND_HOT_WORDS();
            map = new HashMap<>();
            map.put("tagType", hid);
        }
        try {
            ResponseModel<SearchHotWordsResult> ret = autoStart(param, map, new TypeToken<ResponseModel<SearchHotWordsResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData().getSearchHotWords();
        } catch (Exception e) {
            throw e;
        }
    }

    public boolean reportStats(List<StatRecord> recordList) throws Exception {
        // A null or empty list returns false at once, without any network request.
        if (recordList == null || recordList.size() == 0) {
            return false;
        }
        StatSet statSet = new StatSet();
        statSet.setRecords(recordList);
        // The records travel together with a StatBase default block in one StatSet, serialised to
        // a single JSON body.
        statSet.setBase(StatBase.getDefault());
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), GsonUtil.getGson().toJson(statSet));
        Request request = new Request.Builder().url("https://stat.example/stat").post(body)
                .addHeader("Content-Type", "application/json").build();
        // This request goes straight through OKHttpUtil and DefaultHandler instead of ApiClient.
        // It succeeds when the parsed StatResponse reports success or carries code 200; a null
        // response returns false.
        Response response = (Response) OKHttpUtil.execute(request, null);
        StatResponse statResponse = (StatResponse) DefaultHandler.getDefaultInstance().handResposne(response, new TypeToken<StatResponse<Object>>() {
        }.getType());
        if (statResponse != null && (statResponse.isSuccess() || (statResponse.getCode() == 200))) {
            return true;
        }
        return false;
    }

    public BookAuthorResult getBookAuthor(String bookAuthor, int pageIndex, String masterBookId) throws Exception {
        RequestParam param = RequestParamManager.GET_BOOK_AUTHOR_INFO();
        Map<String, Object> map = new HashMap<>();
        map.put("bookAuthor", bookAuthor);
        map.put("pageIndex", pageIndex);
        // The page size is fixed at 10, and masterBookId is added only when non-empty.
        map.put("pageSize", 10);
        if (StringUtil.isNotEmpty(masterBookId)) {
            map.put("masterBookId", masterBookId);
        }
        try {
            ResponseModel<BookAuthorResult> ret = autoStart(param, map, new TypeToken<ResponseModel<BookAuthorResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取活动配置
     */
    public JXImageItem getActivityConfig() throws Exception {
        RequestParam param = RequestParamManager.GET_ACTIVITY_CONFIG();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        // The short URL is cut inline here and handed to the string overload of checkResult.
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<JXImageItem> ret = null;
        try {
            ret = autoStart(param, params, new TypeToken<ResponseModel<JXImageItem>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        checkResult(ret, shortUrl);
        return ret.getData();
    }

    public RecDiscount takeRechargeDiscount() throws Exception {//获取充值打折信息
        RequestParam param = RequestParamManager.TAKE_RECHARGE_DISCOUNT();
        String url = param.getUrl();
        Map<String, Object> params = new HashMap<>();
        String shortUrl = url.substring(url.lastIndexOf("/") + 1);
        ResponseModel<RecDiscount> ret = null;
        try {
            ret = autoStart(param, params, new TypeToken<ResponseModel<RecDiscount>>() {
            }.getType());
        } catch (Exception e) {
            throw e;
        }
        // Status 201 is handled before checkResult and returns a fresh RecDiscount with discount
        // 0, so it reaches the caller as no discount instead of an error.
        if (ret != null && ret.getStatus() == 201) {
            RecDiscount r = new RecDiscount();
            r.setDiscount(0);
            return r;
        }
        checkResult(ret, shortUrl);
        return ret.getData();
    }

    public SearchFragmentConfigResult getRichConfig() throws Exception {
        RequestParam param = RequestParamManager.GET_RICH_CONFIG_INFO();
        try {
            // No parameters are sent; the configuration payload is returned after checkResult.
            ResponseModel<SearchFragmentConfigResult> ret = autoStart(param, null, new TypeToken<ResponseModel<SearchFragmentConfigResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取书友圈首页顶部信息
     */
    public CommunityHomePageInfo getCommunityHomeTop() throws Exception {
        RequestParam param = RequestParamManager.GET_COMMUNITY_HP_TOP();
        try {
            // Fetches the top section of the community home page with no parameters.
            ResponseModel<CommunityHomePageInfo> ret = autoStart(param, null, new TypeToken<ResponseModel<CommunityHomePageInfo>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 书友圈帖子
     */
    public CommunityHomePagePostResult getCommunityPosts(int pageIndex, int orderType, int type, String id) throws Exception {
        RequestParam param = RequestParamManager.GET_COMMUNITY_HP_POST();
        Map<String, Object> params = new HashMap<>();
        params.put("pageIndex", pageIndex);
        // The page size is fixed at 20. The order and type values are sent as the ints received.
        params.put("pageSize", 20);
        params.put("order", orderType);
        params.put("type", type);
        try {
            ResponseModel<CommunityHomePagePostResult> ret = autoStart(param, params, new TypeToken<ResponseModel<CommunityHomePagePostResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 查询此邀请码是否存在！
     */
    public int registerApprentice(String code) throws Exception {
        RequestParam param = RequestParamManager.register_APPRENTICE();
        Map<String, Object> params = new HashMap<>();
        // Sends the invitation code and returns the bean count from RespTemp.
        params.put("code", code);
        try {
            ResponseModel<RespTemp> ret = autoStart(param, params, new TypeToken<ResponseModel<RespTemp>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData().getBean();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取玉露记录！
     */
    public List<BalanceInfo> getBalanceList(int pageIndex, int pagesize) throws Exception {
        RequestParam param = RequestParamManager.GET_BALANCE_POST();
        Map<String, Object> params = new HashMap<>();
        params.put("PageIndex", pageIndex);
        params.put("PageSize", pagesize);
        try {
            ResponseModel<BalanceListWrapper> ret = autoStart(param, params, new TypeToken<ResponseModel<BalanceListWrapper>>() {
            }.getType());
            checkResult(ret, param);
            // The list is read from the wrapper's infos field directly.
            return ret.getData().infos;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取我的邀请信息！
     */
    public InviteInfo getInviteInfo() throws Exception {
        RequestParam param = RequestParamManager.GET_INVITEINFO();
        Map<String, Object> params = new HashMap<>();
        // The current time in milliseconds is sent as "time", so each request carries a different
        // value.
        params.put("time", System.currentTimeMillis());
        try {
            ResponseModel<InviteInfo> ret = autoStart(param, params, new TypeToken<ResponseModel<InviteInfo>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取我的邀请信息里面的code分享链接加基础分享语！
     */
    public GoldBeansShareUrl getGoldBeanShareUrl() throws Exception {
        RequestParam param = RequestParamManager.GET_GOLD_BEAN_SHARE_URL();
        Map<String, Object> params = new HashMap<>();
        // Like getInviteInfo, adds the current millisecond time and returns the share-link
        // payload.
        params.put("time", System.currentTimeMillis());
        try {
            ResponseModel<GoldBeansShareUrl> ret = autoStart(param, params, new TypeToken<ResponseModel<GoldBeansShareUrl>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 获取玉露
     */
    public GoldBeanInfo getGoldBean() throws Exception {
        RequestParam param = RequestParamManager.GET_GOLD_BEAN();
        Map<String, Object> params = new HashMap<>();
        // Also sends the current time, then returns the bean information once checkResult accepts
        // it.
        params.put("time", System.currentTimeMillis());
        try {
            ResponseModel<GoldBeanInfo> ret = autoStart(param, params, new TypeToken<ResponseModel<GoldBeanInfo>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 根据邀请码获取玉露！
     */
    public int getApprenticeBean(String code) throws Exception {
        RequestParam param = RequestParamManager.APPRENTICE();
        Map<String, Object> params = new HashMap<>();
        params.put("code", code);
        try {
            ResponseModel<Map<String, Integer>> ret = autoStart(param, params, new TypeToken<ResponseModel<Map<String, Integer>>>() {
            }.getType());
            checkResult(ret, param);
            // The "bean" entry is unboxed from Integer to int on return.
            return ret.getData().get("bean");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 查询是否已领取玉露
     */
    public boolean isReceive() throws Exception {
        RequestParam param = RequestParamManager.IS_RECEIVE();
        Map<String, Object> params = null;
        try {
            ResponseModel<Map<String, Boolean>> ret = autoStart(param, params, new TypeToken<ResponseModel<Map<String, Boolean>>>() {
            }.getType());
            checkResult(ret, param);
            // The "result" entry is unboxed from Boolean to the primitive return type.
            return ret.getData().get("result");
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 领取免费玉露
     */
    public boolean receiveGoldBean() throws Exception {
        RequestParam param = RequestParamManager.RECEIVE_GOLD_BEAN();
        Map<String, Object> params = null;
        try {
            ResponseModel<Map<String, Boolean>> ret = autoStart(param, params, new TypeToken<ResponseModel<Map<String, Boolean>>>() {
            }.getType());
            checkResult(ret, param);
            // Same map-and-unbox pattern as isReceive, on the request that claims the free beans.
            return ret.getData().get("result");
        } catch (Exception e) {
            throw e;
        }
    }


    /**
     * 获取玉露福利列表
     */
    public List<NewWelfareItem> getBeansWelfares(String welfares) throws Exception {
        RequestParam param = RequestParamManager.GET_BEANS_WELFARES();
        Map<String, Object> params = new HashMap<>();
        // The welfares argument goes out as a single string field, and only the welfare list from
        // the result is returned.
        params.put("welfares", welfares);
        try {
            ResponseModel<NewWelfareResult> ret = autoStart(param, params, new TypeToken<ResponseModel<NewWelfareResult>>() {
            }.getType());
            checkResult(ret, param);
            return ret.getData().getWelfares();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 领取福利奖励
     */
    public WelfareRewardInfo getWelfareReward(int type) throws Exception {
        RequestParam param = RequestParamManager.WELFARE_REWARD();
        Map<String, Object> params = new HashMap<>();
        params.put("source", type);
        try {
            // Checks replace checkResult and run in this order: null reply, code 3001 as
            // UserNotReallyValid, status 201 as a repeat-claim exception carrying the server
            // message, status 202 as a plain exception, then null data. A reply with code 3001 and
            // status 201 therefore reports UserNotReallyValid.
            ResponseModel<WelfareRewardInfo> ret = autoStart(param, params, new TypeToken<ResponseModel<WelfareRewardInfo>>() {
            }.getType());
            String url = getShortUrl(param.getUrl());
            if (ret == null) throw new ServerException(url, url + " : result is empty");
            if (ret.getCode() == 3001) {
                throw new UserNotReallyValid();
            }
            if (ret.getStatus() == 201) {
                throw new UserRepeatWelfareRewardException(ret.getMsg());
            }
            if (ret.getStatus() == 202) {
                throw new Exception("[202] 服务器打盹了");
            }
            if (ret.getData() == null) {
                throw new ServerException(url, "data empty");
            }
            return ret.getData();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Asks the server whether the key is valid. Only status "1" returns true; a failed request or
     * an unreadable reply throws, so nothing passes without the server's answer.
     */
    public Boolean checkKey(String key) throws Exception {
        String tempUrl = generateUrl("CheckKey");
        String shortUrl = getShortUrl(tempUrl);
        // The key is added to the map from getGenericParams, so it travels with the shared generic
        // fields.
        Map<String, String> params = getGenericParams();
        params.put("key", key);
        String respStr = null;
        try {
            respStr = post(tempUrl, params, String.class);
        } catch (Exception e) {
            throw new ServerException(shortUrl, e);
        }
        if (StringUtil.isEmpty(respStr)) {
            throw new ServerException(shortUrl, "respStr is empty");
        }
        Result<String> result = null;
        try {
            result = GsonUtil.getGson().fromJson(respStr, new TypeToken<Result<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (result == null) {
            throw new ServerException(shortUrl, "data convert exception");
        }
        // The primitive comparison is autoboxed into the Boolean return, so this path never
        // returns null.
        return "1".equals(StringUtil.replaceTrim_R_N(result.getStatus()));
    }
}
