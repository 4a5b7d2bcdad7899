// Small stand-in for the material-dialogs library's AlertDialogWrapper
// (com.afollestad.materialdialogs), written for this app: a builder over android.app.AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

public class AlertDialogWrapper {

	/** The button colours apply to the shown dialog's buttons, the widget colour to its choice marks. */
	public static class Builder {
		private final Context context;
		private final AlertDialog.Builder builder;
		private int positiveColor, negativeColor, neutralColor, widgetColor;

		public Builder(Context context) {
			this.context = context;
			builder = new AlertDialog.Builder(context);
		}

		public Builder setTitle(CharSequence title) {
			builder.setTitle(title);
			return this;
		}

		public Builder setTitle(int titleId) {
			builder.setTitle(titleId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			builder.setMessage(message);
			return this;
		}

		public Builder setMessage(int messageId) {
			builder.setMessage(messageId);
			return this;
		}

		public Builder setView(View view) {
			builder.setView(view);
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(text, listener);
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setPositiveButton(textId, listener);
			return this;
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			builder.setNeutralButton(textId, listener);
			return this;
		}

		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
				DialogInterface.OnClickListener listener) {
			builder.setSingleChoiceItems(items, checkedItem, listener);
			return this;
		}

		public Builder positiveColorRes(int colorRes) {
			positiveColor = colorRes;
			return this;
		}

		public Builder negativeColorRes(int colorRes) {
			negativeColor = colorRes;
			return this;
		}

		public Builder neutralColorRes(int colorRes) {
			neutralColor = colorRes;
			return this;
		}

		public Builder widgetColorRes(int colorRes) {
			widgetColor = colorRes;
			return this;
		}

		/**
		 * Shows a platform AlertDialog and colours it afterwards, whereas the library's show
		 * returns a Dialog built as a MaterialDialog. A colour resource of 0 leaves a button as it
		 * is. The widget colour reaches only the check marks of a choice list, and only on API 21
		 * and later; the library applies it to its dialog's own controls.
		 */
		public AlertDialog show() {
			AlertDialog dialog = builder.show();
			color(dialog, AlertDialog.BUTTON_POSITIVE, positiveColor);
			color(dialog, AlertDialog.BUTTON_NEGATIVE, negativeColor);
			color(dialog, AlertDialog.BUTTON_NEUTRAL, neutralColor);
			if (widgetColor != 0 && dialog.getListView() != null && Build.VERSION.SDK_INT >= 21) {
				final ColorStateList tint = ColorStateList.valueOf(context.getResources().getColor(widgetColor));
				dialog.getListView().setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					@Override
					public void onChildViewAdded(View parent, View child) {
						if (child instanceof CheckedTextView)
							((CheckedTextView) child).setCheckMarkTintList(tint);
					}

					@Override
					public void onChildViewRemoved(View parent, View child) {
					}
				});
			}
			return dialog;
		}

		private void color(AlertDialog dialog, int which, int colorRes) {
			if (colorRes != 0 && dialog.getButton(which) != null)
				dialog.getButton(which).setTextColor(context.getResources().getColor(colorRes));
		}
	}
}
