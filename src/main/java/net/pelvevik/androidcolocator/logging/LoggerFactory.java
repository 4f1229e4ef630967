package net.pelvevik.androidcolocator.logging;

/**
 * Factory to provide Logger instances for a given scope
 */
public interface LoggerFactory {

    /**
     * Get a logger instance for the given scope
     *
     * @param scope Scope of the logger (eg. TAG)
     * @return Logger
     */
    Logger getLogger(String scope);
}
