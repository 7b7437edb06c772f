package com.melriro.telematics;

import android.app.Application;
import android.content.Context;

/**
 * Settings of the account program that the build fixes, read from the app's resources.
 */
public class AppSettings {

    private static AppSettings instance;

    private final Context context;

    protected AppSettings(Context context) {
        this.context = context;
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettings(context instanceof Application ? context : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Whether a guest invitation must name a vehicle.
     */
    public boolean isVehicleRequiredForGuests() {
        return context.getResources().getBoolean(R.bool.config_vehicle_required_for_guests);
    }
}
