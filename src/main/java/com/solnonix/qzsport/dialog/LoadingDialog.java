/*
 * A dialog built in code: one horizontal row holding a spinner and a message label, with 16dp
 * padding. setDlgMessage can replace the text while the dialog is showing.
 */
package com.solnonix.qzsport.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** 带文字的加载框 */
public class LoadingDialog extends Dialog {

	private TextView messageTv;

	public LoadingDialog(Context context, String message, boolean cancelable) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16dp in pixels, e.g. 48 at density 3.0; the same value sets the gap between the spinner
		// and the text.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		messageTv = new TextView(context);
		messageTv.setPadding(pad, 0, 0, 0);
		layout.addView(messageTv);
		setContentView(layout);
		setCancelable(cancelable);
		// Called last because messageTv must already exist.
		setDlgMessage(message);
	}

	public void setDlgMessage(String message) {
		messageTv.setText(message);
	}
}
