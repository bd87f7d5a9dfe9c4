package com.pelverix.util;

import android.content.Context;

/**
 * Supplies the two AdapterItem2 delegates, a primary and a secondary, for a given Context.
 */
public interface ResourceDelegateProvider {

    ResourceDelegateFactory.AdapterItem2 getPrimaryDelegate(Context context);

    ResourceDelegateFactory.AdapterItem2 getSecondaryDelegate(Context context);
}
