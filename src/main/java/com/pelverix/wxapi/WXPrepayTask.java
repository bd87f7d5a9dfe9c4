package com.pelverix.wxapi;

import com.google.gson.Gson;
import com.pelverix.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 正在支付的微信订单：支付界面返回后据此确认结果
 */
public class WXPrepayTask {

    /**
     * 保存最近发起的订单(覆盖之前的)
     */
    public static void cacheOrder(WXOrderInfo orderInfo) {
        // Nothing is cached without an order or a cache directory.
        if (orderInfo == null || PathUtil.getCacheDir() == null) {
            return;
        }
        try {
            // The fixed file name makes each order overwrite the last. The directory string is
            // joined without a separator, so it must end in one.
            File f = new File(PathUtil.getCacheDir() + "wx_prepay_order.dat");
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(new Gson().toJson(orderInfo).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets no sign that the order was not saved.
            e.printStackTrace();
        }
    }
}
