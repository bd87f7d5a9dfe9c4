// Stand-in for an iFlytek MSC internal callback (com.iflytek.common.a.b_2) that the in-tree g_2 implements.
package com.iflytek.common.a;

interface b_2 {
    void a(String text, int number);
}
