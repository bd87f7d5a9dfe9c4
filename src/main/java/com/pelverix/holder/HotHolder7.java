/*
 * Placeholder binder whose setup and binding steps all do nothing; only HotHolderBase state is
 * kept.
 */
package com.pelverix.holder;

import android.view.View;

public class HotHolder7 extends HotHolderBase {

    @Override
    public void initView(View view) {

    }

    @Override
    public void bindText() {

    }


    @Override
    public void bindImage() {

    }

}
