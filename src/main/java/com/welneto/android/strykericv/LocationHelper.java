package com.welneto.android.strykericv;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Calendar;
import java.util.List;

/**
 * Writes the geocoded city and state into static fields that all instances share, and does so from
 * a background thread.
 */
public class LocationHelper implements LocationListener {
    /**
     * These stay null until a lookup succeeds. A later lookup that finds nothing keeps the
     * previous values.
     */
    public static String LocationCity;
    public static String LocationState;

    // The location manager to handle location services
    private LocationManager locationManager;

    private boolean isGPSEnabled;

    private boolean isNetworkEnabled;

    private Context context;

    private ILocationHelper callback;

    public LocationHelper (Context context, LocationManager locationManager, ILocationHelper callback) {
        this.context = context;
        this.locationManager = locationManager;
        this.callback = callback;
    }

    // Check if location services is on
    public boolean isLocationSettingEnabled () {
        // Check if the network provider is enabled
        this.isNetworkEnabled = this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Check if the GPS provider is enabled
        this.isGPSEnabled = this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // Caches the provider flags that findLocation reads. Call this first: both flags default
        // to false, so findLocation would otherwise return without doing anything.
        return isNetworkEnabled || isGPSEnabled;
    }

    // Request the update of the location
    public void findLocation () {
        String providerName;
        Location location;

        try {
            // GPS is preferred over the network provider when both are enabled.
            if (this.isGPSEnabled) {
                providerName = LocationManager.GPS_PROVIDER;
            } else if (this.isNetworkEnabled) {
                providerName = LocationManager.NETWORK_PROVIDER;
            } else {
                // No location provider is available
                return;
            }

            // Get the last known location
            location = this.locationManager.getLastKnownLocation(providerName);

            // Register the current class as a location listener
            this.locationManager.requestLocationUpdates(providerName, 5000, 0, this);

            // Figure out if we already got a recent enough location
            saveCurrentLocation(location);

        } catch (SecurityException e) {
            // Thrown when location permission is not granted. In that case no listener is
            // registered.
            e.printStackTrace();
        }
    }

    private void saveCurrentLocation (final Location location) {
        Calendar rightNow;
        long diff;

        // Make sure the location came from the last 20 minutes
        if (location != null) {
            rightNow = Calendar.getInstance();
            // Fix age in whole minutes, truncated: 19 min 59 s gives 19 and is accepted, while 20
            // min gives 20 and is rejected. A fix timestamped ahead of the clock gives a negative
            // age and is also accepted.
            diff = ((rightNow.getTimeInMillis() - location.getTime()) / (1000 * 60));
            if (diff < 20) {
                // Remove the automatic location update
                this.locationManager.removeUpdates(this);

                // Parse address from last known lat and long using geocoder
                // Move into a separate thread to avoid choppy UI
                new Thread (new Runnable() {
                    @Override
                    public void run() {
                        parseLocation(location);

                        // Notify the parent class that a new location has been found
                        callback.onLocationFound();
                    }
                }).start();
            }
        }
    }

    private void parseLocation (final Location location) {
        List<Address> matches = null;
        Address bestResult;
        Geocoder geocoder;
        String country;

        // Geocoder can throw an exception when there is no network connection
        geocoder = new Geocoder(this.context);
        try {
            // A blocking lookup that asks for at most one result.
            matches = geocoder.getFromLocation(location.getLatitude(),
                    location.getLongitude(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get the city and state
        if (matches != null && matches.size() > 0) {
            bestResult = matches.get(0);

            // Search for sub categories for the city
            if (bestResult.getLocality() != null) {
                // Locality exists
                LocationCity = bestResult.getLocality();
            } else if (bestResult.getAdminArea() != null) {
                // Administrative Area exists
                LocationCity = bestResult.getAdminArea();
            } else if (bestResult.getSubAdminArea() != null) {
                // Sub-administrative Area exists
                LocationCity = bestResult.getSubAdminArea();
            }

            country = bestResult.getCountryName();

            // The comparison uses the geocoder's localized country name, so it matches only when
            // that name comes back exactly as "United States". In that case the state is the admin
            // area; otherwise the country name is stored.
            if ("United States".equals(country)) {
                LocationState = bestResult.getAdminArea();
            } else {
                LocationState = country;
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        saveCurrentLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Not used
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Not used
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Not used
    }

    public interface ILocationHelper {
        void onLocationFound ();
    }
}
