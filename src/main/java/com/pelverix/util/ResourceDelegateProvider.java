/*
 * Declares two lookups that each return an AdapterItem2 for a given Context.
 */
package com.pelverix.util;

import android.content.Context;

import com.pelverix.adapter.AdapterItem2;

public interface ResourceDelegateProvider {

    AdapterItem2 getPrimaryDelegate(Context context);

    AdapterItem2 getSecondaryDelegate(Context context);
}
