package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JCoreInterface;

import java.util.List;

/**
 * Stand-in for the push SDK's service waker that l.a starts on a thread: after the delay it starts
 * the other apps' push services that l.findPushServices finds.
 */
final class m implements Runnable {
    private final long delay;
    private final Context context;

    m(long delay, Context context) {
        this.delay = delay;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            return;
        }
        List services = l.findPushServices(context);
        if (services == null) {
            return;
        }
        for (Object service : services) {
            try {
                context.startService(new Intent(JCoreInterface.DAEMON_SERVICE_ACTION).setComponent((ComponentName) service));
            } catch (RuntimeException e) {
                cn.jiguang.c.d.g("JPush", "can't start " + service + ": " + e);
            }
        }
    }
}
