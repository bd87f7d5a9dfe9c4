package com.pelverix.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Builds an Alipay mobile payment order (the key="value"&amp;... string the Alipay PayTask takes)
 * and its RSA signature. The merchant's partner id and private key are not part of the app: no
 * such values are set here, so the order goes out without partner and signature and Alipay
 * answers it as not paid.
 */
public class AlipayTask {

    /**
     * The merchant's RSA private key (PKCS#8, Base64); none is supplied.
     */
    private static final String MERCHANT_PRIVATE_KEY = null;

    /**
     * A new out_trade_no: the time to the second and a random tail, e.g. 0614153045123.
     */
    public static String createTradeToken() {
        // MMddHHmmss gives 10 digits and the tail adds 3, so the token has 13 digits. Two calls in
        // the same second can produce the same value.
        String time = new SimpleDateFormat("MMddHHmmss", Locale.US).format(new Date());
        // nextInt(900) is 0..899, so the tail is always 100..999, three digits.
        return time + (100 + new Random().nextInt(900));
    }

    /**
     * The order fields in Alipay's order: subject, body, price in yuan, trade number, and a
     * notify_url the caller replaces with its own.
     */
    public static Map<String, String> buildPayParams(String subject, String body, String price, String tradeNo) {
        // LinkedHashMap keeps insertion order, which is the order the pairs are signed and sent
        // in.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("out_trade_no", tradeNo);
        params.put("subject", subject);
        params.put("body", body);
        params.put("total_fee", price);
        params.put("notify_url", "");
        params.put("service", "mobile.securitypay.pay");
        params.put("payment_type", "1");
        params.put("_input_charset", "utf-8");
        params.put("it_b_pay", "30m");
        return params;
    }

    /**
     * key="value" pairs joined by "&amp;", in the map's order; this string is what gets signed.
     */
    public static String buildSignedQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as an empty pair of quotes.
            sb.append(e.getKey()).append("=\"").append(e.getValue() == null ? "" : e.getValue()).append('"');
        }
        return sb.toString();
    }

    /**
     * The RSA (SHA1) signature of the order with the merchant key; "" without a key.
     */
    public static String signContent(String content) {
        if (MERCHANT_PRIVATE_KEY == null) {
            return "";
        }
        String sign = RsaSigner.sign(content, MERCHANT_PRIVATE_KEY);
        // A null signature is also turned into "".
        return sign == null ? "" : sign;
    }
}
