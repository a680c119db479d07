/*
 * Three dialog factories: a confirm dialog that is shown before it is returned, a non-cancelable
 * progress dialog left for the caller to show, and a LoadingDialog built from the given arguments.
 */
package com.solnonix.qzsport.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solnonix.qzsport.dialog.LoadingDialog;
import com.solnonix.qzsport.lsn.DialogCallBack;

public class DialogUtil {

	/** 弹出确认框: 确定 → ok(), 取消 → cancel() */
	public static Dialog createDialog(Context context, String title, String message,
			final DialogCallBack callBack, String okText, String cancelText) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// callBack may be null; the button then only closes the dialog.
						if (callBack != null) {
							callBack.ok();
						}
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (callBack != null) {
							callBack.cancel();
						}
					}
				})
				.create();
		dialog.show();
		return dialog;
	}

	/** 等待框, 由调用者显示 */
	public static ProgressDialog createWaitDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// Back does not close it, so the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable) {
		return new LoadingDialog(context, message, cancelable);
	}
}
