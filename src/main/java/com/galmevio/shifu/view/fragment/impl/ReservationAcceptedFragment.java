package com.galmevio.shifu.view.fragment.impl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.galmevio.shifu.R;
import com.galmevio.shifu.view.fragment.base.BaseFragment;

/**
 * Shown once a table reservation is accepted: the description, a close button that leaves the
 * screen and a share button that sends the description as plain text.
 */
public class ReservationAcceptedFragment extends BaseFragment {

    public static final String ARG_DESCRIPTION = "description";

    TextView tvDescription;

    public static ReservationAcceptedFragment newInstance(String description) {
        Bundle args = new Bundle();
        args.putString(ARG_DESCRIPTION, description);
        ReservationAcceptedFragment fragment = new ReservationAcceptedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void inject() {

    }

    @Override
    protected int setLayoutRes() {
        return R.layout.fragment_reservation_accepted;
    }

    @Override
    protected void init(View view) {
        tvDescription.setText(getDescription());
    }

    private String getDescription() {
        Bundle args = getArguments();
        String description = args == null ? null : args.getString(ARG_DESCRIPTION);
        return description == null ? "" : description;
    }

    /** Pops this screen when it is on the back stack, else closes its activity. */
    void onBtnCloseClick() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            requireActivity().finish();
        }
    }

    void onBtnShareClick() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, tvDescription.getText().toString());
        startActivity(Intent.createChooser(intent, getString(R.string.reservation_accepted_share)));
    }
}
