/*
 * Runs a pausable stopwatch. startTimer records an uptime start and posts updateTimerThread, which
 * every 100 ms adds the banked time to the current run, formats the total and passes it to the
 * OnChangeTimer listener. pauseTimer banks the run and removes the callback. resetTimer zeroes
 * every field and leaves the timer paused.
 */
package com.e.schulte.util;

import android.os.Handler;
import android.os.SystemClock;

public class Timer {

    OnChangeTimer listener;
    public String timerValue;
    public long startTime;
    public Handler customHandler;
    public long timeInMilliseconds;
    public long timeSwapBuff;
    public long updatedTime;
    public boolean isRun;
    Runnable runnable;

    public long gettimeInMilliseconds() {
        return timeInMilliseconds;
    }

    public Timer(OnChangeTimer listener) {
        this.listener = listener;
        initTimeParams();
        customHandler = new Handler();
    }

    public boolean isRun(){ return isRun; }

    public void startTimer(){
        isRun = true;
        startTime = SystemClock.uptimeMillis();
        // A zero delay makes the first tick run as soon as the handler's looper reaches it.
        customHandler.postDelayed(updateTimerThread, 0);
    }

    public void pauseTimer(){
        isRun = false;
        // Bank this run's elapsed time so the next startTimer resumes from it instead of from
        // zero. The banked run is then cleared, so a second pause banks nothing.
        timeSwapBuff += timeInMilliseconds;
        timeInMilliseconds = 0;
        customHandler.removeCallbacks(updateTimerThread);
    }

    public void resetTimer(){
        initTimeParams();
        // This overwrites the "00:00.0" set by initTimeParams with the formatted zero, "0:00.0".
        getDisplayTimer();
        // stop ticks still queued on the old handler before replacing it
        customHandler.removeCallbacks(updateTimerThread);
        customHandler = new Handler();
        // Pausing right after the reset banks zero, so timeSwapBuff stays at zero.
        pauseTimer();
    }

    public String getTimerValue() {
        return timerValue;
    }

    public void setTimerValue(String timerValue) {
        this.timerValue = timerValue;
    }

    // Formats the elapsed time as m:ss.t (t = tenths of a second)
    public String getDisplayTimer(){
        // For example, updatedTime 75432 gives secs 75, then mins 1 and secs 15, with ms 432,
        // which formats as "1:15.4".
        int secs = (int) (updatedTime / 1000);
        int mins = secs / 60;
        secs = secs % 60;
        int milliseconds = (int)(updatedTime % 1000);
        timerValue = mins + ":" + String.format("%02d", secs) + "." + String.format("%1d", milliseconds / 100).charAt(0);
        return timerValue;
    }

    public String getSecondsTime(){
        return String.valueOf((int)(updatedTime / 1000));
    }

    public void initTimeParams(){
        isRun = false;
        startTime = 0;
        timeInMilliseconds = 0;
        timeSwapBuff = 0;
        updatedTime = 0;
        timerValue = "00:00.0";
    }

    public Runnable updateTimerThread = new Runnable() {

        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            listener.onChangeTimer(getDisplayTimer());
            // The runnable reschedules itself, so ticks continue until removeCallbacks cancels
            // them.
            customHandler.postDelayed(this, 100);
        }

    };

    public interface OnChangeTimer {
        public void onChangeTimer(String value);
    }
}
