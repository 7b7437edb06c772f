/*
 * Shows the signed-in user's monthly driving summaries for the current month and the eleven before
 * it, one text row each, in a ListView. onCreateView builds the list and adapter, then load asks
 * UserProvider for month-aggregated summaries. Both callbacks go to show, which rebuilds the rows,
 * leaving them empty on error. onDestroyView cancels pending requests and clears the adapter, so a
 * late response does nothing.
 */
package com.melriro.telematics.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.melriro.telematics.base.provider.ApiRequest;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.data.users.provider.UserProvider;
import com.melriro.telematics.data.users.request.DrivingSummaryRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The signed-in user's driving of the last twelve months, one row per month (trips, distance,
 * score).
 */
public class DrivingHistoryFragment extends Fragment {

    /**
     * Null once the view is destroyed, which show checks before touching it.
     */
    private ArrayAdapter<String> rows;
    /**
     * Kept so onDestroyView can cancel its requests.
     */
    private UserProvider provider;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(requireContext());
        rows = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(rows);
        load();
        return list;
    }

    private void load() {
        Calendar calendar = Calendar.getInstance();
        Date end = calendar.getTime();
        // Going back eleven months and then to day one gives twelve calendar months, counting the
        // current one; the time of day stays that of now.
        calendar.add(Calendar.MONTH, -11);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date start = calendar.getTime();
        provider = new UserProvider(requireContext());
        provider.getDrivingSummaries(SessionManager.getUserId(requireContext()), start, end,
                DrivingSummaryRequest.AggregateBy.MONTH, new ApiRequest.ResponseCallback<List<DrivingSummary>>() {
                    @Override
                    public void onSuccess(List<DrivingSummary> data) {
                        show(data);
                    }

                    @Override
                    public void onError(int code, String errorCode, String errorMessage) {
                        // The error code and message are not shown; the list is just emptied.
                        show(null);
                    }
                });
    }

    private void show(List<DrivingSummary> summaries) {
        // After onDestroyView the adapter is gone, so a response arriving late is ignored.
        if (rows == null) {
            return;
        }
        rows.clear();
        if (summaries != null) {
            SimpleDateFormat month = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            for (DrivingSummary summary : summaries) {
                StringBuilder row = new StringBuilder();
                // With 3 trips and a distance of 42.37 the row reads "<month year>: 3 × 42.4 km",
                // since the distance is rounded to one decimal.
                row.append(summary.getStartDate() != null ? month.format(summary.getStartDate()) : "")
                        .append(": ").append(summary.getTripCount()).append(" \u00d7 ")
                        .append(String.format(Locale.getDefault(), "%.1f km", summary.getDistance()));
                // A null score leaves the ", score" part off the row.
                if (summary.getScore() != null) {
                    row.append(", ").append(summary.getScore());
                }
                rows.add(row.toString());
            }
        }
        rows.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (provider != null) {
            // Stops callbacks for requests still running after the view is gone.
            provider.cancelRequests();
        }
        rows = null;
    }
}
