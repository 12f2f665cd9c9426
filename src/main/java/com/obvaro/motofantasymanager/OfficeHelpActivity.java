/*
 * Shows a fixed help layout only; it reads no extras, preferences or database.
 */
package com.obvaro.motofantasymanager;

import android.app.Activity;
import android.os.Bundle;

/**
 * The office's help: one scrolling text on the office tabs, the sessions of a round and the end of
 * a season.
 */
public class OfficeHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_help);
    }
}
