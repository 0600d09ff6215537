/*
 * The fragment is added only on first creation; after recreation the fragment manager restores the
 * existing one, and adding it again would stack a second copy. Without a phone extra, the fragment
 * gets no arguments bundle at all.
 */
package com.galmevio.shifu.view.activity.impl;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.galmevio.shifu.view.activity.base.BaseActivity;
import com.galmevio.shifu.view.fragment.impl.RegistrationFragment;
import com.galmevio.shifu.view.utils.constants.Constants;

/**
 * Hosts RegistrationFragment; the phone number extra is passed on as the fragment's argument.
 */
public class RegistrationActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String key = Constants.Companion.getPHONE_NUMBER_ARG();
            String phone = getIntent().getStringExtra(key);
            RegistrationFragment fragment = new RegistrationFragment();
            if (phone != null) {
                Bundle args = new Bundle();
                args.putString(key, phone);
                fragment.setArguments(args);
            }
            // android.R.id.content is the window's content area, so the fragment fills the screen
            // without a layout of its own.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
