package com.melriro.telematics.screens.vehicles;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.melriro.telematics.LayoutIds;
import com.melriro.telematics.data.Automobiles;

/**
 * Binds a spinner to a collection of vehicles.
 */

public class VehicleSpinner {
    /**
     * Listener for when a user selects a vehicle from the spinner.
     */
    public interface VehicleSelectionListener {
        public void onVehicleSelected(Automobiles.Vehicle vehicle);
    }

    /**
     * Creates a spinner control that is bound to selecting a vehicle.
     * @param id ID of the spinner UI control to bind.
     * @param defaultVehicleId ID of the default vehicle to select, or null to use the current selected.
     * @param listener Called when the user selects a different vehicle.
     */
    public VehicleSpinner(Context context, View view, int id, String defaultVehicleId, VehicleSelectionListener listener) {
        // If the view has no control with this id, spinner stays null, no adapter or listener is
        // set up, and the getters below return null.
        spinner = (Spinner)view.findViewById(id);
        if (spinner != null) {
            Automobiles.Vehicle selectedVehicle = null;
            if (defaultVehicleId != null)
                selectedVehicle = Automobiles.getInstance().findById(defaultVehicleId);
            // Falls back to the current vehicle when no default id was given or the id matched no
            // vehicle.
            if (selectedVehicle == null)
                selectedVehicle = Automobiles.getInstance().getSelectedVehicle();
            adapter = new ArrayAdapter<>(context,
                    LayoutIds.spinner_item_action,
                    Automobiles.getInstance().getVehicles() != null ? Automobiles.getInstance().getVehicles() : new Automobiles.Vehicle[]{});
            adapter.setDropDownViewResource(LayoutIds.spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // getPosition matches by equals and gives -1 when selectedVehicle is null or not in
            // the list.
            spinner.setSelection(adapter.getPosition(selectedVehicle));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    // Positions outside the adapter's range are reported to the listener as a null
                    // vehicle instead of being read from the adapter.
                    if (listener != null)
                        listener.onVehicleSelected(pos >= 0 && pos < parent.getCount() ?
                                adapter.getItem(pos) : null);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * @return The vehicle currently selected, or null.
     */
    public Automobiles.Vehicle getSelectedVehicle() {
        return spinner != null ? (Automobiles.Vehicle)spinner.getSelectedItem() : null;
    }

    /**
     * @return The name of the vehicle currently selected, or null.
     */
    public String getSelectedVehicleName() {
        // Null when there is no spinner or nothing is selected.
        return getSelectedVehicle() != null ? getSelectedVehicle().getDisplayName() : null;
    }

    private Spinner spinner;
    private ArrayAdapter<Automobiles.Vehicle> adapter;

}
