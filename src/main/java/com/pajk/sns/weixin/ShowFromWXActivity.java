/*
 * An Activity subclass with no members of its own, so Activity's defaults apply.
 */
package main.java.com.pajk.sns.weixin;

import android.app.Activity;

public class ShowFromWXActivity extends Activity
{
}
