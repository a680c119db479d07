/*
 * Wraps a bound StepService: connect binds it, and once connected the service is held in
 * mStepService, its current totals go to the continuous listener, and callbacks are registered so
 * each service step refreshes listeners with the service's steps, speed, calories, time and
 * distance. Two channels exist, continuous and sport; the continuous callback is always registered
 * on connection and the sport one only if a sport listener was already set. It also estimates
 * stride length, speed, calories and fat from height, weight, pace, time and distance.
 */
package com.solnonix.android.sdk.step;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.Date;

/**
 * 计步服务的包装类，提供跟计步的服务的交互接口
 */
public class Pedometer {
    // 跑步的速度因子（跑步卡路里速度衡量）
    private static double METRIC_RUNNING_FACTOR = 1.02784823;
    // 走路速度因子（走路卡路里速度衡量）
    private static double METRIC_WALKING_FACTOR = 0.708;
    /**
     * Lazily created by getInstance; the public constructor still allows other instances.
     */
    private static Pedometer mInstance = null;
    /**
     * Last continuous step count from the service; getSteps returns it whatever date is asked.
     */
    int mSteps = 0;
    int mSportSteps = 0;
    double mCalories;
    float mSpeed;
    float mDistance;
    /**
     * Height in centimetres, as getStepLength divides its result by 100 to give metres.
     */
    float mHeight = 170;// 身高
    float mWeight = 60; // 体重

    /**
     * 步数监听接口，提供步数和当前的速度，如果运动过程需要实时的查询速度听可以实现该接口
     */
    public interface OnStepListener {
        void onStep(int steps, float speed, float calories, long time, float distance);
    }

    /**
     * 体重
     *
     * @return
     */
    public float getWeight() {
        return mWeight;
    }

    /**
     * No range check; a zero weight makes every calorie estimate zero.
     */
    public void setWeight(float weight) {
        this.mWeight = weight;
    }

    /**
     * 身高
     *
     * @return
     */
    public float getHeight() {
        return mHeight;
    }

    public void setHeight(float height) {
        this.mHeight = height;
    }

    private OnStepListener mStepListener;
    private OnStepListener mSportStepListener;
    /**
     * Non-null only once connected; each public forwarding method checks it before use.
     */
    private StepService mStepService;
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iService) {
            // The binder is cast to StepService.StepBinder, so this connection works only with a
            // local service.
            mStepService = ((StepService.StepBinder) iService).getService();
            // Pushes current totals at once so the listener sees data before the next step.
            updateSteps(mStepService.getSteps(), mStepService.getSpeed(), mStepService.getCalories(),
                    mStepService.getTime(), mStepService.getRunDistance());

            try {
                // Registered even with no listener yet; updateSteps reads mStepListener at call
                // time, so a listener set later still receives updates.
                mStepService.registerCallback(new IStepCallback() {
                    @Override
                    public void onStep(int steps) {
                        updateSteps(mStepService.getSteps(), mStepService.getSpeed(),
                                mStepService.getCalories(), mStepService.getTime(), mStepService.getRunDistance());
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // A sport listener set before connecting reaches the service only here.
            if (mSportStepListener != null) {
                registerSportStepsCallback(mSportStepListener);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Dropping both callbacks and the service reference stops forwarding until the next
            // connection.
            try {
                mStepService.unregisterCallback();
                mStepService.unregisterSportCallback();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mStepService = null;
        }
    };

    private void updateSteps(int steps, float speed, float calories, long time, float distance) {
        mSteps = steps;
        if (mStepListener != null) {
            mStepListener.onStep(steps, speed, calories, time, distance);
        }
    }

    private void updateSportSteps(int steps, float speed, float calories, long time, float distance) {
        mSportSteps = steps;
        if (mSportStepListener != null) {
            mSportStepListener.onStep(steps, speed, calories, time, distance);
        }
    }

    /**
     * 注册连续记步的回调函数
     *
     * @param listener
     */
    public void registerStepsCallback(OnStepListener listener) {
        // Stored even when unbound; updateSteps reads it once the service connects.
        mStepListener = listener;

        if (mStepService != null) {
            try {
                mStepService.registerCallback(new IStepCallback() {
                    @Override
                    public void onStep(int steps) {

                        updateSteps(mStepService.getSteps(), mStepService.getSpeed(),
                                mStepService.getCalories(), mStepService.getTime(), mStepService.getRunDistance());
                    }
                });

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销连续记步的回调
     */
    public void unregisterStepsCallback() {
        synchronized (this) {
            // Cleared before the service call, so forwarding stops at once even if that call
            // throws.
            mStepListener = null;

            if (mStepService != null) {
                try {
                    mStepService.unregisterCallback();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册运动记步的计步的回调函数
     *
     * @param listener
     */
    public void registerSportStepsCallback(OnStepListener listener) {
        mSportStepListener = listener;

        if (mStepService != null) {
            try {
                mStepService.registerSportCallback(new ISportStepCallback() {
                    @Override
                    public void onStep(int steps) {

                        // Uses getSportSteps for the count but the same speed, calories, time and
                        // distance getters as the continuous channel.
                        updateSportSteps(mStepService.getSportSteps(), mStepService.getSpeed(),
                                mStepService.getCalories(), mStepService.getTime(), mStepService.getRunDistance());
                    }
                });

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 注销运动记步的回调
     */
    public void unregisterSportStepsCallback() {
        synchronized (this) {
            // Cleared before the service call, so no sport update reaches the old listener even if
            // it throws.
            mSportStepListener = null;

            // 从service中注销
            if (mStepService != null) {
                try {
                    mStepService.unregisterSportCallback();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 启动计步服务
     *
     * @param context
     */
    public void startStepService(Context context) {
        Intent in = new Intent(context, StepService.class);
        // A started service keeps running apart from binding, whereas connect alone keeps it only
        // while bound.
        context.startService(in);
    }

    /**
     * 停止计步服务
     *
     * @param context
     */
    public void stopStepService(Context context) {
        Intent in = new Intent(context, StepService.class);
        // An Android service that is also bound is destroyed only after disconnect releases the
        // binding too.
        context.stopService(in);
    }

    /**
     * 获取该类的单例
     *
     * @return
     */
    public static synchronized Pedometer getInstance() {
        if (mInstance == null) {
            mInstance = new Pedometer();
        }

        return mInstance;
    }

    public Pedometer() {
    }

    /**
     * 连接service，通过绑定的方式
     * <p/>
     * <pre>
     * 通过底层返回的数据，获取对应的运动数据，在回调中回去(实时步数、时间、速度、距离、热量值)
     * </pre>
     *
     * @param context
     */
    public void connect(Context context) {
        // 连接服务
        Log.e("wxf", "ped connect");
        // BIND_AUTO_CREATE creates the service if needed; the result arrives asynchronously in
        // mConnection.
        context.bindService(new Intent(context, StepService.class),
                mConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * 断开service占用的连接
     *
     * @param context
     */
    public void disconnect(Context context) {
        Log.e("wfx", "ped disconnect");
        // 断开连接
        context.unbindService(mConnection);
    }

    /**
     * 获取某天的步数，目前只有当天的步数实时的
     *
     * @param date
     * @return
     */
    public int getSteps(Date date) {
        // The date argument is ignored; the latest continuous count is returned.
        return mSteps;
    }

    /**
     * 根据步频获取速度（步频乘以步长）
     *
     * @return
     */
    public float getSpeed(float strideTimes) {
        // Stride length in metres times pace; for example pace 2.0 at height 170 gives 0.85 times
        // 2.0 = 1.7.
        return this.getStepLength(strideTimes) * strideTimes;
    }

    /**
     * 根据步频估算步长，单位为米
     *
     * @param pace   步频
     * @return
     */
    public float getStepLength(float pace) {
        double stepDistance = mHeight / 4 + 10;
        // Step length grows with step frequency as a fraction of height in centimetres; the result
        // is divided by 100 to give metres. A pace of 0 or less falls into the height/4 branch.
        if (pace > 0 && pace < 1.0) {
            stepDistance = mHeight / 5.0F;
        } else if (pace < 1.5) {
            stepDistance = mHeight / 4.0F;
        } else if (pace < 2.0) {
            stepDistance = mHeight / 3.0F;
        } else if (pace < 2.5) {
            stepDistance = mHeight / 2.0F;
        } else if (pace < 3.0) {
            stepDistance = mHeight / 1.2;
        } else if (pace < 4.0) {
            stepDistance = mHeight;
        } else {
            stepDistance = mHeight * 1.2;
        }
        // Example: height 170 and pace 2.7 take the height/1.2 branch, 141.67 cm, returned as
        // about 1.417.
        return (float) (stepDistance / 100.0);
    }

    /**
     * 执行中的卡路里计算
     *
     * @return
     */
    public float getCalories(float time) {
        double met = 4.5;
        // Fixed MET of 4.5 times weight times time over 3600, also stored in mCalories; weight 60
        // and time 1800 give 4.5*60*1800/3600 = 135.
        mCalories = met * mWeight * time / 3600;
        return (float) mCalories;
    }


    public float getCaloriesByDis(float distance) {
        float CAL_FACTOR = 0.436f;
        // Weight times distance times 0.436, over 1000; weight 60 and distance 5000 give
        // 60*5000*0.436/1000 = 130.8.
        double cal = mWeight * distance * CAL_FACTOR / 1000.0;
        return (float) cal;
    }

    public float getCaloriesByDistance(float time, float distance) {
        double cal;
        // Time above 1.0 selects the running factor; weight 60 and distance 1000 give about 61.67
        // running or 42.48 walking.
        if (time > 1.0) {// 跑步卡路里消耗
            cal = METRIC_RUNNING_FACTOR * mWeight * distance
                    / 1000;
        } else {// 走路卡路里消耗
            cal = METRIC_WALKING_FACTOR * mWeight * distance
                    / 1000;
        }
        return (float) cal;
    }

    public float getFat(float calorie) {
        double CF = 9.0;
        return calorie / (float) CF;
    }

    /**
     * 设置当前的运动类型ID
     *
     * @param sportId
     */
    public void setCurrentSportId(long sportId) {
        // Ignored while unbound; the id is not kept for a later connection.
        if (mStepService != null) {
            mStepService.setCurrentSportId(sportId);
        }
    }

    public void flush() {
        if (mStepService != null) {
            mStepService.flush();
        }
    }


    public void clearAll(){
        if(mStepService != null){
            mStepService.clearAll();
        }
    }

}
