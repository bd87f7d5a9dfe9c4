/*
 * Fluent builder that collects a URL, parameters, headers, filters and handlers for one
 * synchronous OkHttp call and returns a typed result. executeRequest first builds the request.
 * Filters run on the shared params map, headers are added, and then the params become a GET query
 * string or a POST body. The call then runs on the shared client, and its response is parsed and
 * passed through the handlers in the order they were added. request() fills in URL, method, type
 * and send format from a RequestParam and runs the call in one chain.
 */
package app.http;

import android.net.Uri;

import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.HttpUtil;
import com.core.sdk.utils.OKHttpUtil;
import com.core.sdk.utils.StringUtil;
import com.google.gson.Gson;
import com.pelverix.model.RequestParam;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RequestBuilder {

    /**
     * Each build adds headers to this one builder, so building twice on an instance adds them
     * again.
     */
    private Request.Builder requestBuilder;
    private String url;
    /**
     * Defaults are GET with form-text parameters. request() is the only caller of the private
     * setters for these two fields.
     */
    private HttpUtil.Method method=HttpUtil.Method.GET;
    private HttpUtil.ParamSendType paramSendType=HttpUtil.ParamSendType.text;
    private Map<String,Object> params=new HashMap<String, Object>();
    private Map<String,String> headers=new HashMap<String, String>();
    /**
     * Created on first add. A null list means no filters run.
     */
    private List<ParamFilter> paramFilters;
    private List<ResponseHandler> responseHandlers;
    private ResponseParser responseParser;
    private ResponseErrorHandler errorListener;
    /**
     * Passed to each filter and used as the target type by execute().
     */
    private Type resultType;

    public Map<String, Object> getParams() {
        return params;
    }

    public RequestBuilder setResultType(Type resultType) {
        this.resultType = resultType;
        return this;
    }

    public static RequestBuilder create(){
        return new RequestBuilder();
    }

    private RequestBuilder(){
        this.requestBuilder = new Request.Builder();
    }

    public RequestBuilder putParam(String key,Object val){
        this.params.put(key,val);
        return this;
    }

    public RequestBuilder putAllParams(Map<String,Object> params){
        this.params.putAll(params);
        return this;
    }

    /**
     * Copies every entry of a non-null, non-empty map into the params, replacing any value already
     * stored under the same key.
     */
    public RequestBuilder putParams(Map<String,Object> params,boolean isOverWrite){
        if(params!=null && params.size()>0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if(this.params.containsKey(key) && isOverWrite){
                    this.params.put(key, val);
                }else{
                    this.params.put(key, val);
                }
            }
        }
        return this;
    }

    public RequestBuilder removeParam(String key){
        this.params.remove(key);
        return this;
    }

    /**
     * Uses only the keys of the given map. Its values are ignored.
     */
    public RequestBuilder removeParams(Map<String,Object> keys){
        if(keys!=null && keys.size()>0){
            List<String> keyList=new ArrayList<String>(keys.keySet());
            for(String key:keyList){
                this.params.remove(key);
            }
        }
        return this;

    }

    public RequestBuilder addParamFilter(ParamFilter paramFilter){
        if(paramFilter!=null){
            if(paramFilters==null){
                paramFilters=new ArrayList<ParamFilter>();
            }
            paramFilters.add(paramFilter);
        }
        return this;

    }

    public RequestBuilder addResponseHandler(ResponseHandler responseHandler)
    {
        if (responseHandler != null) {
            if (this.responseHandlers == null) {
                this.responseHandlers = new ArrayList();
            }
            this.responseHandlers.add(responseHandler);
        }
        return this;
    }

    private RequestBuilder setParamSendType(HttpUtil.ParamSendType paramSendType){
        this.paramSendType=paramSendType;
        return this;
    }

    private RequestBuilder setMethod(HttpUtil.Method method){
        this.method = method;
        return this;
    }

    /**
     * Empty names or values are skipped. A repeated name replaces the earlier value.
     */
    public RequestBuilder addHeader(String header,String value){
        if(StringUtil.isNotEmpty(header) && StringUtil.isNotEmpty(value)){
            this.headers.put(header,value);
        }
        return this;
    }

    public RequestBuilder removeHeader(String header){
        this.headers.remove(header);
        return this;
    }

    public RequestBuilder addHeaders(Map<String,String> headers){
        if(headers!=null){
            for(Map.Entry<String,String> e:headers.entrySet()){
                String k=e.getKey();
                String v=e.getValue();
                if(StringUtil.isEmpty(k) || StringUtil.isEmpty(v)){
                    continue;
                }
                this.headers.put(k,v);
            }
        }
        return this;
    }

    public RequestBuilder setUrl(String url){
        this.url = url;
        return this;
    }

    /**
     * Throws when the URL is empty. Filters run only when there are params, and their return
     * values are ignored, so a filter works by changing the map. A method other than GET or POST
     * leaves the result null.
     */
    private Request buildRequest() throws Exception {
        if(StringUtil.isEmpty(url)) {
            throw new Exception("url is empty");
        }
        Request okr=null;
        if(paramFilters!=null && paramFilters.size()>0){
            if(params!=null && params.size()>0){
                for(ParamFilter p:paramFilters){
                    p.filter(params,url,this.resultType);
                }
            }
        }
        if(headers.size()>0){
            for(Map.Entry<String,String> e:this.headers.entrySet()){
                String k=e.getKey();
                String v=e.getValue();
                if(StringUtil.isEmpty(k) || StringUtil.isEmpty(v)){
                    continue;
                }
                requestBuilder.addHeader(k,v);
            }
        }
        if(method==HttpUtil.Method.GET) {
            okr = requestBuilder.url(appendQuery(url, params)).get().build();
        }else if(method==HttpUtil.Method.POST) {
            okr=requestBuilder.url(url).post(buildBody(params)).build();
        }
        return okr;
    }

    /**
     * Returns the raw Response when the result type is Object.class. A null or Void type gives
     * null.
     */
    public Response execute() throws Exception {
        return executeRequest(this.resultType);
    }

    public <T> T request(RequestParam param, Map<String, Object> params, Map<String, String> headers) throws Exception {
        // Encrypted requests send the whole params map as one JSON byte body. Other requests send
        // it as form fields.
        HttpUtil.ParamSendType paramSendType =param.needEncryption()? HttpUtil.ParamSendType.byteArray: HttpUtil.ParamSendType.text;
        return setUrl(param.getUrl()).setMethod(param.getMethod()).setResultType(param.getResultType()).setParamSendType(paramSendType).putAllParams(params).addHeaders(headers).executeRequest(param.getResultType());
    }

    /**
     * A failed call goes to the error listener, whose return value is ignored, and is then
     * rethrown. With a null or Void type the response is not read and null is returned. With
     * Object the raw response is returned and the handlers are skipped. Any other type goes to the
     * custom parser, or to the default one if none is set.
     */
    public <T> T executeRequest(Type retTypeClass) throws Exception {
        T res=null;
        Request okr=buildRequest();
        Response response;
        try {
            response = OKHttpUtil.getOkHttpClient().newCall(okr).execute();
        }catch (Exception e){
            if(this.errorListener!=null){
                this.errorListener.handleError(e,this.url,this.params,this.method);
            }
            throw e;
        }

        if(retTypeClass!=null && retTypeClass!=Void.class){
            if(retTypeClass==Object.class){
                return (T) response;
            }
            if(responseParser!=null){
                res=responseParser.parse(response,retTypeClass,this.url);
            }else{
                res=DefaultResponseParser.INSTANCE.parse(response,retTypeClass,this.url);
            }
            // Handlers run in order on the parsed result; each return value becomes the result.
            if(responseHandlers!=null && responseHandlers.size()>0){
                for(ResponseHandler r:responseHandlers){
                    res=(T) r.handle(res,retTypeClass);
                }
            }
        }
        return res;
    }

    public void setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
    }

    public void setErrorListener(ResponseErrorHandler errorListener) {
        this.errorListener = errorListener;
    }

    private String appendQuery(String baseUrl, Map<String, Object> params) {
        StringBuilder result = new StringBuilder(baseUrl);
        if (params != null && params.size() > 0) {
            Uri uri = Uri.parse(baseUrl);
            String fragment = uri.getQuery();
            boolean hasQuery = fragment != null && fragment.trim().length() > 0;
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                Object o = params.get(key);
                if (o != null) {
                    String value = o.toString();
                    if (StringUtil.isEmpty(value)) {
                        continue;
                    }
                    if (StringUtil.isEmpty(key)) {
                        continue;
                    }
                    if (hasQuery) {
                        result.append("&");
                    } else {
                        result.append("?");
                        hasQuery = true;
                    }
                    try {
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    result.append(key).append("=").append(value);
                }

            }
        }
        return result.toString();
    }

    /**
     * In text mode, String values go in as they are, other objects as Gson JSON, and null values
     * are skipped. An empty map gives an empty form.
     */
    private RequestBody buildBody(Map<String,Object> params) throws Exception {
        RequestBody body=null;
        if(paramSendType==HttpUtil.ParamSendType.text) {
            FormBody.Builder fb = new FormBody.Builder();
            if (params != null && params.size() > 0) {
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    Object o = params.get(key);
                    if (o != null) {
                        String v = "";
                        if (o instanceof String)
                            v = o.toString();
                        else{
                            Gson gson=GsonUtil.getGson();
                            v=gson.toJson(o);
                        }
                        try {
                            fb.add(key, v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            body = fb.build();
        }else if(paramSendType==HttpUtil.ParamSendType.byteArray){
            // Example: {a:1} is sent as the UTF-8 bytes of {"a":1}.
            byte[] bytes = GsonUtil.getGson().toJson(params).getBytes("UTF-8");
            body = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
        }else{
            throw new RuntimeException("un support subType="+paramSendType.name());
        }
        return body;
    }


}
