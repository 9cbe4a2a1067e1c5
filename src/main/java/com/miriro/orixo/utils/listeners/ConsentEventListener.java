/*
 * Consent callbacks: the consent answer handler is required, while the dismissal handler defaults
 * to a no-op.
 */
package com.miriro.orixo.utils.listeners;

public abstract class ConsentEventListener {
    public abstract void onConsentAnswerObtained();
    public void onUMPDismissed() {}
}
