/*
 * Callback base for banner ad state changes; subclasses implement onChange.
 */
package com.miriro.orixo.utils.listeners;

public abstract class BannerAdEventListener {
    public abstract void onChange();
}
