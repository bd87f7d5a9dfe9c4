/*
 * A TextView that converts its text from simplified to traditional Chinese characters before
 * display whenever the locale check reports a traditional Chinese region.
 */
package com.pelverix.widget.traditional;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pelverix.util.LocaleUtil;

import taobe.tec.jcc.JChineseConvertor;

public class FCustomTextView extends AppCompatTextView {
    public FCustomTextView(Context context) {
        super(context);
    }

    public FCustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FCustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Any exception during conversion, including null text in a traditional region, is printed,
     * and the unconverted text is shown instead.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        try {
            if(LocaleUtil.isTraditionalChineseRegion()) {
                // The text is flattened with toString, so styling spans do not reach the
                // converter.
                text=JChineseConvertor.getInstance().s2t(text.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.setText(text, type);
    }
}
