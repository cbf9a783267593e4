package kr.co.galvazo.delivery;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {

    /**
     * One shared lock. While it is held, further acquire calls do nothing, even with a different
     * timeout.
     */
    private static PowerManager.WakeLock cpuWakeLock;
    private static String WAKELOCK_TAG = "WAKELOCK_TAG";
    private static long WAKELOCK_TIMEOUT = 3000;

    public static void acquireCpuWakeLock(Context context, long timeout) {
        if (cpuWakeLock == null) {
            PowerManager pm = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            // The flags turn the screen on dimly and keep it lit briefly after release.
            cpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, WAKELOCK_TAG);

            // A timeout of zero or less holds the lock until releaseCpuWakeLock.
            if (timeout > 0) {
                cpuWakeLock.acquire(timeout);
            } else {
                cpuWakeLock.acquire();
            }
        }
    }

    /**
     * Acquire a CPU WakeLock. Only 1 is obtained at a time. It <b>MUST</b> always be
     * paired with releaseCpuWakeLock
     *
     * @param context context of the activity
     */
    public static void acquireCpuWakeLock(Context context) {
        acquireCpuWakeLock(context, WAKELOCK_TIMEOUT);
    }

    /**
     * Release the CPU WakeLock
     */
    public static void releaseCpuWakeLock() {
        if (cpuWakeLock != null) {
            cpuWakeLock.release();
            // Clearing the field lets the next acquire create a new lock.
            cpuWakeLock = null;
        }
    }

}
