/*
 * The results a share can report: success, cancellation or failure.
 */
package main.java.com.pajk.sns;

public enum SnsErrorCode {
	SUCCESS ,
	CANCEL,
    FAILED;

}
