/*
 * Wraps CountDownTimer and forwards its tick and finish callbacks to an optional listener; the
 * caller starts it with the inherited start(). With the two-argument constructor the listener
 * stays null, so ticks and finish are ignored.
 */
package com.mibetia.qds.util;

import android.os.CountDownTimer;

/**
 * 倒计时辅助类
 */

public class TimeCountHelper extends CountDownTimer {

    private OnTimeCountHelperListener listener;

    public TimeCountHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public TimeCountHelper(long millisInFuture, long countDownInterval,OnTimeCountHelperListener listener) {
        this(millisInFuture, countDownInterval);
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (listener != null) listener.onTick(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        if (listener != null) listener.onFinish();
    }

    public interface OnTimeCountHelperListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
