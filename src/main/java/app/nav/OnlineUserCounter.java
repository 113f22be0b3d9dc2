/*
 * Self-rescheduling task that polls the countOnlineUsers cloud function and delivers the reply to
 * a MultiPurposeObserver bound to the fragment.
 */
package app.nav;

import android.os.Handler;

import cn.leancloud.LCCloud;

import com.obvodor.dartsmind.HomeFragment;

import kotlin.collections.MapsKt;

public final class OnlineUserCounter implements Runnable {
    public final HomeFragment fragment;

    public OnlineUserCounter(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Ask the server for the online user count at most about once a minute
        if ((System.currentTimeMillis() - this.fragment.getViewModel().lastTime) / 1000 >= 59) {
            // lastTime is updated before the call goes out. Elapsed time is floored to whole
            // seconds, so 58,999 ms gives 58 and is skipped.
            this.fragment.getViewModel().lastTime = System.currentTimeMillis();
            LCCloud.callFunctionInBackground("countOnlineUsers", MapsKt.emptyMap()).subscribe(new MultiPurposeObserver(this.fragment, 1));
        }
        Handler handler = this.fragment.handler;
        // A null handler ends the cycle; otherwise a new instance is posted to run 60 seconds
        // later.
        if (handler != null) {
            handler.postDelayed(new OnlineUserCounter(this.fragment), 60000L);
        }
    }
}
