/*
 * Declares two no-argument callbacks, ok and cancel, for callers to implement.
 */
package com.solnonix.qzsport.lsn;

public interface DialogCallBack {
	void ok();

	void cancel();
}
