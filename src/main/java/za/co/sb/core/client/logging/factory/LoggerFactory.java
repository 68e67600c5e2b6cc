package za.co.sb.core.client.logging.factory;

import java.util.logging.Logger;

/**
 * Gives the client's loggers.
 */
public final class LoggerFactory {

    private static final LoggerFactory LOGGER_COMPONENT = new LoggerFactory();

    private LoggerFactory() {
    }

    /**
     * @return the logger component
     */
    public static LoggerFactory getLoggerComponent() {
        return LOGGER_COMPONENT;
    }

    /**
     * @param name the logger's name
     * @return the logger
     */
    public Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
