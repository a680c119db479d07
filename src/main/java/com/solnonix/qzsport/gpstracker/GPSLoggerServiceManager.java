package com.solnonix.qzsport.gpstracker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Utility class to manage the GPSLoggerService.
 * As the interface is exposed through AIDL, calls may cross process gaps.
 * 
 */
public class GPSLoggerServiceManager {
	private static final String REMOTE_EXCEPTION = "REMOTE_EXCEPTION";
	private final static String TAG = "wxf";
	/**
	 * Guards mBound and mGPSLoggerRemote. Every remote call and both connection callbacks take it,
	 * so a call never sees a half-set binding.
	 */
	public final Object mStartLock = new Object();
	private boolean mBound = false;
	private IGPSLoggerServiceRemote mGPSLoggerRemote;
	private ServiceConnection mServiceConnection;
	private Runnable mOnServiceConnected;
	/**
	 * Kept even while unbound so onServiceConnected can hand it to the service once the binding
	 * arrives.
	 */
	ILocationUpdatedCallback mILocationUpdatedCallback;

	public GPSLoggerServiceManager(Context _ctx) {
		// Force start of the GPS Logging service, so it has the lifetime of
		// the application, not the lifetime of the activities.
		Intent startIntent = new Intent();
		startIntent.setAction("com.solnonix.qzsport.gpstracker.action.GPSLoggerService");
		// A service intent must name its package (Android 5 and later refuse implicit ones).
		startIntent.setPackage(_ctx.getPackageName());
		_ctx.startService(startIntent);
	}

	/**
	 * @return the last waypoint Location received on the bound interface.
	 */

	public Location getLastWaypoint() {
		// Returns null when unbound or when the remote call throws; callers must handle null.
		synchronized (mStartLock) {
			Location ll = null;
			try {
				if (mBound) {
					ll = mGPSLoggerRemote.getLastWaypoint();
				} else {
					Log.w(TAG, "Remote interface to logging service not found. Started: " + mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could get lastWaypoint GPSLoggerService.", e);
			}
			return ll;
		}
	}

	/**
	 * @return the total tracked distance on the bound interface
	 */
	public float getTrackedDistance() {
		synchronized (mStartLock) {
			// 0 means either no distance or no connection; the two cases look the same to the
			// caller.
			float dist = 0;
			try {
				if (mBound) {
					dist = mGPSLoggerRemote.getTrackedDistance();
				} else {
					Log.w(TAG, "Remote interface to logging service not found. Started: " + mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could get tracked distance from GPSLoggerService.", e);
			}
			return dist;
		}
	}

	/**
	 * @return the total tracked time on the bound interface
	 */
	public long getTrackedTime() {
		synchronized (mStartLock) {
			long ctime = 0;
			try {
				if (mBound) {
					ctime = mGPSLoggerRemote.getCurrentTime();
				} else {
					Log.w(TAG, "Remote interface to logging service not found. Started: " + mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could get tracked time from GPSLoggerService.", e);
			}
			return ctime;
		}
	}

	/**
	 * @return the current logging state, or -1 if not bound
	 */
	public int getGpsLoggingState() {
		// -1 is returned both when unbound and when the remote call fails.
		int loggingState = -1;
		synchronized (mStartLock) {
			try {
				if (mBound) {
					loggingState = mGPSLoggerRemote.getGpsLoggingState();
				} else {
					Log.w(TAG, "Remote interface to logging service not found. Started: " + mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could stat GPSLoggerService.", e);
			}
		}
		return loggingState;
	}

	public long getSportId() {
		synchronized (mStartLock) {
			// -1 stands for unbound or a failed remote call.
			long sportId = -1;
			try {
				if (mBound) {
					sportId = mGPSLoggerRemote.getSportId();
				} else {
					Log.w(TAG, "Remote interface to logging service not found. Started: " + mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could stat GPSLoggerService.", e);
			}
			return sportId;
		}
	}

	public long getSportType() {
		synchronized (mStartLock) {
			long sportType = -1;
			try {
				if (mBound) {
					sportType = mGPSLoggerRemote.getSportType();
				} else {
					Log.w(TAG, "Remote interface to logging service not found. Started: " + mBound);
				}
			} catch (RemoteException e) {
				Log.e(TAG, "Could stat GPSLoggerService.", e);
			}
			return sportType;
		}
	}

	/**
	 * Start the GPS Logging
	 * 
	 * @param _sportType sport type
	 * @param _targetType target type
	 * @param _targetValue target value
	 * @return the track id or -1 if it fails.
	 */

	public long startGPSLogging(int _sportType, int _targetType, String _targetValue) {
		// Stays -1 when unbound or when startLogging throws; nothing is queued for a later bind.
		long trackId = -1;
		synchronized (mStartLock) {
			if (mBound) {
				try {
					trackId = mGPSLoggerRemote.startLogging(_sportType, _targetType, _targetValue);
				} catch (RemoteException e) {
					Log.e(TAG, "Could not start GPSLoggerService.", e);
				}
			}
		}
		return trackId;
	}

	public void registerGPSListener(ILocationUpdatedCallback _cb) {
		// Stored before the bound check so a listener registered before the bind is still given to
		// the service in onServiceConnected.
		mILocationUpdatedCallback = _cb;
		synchronized (mStartLock) {
			if (mBound) {
				try {
					mGPSLoggerRemote.registerLocationUpdatedCallback(_cb);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void removeGPSListener() {
		// Cleared first so a later reconnect does not register the removed listener again.
		mILocationUpdatedCallback = null;
		synchronized (mStartLock) {
			if (mBound) {
				try {
					mGPSLoggerRemote.unregisterLocationUpdatedCallback();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pause GPS Logging
	 */
	public void pauseGPSLogging() {
		synchronized (mStartLock) {
			if (mBound) {
				try {
					mGPSLoggerRemote.pauseLogging();
				} catch (RemoteException e) {
					Log.e(TAG, "Could not start GPSLoggerService.", e);
				}
			}
		}
	}

	/**
	 * Resume GPS Logging
	 */
	public long resumeGPSLogging() {
		// Stays -1 when unbound or when the remote call fails.
		long trackId = -1;
		synchronized (mStartLock) {
			if (mBound) {
				try {
					trackId = mGPSLoggerRemote.resumeLogging();
				} catch (RemoteException e) {
					Log.e(TAG, "Could not start GPSLoggerService.", e);
				}
			}
		}
		return trackId;
	}

	/**
	 * Stop the GPS Logging
	 * 
	 */
	public void stopGPSLogging() {
		synchronized (mStartLock) {
			if (mBound) {
				try {
					// Cleared before stopLogging, so the listener is dropped even if the remote
					// call throws.
					mILocationUpdatedCallback = null;
					mGPSLoggerRemote.stopLogging();
				} catch (RemoteException e) {
					Log.e(REMOTE_EXCEPTION, "Could not stop GPSLoggerService.", e);
				}
			} else {
				Log.e(TAG, "No GPSLoggerRemote service connected to this manager");
			}
		}
	}

	/**
	 * Connects to the GPS Logger Service. This method is asynchronous.
	 */

	public void startup(final Context _ctx, final Runnable _onServiceConnected) {
		Log.d(TAG, "connectToGPSLoggerService()");
		synchronized (mStartLock) {
			// A second startup, while bound or before the first bind completes, keeps the first
			// Runnable and connection and logs a warning instead.
			if (mServiceConnection == null) {
				mOnServiceConnected = _onServiceConnected;
				mServiceConnection = new ServiceConnection() {

					@Override
					public void onServiceConnected(ComponentName className, android.os.IBinder service) {
						synchronized (mStartLock) {
							Log.d(TAG, "onServiceConnected() " + Thread.currentThread().getId());
							mGPSLoggerRemote = IGPSLoggerServiceRemote.Stub.asInterface(service);
							try {
								// The current sport time is pushed to the listener first, so it
								// has a value before callbacks begin.
								if (mILocationUpdatedCallback != null) {
									Log.d(TAG, "mILocationUpdatedCallback is not null");
									mILocationUpdatedCallback.onSportTimeUpdated(mGPSLoggerRemote.getCurrentTime());
									mGPSLoggerRemote.registerLocationUpdatedCallback(mILocationUpdatedCallback);
								} else {
									Log.d(TAG, "mILocationUpdatedCallback is null");
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							// Set only after the callback is registered, so other calls waiting on
							// the lock see a fully ready remote.
							mBound = true;
						}
						// Runs outside the lock, so the Runnable can call back into this manager
						// without blocking on mStartLock. It runs once; later reconnects skip it.
						if (mOnServiceConnected != null) {
							mOnServiceConnected.run();
							mOnServiceConnected = null;
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName className) {
						synchronized (mStartLock) {
							Log.d(TAG, "onServiceDisconnected()" + Thread.currentThread().getId());
							// Only the flag is cleared. The connection object stays, so the system
							// can reconnect it and shutdown can still unbind it.
							mBound = false;
						}
					}
				};
				Intent startIntent = new Intent();
				startIntent.setAction("com.solnonix.qzsport.gpstracker.action.GPSLoggerService");
				startIntent.setPackage(_ctx.getPackageName());
				_ctx.bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				Log.w(TAG, "Attempting to connect whilst already connected");
			}
		}
	}

	/**
	 * Disconnects from the GPSLoggerService. Note that this does not stop
	 * logging, it just disconnects from the interface.
	 * 
	 */

	public void shutdown(Context ctx) {
		synchronized (mStartLock) {
			try {
				// Unbinds whatever connection startup made, also one still waiting for its first
				// bind or one whose service died, so the binding never outlives this manager.
				if (mServiceConnection != null) {
					ctx.unbindService(mServiceConnection);
					mGPSLoggerRemote = null;
					mServiceConnection = null;
					mBound = false;
				}
			} catch (IllegalArgumentException e) {
				// Log as a warning, but continue.
				Log.w(TAG, "Failed to unbind a service, prehaps the service disapearded?", e);
			}
		}
	}
}
