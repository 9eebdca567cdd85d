package com.calrerix.BigSchedules.common;

import androidx.appcompat.app.AppCompatActivity;

import app.navigation.BackPressHandler;

/**
 * Base of the screens that host BackStackFragment groups; the registered group receives Back.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * true: Back at a group root asks before leaving the app; false: it finishes the activity.
     */
    public boolean backHandled;
    public BackPressHandler backPressHandler;

    public void setBackPressHandler(BackPressHandler handler) {
        backPressHandler = handler;
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
