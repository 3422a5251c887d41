package de.belvivel.log;

/**
 * Text of log messages.
 */
final class Strings {

    /**
     * Static helpers only.
     */
    private Strings() {
    }

    /**
     * "" for null, so Ln never formats a null message.
     */
    static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

}
