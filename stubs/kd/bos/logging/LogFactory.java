/* Stand-in for the host platform: loggers written through java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write(Level.INFO, message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write(Level.WARNING, message, args);
            }

            @Override
            public void warn(Throwable error) {
                logger.log(Level.WARNING, error.getMessage(), error);
            }

            @Override
            public void error(String message, Object... args) {
                write(Level.SEVERE, message, args);
            }

            private void write(Level level, String message, Object... args) {
                if (!logger.isLoggable(level)) {
                    return;
                }
                StringBuilder text = new StringBuilder(message);
                Throwable error = null;
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else if (arg instanceof Throwable) {
                        error = (Throwable) arg;
                    }
                }
                logger.log(level, text.toString(), error);
            }
        };
    }
}
