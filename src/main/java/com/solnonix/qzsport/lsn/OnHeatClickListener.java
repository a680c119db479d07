/*
 * Declares one callback taking a double standard, a time-unit string and two floats.
 */
package com.solnonix.qzsport.lsn;

public interface OnHeatClickListener {
	public void onClick (double standard,String timeUnite,float value,float sportTime);
}
