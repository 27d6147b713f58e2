package com.telmelio.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the wake locks of the app in one place: a CPU lock so the alarm work can finish while the
 * device sleeps, and a screen lock that turns the screen on (alarms) or keeps it on (the
 * "keep_screen_on" setting). release() lets go of both.
 */
public class AlarmAlertWakeLock {

    private static final String TAG = "BabyCarePlus:AlarmAlertWakeLock";

    private static PowerManager.WakeLock sCpuWakeLock;
    private static PowerManager.WakeLock sScreenWakeLock;

    /**
     * Keeps the CPU running; a lock already held is kept as it is.
     */
    public static void acquireCpuWakeLock(Context context) {
        if (sCpuWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sCpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG + ":cpu");
        sCpuWakeLock.acquire();
    }

    /**
     * Turns the screen on and keeps it bright until release(); a lock already held is kept.
     */
    @SuppressWarnings("deprecation")
    public static void acquireScreenWakeLock(Context context) {
        if (sScreenWakeLock != null) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        sScreenWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, TAG + ":screen");
        sScreenWakeLock.acquire();
    }

    /**
     * Releases whichever of the two locks is held.
     */
    public static void release() {
        if (sCpuWakeLock != null) {
            if (sCpuWakeLock.isHeld()) {
                sCpuWakeLock.release();
            }
            sCpuWakeLock = null;
        }
        if (sScreenWakeLock != null) {
            if (sScreenWakeLock.isHeld()) {
                sScreenWakeLock.release();
            }
            sScreenWakeLock = null;
        }
    }
}
