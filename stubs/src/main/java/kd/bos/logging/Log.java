// Stand-in for the host platform's Log: writes to standard error.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void warn(String message, Throwable error);

    void error(String message, Object... args);

    void error(String message, Throwable error);

    boolean isDebugEnabled();

    void debug(String message, Object... args);
}
