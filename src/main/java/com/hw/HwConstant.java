/*
 * Holds the settings and helpers used to check signed payment results and to start the HMS agent.
 * A check fits together as follows: getNoSign turns a result parameter map into the text that was
 * signed, getPublicKey picks the Base64 RSA public key for an application package, and doCheck
 * verifies a Base64 signature over that text with SHA256WithRSA. initHw starts the HMS agent with
 * the application instance, and connectHw then connects it for an activity and asks for an update
 * check.
 */
package com.hw;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.pelverix.base.SupperApplication;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class HwConstant {
    private static String TAG = "HwConstant";

    /**
     * 公钥类型
     */
    public @interface HwPublicKey {

    }

    /**
     * 签名方式
     */
    public static final String SIGN_ALGORITHMS = "SHA256WithRSA";
    /**
     * 编码
     */
    public static final String CHARSET = "UTF-8";
    /**
     * 返回码
     */
    public static final String EXTRA_RESULT = "intent.extra.RESULT";

    /**
     * YD 包公钥
     */
    private static final String YD_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsSudVitcAQsPTFUHa7px/gG1YcxxR6Bu7RdnI0OkvHGHAohjpmMm7W3i8FNHBGpI0rkfolAbxr8BVjt6opBVntQmIrqhaGjWff96zbsDLA+RFUH02yCQNo+y4htRRF1KaELjymS6ozZC1zS/HcIECVohCiYASO55u3UgPP+WF6VVACixGFgAxNmcbb7aO5N0y1jCCVBymJAhge/Z7G5REFUk5fVODAGBe6Erv4Lw8Qm4nA5KrWKqyhr/vufji71gVZdGSQfgBk4FP4lZd36cdH1pNVf3/AyjWjUB48vgFpJ6RS5ADKiq4G/xt8lcL2q3DtwCa3TGQ3atBCTx2u+PIQIDAQAB";

    /**
     * DQ 包公钥
     */
    private static final String DQ_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsSudVitcAQsPTFUHa7px/gG1YcxxR6Bu7RdnI0OkvHGHAohjpmMm7W3i8FNHBGpI0rkfolAbxr8BVjt6opBVntQmIrqhaGjWff96zbsDLA+RFUH02yCQNo+y4htRRF1KaELjymS6ozZC1zS/HcIECVohCiYASO55u3UgPP+WF6VVACixGFgAxNmcbb7aO5N0y1jCCVBymJAhge/Z7G5REFUk5fVODAGBe6Erv4Lw8Qm4nA5KrWKqyhr/vufji71gVZdGSQfgBk4FP4lZd36cdH1pNVf3/AyjWjUB48vgFpJ6RS5ADKiq4G/xt8lcL2q3DtwCa3TGQ3atBCTx2u+PIQIDAQAB";


    /**
     * 支付回调
     */
public static final String CALLBACK_URL = "https://www.reader.example/WebApi/Order/HuaWeiPaySuccess";

    /**
     * Marker annotation only; the choice is made by exact package-name match, and the two known
     * packages map to DQ_PUBLIC_KEY and YD_PUBLIC_KEY.
     */
    @HwPublicKey
    public static final String getPublicKey(String packageName) {
        // Calling equals on the literal means a null packageName does not throw here; it falls
        // through to the exception below.
        if ("com.pelverix.xsmfdq".equals(packageName)) {
            return DQ_PUBLIC_KEY;
        } else if ("com.pelverix.xsmfyd".equals(packageName)) {
            return YD_PUBLIC_KEY;
        }
        // Every other package, null included, gets an IllegalArgumentException, so callers must
        // pass one of the two known packages or catch it.
        throw new IllegalArgumentException("The package does not have a corresponding public key.");
    }

    /**
     * Returns true only when the signature matches; each checked exception listed below is logged
     * and turns into false.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The key text must be Base64 of an X.509 SubjectPublicKeyInfo, which is what
            // X509EncodedKeySpec parses.
            byte[] encodePubKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodePubKey));
            java.security.Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            // The content is hashed as UTF-8 bytes, so the signer must have used the same
            // encoding, or a matching string will not verify.
            signature.update(content.getBytes(CHARSET));
            boolean bverify = signature.verify(Base64.decode(sign, Base64.DEFAULT));
            return bverify;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "doCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "doCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "doCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e(TAG, "doCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "doCheck UnsupportedEncodingException" + e);
        }
        // Reached only after one of the catch blocks has logged its exception.
        return false;
    }

    /**
     * 排序获得待签名字符串
     *
     * @param params 返回参数集
     * @return 待签名字符串
     */
    public static String getNoSign(Map<String, Object> params) {
        // Sorted key=value pairs joined by "&", for example {b=2, a="x"} gives "a=x&b=2", and an
        // empty map gives "".
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        // Natural String order is case-sensitive, so upper-case keys sort before lower-case ones.
        Collections.sort(keys);
        int index = 0;
        for (String key : keys) {
            String strValue = "";
            Object objectValue = params.get(key);

            if (objectValue instanceof String) {
                strValue = (String) objectValue;
            } else {
                // A null map value is not a String, so String.valueOf renders it as the text
                // "null", giving for example "k=null".
                strValue = String.valueOf(objectValue);
            }

            if (strValue != null) {
                content.append((index == 0 ? "" : "&") + key + "=" + strValue);
            }
            // The index counts every key, so "&" goes before every pair except the first.
            index++;
        }
        return content.toString();
    }

    public static void initHw() {
        HMSAgent.init(SupperApplication.getInstance());
    }

    public static void connectHw(final Activity activity) {
        // The connect result code is only logged; nothing here waits for it.
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.i(TAG, "stat:" + rst);
            }
        });
        // The update check is requested straight after connect, without waiting for onConnect.
        HMSAgent.checkUpdate(activity);
    }
}
