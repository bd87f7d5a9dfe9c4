/*
 * Holds string constants naming app command targets: book store, recharge, book shortage, man,
 * woman, publish and free. Each value is its own field name in lowercase, so any comparison
 * against these strings must match case exactly.
 */
package com.pelverix.model;

public class AppCmdStr {

    /**书城页面*/
    public static final String book_store = "book_store";
    /**充值页面*/
    public static final String recharge = "recharge";
    /**书荒*/
    public static final String shortage_of_book = "shortage_of_book";
    /**男生*/
    public static final String man = "man";
    /**女生*/
    public static final String woman = "woman";
    /**出版*/
    public static final String publish = "publish";
    /**免费*/
    public static final String  free = "free";

}
