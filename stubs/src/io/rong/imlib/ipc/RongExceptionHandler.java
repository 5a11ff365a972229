// Stand-in for RongCloud's RongExceptionHandler: logs an uncaught exception and hands it on to the
// handler that was the default when it was built.
package io.rong.imlib.ipc;

import android.content.Context;
import android.util.Log;

public class RongExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public RongExceptionHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("RongExceptionHandler", "uncaught in " + t.getName(), e);
        if (previous != null && previous != this) {
            previous.uncaughtException(t, e);
        }
    }
}
