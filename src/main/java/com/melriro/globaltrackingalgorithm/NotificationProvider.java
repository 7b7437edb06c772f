/*
 * Supplies the two notifications trip recording needs: a service notification that start requires
 * on API 26 and up, and one installed once a trip is confirmed.
 */
package com.melriro.globaltrackingalgorithm;

import android.app.Notification;

public interface NotificationProvider
{
	Notification getNotification();
	Notification getServiceNotification();
}
