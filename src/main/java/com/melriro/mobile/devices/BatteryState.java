package com.melriro.mobile.devices;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.res.StringRes;

/**
 * Info class for battery status.
 */
public class BatteryState
{
public final int status; //status sticky intent
public final boolean charging;
/**
 * A fraction from 0 to 1, not a percent.
 */
public final float level;
private final String statusText;

private BatteryState(Context c)
{
    //battery level intent
    IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // With a null receiver nothing is registered. The call only returns the last sticky
    // ACTION_BATTERY_CHANGED intent, or null.
    Intent i = c.registerReceiver(null, filter);
    int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    // Fallbacks used when no sticky intent exists: level 50/100 gives 0.5, and status stays
    // unknown, so not charging.
    int level = 50, scale = 100;
    if (i != null)
    {
        status = i.getIntExtra(BatteryManager.EXTRA_STATUS, status);
        level = i.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
        scale = i.getIntExtra(BatteryManager.EXTRA_SCALE, scale);
    }
    this.status = status;
    // The cast comes before the division, so 37/100 gives 0.37 rather than integer 0.
    this.level = (float) level / scale;
    boolean charging =
            status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
    this.charging = charging;
    statusText = c.getString(charging ? StringRes.status_battery_charging :
            StringRes.status_battery_not_charging);

}

public static BatteryState read(Context c)
{
    return new BatteryState(c);
}

/**
 * Get battery percentage level as string
 *
 * @return battery level percentage as string, 0~100, without percentage sign.<br>
 * Note: it looks for the system intent to retrieve data, so it could be out of date.
 */
public String getPercentText()
{
    // Rounds to the nearest whole percent, e.g. 0.376 gives "38".
    return Integer.toString(Math.round(level * 100));
}

/**
 * Get charge status (<code>status_battery_charging</code> or <code>status_battery_not_charging</code>).
 *
 * @return a formatted text to describe charge status
 */
public String getStatusText()
{
    return statusText;
}

/**
 * Formatted string to describe battery status.<br>
 * It contains battery level percentage and charging status.
 *
 * @return battery level percentage and charging status in a paragraph
 */
@Override
public String toString()
{
    return getPercentText() + "% " + getStatusText();
}
}
