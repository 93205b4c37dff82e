/*
 * Stateless helper. A null status comes back as null. For example, two spaces, Away, a line break
 * and lunch become "Away lunch".
 */
package org.belrito.iris.status;

/** Turns a free-text presence status into one display line. */
public class StatusTextFormatter {

    /** Runs of white space, line breaks included, become one space; the ends are trimmed. */
    public static String formatStatus(String status) {
        return status == null ? null : status.replaceAll("\\s+", " ").trim();
    }
}
