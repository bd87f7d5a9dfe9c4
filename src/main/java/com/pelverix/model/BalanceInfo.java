/*
 * Public-field record of one balance entry, with helpers that turn its type into a label and a
 * signed amount. Type 0 maps to income and 1 to expense. Any other value, including the default
 * -1, makes getIdentifyName and getNumInfo throw IllegalArgumentException.
 */
package com.pelverix.model;

import android.text.TextUtils;

public class BalanceInfo {
    /**0:收 1:支*/
    public int type = -1;
    /**创建时间*/
    public String createDate;
    /**类型名称*/
    public String name;
    /**数量*/
    public int num;

    /**
     * 类型识别名称
     * @return
     */
    public String getIdentifyName() {
        if (type == 0) {
            return "收";
        } else if (type == 1) {
            return "支";
        }
        throw new IllegalArgumentException("invalid type");
    }

    /**
     * 获取收入或支出的数量信息
     * @return
     */
    public String getNumInfo() {
        // Converts num to text and adds the sign from the type. Type 1 with num 30 gives "-30",
        // and type 0 with num 30 gives "+30".
        String numStr = String.valueOf(num);
        return addNumPrefix(numStr);
    }

    /**
     * 是否是收入
     * @return
     */
    public boolean isProfit() {
        // Unlike the helpers above, this never throws. The default -1, or any value other than 0,
        // reads as not income.
        return type == 0;
    }

    /**
     * 根据类型给数量加前缀
     * @param str
     * @return
     */
    private String addNumPrefix(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        if (type == 0) {
            str = "+" + str;
        } else if (type == 1) {
            str = "-" + str;
        } else {
            throw new IllegalArgumentException("invalid type");
        }
        return str;
    }
}
