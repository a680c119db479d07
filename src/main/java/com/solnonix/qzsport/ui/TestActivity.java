/*
 * Exercises the GPS logger service and the pedometer from button handlers. The pedometer is
 * connected at creation, while the logger service is started on every resume and shut down on
 * destroy. Starting logging asks the service for a sport id for a walk with a distance target of
 * "1000". When that id is positive, the code ties pedometer steps to it and logs each step. Step
 * callbacks can also be registered without a sport, and onStopSteps disconnects the pedometer.
 */
package com.solnonix.qzsport.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.solnonix.android.sdk.step.Pedometer;
import com.solnonix.android.sdk.step.Pedometer.OnStepListener;
import com.solnonix.qzsport.R;
import com.solnonix.qzsport.gpstracker.GPSLoggerServiceManager;
import com.solnonix.qzsport.gpstracker.ILocationInfo;
import com.solnonix.qzsport.gpstracker.ILocationUpdatedCallback;

public class TestActivity extends Activity {

    private GPSLoggerServiceManager mLoggerServiceManager;
    private Pedometer mPedometer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_api);
        mLoggerServiceManager = new GPSLoggerServiceManager(this);
        mPedometer = Pedometer.getInstance();
        // Connects to the pedometer at creation. onStopSteps or onDestroy disconnects it.
        mPedometer.connect(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Runnable is empty, so nothing runs once the service start completes.
        mLoggerServiceManager.startup(this, new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    protected void onDestroy() {
        mLoggerServiceManager.shutdown(this);
        try {
            mPedometer.disconnect(this);
        } catch (IllegalArgumentException e) {
            // Already disconnected by onStopSteps.
        }
        super.onDestroy();
    }

    public void onStartLogging(View v) {
        int sportType = 0;
        // Walk with a distance target, using the same numbers TargetSportActivity passes.
        int targetType = 1;
        String sportTargetValue = "1000";

        long sportId = mLoggerServiceManager.startGPSLogging(sportType, targetType, sportTargetValue);
        // A sportId of zero or below skips the step setup; the id is logged either way.
        if (sportId > 0) {
            mPedometer.setCurrentSportId(sportId);
            mPedometer.registerSportStepsCallback(new OnStepListener() {
                @Override
                public void onStep(int step, float speed, float calories, long time, float distance) {
                    Log.i("StepTest", "step = " + step + ",speed = " + speed + ",calories = " + calories + ",time = "
                            + time + ",distance = " + distance);
                }
            });
        }
        Log.i("StepTest", "sportId = " + sportId);
    }

    public void onStopLogging(View v) {
        mLoggerServiceManager.stopGPSLogging();
    }

    public void onStartSteps(View v) {
        mPedometer.registerStepsCallback(new OnStepListener() {
            @Override
            public void onStep(int step, float speed, float calories, long time, float distance) {
                Log.i("StepTest", "step = " + step + ",speed = " + speed + ",calories = " + calories + ",time = " + time
                        + ",distance = " + distance);
            }
        });
    }

    public void onStopSteps(View v) {
        mPedometer.disconnect(this);
    }

    /**
     * Only onSportIdUpdated does anything, logging the id it receives.
     */
    ILocationUpdatedCallback.Stub locationUpdatedCallback = new ILocationUpdatedCallback.Stub() {

        @Override
        public void onLocationUpdated(ILocationInfo info) throws RemoteException {
        }

        @Override
        public void onSportIdUpdated(long sportId) throws RemoteException {
            Log.i("StepTest", String.valueOf(sportId));
        }

        @Override
        public void onSportTimeUpdated(long sportTime) throws RemoteException {
        }

        @Override
        public void onSportTargetReached(long sportId) throws RemoteException {
        }
    };
}
