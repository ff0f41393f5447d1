/* Stand-in for the host platform: a logger; "{}" in a message takes the next argument. */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void warn(Throwable error);

    void error(String message, Object... args);
}
