// Stand-in for the maker's exit dialog (its ad left out): asks whether to exit, and the confirm
// runs the callback.
package com.bsoft.core;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class ExitDialog {

    private final AlertDialog dialog;

    private ExitDialog(Builder builder) {
        dialog = new AlertDialog.Builder(builder.context)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, (d, which) -> builder.onExit.run())
                .setNegativeButton(android.R.string.cancel, null)
                .setCancelable(builder.cancelable)
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final Runnable onExit;
        private boolean cancelable = true;

        public Builder(Context context, String adUnitId, Runnable onExit) {
            this.context = context;
            this.onExit = onExit;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
