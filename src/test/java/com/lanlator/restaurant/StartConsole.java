package com.lanlator.restaurant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * The start: runs the app as the device would (App, then the launcher activity) against the
 * backend stand-in, and stands in for the screen. After each step it prints the top window; it
 * reads commands from standard input: tap ID|TEXT, type ID TEXT, menu ID, back, wait MS,
 * shot FILE, quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushHost.Sounds.class)
public class StartConsole {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The HTTP helper's request log would drown the screen; warnings still show.
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        boolean ok = JUnitCore.runClasses(StartConsole.class).wasSuccessful();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Device.push();
        PushHost.runServices(RuntimeEnvironment.getApplication());
        Device device = Device.launch();
        System.out.println("backend stand-in at " + Device.backend().url());
        device.idle(300);
        System.out.print(device.dump());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] cmd = line.trim().split(" ", 3);
            try {
                switch (cmd[0]) {
                    case "tap": device.tap(line.trim().substring(4)); break;
                    case "type": device.type(cmd[1], cmd.length > 2 ? cmd[2] : ""); break;
                    case "menu": device.menu(cmd[1]); break;
                    case "back": device.back(); break;
                    case "wait": device.idle(Long.parseLong(cmd[1])); break;
                    case "shot": shot(device.window(), cmd[1]); break;
                    case "quit": return;
                    case "": continue;
                    default: System.out.println("? tap ID|TEXT, type ID TEXT, menu ID, back, wait MS, shot FILE, quit"); continue;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            System.out.print(device.dump());
        }
    }

    /** A PNG of the window; shows the drawing only where Robolectric's native graphics run. */
    private static void shot(View v, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
