/*
 * Turns a text query into addresses with coordinates, and a coordinate into an address, by queuing
 * asynchronous requests with the Mapbox geocoding client. Each request ends in exactly one
 * listener call, with either a CompositeAddress tagged MAPBOX or null. Both methods build the
 * request the same way: a token from resources, the app's base URL, the query and the places mode.
 * Forward results become one address per returned feature, each at that feature's center. Reverse
 * results are merged into one address at the requested coordinate.
 */
package app.geocoding;

import android.content.Context;

import app.text.log.Logger;

import com.melriro.maps.resources.ResourceIds2;
import com.melriro.telematics.network.NetworkUtils;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapboxGeocoder implements GeocoderProvider {

  private static final String TAG = "n";

  @Override
  public void geocode(
      final Context context,
      final String query,
      final GeocoderProvider.Listener listener) {
    final MapboxGeocoding.Builder builder = MapboxGeocoding.builder();
    builder.accessToken(context.getResources().getString(ResourceIds2.map_box_api_key));
    // The geocoding service is reached where the app's backend is (the base-URL setting).
    builder.baseUrl(NetworkUtils.getBaseUrl(context));
    builder.query(query);
    builder.mode("mapbox.places");
    builder.build().enqueueCall(
        new Callback<GeocodingResponse>() {
          @Override
          public void onResponse(
              Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
            // Retrofit gives a null body for an unsuccessful HTTP status, so that case goes
            // straight to the null result without the warning below.
            if (response.body() != null) {
              final List<CarmenFeature> list = response.body().features();
              if (list.size() > 0) {
                final List<GeoAddress> mapboxResults = new ArrayList<>();
                for (final CarmenFeature result : list) {
                  // A feature without a center still yields an address, with null coordinates,
                  // rather than being dropped.
                  final Point point = result.center();
                  final GeoAddress address =
                      new MapboxResult(query, point != null
                          ? new LatLng2(point.latitude(), point.longitude())
                          : null, result);
                  mapboxResults.add(address);
                }

                if (mapboxResults.size() > 0) {
                  listener.onResult(
                      new CompositeAddress(
                          CompositeAddress.GeocoderSource.MAPBOX,
                          query, mapboxResults));
                  return;
                }
              }

              Logger.warn(TAG, "onResponse: No result found");
            }
            // Reached for a null body and for an empty feature list, so the listener still gets
            // its one callback.
            listener.onResult(null);
          }

          @Override
          public void onFailure(
              Call<GeocodingResponse> call, Throwable throwable) {
            // Network or response-conversion failures are logged wrapped in an Exception and
            // reported as null, the same as finding nothing.
            Logger.error(TAG, "Geocode request", new Exception(throwable));
            listener.onResult(null);
          }
        });
  }

  @Override
  public void reverseGeocode(
      final Context context,
      final LatLng2 latLng,
      final GeocoderProvider.Listener listener) {

    final MapboxGeocoding.Builder builder = MapboxGeocoding.builder();
    builder.accessToken(context.getResources().getString(ResourceIds2.map_box_api_key));
    // The geocoding service is reached where the app's backend is (the base-URL setting).
    builder.baseUrl(NetworkUtils.getBaseUrl(context));
    // Point takes longitude first, so the order is swapped relative to the latitude-first LatLng2.
    builder.query(Point.fromLngLat(latLng.longitude, latLng.latitude));
    builder.mode("mapbox.places");
    builder.build().enqueueCall(
        new Callback<GeocodingResponse>() {
          @Override
          public void onFailure(
              Call<GeocodingResponse> call, Throwable throwable) {
            Logger.error(TAG, "Geocode request", new Exception(throwable));
            listener.onResult(null);
          }

          @Override
          public void onResponse(
              Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
            if (response.body() != null) {
              final List<CarmenFeature> list = response.body().features();
              if (list.size() > 0) {
                // Unlike forward geocoding, every feature is folded into one MapboxResult. For
                // example, features of types address, place and country give one address with the
                // street number and name, the combined text, the city and the country.
                listener.onResult(
                    new CompositeAddress(
                        CompositeAddress.GeocoderSource.MAPBOX, latLng,
                        Collections.singletonList(new MapboxResult(latLng, list))));
                return;
              }
            }

            // Unlike geocode, this warning is also logged when the body is null.
            Logger.warn(TAG, "onResponse: No result found");
            listener.onResult(null);
          }
        });
  }

  private class MapboxResult extends GeoAddress {

    private MapboxResult(String query, LatLng2 coord, CarmenFeature geo) {
      super(query, coord);
      addAddressParts(geo);
    }

    /**
     * A reverse result has no query text, and each feature adds its parts to this one address.
     */
    private MapboxResult(LatLng2 coord, List<CarmenFeature> geo) {
      super(null, coord);
      for (final CarmenFeature place : geo) {
        addAddressParts(place);
      }
    }

    private void addAddressParts(CarmenFeature geo) {
      List<String> types = geo.placeType();
      // Only the first place type counts, so features with no types or with any other type add
      // nothing.
      if (types != null && types.size() > 0 && types.get(0) != null) {
        switch (types.get(0)) {
          case "address":
            // For an address feature, address() holds the house number, text() the street name and
            // placeName() the full formatted line.
            components.put(AddressPart.STREET_NUMBER, geo.address());
            components.put(AddressPart.STREET_NAME, geo.text());
            components.put(AddressPart.COMBINED, geo.placeName());
            break;
          case "region":
            components.put(AddressPart.REGION, geo.text());
            break;
          case "postcode":
            components.put(AddressPart.POSTAL_CODE, geo.text());
            break;
          case "place":
            components.put(AddressPart.CITY, geo.text());
            break;
          case "country":
            components.put(AddressPart.COUNTRY, geo.text());
            break;
        }
      }
    }
  }
}
