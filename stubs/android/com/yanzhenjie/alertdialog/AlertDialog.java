/*
 * Small working replacement for com.yanzhenjie:alertdialog, which Maven Central does not serve
 * and AndPermission 1.1.2 needs for its rationale and settings dialogs: the builder AndPermission
 * calls (title, message, two buttons, cancelable, show), over Android's own AlertDialog.
 */
package com.yanzhenjie.alertdialog;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(android.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static Builder newBuilder(Context context) {
        return new PlatformBuilder(context);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * This stub's Builder offers only a title, a message, cancelable and two buttons. The
     * library's builder, like Android's, also offers parts such as a neutral button, an icon and a
     * custom view.
     */
    public interface Builder {
        Builder setCancelable(boolean cancelable);

        Builder setTitle(int titleId);

        Builder setTitle(CharSequence title);

        Builder setMessage(int messageId);

        Builder setMessage(CharSequence message);

        Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

        Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

        Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener);

        AlertDialog show();
    }

    private static final class PlatformBuilder implements Builder {
        private final android.app.AlertDialog.Builder builder;

        PlatformBuilder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            builder.setTitle(titleId);
            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            builder.setMessage(messageId);
            return this;
        }

        @Override
        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(textId, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(textId, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public AlertDialog show() {
            return new AlertDialog(builder.show());
        }
    }
}
