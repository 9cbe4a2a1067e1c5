/*
 * Four rating-prompt states, each carrying a lowercase string form of its name.
 */
package com.miriro.orixo.enums;

public enum LegacyRateMeStatus {
    NEVER("never"),
    LATER("later"),
    RATED("rated"),
    NONE("none");

    public String value;

    LegacyRateMeStatus(String value) {
        this.value = value;
    }
}
