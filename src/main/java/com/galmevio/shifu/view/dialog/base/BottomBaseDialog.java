/*
 * The views are looked up once in the constructor, right after the layout is set, so the message
 * and the button can be configured before or after show. Until setPositiveButton is called, the
 * button keeps the layout's text and only closes the sheet.
 */
package com.galmevio.shifu.view.dialog.base;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.galmevio.shifu.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet with a message and one button. The button runs its listener, if any, and closes
 * the sheet.
 */
public class BottomBaseDialog extends BottomSheetDialog {

    private final TextView mMessage;
    private final Button mPositiveButton;

    public BottomBaseDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_bottom_base);
        mMessage = findViewById(R.id.bottomDialogMessage);
        mPositiveButton = findViewById(R.id.bottomDialogButton);
        mPositiveButton.setOnClickListener(v -> dismiss());
    }

    public void setMessage(@StringRes int message) {
        mMessage.setText(message);
    }

    public void setPositiveButton(@StringRes int text, @Nullable View.OnClickListener listener) {
        mPositiveButton.setText(text);
        // This replaces the constructor's listener. The given listener runs before dismiss, so it
        // still sees the sheet open, and a null listener leaves just the closing behaviour.
        mPositiveButton.setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dismiss();
        });
    }
}
