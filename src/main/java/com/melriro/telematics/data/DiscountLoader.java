/*
 * Fetches the discount message for a vehicle, or for the user when no vehicle is set, and parses
 * it into DiscountData. The request also asks for scores when the app config enables discount
 * scores.
 */
package com.melriro.telematics.data;

import android.content.Context;
import android.util.Log;

import com.melriro.telematics.AppConfig;
import com.melriro.telematics.data.discount.DiscountRequest;
import com.melriro.telematics.network.ResultLoader;
import com.melriro.telematics.utils.ServiceException;

/**
 * DiscountLoader loads a DiscountData object given a user Id and a vehicle Id
 */
public class DiscountLoader extends ResultLoader<DiscountData>
{
    public static String TAG = "DiscountLoader";
    private String userId;
    private String vehicleId;
    private Context context;

    public DiscountLoader(Context context, String userId, String vehicleId)
    {
        super(context);
        this.context = context;
        this.userId = userId;
        this.vehicleId = vehicleId;
    }

    /**
     * Loads the discount of the vehicle, or of the user when no vehicle is set.
     */
    @Override
    public DiscountData load()
    {
        try
        {
            String jsonData;

            DiscountRequest.Builder request =
                new DiscountRequest.Builder();
            // A non-empty vehicle id wins over the user id. With neither, load logs and returns
            // null without sending a request.
            if (vehicleId != null && !vehicleId.equals(""))
            {
                request.forVehicle(vehicleId);
            }
            else if (userId != null && !userId.equals(""))
            {
                request.forUser(userId);
            }
            else
            {
                Log.e(TAG, "The account does not have a user or a vehicle associated");
                return null;
            }

            if (AppConfig.getInstance(context).isDiscountScoresEnabled())
                request.includeScores(true);

            jsonData =
                request.build(context).
                    fetchDiscount(context);

            // The parsing constructor falls back to AppConfig values for any field the response
            // leaves out.
            return new DiscountData(context, jsonData);
        }
        catch (ServiceException discount)
        {
            Log.e(TAG, "couldn't get discount information", discount);
            // Socket timeouts are only logged, while other service errors also go to handleError.
            // Both paths return null.
            if(discount.getErrorType() != ServiceException.ErrorType.SOCKET_TIME_OUT_EXCEPTION)
                handleError(discount);
            return null;
        }
    }
}
