/*
 * Loader callbacks that start a VehicleLoader for the user stored in the session and pass its
 * result to a Listener, either the loaded Automobiles or the loader's error type.
 */
package com.melriro.telematics.data.carriage.vehicle;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import com.melriro.telematics.data.Automobiles;
import com.melriro.telematics.data.activation.SessionManager;
import com.melriro.telematics.profile.VehicleLoader;
import com.melriro.telematics.utils.ServiceException;

public class VehicleLoaderCallbacks implements LoaderCallbacks<Automobiles> {

	private Context context;

	private Listener listener;

	public VehicleLoaderCallbacks(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public Loader<Automobiles> onCreateLoader(int id, Bundle args) {
		// The id and args are ignored; the user id is read from the session each time a loader is
		// created.
		return new VehicleLoader(context, SessionManager.getUserId(context), true);
	}

	@Override
	public void onLoadFinished(Loader<Automobiles> loader, Automobiles data) {
		if (listener != null) {
			// Null data counts as failure, and the error is reported only when the loader is a
			// VehicleLoader; otherwise nothing is sent.
			if (data != null)
				listener.onVehicleLoaded(data);
			else if (loader instanceof VehicleLoader)
				listener.onVehicleLoadFailed(((VehicleLoader) loader).getError());
		}
	}

	@Override
	public void onLoaderReset(Loader<Automobiles> loader) {}

	public interface Listener {
		void onVehicleLoaded(Automobiles automobiles);
		void onVehicleLoadFailed(ServiceException.ErrorType error);
	}

}
