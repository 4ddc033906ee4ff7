/*
 * Countdown with no thread of its own: something must call update repeatedly, and each call
 * compares the wall clock with the start time and posts onTick or onFinish to the activity's UI
 * thread. Pause and resume shift the start and last-tick times by the paused span so paused time
 * is not counted. The objects array is handed unchanged to both callbacks.
 */
package com.renvovan.rainbowchat.utils;

import android.app.Activity;

public abstract class Timer {
    private long countDownInterval = 0;
    private long millisInFuture = 0;
    private long startTime = 0;
    private long pauseTime;
    private long lastTime = 0;
    private boolean isFinish;
    private Activity context;
    private boolean isPause;

    Object[] objects;
    private String key;

    /**
     * Counting starts at construction, not at the first update.
     */
    public Timer(long millisInFuture, long countDownInterval,Activity context) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        isFinish = false;
        this.context = context;
        isPause    = false;
    }

    /**
     * Restarts the full duration; lastTime is left as is, so the next tick still waits out the
     * current interval.
     */
    public void reset() {
        startTime = System.currentTimeMillis();
    }

    public boolean isFinish() {
        return isFinish;
    }
    public boolean isPause() {
        return isPause;
    }

    /**
     * Stops further callbacks without calling onFinish.
     */
    public void cancel() {
        isFinish = true;
    }
    public void pause() {
        isPause = true;
        pauseTime = System.currentTimeMillis();
    }

    synchronized public void setObject(Object[] objects) {
        this.objects = objects;
    }

    public void setKey(String key){
        this.key=key;
    }
    public String getKey(){
        return this.key;
    }
    /**
     * Meant to follow pause; paused for 3000 ms, startTime and lastTime both move 3000 ms later,
     * so the remaining time equals what it was at pause.
     */
    public void pursue() {
        long diff = (System.currentTimeMillis() - pauseTime);
        startTime = startTime + diff;
        lastTime += diff;
        isPause = false;
    }

    public void update() {
        if (isFinish||isPause) {
            return;
        }
        long now = System.currentTimeMillis();
        // Strictly greater: with millisInFuture 60000 an update exactly 60000 ms after start still
        // ticks. isFinish is set on the UI thread after onFinish returns.
        if (now - startTime > millisInFuture) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onFinish(objects);
                    isFinish = true;
                }
            });
            return;
        }
        // Ticks once more than one interval has passed since the last tick. Example: 60000 ms
        // duration, 1000 ms interval, an update 1500 ms after start gives onTick(58500).
        if (now - lastTime > countDownInterval) {
            lastTime = now;
            final long time = millisInFuture - (now - startTime);
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTick(time, objects);
                }
            });
        }
    }

    public abstract void onTick(long millisUntilFinished, Object[] objects);

    public abstract void onFinish(Object[] objects);

}
