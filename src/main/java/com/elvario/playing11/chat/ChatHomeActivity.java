/*
 * Opens the generic list layout and turns on the action bar's up arrow.
 */
package com.elvario.playing11.chat;

import android.os.Bundle;

import com.elvario.playing11.R;
import com.elvario.playing11.utils.AppBaseActivity;

public class ChatHomeActivity extends AppBaseActivity {

    private static final String TAG = "ChatHomeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
