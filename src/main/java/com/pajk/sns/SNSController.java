/*
 * Sends share requests to the WeChat controller, picking the route by share target. getInstance
 * keeps one shared controller, built from the first activity passed in. initAll starts the WeChat
 * controller, and sendText passes the message to it with a flag that sets whether it goes to a
 * chat or to the friend circle.
 */
package main.java.com.pajk.sns;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import main.java.com.pajk.sns.lsn.OnSnsResponseListener;
import main.java.com.pajk.sns.weixin.WeiXinController;

public class SNSController {
	private Context mContext ;
	private Activity mActivity ;
	private static SNSController Instance ;
	
	
	public SNSController(Activity activity)
	{
		mContext = activity ;
		mActivity = activity ;		
	}

	
	public void initAll()
	{
		WeiXinController.getInstance(mActivity).init();
	}
	
	/**
	 * The first call fixes the activity; later calls return that same instance and ignore their
	 * argument.
	 */
	public static SNSController getInstance(Activity activity)
	{
		if (Instance == null)
		{
			Instance = new 	SNSController(activity) ;
		}
		
		return Instance ;
	}

	
	public void sendText(String title , String content , String pic_url , String pic_Path ,String webUrl , Bitmap bm , SHARE_MEDIA type , OnSnsResponseListener lsn ) 
	{
		// The two WeChat branches make the same call; the boolean, false here and true for
		// WEIXIN_CIRCLE, is the only thing that picks where the message goes.
		if ( type == SHARE_MEDIA.WEIXIN)
		{/**发送微信*/
			WeiXinController.getInstance(mActivity).sendTextMessage(title, content, pic_Path, pic_url , webUrl,  bm, false, lsn);
		}
		else if ( type == SHARE_MEDIA.WEIXIN_CIRCLE)
		{/**发送朋友圈*/
			WeiXinController.getInstance(mActivity).sendTextMessage(title, content, pic_Path, pic_url, webUrl, bm, true, lsn);
		}
		else if ( type == SHARE_MEDIA.QQ)
		{
			
		}
		else if ( type == SHARE_MEDIA.SINA)
		{
			
		}
		
	}
}
