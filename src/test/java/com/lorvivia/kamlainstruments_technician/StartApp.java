/*
 * Runs the app once under Robolectric, from a launcher intent to a saved picture of its screen.
 * PortalServer is started first and stopped in the finally block. The launcher activity is found
 * by asking the package manager to resolve a MAIN/LAUNCHER intent limited to the app's package,
 * then built through setup(). With a login it fills the sign-in fields, clicks, waits for that
 * activity to finish, and builds the activity it asked to start from the recorded intent. The
 * decor view of whichever activity is current at the end is drawn into a bitmap.
 */
package com.lorvivia.kamlainstruments_technician;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PortalServer;

/**
 * Starts the app as its host does: the server stand-in, then the manifest's launcher activity,
 * and saves the screen it shows as target/screen.png. With -Dlogin=user:password it signs in
 * first and saves the screen that follows.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Stopping the server in the finally block frees the port even when a later step throws.
        PortalServer server = PortalServer.start();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // get(0) throws IndexOutOfBoundsException if no launcher activity resolves; if several
            // do, the first one returned is used.
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
            // The value is split at its first colon, so the password may itself hold colons:
            // "ann:a:b" gives user "ann" and password "a:b". Without a colon, as with the empty
            // default, the sign-in steps are skipped.
            String login = System.getProperty("login", "");
            if (login.contains(":")) {
                ((EditText) activity.findViewById(R.id.ET_LOGIN_EMAIL_ID)).setText(login.substring(0, login.indexOf(':')));
                ((EditText) activity.findViewById(R.id.ET_LOGIN_PASSWORD)).setText(login.substring(login.indexOf(':') + 1));
                activity.findViewById(R.id.BTN_LOGIN_SIGNIN).performClick();
                // This fails with "timed out" if the login activity has not called finish within
                // Ui.waitFor's 20 seconds.
                Ui.waitFor(activity::isFinishing);
                // Robolectric records started intents instead of launching them, so the next
                // screen is built by hand from that intent, which keeps its extras. If nothing was
                // started, next is null and the following line throws.
                Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                Thread.sleep(1000);
                Ui.idle();
            }
            View screen = activity.getWindow().getDecorView();
            // With 360 by 640 dp and xhdpi's 2 pixels per dp, a full-screen decor view gives a 720
            // by 1280 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and a missing target folder makes the
            // stream throw. Android ignores the quality argument of 100 for lossless PNG.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved the screen of " + activity.getClass().getSimpleName() + " to target/screen.png");
        } finally {
            server.stop();
        }
    }
}
