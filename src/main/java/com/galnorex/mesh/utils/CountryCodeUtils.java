package com.galnorex.mesh.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.galnorex.mesh.view.countrypicker.Country;

import java.util.List;
import java.util.Locale;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds the country the phone is in, to preselect the calling code on the account screens: from
 * the phone's location when location may be used, else from the SIM or mobile network, else from
 * the phone's language settings. The listener gets the matching entry of the country list.
 */
public class CountryCodeUtils {

    public interface OnGetCountryCodeListener {
        void getCountryCode(Country country);
    }

    private final Activity activity;
    private final OnGetCountryCodeListener listener;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Disposable disposable;

    public CountryCodeUtils(Activity activity, OnGetCountryCodeListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The screens only construct it: looking starts here.
        onStart();
    }

    /**
     * Starts looking; the listener is called once, on the main thread.
     */
    @SuppressLint("MissingPermission")
    public void onStart() {
        onStop();
        Location last = null;
        if (hasLocationPermission()) {
            locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (last == null || location.getTime() > last.getTime())) {
                        last = location;
                    }
                }
                if (last == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // No fix yet: wait for the first one.
                    locationListener = new SingleFixListener();
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
                            locationListener, Looper.getMainLooper());
                    return;
                }
            }
        }
        resolve(last);
    }

    /**
     * Stops looking (location updates and a pending lookup).
     */
    public void onStop() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void resolve(Location location) {
        // Only the geocoding runs on io; the country list is read on the main thread, where every
        // other reader of Country.getAll (its one shared list) runs too.
        disposable = Single.fromCallable(() -> countryIso(location))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iso -> {
                    if (listener != null && !activity.isFinishing()) {
                        listener.getCountryCode(findCountry(iso));
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * ISO country of the location (geocoded), else of the SIM or network, else of the locale.
     */
    private String countryIso(Location location) {
        if (location != null && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(activity, Locale.ENGLISH)
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                    return addresses.get(0).getCountryCode();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (!StringUtils.isEmpty(tm.getSimCountryIso())) {
                return tm.getSimCountryIso();
            }
            if (!StringUtils.isEmpty(tm.getNetworkCountryIso())) {
                return tm.getNetworkCountryIso();
            }
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * The list entry of that country; the list's last entry ("Others") when none matches.
     */
    private Country findCountry(String iso) {
        List<Country> all = Country.getAll(activity, null);
        for (Country country : all) {
            if (country.locale != null && country.locale.equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return all.get(all.size() - 1);
    }

    private class SingleFixListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            locationListener = null;
            resolve(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (locationManager != null) {
                locationManager.removeUpdates(this);
            }
            locationListener = null;
            resolve(null);
        }
    }
}
