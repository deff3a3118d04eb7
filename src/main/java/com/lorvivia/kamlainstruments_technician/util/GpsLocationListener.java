/*
 * Picks the best current device location from the GPS and network providers, requesting location
 * permission and prompting the user to turn location services on. getBestLocation registers this
 * object for updates from each enabled provider and reads each provider's last known fix. It shows
 * a settings dialog when a provider is off, then compares the two fixes with isBetterLocation.
 * Fixes arriving later through onLocationChanged overwrite lastLocation, which the next call uses
 * as its GPS candidate when GPS is off.
 */
package com.lorvivia.kamlainstruments_technician.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsLocationListener implements LocationListener{

    /**
     * Static, so one flag governs the dialog for every instance; while it is true, each
     * getBestLocation call with a provider off shows the dialog.
     */
    private static boolean enableGpsPrompt = true;

    private Context context = null;

    /**
     * Holds the GPS fix read in getBestLocation or the latest fix from either provider pushed to
     * onLocationChanged. When GPS is off, getBestLocation leaves it unchanged.
     */
    private Location lastLocation;
    private long minDistance = 5;
    /**
     * For requestLocationUpdates, minTime is in milliseconds and minDistance in meters. minTime is
     * also the window isBetterLocation uses to judge a fix significantly newer or older.
     */
    private long minTime = 5000;

    public GpsLocationListener(Context context){

        this.context = context;

        // The context must be an Activity, because it is cast for the request. Permission is
        // requested with request code 1 only when neither fine nor coarse location is granted.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(this.context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions((Activity) this.context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
        }
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    private boolean isBetterLocation(Location location, Location currentBestLocation) {
        // A new location is always better than no location
        boolean isBetter = true;
        if (currentBestLocation != null) {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a fix taken 6000 ms after the current one is significantly newer and wins
            // outright, while one taken 6000 ms before it loses outright.
            boolean isSignificantlyNewer = timeDelta > minTime;
            boolean isSignificantlyOlder = timeDelta < -minTime;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                isBetter = true;
            // If the new location is significantly older, it must be worse
            } else if (isSignificantlyOlder) {
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                // accuracyDelta is the new error radius minus the old, truncated to whole meters.
                // Example: a newer fix 150 m less accurate still wins, since 150 is not over 200,
                // while an older fix that is less accurate loses.
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate ) {
                    isBetter = true;
                } else{
                    isBetter = false;
                }
            }
        }
        return isBetter;
    }

    /** Gets the best and most recent location currently available from both the GPS or Network providers */
    public Location getBestLocation(){

        Location networkLocation = null;
        Location bestLocation = null;

        LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        boolean isGpsOn = isGpsEnabled(locationManager);
        boolean isNetworkOn = isNetworkEnabled(locationManager);

        try{

            // A SecurityException from missing permission is swallowed here, so that provider
            // contributes no fix.
            if(isGpsOn) {
                // Registering makes later fixes reach onLocationChanged; each getBestLocation call
                // registers again.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
                if (locationManager != null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

        }catch(SecurityException se){}

        try{

            if(isNetworkOn) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, this);

                if (locationManager != null) {
                    networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }

            }
        }catch(SecurityException se){}

        try{

            // The dialog appears when either provider is off, not only GPS. Enable opens the
            // system location settings.
            if( (!isGpsOn || !isNetworkOn) && GpsLocationListener.enableGpsPrompt) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);

                alertDialogBuilder.setTitle("Enable GPS");
                alertDialogBuilder.setMessage("This app wants to use location services. \n Enable location services?");

                alertDialogBuilder.setPositiveButton("Enable", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        GpsLocationListener.this.context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                });

                alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }catch(Exception e){
            // If building or showing the dialog throws, null is returned even when a fix was
            // already read.
            return bestLocation;
        }

        // With both fixes, isBetterLocation decides; with only one, that one is returned; with
        // none, the result is null.
        if(networkLocation != null && lastLocation != null){
            if(isBetterLocation(networkLocation, lastLocation)){
                bestLocation = networkLocation;
            }else{
                bestLocation = lastLocation;
            }
        }else if(networkLocation == null && lastLocation != null){
            bestLocation = lastLocation;
        }else if(networkLocation != null && lastLocation == null){
            bestLocation = networkLocation;
        }else{
            bestLocation = lastLocation;
        }

        return bestLocation;
    }

    /** Function to check if gps is enabled  */
    public boolean isGpsEnabled(LocationManager locationManager){
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Function to check if network is enabled  */
    public boolean isNetworkEnabled(LocationManager locationManager){
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}
}
