package com.lanlator.restaurant;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pixplicity.easyprefs.library.Prefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import stubserver.BackendServer;
import stubserver.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for the phone around the app under Robolectric: launches the manifest's launcher
 * activity against the backend stand-in, starts the activities the app asks for, finishes the ones
 * it finishes, and lets a test or the start console tap, type and read the top window.
 */
public class Device {
    private static BackendServer backend;
    private static PushServer push;
    private static Device current;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** The backend stand-in of the current run. */
    public static BackendServer backend() {
        return backend;
    }

    /**
     * The push end, on the port the app's push client connects to; one for the whole JVM, started
     * by the first call (a launch after it joins it to the backend stand-in).
     */
    public static synchronized PushServer push() {
        if (push == null) {
            try {
                push = PushServer.start(BackendServer.PUSH_PORT);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return push;
    }

    /**
     * Starts a fresh backend stand-in (records as the data file has them), points the app at it
     * (the stored SERVER_URL setting) and opens the launcher activity.
     */
    public static Device launch() {
        if (current != null) {
            // The phone of an earlier run in this sandbox: its screens go, so they hear no events.
            while (!current.stack.isEmpty()) {
                try {
                    current.stack.remove(current.stack.size() - 1).pause().stop().destroy();
                } catch (RuntimeException e) {
                    System.out.println("(an earlier screen did not close: " + e + ")");
                }
            }
        }
        try {
            if (backend != null) backend.stop();
            backend = BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        if (push != null) backend.attach(push);
        Prefs.putString(Config.SERVER_URL, backend.url());
        Device device = new Device();
        current = device;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
        device.open(main);
        return device;
    }

    /** Launches, waits out the splash and logs in with the account of the data file. */
    public static Device loginAs(String account) {
        Device device = launch().idle(2500);
        device.type("et_phone", account).type("et_pwd", "123456").tap("tv_login");
        device.idleUntil(() -> device.top() instanceof MainActivity);
        return device.idle(500);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The dialog on top of the activity, if one shows. */
    public Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    public View window() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /**
     * Runs the app for ms of its clock (timers fire in step), taking at least as long in real
     * time so that network replies can arrive meanwhile.
     */
    public Device idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        return this;
    }

    /** Runs until cond holds (polling every 20 ms), at most 30 s of real time. */
    public boolean idleUntil(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (cond.getAsBoolean()) return true;
        }
        return false;
    }

    /** Starts what the app asked to start and drops what it finished. */
    private void settle() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    open(next);
                    changed = true;
                } else {
                    System.out.println("(outside the app: " + next.getAction() + " " + next.getData() + ")");
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (wasTop) c.pause().stop();
                    c.destroy();
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().start().resume();
                    changed = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) stack.remove(stack.size() - 1).pause().stop().destroy();
        }
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && cls == MainActivity.class) {
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup().windowFocusChanged(true);
    }

    /** A view of the top window by id name or by shown text. */
    public View find(String key) {
        View root = window();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(key, "id", RuntimeEnvironment.getApplication().getPackageName());
        if (id != 0) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        return findText(root, key);
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps the view, or the nearest parent that takes taps (a list row, a card). */
    public Device tap(String key) {
        View v = find(key);
        if (v == null) throw new IllegalArgumentException("nothing shows " + key);
        while (!v.isClickable() && !(v instanceof Checkable) && v.getParent() instanceof View
                && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            // A row of a plain list (a dialog's choices): the list reports the item click.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
        return idle(100);
    }

    public Device type(String key, String text) {
        View v = find(key);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + key);
        ((EditText) v).setText(text);
        return idle(50);
    }

    /** Picks an item of the top activity's options menu. */
    public Device menu(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        shadowOf(top()).clickMenuItem(id);
        return idle(100);
    }

    public Device back() {
        Dialog d = dialog();
        if (d != null) d.cancel();
        else top().onBackPressed();
        return idle(100);
    }

    public String text(String key) {
        View v = find(key);
        return v instanceof TextView ? String.valueOf(((TextView) v).getText()) : null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the screen shows: the window's visible views with id, class, text and checked state. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        Dialog d = dialog();
        sb.append("== ").append(d != null ? "dialog over " : "").append(top() == null ? "(no activity)" : top().getClass().getSimpleName());
        if (top() != null && top().getTitle() != null) sb.append(" \"").append(top().getTitle()).append('"');
        sb.append('\n');
        if (window() != null) dump(window(), sb, "");
        if (d == null && top() != null && shadowOf(top()).getOptionsMenu() != null) {
            Menu menu = shadowOf(top()).getOptionsMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) sb.append("menu ").append(idName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
            }
        }
        String toast = toast();
        if (toast != null) sb.append("toast: ").append(toast).append('\n');
        return sb.toString();
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String name = v.getId() > 0 ? idName(v.getId()) : null;
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).replace('\n', ' ') : null;
        if (name != null || (text != null && !text.isEmpty())) {
            sb.append(indent).append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) sb.append(" \"").append(text).append('"');
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
                sb.append(" rows=").append(((RecyclerView) v).getAdapter().getItemCount());
            }
            sb.append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            String in = v instanceof RecyclerView ? indent + "  " : indent;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, in);
        }
    }

    private static String idName(int id) {
        if (id >>> 24 == 0) return null;
        try {
            return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return null;
        }
    }
}
