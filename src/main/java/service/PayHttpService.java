package service;

import java.util.Map;

import api.ApiClient;

/**
 * 支付下单接口的基类：请求带通用参数和用户ID
 */
public class PayHttpService extends ApiClient {

    public static Map<String, String> getGenericParamsByRecharge(String userId) {
        Map<String, String> params = ApiClient.getGenericParams();
        // A null userId is sent as an empty UserId value.
        params.put("UserId", userId == null ? "" : userId);
        return params;
    }
}
