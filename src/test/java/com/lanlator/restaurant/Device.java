package com.lanlator.restaurant;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.imin.printer.PrinterHelper;
import com.pixplicity.easyprefs.library.Prefs;
import com.sunmi.peripheral.printer.SunmiPrinterStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import cn.bingoogolapple.qrcode.core.QRCodeView;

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
    private final Set<ShadowActivity.PermissionsRequest> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toasts, sunmiPrinted, iminPrinted;
    private final Set<String> notified = new HashSet<>();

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
            animate(window());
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

    /** What drawing a frame does for scrolls in flight (a pager turning to the page of a tab). */
    private static void animate(View v) {
        if (v == null) return;
        v.computeScroll();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) animate(((ViewGroup) v).getChildAt(i));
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
            for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) changed |= allow(c.get());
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

    /**
     * Answers the activity's open permission request as a user tapping Allow: the platform's
     * permission screen returns its result, which also ends the request.
     */
    private boolean allow(Activity a) {
        ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
        if (req == null || !answered.add(req)) return false;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
        System.out.println("(allowed: " + String.join(", ", req.requestedPermissions) + ")");
        shadowOf(a).receiveResult(a.getPackageManager().buildRequestPermissionsIntent(req.requestedPermissions), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, req.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[req.requestedPermissions.length]));
        return true;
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
            if (stack.get(i).get().getClass() == cls && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TASK) {
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(i).newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty() && top().getClass() == cls && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP) {
            stack.get(stack.size() - 1).newIntent(intent);
            return;
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup().windowFocusChanged(true);
    }

    private static int launchMode(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Recreates the top screen, as a configuration change does. */
    public Device recreate() {
        stack.get(stack.size() - 1).recreate();
        return this;
    }

    /** The screens open now, bottom first. */
    public List<Activity> screens() {
        List<Activity> all = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) all.add(c.get());
        return all;
    }

    /** Activity.finishAffinity as a device does it: the screens below in the task finish too. */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            if (current != null) for (ActivityController<? extends Activity> c : current.stack) c.get().finish();
        }
    }

    /** A view of the top window by id name or by shown text. */
    public View find(String key) {
        View root = window();
        int id = id(key);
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

    /** The views shown on screen now with that id name or text, in window order. */
    public List<View> shown(String key) {
        return matches(key, true);
    }

    /** The views with that id name or text that are not hidden; onScreen: only those on screen now. */
    private List<View> matches(String key, boolean onScreen) {
        List<View> out = new ArrayList<>();
        if (window() != null) matches(window(), id(key), key, onScreen, out);
        return out;
    }

    private static void matches(View v, int id, String text, boolean onScreen, List<View> out) {
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) return;
        if ((id != 0 && v.getId() == id)
                || (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim()))) out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // a pager's pages beside the one it shows are off screen
                if (!(g instanceof ViewPager) || g.getChildAt(i).getLeft() == g.getScrollX()) matches(g.getChildAt(i), id, text, onScreen, out);
            }
        }
    }

    /** The app's id of that name, else the platform's (a dialog's button1, a field's edit). */
    private static int id(String name) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
        return id != 0 ? id : RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "android");
    }

    private View pick(String key, int index) {
        return pick(key, index, false);
    }

    /**
     * The index-th shown view for key (the first when index is -1): row index of a list, else the
     * index-th shown match, or, inside a lone match that takes no taps itself (a banner's picture),
     * the index-th shown tappable view; with field, inside a lone match that takes no text (a
     * dialog's panel), the index-th shown field.
     */
    private View pick(String key, int index, boolean field) {
        List<View> found = shown(key);
        List<View> laidOut = found.isEmpty() ? matches(key, false) : found;
        if (found.isEmpty() && !laidOut.isEmpty()) {
            // below the fold of the page that shows: scrolled into sight, as a user would
            sight(laidOut.get(0));
            found = shown(key);
        }
        if (found.isEmpty()) throw new IllegalArgumentException("nothing shows " + key);
        View first = found.get(0);
        if (index < 0) return first;
        if (first instanceof RecyclerView || first instanceof AdapterView) return row(scroll(first, index), index);
        if (found.size() > 1 || (field ? first instanceof EditText : first.isClickable()) || !(first instanceof ViewGroup)) {
            if (index < found.size()) return found.get(index);
            throw new IllegalArgumentException("no " + key + " " + index);
        }
        List<View> inside = new ArrayList<>();
        inside(first, field, inside);
        if (index < inside.size()) return inside.get(index);
        throw new IllegalArgumentException("no " + key + " " + index);
    }

    private static void inside(View v, boolean field, List<View> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (field ? v instanceof EditText : v.isClickable()) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) inside(((ViewGroup) v).getChildAt(i), field, out);
        }
    }

    private static View row(View list, int n) {
        if (list instanceof RecyclerView) {
            RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(n);
            if (holder != null) return holder.itemView;
        } else {
            AdapterView<?> a = (AdapterView<?>) list;
            View v = a.getChildAt(n - a.getFirstVisiblePosition());
            if (v != null) return v;
        }
        throw new IllegalArgumentException("no row " + n);
    }

    /** Taps the view, or the nearest parent that takes taps (a list row, a card). */
    public Device tap(String key) {
        return tap(key, -1);
    }

    /** Taps the index-th shown view for key (see pick); an open popup menu's item first. */
    public Device tap(String key, int index) {
        PopupMenu popup = popup();
        if (popup != null) {
            for (int i = 0; i < popup.getMenu().size(); i++) {
                MenuItem item = popup.getMenu().getItem(i);
                if (key.equals(idName(item.getItemId())) || key.equals(String.valueOf(item.getTitle()))) {
                    popup.dismiss();
                    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                    return idle(100);
                }
            }
        }
        View v = pick(key, index);
        while (!v.isClickable() && !(v instanceof Checkable) && v.getParent() instanceof View
                && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (!v.isEnabled()) {
            System.out.println("(" + key + " is disabled)");
            return this;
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

    /** Long-presses the index-th shown view for key, or the nearest parent that takes it. */
    public Device longPress(String key, int index) {
        View v = pick(key, index);
        while (!v.isLongClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performLongClick();
        return idle(100);
    }

    public Device type(String key, String text) {
        return type(key, -1, text);
    }

    public Device type(String key, int index, String text) {
        View v = pick(key, index, true);
        if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + key);
        ((EditText) v).setText(text);
        return idle(50);
    }

    /** The keyboard's action key on a field. */
    public Device enter(String key) {
        TextView field = (TextView) pick(key, -1);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
        return idle(100);
    }

    /**
     * Scrolls a list or scroll view (and those around it) until its row n shows; for any other
     * key, until the nth view with it (a card's button below the screen) shows.
     */
    public Device scroll(String key, int n) {
        List<View> found = matches(key, false);
        if (found.isEmpty()) throw new IllegalArgumentException("nothing shows " + key);
        View v = found.get(0);
        if (v instanceof RecyclerView || v instanceof AdapterView || v instanceof ScrollView || v instanceof NestedScrollView) {
            scroll(v, n);
        } else {
            sight(found.get(n));
        }
        return idle(100);
    }

    /** Scrolls what holds the view until it shows. */
    private void sight(View target) {
        target.requestRectangleOnScreen(new Rect(0, 0, target.getWidth(), target.getHeight()), true);
        idle(100);
    }

    private View scroll(View v, int n) {
        if (v instanceof RecyclerView) ((RecyclerView) v).scrollToPosition(n);
        else if (v instanceof AbsListView) ((AbsListView) v).setSelection(n);
        idle(100);
        View target = v instanceof RecyclerView || v instanceof AdapterView ? row(v, n)
                : ((ViewGroup) ((ViewGroup) v).getChildAt(0)).getChildAt(n);
        sight(target);
        return v;
    }

    /** Drags a row of a reorderable list from one place to another, one step at a time. */
    public Device drag(String key, int from, int to) {
        RecyclerView rv = (RecyclerView) pick(key, -1);
        BaseItemDraggableAdapter<?, ?> a = (BaseItemDraggableAdapter<?, ?>) rv.getAdapter();
        RecyclerView.ViewHolder held = rv.findViewHolderForAdapterPosition(from);
        a.onItemDragStart(held);
        for (int p = from; p != to; p += Integer.signum(to - from)) {
            a.onItemDragMoving(held, rv.findViewHolderForAdapterPosition(p + Integer.signum(to - from)));
            idle(50);
        }
        a.onItemDragEnd(held);
        return idle(50);
    }

    /** Answers the open picture chooser of the top activity with the file, as the gallery would. */
    public Device pick(File file) {
        ShadowActivity.IntentForResult req; // newest first
        do {
            req = shadowOf(top()).getNextStartedActivityForResult();
            if (req == null) throw new IllegalStateException("no picture chooser is open");
        } while (req.intent.getComponent() != null || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(req.intent.getAction()));
        shadowOf(top()).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return idle(100);
    }

    /** Shows the QR scanner view of the window the picture. */
    public Device scan(Bitmap picture) {
        List<View> all = new ArrayList<>();
        views(window(), all);
        for (View v : all) {
            if (v instanceof QRCodeView) {
                ((QRCodeView) v).decodePicture(picture);
                return idle(1000);
            }
        }
        throw new IllegalStateException("no scanner shows");
    }

    private static void views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
    }

    /** Starts an activity of the manifest by its class name, as `am start` would. */
    public Device open(String name) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                app.startActivity(new Intent().setClassName(app, a.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return idle(300);
            }
        }
        throw new IllegalArgumentException("no activity " + name);
    }

    private static List<StatusBarNotification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return List.of(shadowOf(nm).getActiveNotifications());
    }

    /** Taps notification n of the shade, firing its intent. */
    public Device notification(int n) throws PendingIntent.CanceledException {
        notifications().get(n).getNotification().contentIntent.send();
        return idle(300);
    }

    private static PopupMenu popup() {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        return menu != null && shadowOf(menu).isShowing() ? menu : null;
    }

    /** Picks an item of the top activity's options menu. */
    public Device menu(String idName) {
        shadowOf(top()).clickMenuItem(id(idName));
        return idle(100);
    }

    public Device back() {
        Dialog d = dialog();
        if (popup() != null) popup().dismiss();
        else if (d != null) d.cancel();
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
        PopupMenu popup = popup();
        for (int i = 0; popup != null && i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.isVisible()) sb.append("popup ").append(idName(item.getItemId())).append(" \"").append(item.getTitle()).append("\"\n");
        }
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            if (toast() != null) sb.append("toast: ").append(toast()).append('\n');
        }
        List<StatusBarNotification> shade = notifications();
        for (int i = 0; i < shade.size(); i++) {
            StatusBarNotification n = shade.get(i);
            if (notified.add(n.getKey() + n.getPostTime())) {
                sb.append("notification ").append(i).append(": ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" - ").append(n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        sunmiPrinted = printed(SunmiPrinterStandIn.JOURNAL, sunmiPrinted, sb);
        iminPrinted = printed(PrinterHelper.JOURNAL, iminPrinted, sb);
        return sb.toString();
    }

    /** The lines a built-in printer printed since the last dump. */
    private static int printed(List<String> journal, int from, StringBuilder sb) {
        synchronized (journal) {
            if (journal.size() < from) from = 0;
            for (String line : journal.subList(from, journal.size())) sb.append("printed: ").append(line.replace("\n", "\n         ")).append('\n');
            return journal.size();
        }
    }

    private static void dump(View v, StringBuilder sb, String indent) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        String name = v.getId() > 0 ? idName(v.getId()) : null;
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()).replace('\n', ' ') : null;
        if (name != null || (text != null && !text.isEmpty())) {
            sb.append(indent).append(name == null ? "-" : name).append(' ').append(v.getClass().getSimpleName());
            if (text != null && !text.isEmpty()) sb.append(" \"").append(text).append('"');
            if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            if (v instanceof TextView && ((TextView) v).getError() != null) sb.append(" error: ").append(((TextView) v).getError());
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
