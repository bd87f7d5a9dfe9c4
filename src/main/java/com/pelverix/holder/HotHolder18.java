/*
 * Holder whose view setup, text binding and image binding all do nothing.
 */
package com.pelverix.holder;

import android.view.View;

public class HotHolder18 extends HotHolderBase {

    @Override
    public void initView(View v) {

    }

    @Override
    public void bindText() {

    }

    @Override
    public void bindImage() {

    }
}
