/*
 * Gives implementers one shared main-thread Handler; postRunnable and postDelayed both go through
 * postAtTime, which posts each Runnable with the implementing object as its token, so the
 * no-argument removeCallbacks() cancels everything that object posted.
 */
package com.lanlator.restaurant.action;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public interface HandlerAction {

    Handler HANDLER = new Handler(Looper.getMainLooper());

    default Handler getHandler()  {
        return HANDLER;
    }
    default boolean postRunnable(Runnable r)  {
        return postDelayed(r,0);
    }
    default boolean postDelayed(Runnable r,long delayMillis){
        // A negative delay is clamped to zero, so the runnable is scheduled for now rather than
        // for an uptime in the past.
        if (delayMillis < 0){
            delayMillis = 0;
        }
        return postAtTime(r,SystemClock.uptimeMillis() + delayMillis);
    }
    default boolean postAtTime(Runnable r,long uptimeMillis)  {
        return HANDLER.postAtTime(r,this,uptimeMillis);
    }
    default void removeCallbacks(Runnable r)  {
        HANDLER.removeCallbacks(r);
    }
    default void removeCallbacks() {
        HANDLER.removeCallbacksAndMessages(this);
    }
}
