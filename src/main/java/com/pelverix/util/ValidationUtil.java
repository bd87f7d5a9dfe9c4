package com.pelverix.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Collection;
import java.util.Map;

public class ValidationUtil {


    public static boolean isNotEmpty(Collection<?> array){
        return array!=null&&array.isEmpty()==false;
    }

    public static boolean isNotEmpty(Map<?,?> array){
        return array!=null&&array.isEmpty()==false;
    }

    public static boolean isNotEmpty(String s){
        return TextUtils.isEmpty(s)==false;
    }



    /**
     * Checks that the specified object reference is not {@code null}.
     *
     * @param obj the object reference to check for nullity
     * @param <T> the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Checks that the specified object reference is not {@code null} and
     * throws a customized {@link NullPointerException} if it is.
     *
     * @param obj     the object reference to check for nullity
     * @param message detail message to be used in the event that a {@code
     *                NullPointerException} is thrown
     * @param <T>     the type of the reference
     * @return {@code obj} if not {@code null}
     * @throws NullPointerException if {@code obj} is {@code null}
     */
    public static <T> T requireNonNull(T obj, @Nullable Object message) {
        if (obj == null)
            throw new NullPointerException(String.valueOf(message));
        return obj;
    }
}
