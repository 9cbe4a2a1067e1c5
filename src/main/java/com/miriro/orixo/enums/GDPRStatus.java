/*
 * Lists the three ad-consent states, each paired with a string value.
 */
package com.miriro.orixo.enums;

public enum GDPRStatus {
    PERSONALIZED ("consentTargeted"),
    NON_PERSONALIZED ("consentUntargeted"),
    UNKNOWN ("unknown");

    public String value;

    GDPRStatus(String value) {
        this.value = value;
    }
}
