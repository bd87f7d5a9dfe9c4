/*
 * Caches response models on disk and answers unchanged-data replies from that cache. Objects that
 * are not ResponseModel pass through untouched, and any exception leaves the incoming object as
 * the result.
 */
package app.http;

import com.core.sdk.utils.FileUtil;
import com.core.sdk.utils.GsonUtil;
import com.core.sdk.utils.StringUtil;
import com.pelverix.http.resp.HttpSignModel;
import com.pelverix.model.ResponseModel;

import java.lang.reflect.Type;

public class SignedResponseHandler implements ResponseHandler {

    private HttpSignModel signModel;

    public SignedResponseHandler(HttpSignModel signModel) {
        this.signModel = signModel;
    }

    @Override
    public Object handle(Object obj, Type type) {
        if(signModel==null || obj==null || !(obj instanceof ResponseModel)){
            return obj;
        }
        try {
            ResponseModel responseModel=(ResponseModel)obj;
            String sign = responseModel.getSign();
            // A status of 304 counts as "unchanged" only when a sign value is already stored. The
            // cached JSON is then parsed into the requested type. Any other reply overwrites the
            // cache, and its sign is written only when non-empty.
            if (StringUtil.isNotEmpty(signModel.getSignValue()) && responseModel.getStatus()==304) //如果从服务器取SIGN等于304.说明数据没变，直接从缓存中取数据
            {
                obj = GsonUtil.getGson().fromJson(signModel.getSignData(),type);
            } else {
                String str=GsonUtil.getGson().toJson(responseModel);
                FileUtil.saveTextToFilePath(signModel.getSignDataPath(),str);
                if(StringUtil.isNotEmpty(sign)){
                    FileUtil.saveTextToFilePath(signModel.getSignValuePath(),sign);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }
}
