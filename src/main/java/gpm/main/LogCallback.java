package gpm.main;

/**
 * Where GPM writes its log lines, each with a tag.
 */
public interface LogCallback {
    /**
     * Implementations must supply debug, error and warn; only info has a default.
     */
    void debug(String tag, String formatString);

    void error(String tag, String formatString);

    void warn(String tag, String formatString);

    /** Info lines go to debug unless the callback takes them itself. */
    default void info(String tag, String formatString) {
        debug(tag, formatString);
    }
}
