/*
 * Serializable hook for placing a retry view into a container after an exception.
 */
package com.pelverix.base;

import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;

public interface AddRetryViewHandler extends Serializable {
    public boolean addRetryView(ViewGroup container, View retryView, Exception exception);


}
