// Stand-in for the host platform's LogFactory: a plain logger on standard error.
package kd.bos.logging;

/**
 * Loggers print the level, the simple class name and the message to standard error, each {} taking
 * the next argument.
 */
public final class LogFactory {

    private LogFactory() {
    }

    /** A logger named after the class. */
    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            public void warn(String message, Throwable error) {
                write("WARN", message + " " + error);
            }

            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            public void error(String message, Throwable error) {
                write("ERROR", message + " " + error);
            }

            // Debug output is always off in this stub, unlike the platform logger, which follows
            // its logging configuration.
            public boolean isDebugEnabled() {
                return false;
            }

            public void debug(String message, Object... args) {
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(message);
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    }
                }
                System.err.println(level + " " + name + ": " + text);
            }
        };
    }
}
