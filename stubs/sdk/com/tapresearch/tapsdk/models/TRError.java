// Stand-in for the TapResearch SDK (not served by any registry): an error with its description.
package com.tapresearch.tapsdk.models;

public class TRError {
    private final String description;

    public TRError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "TRError(" + description + ")";
    }
}
