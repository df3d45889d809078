/*
 * Shows a transparent, undimmed, non-cancelable dialog as soon as it is constructed. After
 * alertTime it notifies the finish listener on the UI thread unless the activity is finishing. It
 * never dismisses itself, so the listener has to do that.
 */
package com.mivorio.dev540689.app524253.AdManager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.mivorio.dev540689.app524253.R;

import java.util.Objects;

public class DialogAd extends Dialog {

    private final Activity activity;
    private OnDialogAdFinish onDialogAdFinish;

    /**
     * Delay in milliseconds before the finish listener is notified.
     */
    public final int alertTime = 2000;

    public DialogAd(final Activity activity) {
        super(activity);
        this.activity = activity;
        try {
            setContentView(R.layout.dialog_ad);
            Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getWindow().setGravity(Gravity.CENTER);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            setCancelable(false);
            // The listener field is read only when the delay ends, so setting it right after
            // construction is in time.
            new Handler().postDelayed(() -> activity.runOnUiThread(this::onDismissAlert), alertTime);
            show();
        } catch (Exception e) {
            onDismissAlert();
        }
    }

    private void onDismissAlert() {
        activity.runOnUiThread(() -> {
            if (!activity.isFinishing()) {
                if (onDialogAdFinish != null) onDialogAdFinish.onDialogAdFinish();
            }
        });
    }

    public void setOnDialogAdFinish(OnDialogAdFinish onAdFinish) {
        this.onDialogAdFinish = onAdFinish;
    }

    public interface OnDialogAdFinish {
        void onDialogAdFinish();
    }
}
