/*
 * Error-logging helpers. Despite the throw prefix, every public method here only writes to ZMLog
 * at error level and never throws, so callers keep running after reporting.
 */
package us.zoom.libtools.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;

import us.zoom.core.helper.ZMLog;

public class ZmExceptionDumpUtils {
    public final static String WRONG_THREAD_KEY = "videorenderer.glrun.called.on.wrong.thread";
    private static final HashSet<String> dumpedKeys = new HashSet<>();

    private static final boolean isDumpEnabled() {
        return false;
    }

    public static boolean isDumped(@NonNull String keyType) {
        return dumpedKeys.contains(keyType);
    }

    /**
     * keyType is ignored; only desc is logged, under the tag dump.
     */
    public static void dump(@NonNull String keyType, @Nullable String desc) {
        ZMLog.e("dump", desc);
    }

    public static void throwIllegalThreadStateException(@NonNull String msg) {
        ZMLog.e("IllegalThreadStateException", msg);
    }

    public static void throwNullPointException(@NonNull String msg) {
        ZMLog.e("NullPointException", msg);
    }

    /**
     * Only e.toString() is logged, so no stack trace is recorded.
     */
    public static void throwRuntimeException(@NonNull RuntimeException e) {
        ZMLog.e("RuntimeException", e.toString());
    }

    public static void throwThrowable(@NonNull Throwable e) {
        ZMLog.e("throwThrowable", e.toString());
    }
}
