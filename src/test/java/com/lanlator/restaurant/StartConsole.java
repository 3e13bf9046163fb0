package com.lanlator.restaurant;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The start: runs the app as the device would (App, then the launcher activity) against the
 * backend stand-in, and stands in for the screen. After each step it prints the top window; it
 * reads commands from standard input (COMMANDS, the README's table).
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
            String[] cmd = line.trim().split(" ", 2);
            String rest = cmd.length > 1 ? cmd[1].trim() : "";
            String[] args = rest.split(" ");
            try {
                switch (cmd[0]) {
                    case "tap": case "long": {
                        // "KEY N": an index, unless the whole text shows or the key without it does not
                        int cut = rest.lastIndexOf(' ');
                        boolean indexed = cut > 0 && rest.substring(cut + 1).matches("\\d+")
                                && device.shown(rest).isEmpty() && !device.shown(rest.substring(0, cut)).isEmpty();
                        String key = indexed ? rest.substring(0, cut) : rest;
                        int index = indexed ? Integer.parseInt(rest.substring(cut + 1)) : -1;
                        if (cmd[0].equals("tap")) device.tap(key, index);
                        else device.longPress(key, index);
                        break;
                    }
                    case "type": {
                        String[] t = rest.split(" ", 3);
                        // "KEY N TEXT": the Nth of several fields, or the Nth field inside a lone view that takes no text
                        List<View> shown = device.shown(t[0]);
                        boolean indexed = t.length == 3 && t[1].matches("\\d+") && (shown.size() > 1
                                ? shown.size() > Integer.parseInt(t[1]) : shown.size() == 1 && !(shown.get(0) instanceof EditText));
                        if (indexed) device.type(t[0], Integer.parseInt(t[1]), t[2]);
                        else device.type(t[0], t.length > 1 ? rest.substring(t[0].length() + 1) : "");
                        break;
                    }
                    case "enter": device.enter(rest); break;
                    case "scroll": device.scroll(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0); break;
                    case "drag": device.drag(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2])); break;
                    case "pick": device.pick(new File(rest)); break;
                    case "scan": device.scan(bitmap(new File(rest))); break;
                    case "open": device.open(rest); break;
                    case "notification": device.notification(Integer.parseInt(rest)); break;
                    case "menu": device.menu(rest); break;
                    case "back": device.back(); break;
                    case "wait": device.idle(Long.parseLong(rest)); break;
                    case "shot": shot(device.window(), rest); break;
                    case "quit": return;
                    case "": continue;
                    default: System.out.println("? " + COMMANDS); continue;
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            System.out.print(device.dump());
        }
    }

    static final String COMMANDS = "tap ID|TEXT [N], long ID|TEXT [N], type ID [N] TEXT, enter ID, scroll ID N, "
            + "drag ID FROM TO, pick FILE, scan FILE, open CLASS, notification N, menu ID, back, wait MS, shot FILE, quit";

    /** A picture file as the camera would see it. */
    private static Bitmap bitmap(File file) throws Exception {
        BufferedImage img = ImageIO.read(file);
        if (img == null) throw new IllegalArgumentException("not a picture: " + file);
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        Bitmap b = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
        b.setPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return b;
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
