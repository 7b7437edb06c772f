/*
 * Holds the current and projected discount, the upper end of the discount range, the remaining
 * driving time and optional scores. The one-argument constructor takes every value from AppConfig.
 * The JSON constructor starts from those values and overwrites each field the message carries, so
 * the AppConfig values act as defaults. The has* methods combine these fields into the states the
 * screen checks.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.scores.Scores;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DiscountData is a READ-ONLY data structure that holds data about
 * the users current and projected discount and the driving time left.
 *
 * <p>Contained within this class are useful methods that can be used to test
 * for certain conditions of the data that it represents.</p>
 */
public class DiscountData
{
    private static final String TAG = "g";
    private        float currentDiscount;
    private        float projectedDiscount;
    private        float discountRangeMax;
    private        long drivingLeftInSeconds;
    private        Scores scores;

    public DiscountData(Context context)
    {
        currentDiscount = AppConfig.getInstance(context)
            .getCurrentDiscount();

        projectedDiscount =
            AppConfig.getInstance(context)
                .getProjectedDiscount();
        AppConfig.getInstance(context)
            .getDiscountRangeMin();
        discountRangeMax =
            AppConfig.getInstance(context)
                .getDiscountRangeMax();

        drivingLeftInSeconds =
            AppConfig.getInstance(context)
                .getDrivingLeftInSeconds();
    }

    /**
     * Each key that is present and not JSON null replaces its default. isNull is also true for a
     * missing key, so absent keys keep the AppConfig value. Numbers are read as strings and then
     * parsed.
     */
    public DiscountData(Context context, String discountData)
    {
        this(context);
        try
        {
            JSONObject discountJson = new JSONObject(discountData);
            if (!discountJson.isNull("currentDiscount"))
            {
                currentDiscount =
                    Float.valueOf(discountJson.getString(
                            "currentDiscount"));
            }
            if (!discountJson.isNull("projectedDiscount"))
            {
                projectedDiscount =
                    Float.valueOf(discountJson.getString(
                        "projectedDiscount"));
            }
            if (!discountJson.isNull("discountRangeMax"))
            {
                discountRangeMax =
                    Float.valueOf(discountJson.getString("discountRangeMax"));
            }
            if (!discountJson.isNull("drivingLeftInSeconds"))
            {
                drivingLeftInSeconds =
                    Long.valueOf(discountJson.getString("drivingLeftInSeconds"));
            }
            if (discountJson.has("scores") && !discountJson.isNull("scores"))
            {
                scores = new Scores(discountJson.getJSONObject("scores"));
            }
        }
        catch (JSONException discountJsonException)
        {
            // On a JSON or number error, fields parsed before the failure keep their new values
            // and the rest keep the AppConfig defaults, so the object is still returned filled.
            Log.e(TAG, "Error parsing the Discount Data message: " + discountData, discountJsonException);
        }
        catch(NumberFormatException notNumberException)
        {
            Log.e(TAG, notNumberException.getMessage());
        }
    }

    public float getCurrentDiscount()
    {
        return currentDiscount;
    }

    /**
     * Rounds up to whole days: 90,000 seconds is about 1.04 days and gives 2, while 0 and any
     * value down to -86,399 seconds give 0.
     */
    public int getDrivingDaysLeft()
    {
        return (int)Math.ceil(drivingLeftInSeconds/ (24.0 * 60.0 * 60.0));
    }

    public float getDiscountRangeMax()
    {
        return discountRangeMax;
    }

    public float getProjectedDiscount()
    {
        return projectedDiscount;
    }

    public Scores getScores() { return scores; }

    public long getDrivingLeftInSeconds()
    {
        return drivingLeftInSeconds;
    }

    public boolean hasCurrentDiscount()
    {
        // True only once no driving time remains and the current discount is zero or more. A
        // negative discount never counts.
        return currentDiscount >= 0 && drivingLeftInSeconds <= 0;
    }

    public boolean hasNoDiscount()
    {
        // Exact float comparison, so only a value of exactly 0 counts.
        return currentDiscount == 0;
    }

    public boolean hasProjectedDiscount()
    {
        // Same rule as hasCurrentDiscount, applied to the projected discount.
        return projectedDiscount >= 0 && drivingLeftInSeconds <= 0;
    }
}
