/*
 * Wraps each server call of the SDK as a method that builds a request, sends it through one shared
 * xUtils HttpUtils and reports the outcome to an OnResponseListener. Most calls nest their fields
 * under "params" beside an "action" name from HttpApi, then POST the JSON to the single endpoint
 * HttpApi.DEFAULT_URL_SUFFIX. Replies are read as an object with "state", "msg" and "data", and a
 * state equal to ResultCode.RESULT_SUCCESS means success. Each method that takes a listener queues
 * a Runnable on NetThreadManager; account calls then send asynchronously with callbacks, while the
 * steps, sport and heat calls delegate to public ...Inner methods that block in sendSync and
 * return the raw ResponseStream. After a successful upload the matching local table rows still
 * flagged isSync 0 are set to 1, and downloads store each returned record through its model's
 * saveOrUpdate.
 */
package com.solnonix.android.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solnonix.android.sdk.constants.ResultCode;
import com.solnonix.android.sdk.db.DBManager;
import com.solnonix.android.sdk.db.SportInfo;
import com.solnonix.android.sdk.db.StepsInfo;
import com.solnonix.android.sdk.db.TargetHeatInfo;
import com.solnonix.android.sdk.db.UserInfo;
import com.solnonix.android.sdk.lsn.OnResponseListener;
import com.solnonix.android.sdk.utils.EncryptUtil;
import com.solnonix.android.sdk.utils.HarwkinLogUtils;
import com.solnonix.android.sdk.utils.JsonUtil;
import com.solnonix.android.sdk.utils.LogUtil;
import com.solnonix.android.sdk.utils.SharedPreferenceUtil;
import com.solnonix.android.sdk.utils.LocalUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps one HttpUtils for every request, so a setting changed on it, such as the timeout set in
 * doRegister, carries over to later calls made through this instance.
 */
public class NetManager {

	public static final String TAG = "NetManager";
	
	/**
	 * A compile-time true, so every if (DEBUG) logging branch runs, including those that write
	 * whole response bodies and request parameters to the log.
	 */
	private static final boolean DEBUG = true;
	
	/**
	 * Created lazily by getInstance; the Context given on that first call is the one kept and used
	 * for every later SharedPreferenceUtil and database lookup.
	 */
	private static NetManager instance;
	
	private HttpUtils mHttpUtils;
	
	private Context mContext;
	
	/**
	 * Static and shared by all instances; both the constructor and getInstance assign a new
	 * ObjectMapper, so building another NetManager directly replaces the mapper the singleton
	 * uses. Only doUploadTargetStepsInner reads it.
	 */
	private static ObjectMapper objectMapper;
	
	/**
	 * Synchronized so two threads racing on the first call cannot build two instances; after that
	 * the context argument is ignored and the existing object is returned.
	 */
	public static synchronized NetManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetManager(context);
			objectMapper = new ObjectMapper();
		}
		return instance;
	}

	/**
	 * Package-private, so code outside this package can only reach an instance through
	 * getInstance.
	 */
	NetManager(Context context) {
		mContext = context;
		mHttpUtils = new HttpUtils();
		objectMapper = new ObjectMapper();
	}

	/**
	 * 注册
	 * 
	 * @param name
	 * @param pwd
	 * @param nickName
	 */
	public void doRegister(final String name, final String pwd, final String nickName, final OnResponseListener<String> lsn) {
		// The request is built on a NetThreadManager thread; any exception while building or
		// sending it is caught below and reported as UNKNOWN_ERROR instead of reaching the caller.
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					paramUtil.add("username", name);
					paramUtil.add("nickName", nickName);
					// The password argument itself is never put in the body; only the value
					// EncryptUtil.md5 returns for it is sent.
					paramUtil.add("pwd", EncryptUtil.md5(pwd));
					paramUtil.add("phoneType", "Android");
					
					JsonUtil jsonUtil = new JsonUtil();
					// The body becomes {"params": {username, nickName, pwd, phoneType}, "action":
					// URL_REGISTER}; since every call of this shape posts to the same
					// DEFAULT_URL_SUFFIX, the action value is what names the operation.
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_REGISTER);
					
					// The body is encoded explicitly as UTF-8, so names outside ASCII, such as a
					// nickname written in Chinese, are sent as UTF-8 bytes.
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					HarwkinLogUtils.getInstance().error("action=" + HttpApi.URL_REGISTER);
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					// 60 * 1000 = 60000 ms, a 60-second timeout; it is set on the shared
					// HttpUtils, so it stays in force for every later request through this
					// instance, not just registration.
					mHttpUtils.configTimeout(60 * 1000);
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							if (DEBUG) {
								LogUtil.e("wf", "onFailure=" + error.toString() + ",arg1" + message);
							}
							// Transport failures go to onInternError with the xUtils exception
							// code, kept apart from onComplete, which receives the replies the
							// server actually returned.
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							LogUtil.d("wxf", "onSuccess=" + responseInfo.result);
							if (lsn != null) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									// getInt and getString throw when state, data or msg is
									// missing, so such a reply lands in the catch and is reported
									// as JSON_PARSER_ERROR. For a reply whose state equals
									// RESULT_SUCCESS with msg "ok", the listener gets
									// onComplete(true, data, RESULT_SUCCESS, "ok").
									if (obj.getInt("state") == ResultCode.RESULT_SUCCESS) {
										lsn.onComplete(true, obj.getString("data"), ResultCode.RESULT_SUCCESS, obj.getString("msg"));
									} else {
										lsn.onComplete(false, obj.getString("data"), obj.getInt("state"), obj.getString("msg"));
									}
								} catch (Exception e) {
									if (DEBUG) {
										LogUtil.d("wxf", "doLogin=" + e.toString());
									}
									lsn.onComplete(false, null, ResultCode.JSON_PARSER_ERROR, e.toString());
								}
							}
						}
					});
					
				} catch (Exception e) {
					if (DEBUG) {
						LogUtil.d("wxf", "doLogin=" + e.toString());
					}
					if (lsn != null) {
						lsn.onComplete(false, null, ResultCode.UNKNOWN_ERROR, e.toString());
					}
				}
			}
		};
		// Returns at once; the result reaches the caller only through lsn, on whichever thread
		// xUtils delivers the callback.
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * 登陆
	 * 
	 * @param userName
	 * @param pwd
	 * @param lsn
	 */
	public void doLogin(final String userName, final String pwd, final OnResponseListener<String> lsn) {
		// Uses the same envelope as doRegister with action URL_LOGIN and no phoneType field; the
		// timeout is whatever the shared HttpUtils holds at that moment.
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					paramUtil.add("username", userName);
					paramUtil.add("nickName", "test");
					paramUtil.add("pwd", EncryptUtil.md5(pwd));
					
					JsonUtil jsonUtil = new JsonUtil();
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_LOGIN);
					
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					if (DEBUG) {
						LogUtil.d("wxf", "action=" + HttpApi.URL_LOGIN);
					}
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								if (DEBUG) {
									LogUtil.d("wxf", "result=" + responseInfo.result);
								}
								// All three fields are read before branching, so a reply missing
								// data fails parsing even when its state reports an error, and the
								// listener gets JSON_PARSER_ERROR instead of the server's state.
								JSONObject obj = new JSONObject(responseInfo.result);
								int state = obj.getInt("state");
								String msg = obj.getString("msg");
								String data = obj.getString("data");
								if (state == ResultCode.RESULT_SUCCESS) {
									if (lsn != null) {
										lsn.onComplete(true, data, state, msg);
									}
								} else {
									if (lsn != null) {
										lsn.onComplete(false, data, state, msg);
									}
								}
								
							} catch (Exception e) {
								// Parse failures go through onComplete with JSON_PARSER_ERROR;
								// only transport failures use onInternError.
								if (lsn != null) {
									lsn.onComplete(false, null, ResultCode.JSON_PARSER_ERROR, e.toString());
								}
							}
						}
					});
				} catch (Exception e) {
					if (lsn != null) {
						lsn.onComplete(false, null, ResultCode.UNKNOWN_ERROR, e.toString());
					}
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Unlike the JSON-envelope calls, sends userId and token as form body parameters and carries
	 * no action field.
	 */
	public void doGetUserInfo(final OnResponseListener<UserInfo> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					// userId and token are read from SharedPreferenceUtil when the runnable runs,
					// not when the method is called, so a login that stores new values in between
					// changes what is sent.
					requestParams.addBodyParameter(new BasicNameValuePair("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext))));
					requestParams.addBodyParameter(new BasicNameValuePair("token", SharedPreferenceUtil.getUserToken(mContext)));
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<UserInfo>() {

						@Override
						public void onFailure(HttpException error,
								String message) {
							// A transport failure is reported through onComplete with code -1 and
							// the xUtils message, not through onInternError as in the JSON calls.
							lsn.onComplete(false, null, -1, message);
						}

						@Override
						public void onSuccess(
								ResponseInfo<UserInfo> responseInfo) {

						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * 忘记密码重置密码
	 * @param phone
	 * @param pwd
	 * @param lsn
	 */
	public void doResetPwd(final String phone, final String pwd, final OnResponseListener<String> lsn) {
		// Posts phoneNum and the md5 value of the new password under action URL_RESET_PWD; no user
		// id or token is sent.
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					paramUtil.add("phoneNum", phone);
					paramUtil.add("password", EncryptUtil.md5(pwd));
					
					JsonUtil jsonUtil = new JsonUtil();
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_RESET_PWD);
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					if (DEBUG) {
						LogUtil.d("wxf", "action=" + HttpApi.URL_RESET_PWD);
					}
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							if (DEBUG) {
								LogUtil.d("wxf", message);
							}
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (DEBUG) {
								LogUtil.d("wxf", responseInfo.result);
							}
							if (lsn != null) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									int state = obj.getInt("state");
									String msg = obj.getString("msg");
									String data = obj.getString("data");
									if (state == ResultCode.RESULT_SUCCESS) {
										lsn.onComplete(true, data, state, msg);
									} else {
										lsn.onComplete(false, data, state, msg);
									}
								} catch (Exception e) {
									// Here a parse failure goes to onInternError with
									// JSON_PARSER_ERROR rather than to onComplete as in doRegister
									// and doLogin, so a listener must handle both paths.
									lsn.onInternError(ResultCode.JSON_PARSER_ERROR, e.toString());
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Build or send failures are reported through onInternError with UNKNOWN_ERROR
					// after the stack trace is printed.
					lsn.onInternError(ResultCode.UNKNOWN_ERROR, e.toString());
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Sends userId, token and both passwords as form body parameters to HttpApi.URL_REGISTER with
	 * no JSON envelope; the passwords go as given, without the md5 step used by doRegister and
	 * doResetPwd.
	 */
	public void doModifyPwd(final String newPwd, final String oldPwd, final OnResponseListener<Boolean> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter(new BasicNameValuePair("userId ", String.valueOf(SharedPreferenceUtil.getUserId(mContext))));
					requestParams.addBodyParameter(new BasicNameValuePair("token", SharedPreferenceUtil.getUserToken(mContext)));
					requestParams.addBodyParameter(new BasicNameValuePair("newPwd", newPwd));
					requestParams.addBodyParameter(new BasicNameValuePair("oldPwd", oldPwd));
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.URL_REGISTER, requestParams, new RequestCallBack<Boolean>() {

						@Override
						public void onFailure(HttpException error,
								String message) {
							lsn.onComplete(false, false, -1, message);
						}

						@Override
						public void onSuccess(
								ResponseInfo<Boolean> responseInfo) {

						}

					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * When iconPath is non-null, the whole file is read, Base64-encoded and set as userInfo's head
	 * icon before userInfo is serialised with series(). With both userInfo and iconPath null, data
	 * is sent as an empty string.
	 */
	@SuppressLint("NewApi")
	public void doUpdateProfile(final UserInfo userInfo, final String iconPath, final OnResponseListener<String> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					if (iconPath != null) {
						File file = new File(iconPath);
						
						//将文件转换为二进制数组
						FileInputStream inputFile = new FileInputStream(file);
						// The buffer is sized from file.length() cast to int, so the whole file is
						// held in memory; a 3 MB image needs about 3 MB for the bytes plus roughly
						// 4 MB more for the Base64 text.
						byte[] buffer = new byte[(int) file.length()];
						inputFile.read(buffer);
						inputFile.close();

						//将二进制数组转换为Base64格式字符串
						String baseStr = Base64.encodeToString(buffer, Base64.DEFAULT);
						userInfo.setHeadIcon(baseStr);
					}
					String data = "";
					if (userInfo != null) {
						data = userInfo.series();
					}
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					// userId is added as the value getUserId returns, not turned into a string
					// with String.valueOf as in the sync methods.
					paramUtil.add("userId", SharedPreferenceUtil.getUserId(mContext));
					paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
					paramUtil.add("data", new StringBuffer(data));
					
					JsonUtil jsonUtil = new JsonUtil();
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_UPDATE_PROFILE);
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					if (DEBUG) {
						LogUtil.d("wxf", "action=" + HttpApi.URL_UPDATE_PROFILE);
					}
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (DEBUG) {
								LogUtil.d("wxf", responseInfo.result);
							}
							if (lsn != null) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									int state = obj.getInt("state");
									// Only the boolean carries the result: the code is 200 and
									// data and msg are null in every branch, including a reply
									// that fails to parse.
									if (state == ResultCode.RESULT_SUCCESS) {
										lsn.onComplete(true, null, 200, null);
									} else {
										lsn.onComplete(false, null, 200, null);
									}
								} catch (Exception e) {
									lsn.onComplete(false, null, 200, null);
								}
							}
						}
					});
				} catch (Exception e) {
					// An unreadable icon file or any other build error ends here as onInternError
					// with UNKNOWN_ERROR, and no request is sent.
					if (lsn != null) {
						lsn.onInternError(ResultCode.UNKNOWN_ERROR, e.toString());
					}
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * 上传设备信息及反馈意见
	 * 
	 * @param contact
	 * @param content
	 * @param lsn
	 */
	public void doFeedBack(final String contact, final String content, final OnResponseListener<String> lsn) {
		// Attaches device details read at send time: Build.VERSION.RELEASE, the app version code
		// from LocalUtils as a string, and Build.MODEL.
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					paramUtil.add("contact", contact);
					paramUtil.add("content", content);
					paramUtil.add("systemVersion", Build.VERSION.RELEASE);
					paramUtil.add("appVersion", String.valueOf(LocalUtils.getVersionCode(mContext)));
					paramUtil.add("phoneType", Build.MODEL);
					
					JsonUtil jsonUtil = new JsonUtil();
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_FEEDBACK);
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					if (DEBUG) {
						LogUtil.d("wxf", "params=" + jsonUtil.toString());
					}
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (lsn != null) {
								try {
									if (DEBUG) {
										LogUtil.d("wxf", "doFeedBack=" + responseInfo.result);
									}
									JSONObject obj = new JSONObject(responseInfo.result);
									int state = obj.getInt("state");
									String msg = obj.getString("msg");
									// On success the listener gets data with code 0 and a null
									// message; a non-success state goes to onInternError(state,
									// msg) instead of onComplete, and a parse failure goes to
									// onInternError(UNKNOWN_ERROR, null).
									if (state == ResultCode.RESULT_SUCCESS) {
										lsn.onComplete(true, obj.getString("data"), 0, null);
									} else {
										lsn.onInternError(state, msg);
									}
								} catch (Exception e) {
									lsn.onInternError(ResultCode.UNKNOWN_ERROR, null);
								}
							}
						}
					});
				} catch (Exception e) {
					// Build failures here are only printed; the listener is not called on this
					// path.
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Sends only the platform field under action URL_APP_UPDATE_VERSION; the data string reaches
	 * the listener unparsed, left for the caller to read.
	 */
	public void doUpdateAppVersion(final OnResponseListener<String> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					paramUtil.add("platform", "Android");
					JsonUtil jsonUtil = new JsonUtil();
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_APP_UPDATE_VERSION);
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					if (DEBUG) {
						LogUtil.d("wxf", "params=" + jsonUtil.toString());
					}
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String message) {
							if (DEBUG) {
								LogUtil.e("wf", "onFailure=" + error.toString() + ",arg1" + message);
							}
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (DEBUG) {
								LogUtil.d("wxf", "onSuccess=" + responseInfo.result);
							}
							if (lsn != null) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									int state = obj.getInt("state");
									String msg = obj.getString("msg");
									String data = obj.getString("data");
									if (state == ResultCode.RESULT_SUCCESS) {
										lsn.onComplete(true, data, state, msg);
									} else {
										lsn.onComplete(false, data, state, msg);
									}
								} catch (Exception e) {
									lsn.onInternError(ResultCode.JSON_PARSER_ERROR, e.toString());
								}
							}
						}
					});
				} catch (Exception e) {
					if (DEBUG) {
						LogUtil.d("wxf", "doLogin=" + e.toString());
					}
					if (lsn != null) {
						lsn.onComplete(false, null, ResultCode.UNKNOWN_ERROR, e.toString());
					}
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Runs the blocking upload on a NetThreadManager thread and reads its reply; lsn is called
	 * without a null check on every path, so callers must pass a listener.
	 */
	public void doUploadSteps(final List<StepsInfo> stepsInfos, final OnResponseListener<Boolean> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				ResponseStream responseStream = doUploadStepsInner(stepsInfos);
				// doUploadStepsInner returns null when the request could not be sent
				if (responseStream != null && responseStream.getStatusCode() == 200) {
					try {
						JSONObject obj = new JSONObject(responseStream.readString());
						int state = obj.getInt("state");
						String msg = obj.getString("msg");
						if (state == ResultCode.RESULT_SUCCESS) {
							DbUtils dbUtils = DBManager.getDefaultDbUtils(mContext);
							// Formats to UPDATE steps_info set isSync = '1' where isSync = '0'.
							// Every row still at 0 is marked, not only the rows in stepsInfos, so
							// a row inserted after the list was built but before this reply
							// arrived is flagged as well.
							dbUtils.execNonQuery(String.format("UPDATE %s set %s = '%d' where %s = '%d'", 
									"steps_info", "isSync", 1, 
									"isSync", 0));
							lsn.onComplete(true, true, 200, null);
						} else {
							lsn.onComplete(false, false, -1, msg);
						}
					} catch (Exception e) {
						if(DEBUG) {
							LogUtil.e("wxf", e.toString());
						}
						lsn.onComplete(false, false, -1, null);
						e.printStackTrace();
					}
				} else {
					// Covers both a null stream and any HTTP status other than 200; in both cases
					// no message is passed.
					lsn.onComplete(false, false, -1, null);
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Blocks the calling thread until the server answers, so on Android it must not run on the
	 * main thread; doUploadSteps calls it from a worker. Any exception is caught, logged and
	 * turned into a null return.
	 */
	public ResponseStream doUploadStepsInner(final List<StepsInfo> stepsInfos) {
		try {
			RequestParams requestParams = new RequestParams();
			JSONArray stepsArray = new JSONArray();
			// Each record becomes a JSON object through seriesToJsonObj; an empty list is sent as
			// the text [].
			for (StepsInfo stepsInfo : stepsInfos) {
				stepsArray.put(stepsInfo.seriesToJsonObj());
			}
			// The array goes as text wrapped in a StringBuffer under data, the same wrapping used
			// for the other upload payloads.
			StringBuffer dataSB = new StringBuffer(stepsArray.toString());
			JsonUtil jsonUtil = new JsonUtil();
			
			JsonUtil paramUtil = new JsonUtil();
			paramUtil.add("data", dataSB);
			paramUtil.add("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext)));
			paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
			jsonUtil.add("params", paramUtil);	
			jsonUtil.add("action", HttpApi.URL_UPLOAD_STEPS);
			StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
			HarwkinLogUtils.getInstance().error("action=" + HttpApi.URL_UPLOAD_STEPS);
			requestParams.setContentType("application/json");
			requestParams.setBodyEntity(entity);
			requestParams.setHeader("Accept", "application/json");
			// Callers check getStatusCode() == 200 before reading the body with readString().
			return mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams);
		} catch (Exception e) {
			if (DEBUG) {
				LogUtil.e("wxf", "doUploadStepsInner=" + e.toString());
			}
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Downloads the records between start_time and end_time and stores each one locally through
	 * StepsInfo.saveOrUpdate; the listener hears only after the whole reply has been handled.
	 */
	public void doSyncSteps(final long start_time, final long end_time, final OnResponseListener<Boolean> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					ResponseStream responseStream = doSyncStepsInner(start_time, end_time);
					if (responseStream.getStatusCode() == 200) {
						JSONObject obj = new JSONObject(responseStream.readString());
						int state = obj.getInt("state");
						String msg = obj.getString("msg");
						HarwkinLogUtils.getInstance().error("downSteps=" + obj.toString());
						if (state == ResultCode.RESULT_SUCCESS) {
							JSONArray jsonArray = obj.getJSONArray("data");
							// Records are saved one at a time, so an exception partway leaves the
							// earlier ones stored while the listener still receives a failure.
							for (int i = 0; i < jsonArray.length(); i++) {
								final StepsInfo stepsInfo = StepsInfo.deseries(jsonArray.getJSONObject(i), true);
								StepsInfo.saveOrUpdate(mContext, stepsInfo);
							}
							lsn.onComplete(true, true, 200, null);
						} else {
							lsn.onComplete(false, false, -1, msg);
						}
					} else {
						lsn.onComplete(false, false, -1, null);
					}
				} catch (Exception e) {
					if (DEBUG) {
						LogUtil.e("wxf", e.toString());
					}
					lsn.onComplete(false, false, -1, null);
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Throws instead of returning null, unlike doUploadStepsInner, so callers must catch.
	 * start_time and end_time are sent as decimal strings, so 1500 becomes "1500".
	 */
	public ResponseStream doSyncStepsInner(final long start_time, final long end_time) throws Exception {
		RequestParams requestParams = new RequestParams();
		JsonUtil paramUtil = new JsonUtil();
		JsonUtil jsonUtil = new JsonUtil();
		paramUtil.add("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext)));
		paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
		paramUtil.add("start_time", String.valueOf(start_time));
		paramUtil.add("end_time", String.valueOf(end_time));
		jsonUtil.add("action", HttpApi.URL_SYNC_STEPS);
		jsonUtil.add("params", paramUtil);

		StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
		HarwkinLogUtils.getInstance().error("steps=" + start_time + "-" + end_time);
		requestParams.setContentType("application/json");
		requestParams.setBodyEntity(entity);
		requestParams.setHeader("Accept", "application/json");
		return mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams);
	}
	
	/**
	 * Uploads SportInfo records and, on success, marks rows in both sport_info and locations as
	 * synced, so the two tables' flags move together after one upload.
	 */
	public void doUploadTargetSteps(final List<SportInfo> sportInfos, final OnResponseListener<Boolean> lsn  ) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					ResponseStream responseStream = doUploadTargetStepsInner(sportInfos);
					if (responseStream.getStatusCode() == 200) {
						JSONObject obj = new JSONObject(responseStream.readString());
						int state = obj.getInt("state");
						String msg = obj.getString("msg");
						if (state == ResultCode.RESULT_SUCCESS) {
							DbUtils dbUtils = DBManager.getDefaultDbUtils(mContext);
							// The two updates run separately; if the second one throws, sport_info
							// stays marked while the listener receives a failure with the
							// exception message.
							dbUtils.execNonQuery(String.format("UPDATE %s set %s = '%d' where %s = '%d'", 
									"sport_info", "isSync", 1, 
									"isSync", 0));
							dbUtils.execNonQuery(String.format("UPDATE %s set %s = '%d' where %s = '%d'", 
									"locations", "isSync", 1, 
									"isSync", 0));
							lsn.onComplete(true, true, 200, null);
						} else {
							lsn.onComplete(false, false, -1, msg);
						}
					} else {
						lsn.onComplete(false, false, -1, null);
					}
				} catch (Exception e) {
					lsn.onComplete(false, false, -1, e.getMessage());
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Serialises the list with the shared Jackson ObjectMapper rather than per-record
	 * seriesToJsonObj, so the field names follow Jackson's bean rules for SportInfo. Any failure
	 * is thrown to the caller.
	 */
	public ResponseStream doUploadTargetStepsInner(List<SportInfo> sportInfos) throws HttpException, Exception {
		RequestParams requestParams = new RequestParams();
		String data = objectMapper.writeValueAsString(sportInfos);
		StringBuffer dataSB = new StringBuffer(data);
		JsonUtil jsonUtil = new JsonUtil();
		
		JsonUtil paramUtil = new JsonUtil();
		paramUtil.add("data", dataSB);
		paramUtil.add("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext)));
		paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
		jsonUtil.add("params", paramUtil);	
		 
		jsonUtil.add("action", HttpApi.URL_UPLOAD_TARGET_SPORT);
		StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
		if (DEBUG) {
			LogUtil.d("wxf", "sport=" + data);
		}
		requestParams.setContentType("application/json");
		requestParams.setBodyEntity(entity);
		requestParams.setHeader("Accept", "application/json");
		return mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams);
	}
	
	/**
	 * Follows the same flow as doSyncSteps for SportInfo, storing each deserialised record through
	 * its own saveOrUpdate instance method.
	 */
	public void doSyncTargetSteps(final long start_time, final long end_time, final OnResponseListener<Boolean> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					ResponseStream responseStream = doSyncTargetStepsInner(start_time, end_time);
					if (responseStream.getStatusCode() == 200) {
						JSONObject obj = new JSONObject(responseStream.readString());
						int state = obj.getInt("state");
						String msg = obj.getString("msg");
						if (DEBUG) {
							LogUtil.d("wxf", "downSports=" + obj.toString());
						}
						if (state == ResultCode.RESULT_SUCCESS) {
							JSONArray jsonArray = obj.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								SportInfo sportInfo = SportInfo.deseries(jsonArray.getJSONObject(i), true); 
								sportInfo.saveOrUpdate(mContext);
							}
							lsn.onComplete(true, true, 200, null);
						} else {
							lsn.onComplete(false, false, -1, msg);
						}
					} else {
						lsn.onComplete(false, false, -1, null);
					}
				} catch (Exception e) {
					lsn.onComplete(false, false, -1, e.getMessage());
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Has the same shape as doSyncStepsInner except for action URL_SYNC_SPORTS and no logging of
	 * the range.
	 */
	public ResponseStream doSyncTargetStepsInner(final long start_time, final long end_time) throws Exception {
		RequestParams requestParams = new RequestParams();
		JsonUtil paramUtil = new JsonUtil();
		JsonUtil jsonUtil = new JsonUtil();
		paramUtil.add("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext)));
		paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
		paramUtil.add("start_time", String.valueOf(start_time));
		paramUtil.add("end_time", String.valueOf(end_time));
		jsonUtil.add("action", HttpApi.URL_SYNC_SPORTS);
		jsonUtil.add("params", paramUtil);

		StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
		requestParams.setContentType("application/json");
		requestParams.setBodyEntity(entity);
		requestParams.setHeader("Accept", "application/json");
		return mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams);
	}
	
	/**
	 * Uploads TargetHeatInfo records and, on success, flags every target_heat_info row still at
	 * isSync 0 as synced.
	 */
	public void doUploadTargetHeats(final List<TargetHeatInfo> heatInfos, final OnResponseListener<Boolean> lsn  ) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					ResponseStream responseStream = doUploadTargetHeatsInner(heatInfos);
					if (responseStream.getStatusCode() == 200) {
						JSONObject obj = new JSONObject(responseStream.readString());
						int state = obj.getInt("state");
						String msg = obj.getString("msg");
						if (state == ResultCode.RESULT_SUCCESS) {
							DbUtils dbUtils = DBManager.getDefaultDbUtils(mContext);
							dbUtils.execNonQuery(String.format("UPDATE %s set %s = '%d' where %s = '%d'", 
									"target_heat_info", "isSync", 1, 
									"isSync", 0));
							lsn.onComplete(true, true, 200, null);
						} else {
							lsn.onComplete(false, false, -1, msg);
						}
					} else {
						lsn.onComplete(false, false, -1, null);
					}
				} catch (Exception e) {
					lsn.onComplete(false, false, -1, e.getMessage());
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Throws on any failure instead of returning null; an empty list is sent as data [].
	 */
	public ResponseStream doUploadTargetHeatsInner(List<TargetHeatInfo> heatInfos) throws HttpException, Exception {
		RequestParams requestParams = new RequestParams();
		JSONArray array = new JSONArray();
		for (TargetHeatInfo heatInfo : heatInfos) {
			array.put(heatInfo.seriesToJsonObj());
		}
		StringBuffer dataSB = new StringBuffer(array.toString());
		JsonUtil jsonUtil = new JsonUtil();
		
		JsonUtil paramUtil = new JsonUtil();
		paramUtil.add("data", dataSB);
		paramUtil.add("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext)));
		paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
		jsonUtil.add("params", paramUtil);	
		jsonUtil.add("action", HttpApi.URL_UPLOAD_TARGET_HEATS);
		StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
		requestParams.setContentType("application/json");
		requestParams.setBodyEntity(entity);
		requestParams.setHeader("Accept", "application/json");
		if (DEBUG) {
			LogUtil.d("wxf", "targetHeat=" + dataSB.toString());
		}
		return mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams);
	}
	
	/**
	 * Stores each returned TargetHeatInfo by calling saveOrUpdate on it with itself as the
	 * argument; records saved before a failure stay stored.
	 */
	public void doSyncTargetHeats(final long start_time, final long end_time, final OnResponseListener<Boolean> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					ResponseStream responseStream = doSyncTargetHeatsInner(start_time, end_time);
					if (responseStream.getStatusCode() == 200) {
						JSONObject obj = new JSONObject(responseStream.readString());
						int state = obj.getInt("state");
						String msg = obj.getString("msg");
						if (state == ResultCode.RESULT_SUCCESS) {
							JSONArray jsonArray = obj.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								TargetHeatInfo targetHeatInfo = TargetHeatInfo.deseries(jsonArray.getJSONObject(i), true); 
								targetHeatInfo.saveOrUpdate(mContext, targetHeatInfo);
							}
							lsn.onComplete(true, true, 200, null);
						} else {
							lsn.onComplete(false, false, -1, msg);
						}
					} else {
						lsn.onComplete(false, false, -1, null);
					}
				} catch (Exception e) {
					lsn.onComplete(false, false, -1, e.getMessage());
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * Has the same shape as doSyncStepsInner except for action URL_SYNC_TARGET_HEATS and no
	 * logging of the range.
	 */
	public ResponseStream doSyncTargetHeatsInner(final long start_time, final long end_time) throws Exception {
		RequestParams requestParams = new RequestParams();
		JsonUtil paramUtil = new JsonUtil();
		JsonUtil jsonUtil = new JsonUtil();
		paramUtil.add("userId", String.valueOf(SharedPreferenceUtil.getUserId(mContext)));
		paramUtil.add("token", SharedPreferenceUtil.getUserToken(mContext));
		paramUtil.add("start_time", String.valueOf(start_time));
		paramUtil.add("end_time", String.valueOf(end_time));
		jsonUtil.add("action", HttpApi.URL_SYNC_TARGET_HEATS);
		jsonUtil.add("params", paramUtil);

		StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
		requestParams.setContentType("application/json");
		requestParams.setBodyEntity(entity);
		requestParams.setHeader("Accept", "application/json");
		return mHttpUtils.sendSync(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams);
	}
	
	/**
	 * Performs an OAuth 2.0 authorization-code exchange: appid, secret,
	 * grant_type=authorization_code and code go as form fields to HttpApi.WECHAT_ACCESS_TOKEN_URL
	 * rather than to the SDK endpoint.
	 */
	public void getAccessToken(final String code, final String appid, final String secret, final OnResponseListener<String> lsn) {
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter(new BasicNameValuePair("appid", appid));
					requestParams.addBodyParameter(new BasicNameValuePair("secret", secret));
					requestParams.addBodyParameter(new BasicNameValuePair("grant_type", "authorization_code"));
					requestParams.addBodyParameter(new BasicNameValuePair("code", code));
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.WECHAT_ACCESS_TOKEN_URL, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String message) {
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (lsn != null) {
								// The reply is not parsed here; the raw body goes to the listener
								// with code 0, and the caller extracts the token from it.
								lsn.onComplete(true, responseInfo.result, 0, null);
							}
							if (DEBUG) {
								LogUtil.d("wxf", "access token response received");
							}
							
						}
						
					});
				} catch (Exception e) {
					// Build failures are only printed; the listener is not called on this path.
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
	
	/**
	 * 通过第三方跳转
	 * 
	 * @param openId
	 * @param accessToken
	 * @param lsn
	 */
	public void loginByToken(final String openId, final String accessToken, final String loginType, final OnResponseListener<String> lsn) {
		// Logs in with an openId and accessToken obtained elsewhere, sending loginType unchanged
		// beside them under action URL_ACCESSTOKEN_LOGIN.
		Runnable requestThread = new Runnable() {
			
			@Override
			public void run() {
				try {
					RequestParams requestParams = new RequestParams();
					JsonUtil paramUtil = new JsonUtil();
					paramUtil.add("openId", openId);
					paramUtil.add("accessToken", accessToken);
					paramUtil.add("loginType", loginType);
					
					JsonUtil jsonUtil = new JsonUtil();
					jsonUtil.add("params", paramUtil);	
					jsonUtil.add("action", HttpApi.URL_ACCESSTOKEN_LOGIN);
					
					StringEntity entity = new StringEntity(jsonUtil.toString(), "UTF-8");
					if (DEBUG) {
						LogUtil.d("wxf", "action=" + HttpApi.URL_ACCESSTOKEN_LOGIN + ",loginType=" + loginType);
					}
					requestParams.setContentType("application/json");
					requestParams.setBodyEntity(entity);
					requestParams.setHeader("Accept", "application/json");
					mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpApi.DEFAULT_URL_SUFFIX, requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error,
								String message) {
							if (lsn != null) {
								lsn.onInternError(error.getExceptionCode(), message);
							}
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (DEBUG) {
								LogUtil.d("wxf", "result=" + responseInfo.result);
							}
							if (lsn != null) {
								try {
									JSONObject obj = new JSONObject(responseInfo.result);
									int state = obj.getInt("state");
									String msg = obj.getString("msg");
									if (state == ResultCode.RESULT_SUCCESS) {
										// Success passes code -1 rather than RESULT_SUCCESS, so
										// listeners must rely on the boolean; a reply that fails
										// to parse returns the raw body with success false and
										// code -1.
										lsn.onComplete(true, obj.getString("data"), -1, null);
									} else {
										lsn.onComplete(false, obj.getString("data"), state, msg);
									}
									
								} catch (Exception e) {
									lsn.onComplete(false, responseInfo.result, -1, null);
								}
							}
						}
						
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		NetThreadManager.getInstance().execute(requestThread);
	}
}
