/* Stand-in for the unserved library MaterialStyledDialogs: its Builder hands on to the served
 * material-dialogs MaterialDialog (title, description, buttons and their callbacks, cancelable)
 * and, for Style.HEADER_WITH_TITLE, paints the title area in the header colour. */
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {

    private MaterialStyledDialog() {
    }

    public static class Builder {

        private final Context context;
        private final MaterialDialog.Builder builder;
        /**
         * No style is set by default in this stub, so show() builds a plain dialog without a
         * header band, whereas the library's Builder defaults to its header-with-icon style.
         */
        private Style style;
        private int headerColorRes = android.R.color.holo_blue_dark;
        private boolean dialogAnimation = true;

        public Builder(Context context) {
            this.context = context;
            this.builder = new MaterialDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.title(title);
            return this;
        }

        public Builder setDescription(CharSequence description) {
            builder.content(description);
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        /** A colour resource id. */
        public Builder setHeaderColor(int colorRes) {
            headerColorRes = colorRes;
            return this;
        }

        /** false shows and hides the dialog without a window animation. */
        public Builder withDialogAnimation(boolean withAnimation) {
            dialogAnimation = withAnimation;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.cancelable(cancelable);
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            builder.positiveText(text);
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            builder.negativeText(text);
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback callback) {
            builder.onPositive(callback);
            return this;
        }

        public Builder onNegative(MaterialDialog.SingleButtonCallback callback) {
            builder.onNegative(callback);
            return this;
        }

        public MaterialDialog show() {
            if (style == Style.HEADER_WITH_TITLE) {
                builder.titleColor(Color.WHITE);
            }
            MaterialDialog dialog = builder.build();
            if (style == Style.HEADER_WITH_TITLE) {
                View header = (View) dialog.getTitleView().getParent();
                header.setBackgroundColor(ContextCompat.getColor(context, headerColorRes));
            }
            if (!dialogAnimation) {
                dialog.getWindow().setWindowAnimations(0);
            }
            dialog.show();
            return dialog;
        }
    }
}
