/*
 * Logging sink for errors, with a crash flag, and for categorized analytics events with an
 * optional numeric value.
 */
package com.dalrarix.lib.log;

public interface Logger {
    public void logError(String errorMessage, Throwable t, boolean crash);

    void logEvent(String category, String action, String label, Long value);
}
