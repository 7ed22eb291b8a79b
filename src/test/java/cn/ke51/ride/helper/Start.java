/*
 * A single Robolectric run boots the whole app against local servers and records its first screen.
 * The order of steps matters. The servers start first, because their ports are only known then.
 * The config preferences are written next. Only then is the launcher activity built, drawn and
 * saved, and both servers are stopped last.
 */
package cn.ke51.ride.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.server.BackOfficeServer;
import standin.server.PushServer;

/**
 * The start (README): starts the stand-in back-office and push servers and points the app's host
 * setting (SP_DOMAIN_NAME_MAP) and push setting (SP_WS_URL) at them, then lets Robolectric host
 * the app: it creates App, opens the launcher screen, prints which screen is up and saves its
 * picture as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl reports the port actually chosen.
        BackOfficeServer server = BackOfficeServer.start(0);
        PushServer push = PushServer.start(0, "key=xx");
        String hosts = "[\"" + server.baseUrl() + "\"]";
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("SP_DOMAIN_NAME_MAP", "{\"wwj\":" + hosts + ",\"tp5\":" + hosts + ",\"kwy\":" + hosts + "}")
                .putString("SP_WS_URL", push.url()).commit();
        // Reads the first staff record of the server's current state, whose shop, number and
        // password are printed for logging in by hand.
        JsonObject staff = server.state().getAsJsonArray("staff").get(0).getAsJsonObject();
        System.out.println("Stand-in server at " + server.baseUrl() + "; log in with shop " + staff.get("shop_id").getAsString()
                + ", staff " + staff.get("no").getAsString() + ", password " + staff.get("password").getAsString());
        System.out.println("Stand-in push server at " + push.url() + " (setting SP_WS_URL)");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest through the package manager, so the run
        // follows whichever screen the app declares as its launcher.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        View root = activity.getWindow().getDecorView();
        // setup has already laid the window out, so the decor view has its size. The qualifiers
        // give a screen of 720 by 1280 pixels (360 by 640 dp at xhdpi's density 2), and NATIVE
        // graphics mode makes draw fill in real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("App " + app.getClass().getName() + " is up on " + screen.getSimpleName()
                + " (" + activity.getTitle() + "); picture: target/start.png");
        server.stop();
        push.stop();
    }
}
