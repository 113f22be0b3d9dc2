/*
 * Defines a logging contract with seven integer severity levels, ascending from verbose at 0 to
 * none at 6. It offers queries for the current level and enabled state, and entry points for
 * plain, split-PII and tagged messages.
 */
package us.zoom.core.interfaces;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ILogger {

    /**
     * Higher values mean more severe; LOG_LEVEL_NONE is one past FATAL.
     */
    int LOG_LEVEL_VERBOSE = 0;

    int LOG_LEVEL_DEBUG = 1;

    int LOG_LEVEL_INFO = 2;

    int LOG_LEVEL_WARN = 3;

    int LOG_LEVEL_ERROR = 4;

    int LOG_LEVEL_FATAL = 5;

    int LOG_LEVEL_NONE = 6;

    int getLevel();

    boolean isEnabled();

    void log(int priority, @NonNull String tag, @NonNull String msg, @Nullable Throwable throwable);

    void tsPiiLog(int priority, @NonNull String tag, @NonNull String msg, @NonNull String piiMsg);

    void TSLog(int priority, @NonNull String tag, @NonNull String msg);

    boolean needLogThreadId();
}
