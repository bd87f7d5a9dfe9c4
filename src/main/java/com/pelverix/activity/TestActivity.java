/*
 * An activity that runs only the base onCreate and sets no layout.
 */
package com.pelverix.activity;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
