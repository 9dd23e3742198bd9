// Start command stand-in for a device: runs the app in Robolectric (the Android host here). It starts
// DashboardActivity, keeps the main looper running for the given seconds (so servers that the app starts
// answer meanwhile) and writes a PNG screenshot of the screen. The APIs point at the payments stand-in and, given
// a folder of .ttb files, at the templates stand-in, both on 127.0.0.1.
// Usage: standin.Launcher [seconds] [screenshot.png] [ttb-folder]
package standin;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soltatec.activity.DashboardActivity;
import com.soltatec.api.PaymentsApi;
import com.soltatec.api.TemplatesApi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launcher.seconds", args.length > 0 ? args[0] : "10");
        System.setProperty("launcher.png", args.length > 1 ? args[1] : "screen.png");
        if (args.length > 2) System.setProperty("launcher.ttb", args[2]);
        org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PaymentsServerStandIn payments = new PaymentsServerStandIn(0);
        PaymentsApi.BASE_URL = payments.baseUrl();
        TemplatesServerStandIn templates = null;
        if (System.getProperty("launcher.ttb") != null) {
            templates = new TemplatesServerStandIn(new java.io.File(System.getProperty("launcher.ttb")), 0);
            TemplatesApi.BASE_URL = templates.baseUrl();
        }
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000L * Long.parseLong(System.getProperty("launcher.seconds"));
        System.out.println("App started");
        while (System.currentTimeMillis() < end) {
            // The host runs the services that the app starts.
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                System.out.println("Service started: " + cls.getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("launcher.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + System.getProperty("launcher.png"));
        payments.stop();
        if (templates != null) templates.stop();
    }
}
