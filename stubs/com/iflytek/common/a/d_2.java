// Stand-in for an iFlytek MSC internal (com.iflytek.common.a.d_2) whose accessor the in-tree g_2 calls: it keeps
// the last text and number reported to it.
package com.iflytek.common.a;

final class d_2 {

    private String lastText;
    private int lastNumber;

    static void access$3400(d_2 d, String text, int number) {
        d.lastText = text;
        d.lastNumber = number;
    }
}
