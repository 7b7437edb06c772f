/*
 * Starts settings requests for a target and keeps each one in the request list inherited from
 * BaseProvider. Both methods build the same URL and differ only in the first argument given to
 * sendGetRequest, 0 for fetching and 1 for updating; the parsed Alerts arrives through the
 * supplied callback.
 */
package com.melriro.telematics.alerts;

import android.content.Context;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.base.provider.BaseProvider;

public class AlertsProvider extends BaseProvider {
	public AlertsProvider (Context context) {
		super(context);
	}

	/**
	 * sb is appended verbatim after the targetType parameter, so any extra query parameters it
	 * carries must start with '&'.
	 */
	public void getAlerts(String targetId, String targetType, StringBuilder sb, ApiRequest.ResponseCallback<Alerts> responseCallback) {
		AlertsRequest alertsRequest = new AlertsRequest(mContext);
		alertsRequest.sendGetRequest(0, alertsRequest.buildSettingsUrl(targetId, targetType, sb), responseCallback);
		mRequestList.add(alertsRequest);
	}

	public void updateAlerts (String targetId, String targetType, StringBuilder sb, ApiRequest.ResponseCallback<Alerts> responseCallback) {
		AlertsRequest alertsRequest = new AlertsRequest(mContext);
		alertsRequest.sendGetRequest(1, alertsRequest.buildSettingsUrl(targetId, targetType, sb), responseCallback);
		mRequestList.add(alertsRequest);
	}
}
