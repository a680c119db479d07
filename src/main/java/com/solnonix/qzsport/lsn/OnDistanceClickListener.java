/*
 * Declares one callback that receives a double distance and an int type.
 */
package com.solnonix.qzsport.lsn;

public interface OnDistanceClickListener{
	public void OnClick(double distance,int type);
}
