package com.melriro.telematics.map;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melriro.telematics.setup.ArrayIds;
import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.data.TripScore;

import java.util.Arrays;

/**
 * Spinner position i stands for FILTERS[i].
 */
class EventFilterSpinner {
    public interface OnFilterSelectedListener {
        void onSelected(EventFilter newFilter);
    }


    /**
     * Order must match the labels in events_array. CORNERING must stay last so that the truncation
     * in updateEvents removes only its label.
     */
    protected static final EventFilter[] FILTERS =
            new EventFilter[] { EventFilter.ALL
                    , EventFilter.BRAKING
                    , EventFilter.ACCELERATION
                    , EventFilter.SPEED
                    , EventFilter.CORNERING
            };

    protected Spinner spinner;

    protected View anchorView;

    /**
     * Constructor. Attach the spinner and puts event items into it.
     * @param context Context
     * @param view The view where spinner must be put in.
     * @param anchorViewId The id of the view that opens the spinner when clicked
     * @param spinnerId The id of the spinner
     * @param listener OnFilterSelectedListener
     */
    public EventFilterSpinner(Context context, View view, int anchorViewId , int spinnerId, final OnFilterSelectedListener listener) {
        this.spinner = (Spinner)view.findViewById(spinnerId);
        // Without a spinner nothing is wired and anchorView stays null, yet select and
        // updateEvents still require the spinner.
        if (spinner!=null) {

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context
            		, LayoutIds.spinner_item
            		, context.getResources().getStringArray(ArrayIds.events_array));

            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    listener.onSelected(filterAt(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });
            spinner.setTag(true);
            // Starts on ALL.
            spinner.setSelection(0);
            anchorView = view.findViewById(anchorViewId);
            if (anchorView!=null) {
                anchorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicking the anchor opens the spinner dropdown.
                        spinner.performClick();
                    }

                });
            }
        }
    }


    /**
     * A filter not in FILTERS maps to position 0, which is ALL.
     */
    protected int indexOf(EventFilter event) {
        for (int i=0;i<FILTERS.length;i++)
            if (FILTERS[i]==event)
                return i;
        return 0;
    }

    public void select(EventFilter event) {
        spinner.setSelection(indexOf(event));
    }

    /**
     * Update spinners items according the available events from trip score.
     * The internal filters are kept the same; only the first four items are shown
     * when the score has no cornering events.
     * @param context Context obj
     * @param score The score object with a list of event available for showing
     */
    public void updateEvents(Context context, TripScore score) {
        String[] newFilters = context.getResources().getStringArray(ArrayIds.events_array);
        // A null score keeps every label. Without cornering events, only the first four labels are
        // kept, dropping CORNERING, so the remaining positions still line up with FILTERS.
        if ( score != null && !score.hasCorneringEvents() ){
            newFilters = Arrays.copyOf(newFilters, 4);
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context
       		, LayoutIds.spinner_item
       		, newFilters);
        spinner.setAdapter(adapter);
    }

    public void setAnchorVisible(boolean visible) {
    	if(anchorView!=null)
    		anchorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    protected EventFilter filterAt(int i) {
        // Out-of-range positions fall back to ALL.
        return (i>=0 && i<FILTERS.length) ? FILTERS[i] : EventFilter.ALL;
    }
}
