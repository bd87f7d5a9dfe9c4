// Stand-in for umeng push com.umeng.message.IUmengCallback (the served push aar does not fit, see README).
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String s, String s1);
}
