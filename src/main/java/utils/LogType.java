/*
 * Kinds of log entry; the log panel gives each kind its own filter button.
 */
package utils;

public enum LogType {
    INFO,
    DEBUG,
    ERROR,
}
