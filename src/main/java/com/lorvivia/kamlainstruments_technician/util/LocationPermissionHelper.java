/*
 * Requests fine and coarse location permission for a given activity and reacts to the result with
 * a prompt.
 */
package com.lorvivia.kamlainstruments_technician.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class LocationPermissionHelper extends android.support.v7.app.AppCompatActivity {
    private Activity activity = null;

    public LocationPermissionHelper(Activity activity){
        this.activity = activity;
    }

    public void requestLocationPermission(){
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Permission is requested only when neither is granted, with request code 111.
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 777 returns without any action, whatever the outcome. Every other code, including
        // 111, shows a toast unless the first result is granted. An empty result array, as on a
        // cancelled request, also shows the toast.
        switch (requestCode) {
            case 777: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
            default:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    break;
                }
                Toast.makeText(activity, "Please grant permission", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
