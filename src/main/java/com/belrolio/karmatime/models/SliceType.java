package com.belrolio.karmatime.models;

/**
 * Enumeration of supported KarmaTime slice types.
 *
 * @see KarmaTimeSlice for how slices are stored and tracked
 */
public enum SliceType {

    /**
     * Interval slice emitted periodically while the user is in the offerwall.
     */
    PERIODIC("periodic"),

    /**
     * Final slice emitted when the KarmaTime session ends.
     */
    TERMINAL("terminal"),

    /**
     * Slice emitted to recover KarmaTime data after an interruption.
     */
    RECOVERY("recovery");

    public final String serverValue;

    SliceType(String serverValue) {
        this.serverValue = serverValue;
    }

    /**
     * Get all possible slice type values.
     *
     * @return Array of all SliceType values
     */
    public static SliceType[] allValues() {
        // This explicit list must change together with fromServerValue whenever a constant is
        // added.
        return new SliceType[]{PERIODIC, TERMINAL, RECOVERY};
    }

    /**
     * Get the SliceType from a server value string.
     *
     * @param value Server value (e.g., "periodic", "terminal")
     * @return SliceType enum value, or null if not found
     */
    public static SliceType fromServerValue(String value) {
        try {
            // Matching is exact and case-sensitive. Null or unknown input returns null rather than
            // throwing.
            if ("periodic".equals(value)) {
                return PERIODIC;
            } else if ("terminal".equals(value)) {
                return TERMINAL;
            } else if ("recovery".equals(value)) {
                return RECOVERY;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Get the server value string representation.
     *
     * @return Server value (e.g., "periodic", "terminal")
     */
    public String getServerValue() {
        return serverValue;
    }

    @Override
    public String toString() {
        // Returns the server string, so string concatenation prints "periodic" rather than
        // "PERIODIC".
        return serverValue;
    }
}
