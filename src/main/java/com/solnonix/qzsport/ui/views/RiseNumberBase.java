package com.solnonix.qzsport.ui.views;

/**
 * Fluent setup for a counting-up number animation: set the target with withNumber, optionally a
 * duration and end action, then call start.
 */
public interface RiseNumberBase {
	/**
	 * Set the end number of an animation.
	 *
	 * @param number the end number
	 * @return a RiseNumberTextView with the end number
	 */
	RiseNumberTextView withNumber(int number);

	/**
	 * Set the end number of an animation.
	 *
	 * @param number the end number
	 * @return a RiseNumberTextView with the end number
	 */
	RiseNumberTextView withNumber(float number);

	/**
	 * Set the duration of animation.
	 * Using default duration if doesn't call this method
	 *
	 * @param duration milliseconds
	 * @return this
	 */
	RiseNumberTextView setDuration(long duration);

	/**
	 * Set the action that waiting to be done after animation.
	 *
	 * @param end the action that waiting to be done after animation.
	 */
	void setOnEnd(RiseNumberTextView.EndListener end);

	/**
	 * Start animation.
	 */
	void start();


}
