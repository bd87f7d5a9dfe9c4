// Stand-in for the app server's recharge side and the payment providers' order endpoints (Alipay, WeChat,
// QQ wallet, UnionPay, Huawei, SMS, PayPal, WeChat H5; part of the stand-in server in AppServer): the
// recharge items, and orders that are created unpaid. Only AppServer.markOrderPaid (a test's call, standing
// in for the provider's notice) pays an order; nothing the app can call does.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.AppServer.Reply;
import server.AppServer.Req;
import server.ServerState.Order;
import server.ServerState.User;

final class PayHandlers {

    private PayHandlers() {
    }

    static void register(AppServer s) {
        ServerState st = s.state;

        s.on("C", "GetRechargeConfig", r -> {
            JsonArray a = new JsonArray();
            List<Map<String, Integer>> items = st.catalog.recharges;
            for (int i = 0; i < items.size(); i++) {
                JsonObject o = new JsonObject();
                o.addProperty("id", String.valueOf(i + 1));
                o.addProperty("money", items.get(i).get("money"));
                o.addProperty("coin", items.get(i).get("coins"));
                a.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("configs", a);
            User u = st.knownUser(r.s("userId", "userID"));
            o.addProperty("isFirstRecharge", u == null || u.bills.isEmpty());
            o.add("discount", discount(st, u));
            return Reply.rm(o);
        });
        // the discount a user leaving the pay screen takes: once, for a day; 201 (no discount) for an unknown user
        s.on("W", "api/Order/TakeRechargeDiscount", r -> {
            User u = st.knownUser(r.uid());
            if (u == null) {
                return Reply.rmError(201, 201, "无可用优惠");
            }
            if (u.discountUntil == 0) {
                u.discountUntil = System.currentTimeMillis() + 24 * 3600 * 1000L;
            }
            return Reply.rm(discount(st, u));
        });

        s.on("C", "GetVipLevel", r -> {
            JsonObject o = new JsonObject();
            o.add("vipLevelItems", AppServer.GSON.toJsonTree(st.catalog.vipLevels));
            return Reply.rm(o);
        });

        // app-side orders: the provider's SDK gets the fields to pay with; the order stays unpaid
        for (String name : new String[]{"Order/CreateAlipayOrder", "Order/CreateWechatOrder", "Order/CreateTenPayOrder",
                "Order/CreateUnionPayOrder", "api/Order/CreateWechatPayVipOrder", "Order/CreateHuaWeiOrder",
                "api/Order/CreateHuaWeiPayVipOrder"}) {
            boolean vip = name.contains("Vip");
            s.on("S", name, r -> {
                Order o = order(st, r, name.replaceAll(".*Create|Order$|PayVipOrder$", ""), vip);
                if (o == null) {
                    return Reply.result("0", "订单参数错误", null, null);
                }
                Map<String, String> m = new HashMap<>();
                m.put("orderId", o.id);
                m.put("orderNo", o.id);
                m.put("money", String.valueOf(o.money));
                m.put("notifyUrl", "/Order/Notify/" + o.id);
                if (name.contains("HuaWei")) {
                    // the fields the HMS pay request is built from (RechargeTask.createPayReq)
                    m.put("requestId", o.id);
                    m.put("amount", String.format(java.util.Locale.ROOT, "%.2f", o.money));
                    m.put("productName", vip ? o.vipDays + "天VIP" : o.coins + "金币");
                    m.put("sdkChannel", "1");
                }
                return Reply.result(m);
            });
        }
        s.on("S", "Order/HuaWeiPaySuccess", r -> {
            // the app reports the SDK's result; the order is paid only when the provider says so
            Order o = st.orders.get(String.valueOf(r.s("orderId", "requestId", "orderNo")));
            return o != null && o.paid ? Reply.result("1", "", o.id, null) : Reply.result("0", "订单未支付", null, null);
        });
        s.on("S", "SmsForBaiDu/payRequestByZW.aspx", r -> {
            Order o = order(st, r, "Sms", false);
            if (o == null || r.s("mobile") == null) {
                return Reply.result("1", "参数错误", null, null);
            }
            Map<String, String> ext = new HashMap<>();
            ext.put("orderID", o.id);
            return Reply.result("0", "", null, ext);
        });
        s.on("S", "SmsForBaiDu/ValidateCodeByZW.aspx", r -> {
            Order o = st.orders.get(String.valueOf(r.s("orderID")));
            // the code arrives by SMS from the carrier's billing, which confirms the order itself
            return o != null && o.paid ? Reply.result("0", "", o.id, null) : Reply.result("1", "订单未支付", null, null);
        });
        s.on("S", "PayPal/PaypalHandler.aspx", r -> {
            Order o = order(st, r, "PayPal", false);
            return o == null ? Reply.result("0", "参数错误", null, null) : Reply.result("1", "", o.paid ? "paid" : "unpaid", null);
        });
        s.on("S", "api/Order/CreateAppWapOrder", r -> {
            Order o = order(st, r, "WechatWap", false);
            if (o == null) {
                return Reply.rmError(201, 201, "订单参数错误");
            }
            JsonObject d = new JsonObject();
            d.addProperty("html", "<html><body>order " + o.id + "</body></html>");
            return Reply.rm(d);
        });
        s.on("S", "order/OtherPayByWechat", r -> {
            Order o = order(st, r, "WechatOther", false);
            JsonObject d = new JsonObject();
            d.addProperty("status", o == null ? 0 : 1);
            d.addProperty("data", o == null ? null : o.id);
            return Reply.json(d);
        });
        // the pay screen's recharge activity: the recharge discount a user may take (TakeRechargeDiscount)
        s.on("C", "api/Recharge/GetActivityConfig", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("title", "充值享" + st.catalog.rechargeDiscount / 10 + "折");
            return Reply.rm(o);
        });
        // the server's search switch (isShowSearch: the search screen's result picture); this server offers no such picture
        s.on("S", "GoodBooks/testservices/IsShowAlipayByIP.aspx", r -> {
            Map<String, String> ext = new HashMap<>();
            ext.put("isShowSearch", "false");
            return Reply.result("1", "", null, ext);
        });
        s.on("S", "CheckUserFirstRecharge", r -> {
            User u = st.knownUser(r.s("userId", "userID"));
            boolean first = !recharged(st, u);
            // rechargestatus 0: no recharge yet, 1: recharged, reward not taken, 2: taken (TakeFirstRecharge, welfare 4)
            Map<String, String> ext = new HashMap<>();
            ext.put("rechargestatus", first ? "0" : u.welfareTaken.contains("4") ? "2" : "1");
            return Reply.result("1", "", null, ext);
        });
    }

    /** Whether a user has a paid order (the first recharge, which the 首充奖励 welfare asks for). */
    static boolean recharged(ServerState st, User u) {
        for (Order o : st.orders.values()) {
            if (o.paid && u != null && o.userId.equals(u.id)) {
                return true;
            }
        }
        return false;
    }

    /** The recharge discount a user took, as the app reads it (RecDiscount); null if none. */
    private static JsonObject discount(ServerState st, User u) {
        if (u == null || u.discountUntil == 0) {
            return null;
        }
        JsonObject d = new JsonObject();
        d.addProperty("valid", u.discountUntil > System.currentTimeMillis());
        d.addProperty("discount", st.catalog.rechargeDiscount);
        d.addProperty("expire", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(u.discountUntil)));
        d.addProperty("descV1", "充值享" + st.catalog.rechargeDiscount / 10 + "折");
        return d;
    }

    /**
     * A new unpaid order for the caller: its recharge item (RechargeConfigId) or the money and coins it
     * names; VIP orders get 30 days. Null when there is no user or no amount.
     */
    private static Order order(ServerState st, Req r, String provider, boolean vip) {
        String uid = r.s("userId", "userID", "UserId");
        if (uid == null) {
            uid = r.header("IrcUserId");
        }
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        float money = 0;
        int coins = 0;
        int item = r.i("RechargeConfigId", 0);
        if (item > 0 && item <= st.catalog.recharges.size()) {
            money = st.catalog.recharges.get(item - 1).get("money");
            coins = st.catalog.recharges.get(item - 1).get("coins");
        } else {
            String m = r.s("payMoney", "paymoney", "money", "totalFee", "price");
            try {
                money = m == null ? 0 : Float.parseFloat(m);
            } catch (NumberFormatException e) {
                return null;
            }
            coins = r.i("goldNum", r.i("goldnum", (int) (money * 100)));
        }
        if (money <= 0 && !vip) {
            return null;
        }
        return st.newOrder(uid, provider, money, vip ? 0 : coins, vip ? 30 : 0);
    }
}
