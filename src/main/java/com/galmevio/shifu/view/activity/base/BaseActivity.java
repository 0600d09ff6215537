package com.galmevio.shifu.view.activity.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common activity of the app's screens. Not abstract, so it can also host a single fragment.
 */
public class BaseActivity extends AppCompatActivity {

    /** Starts the given activity; finishes this one when finishThis is true. */
    public void runActivity(Class<?> activityClass, boolean finishThis) {
        startActivity(new Intent(this, activityClass));
        if (finishThis) finish();
    }
}
