// Stand-in for the SMS verification SDK's cn.smssdk.EventHandler: the callback SMSSDK reports
// each request's outcome to.
package cn.smssdk;

public abstract class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
