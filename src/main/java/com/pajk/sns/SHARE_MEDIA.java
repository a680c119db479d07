/*
 * Names the share targets that SNSController.sendText chooses its branch by.
 */
package main.java.com.pajk.sns;

public enum SHARE_MEDIA {
	SINA( ),
	WEIXIN( ),
	WEIXIN_CIRCLE( ),
	QQ( ),
	SMS( ),
	EMAIL( );
}
