/*
 * Schedules, cancels and clears local notifications, each one addressed by the same integer ID.
 */
package com.miriro.orixo.utils.services;

public interface NotificationServices {
    void scheduleNotification(int ID, String title, String body, boolean repeat, int hour, int minute);

    void cancelScheduledNotification(int ID);

    void clearNotification(int ID);
}
