/*
 * Every activity that extends this class reports its resume and pause to AppState, so
 * AppState.isActive() is true only while one of them is in the foreground.
 */
package com.elvario.playing11.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Used only to maintain the AppState
 */
public class AppBaseActivity extends AppCompatActivity
{
    @Override
    protected void onResume()
    {
        AppState.onResume();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        AppState.onPause();
        super.onPause();
    }
}
