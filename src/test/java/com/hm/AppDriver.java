/*
 * Acts as the Android system for the app under Robolectric. launch puts a first activity on a
 * stack. Each round of runUntil idles the main looper and starts the activities that the app asked
 * for since the last round, answering permission requests instead of starting them. It then pops
 * finished activities, hands their result to the activity that asked and resumes the one below.
 * The stack, the errors list and the started names are the driver's state, which tests read;
 * static helpers find views, read shown texts, tap like a finger and draw screenshots.
 */
package com.hm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.hm.app.MainActivity;
import com.hm.scom.OkHttpClientFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Plays the system's part for the app under Robolectric: starts the activities that the app asks
 * for (the launcher first), keeps them as a task stack, hands a finished activity's result to the
 * one that started it for a result, and lets the main looper and the app's background threads run.
 */
public final class AppDriver {

    /**
     * One activity of the stack: its controller, the activity that started it for a result, and
     * that request code; for a plain start, parent is null and the code is -1.
     */
    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity parent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity parent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Index 0 is the bottom of the task, and the last entry is the activity on top.
     */
    private final List<Entry> stack = new ArrayList<>();
    /** What failed on the main thread while the app ran. */
    public final List<Throwable> errors = new ArrayList<>();
    /** Names of the activities started so far, in order. */
    public final List<String> started = new ArrayList<>();

    public AppDriver() {
        touchMode();
        // A failure on one of the app's background threads is reported; the app goes on running.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // The default handler is set for the whole JVM: the driver made last collects the
            // errors of every thread that has no handler of its own.
            errors.add(e);
            report("!! error on thread " + thread.getName() + ": ", e);
        });
    }

    /**
     * Prints the error, then at most six of its stack frames from the com.hm. packages; frames of
     * other packages are skipped and don't count toward the six.
     */
    private static void report(String what, Throwable e) {
        System.out.println(what + e);
        int shown = 0;
        for (StackTraceElement frame : e.getStackTrace()) {
            if (frame.getClassName().startsWith("com.hm.") && shown++ < 6) {
                System.out.println("!!     at " + frame);
            }
        }
    }

    /**
     * The screens opened from now on are in touch mode, as on a phone that the user touches: no view
     * takes the focus by itself (the host's windows are not, and a start page's auto-playing message
     * bar that took the focus scrolled the page back to itself at each turn).
     */
    public static void touchMode() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** Starts an activity as the launcher would. */
    public Activity launch(Intent intent) {
        // No parent and request code -1: the launcher asks for no result.
        start(intent, null, -1);
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /**
     * Runs the app until the top activity satisfies the condition and nothing has happened for a
     * moment, or until the timeout; returns the top activity.
     */
    public Activity runUntil(Predicate<Activity> condition, long timeoutMs) {
        // quiet counts the rounds in a row in which nothing started or finished; the condition is
        // only tested after 15 of them, so a screen that is still changing isn't returned. A quiet
        // round is 20 ms of looper time plus a 20 ms sleep, about 300 ms for 15.
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            boolean busy = step();
            quiet = busy ? 0 : quiet + 1;
            Activity top = top();
            if (quiet >= 15 && top != null && condition.test(top)) {
                return top;
            }
            if (!busy) {
                sleep(20);
            }
        }
        // On timeout the top is returned whether or not it meets the condition; callers check it.
        return top();
    }

    /** Runs until the top activity is an instance of the class. */
    public <T extends Activity> T runUntilTop(Class<T> activityClass, long timeoutMs) {
        Activity top = runUntil(activityClass::isInstance, timeoutMs);
        // A null top fails isInstance and so also ends in the AssertionError.
        if (!activityClass.isInstance(top)) {
            throw new AssertionError("expected " + activityClass.getSimpleName() + " on top, got "
                    + (top == null ? "none" : top.getClass().getSimpleName()) + "; started: " + started);
        }
        return activityClass.cast(top);
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds; the app's background
     * threads and the server answer in real time meanwhile. Fails after 20 s.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Unlike runUntil, this starts and pops no activities: it only runs the main looper and
        // checks after each 20 ms of looper time, and the 20 s are real time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor("the condition", condition);
    }

    /**
     * Waits until the app's requests in flight have ended, as a test ends: one answered after the
     * test would write the app's preferences while Robolectric resets them, and that write never ends.
     */
    public static void waitForRequestsToEnd() {
        // The app's shared OkHttp client is read; runningCallsCount is the number of calls its
        // dispatcher is executing now.
        waitFor("the app's requests to end", () -> OkHttpClientFactory.getOkHttpClient(RuntimeEnvironment.getApplication())
                .dispatcher().runningCallsCount() == 0);
    }

    /** One round: the main looper's work (its clock moved on by a round's time), then started and finished activities. */
    private boolean step() {
        try {
            // idleFor moves the looper's clock on 20 ms and runs the tasks that fall due in that
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        } catch (RuntimeException | Error e) {
            // A failure in one task of the main looper is reported, the app goes on running.
            errors.add(e);
            report("!! error on the main thread: ", e);
        }
        boolean busy = false;
        // The activities that the app started since the last round, in the order that it started
        // them: the host's queues give the newest first. Every start is in both, the plain one and
        // the one with request codes.
        Activity asker = top();
        // Keyed by identity: the same Intent object sits in both queues, and two starts with alike
        // intents stay apart.
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        for (ShadowActivity.IntentForResult r; asker != null && (r = shadowOf(asker).getNextStartedActivityForResult()) != null; ) {
            requestCodes.put(r.intent, r.requestCode);
        }
        List<Intent> asked = new ArrayList<>();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Each newer intent goes to the front, which turns the newest-first queue into the
            // order of starting.
            asked.add(0, next);
        }
        for (Intent intent : asked) {
            int requestCode = requestCodes.getOrDefault(intent, -1);
            // A permission request arrives as a started intent with this action; it is answered on
            // the asker rather than started.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                allow(asker, requestCode);
            } else {
                start(intent, requestCode >= 0 ? asker : null, requestCode);
            }
            busy = true;
        }
        // Walking from the top down means that removing index i shifts only entries already seen.
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                stack.remove(i);
                if (!activity.isDestroyed()) {
                    // finish only marks an activity; the driver runs it down to destroyed, as the
                    // system would.
                    entry.controller.pause().stop().destroy();
                }
                // A result goes back only for a start with a request code whose asker is still
                // alive.
                if (entry.requestCode >= 0 && entry.parent != null && !entry.parent.isDestroyed()) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(entry.parent).callOnActivityResult(entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                // After the removal, i equal to the size means the removed entry was the top. With
                // three entries and the top at index 2 finishing, the size drops to 2 and entry 1
                // is restarted and resumed; a finished middle entry leaves the top alone.
                if (i == stack.size() && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).controller.restart().resume();
                }
                busy = true;
            }
        }
        return busy;
    }

    /** The system's permission question: the user allows what the app asks for. */
    private void allow(Activity activity, int requestCode) {
        // Every permission asked for is granted; a new int array is all zeros, which is
        // PackageManager.PERMISSION_GRANTED for each one.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(requestCode, asked, new int[asked.length]);
    }

    private void start(Intent intent, Activity parent, int requestCode) {
        Class<? extends Activity> activityClass = activityClass(intent);
        Object fragment = intent.getSerializableExtra(MainActivity.EXTRA_FRAGMENT);
        // A name gets the fragment class in brackets when the intent carries one, as in
        // "MainActivity(StartPageFragment)".
        started.add(activityClass.getSimpleName()
                + (fragment instanceof Class ? "(" + ((Class<?>) fragment).getSimpleName() + ")" : ""));
        // CLEAR_TASK marks every activity finishing; the next round pops them without resuming
        // any, since the new activity sits above them.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).controller.get();
                if (!a.isFinishing()) {
                    a.finish();
                }
            }
        }
        for (Entry entry : stack) {
            Activity existing = entry.controller.get();
            // With CLEAR_TOP, SINGLE_TOP or REORDER_TO_FRONT, a live instance of the class is
            // reused: everything above it is finished, the intent reaches it through onNewIntent,
            // and no new activity is built.
            if (existing.getClass() == activityClass && !existing.isFinishing()
                    && (intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)) != 0) {
                int index = stack.indexOf(entry);
                for (int i = stack.size() - 1; i > index; i--) {
                    stack.get(i).controller.get().finish();
                }
                entry.controller.newIntent(intent);
                return;
            }
        }
        Activity previous = top();
        // The covered activity is paused and stopped before the new one is created, in the order
        // the system uses.
        if (previous != null && !previous.isFinishing()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        // The entry goes on the stack before setup, so an activity whose setup failed still stays
        // as the top.
        stack.add(new Entry(controller, parent, requestCode));
        try {
            // setup runs create, start and resume and makes the activity visible; a failure is
            // recorded and the run goes on.
            controller.setup();
        } catch (RuntimeException | Error e) {
            errors.add(e);
            report("!! error while starting " + activityClass.getSimpleName() + ": ", e);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work: the class comes from the intent's component, which must
            // be set and loadable.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the top activity (and a dialog over it) shows, one a line. */
    public List<String> shownTexts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) {
            collectTexts(top().getWindow().getDecorView(), texts);
        }
        // Only the latest dialog counts, and its texts follow the activity's.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collectTexts(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts of the shown text views under the root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    /** Whether a shown text view under the root holds the text. */
    public static boolean shows(View root, String text) {
        // A partial match counts: a shown text "Up to 50% off" holds "50%".
        return texts(root).stream().anyMatch(shown -> shown.contains(text));
    }

    /** The first view of the type under the root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        return find(root, type, 0);
    }

    /** The index-th view of the type under the root, in layout order, or null. */
    public static <T extends View> T find(View root, Class<T> type, int index) {
        List<T> all = all(root, type);
        // The index starts at 0, and the result is null when fewer views match.
        return all.size() > index ? all.get(index) : null;
    }

    /** The views of the type under the root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order, depth first: a parent comes before its children and the root itself is
        // included; unlike collectTexts, hidden views count too.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are skipped.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Draws the top activity's window into a PNG file. The host draws no frames of its own, so
     * what starts animating when first drawn (list rows fading in) is drawn once, then again after
     * the app ran for a moment, as a user would see it.
     */
    public File screenshot(File file) throws IOException {
        // A top activity must exist. The first draw starts what animates on drawing, and the
        // second shows it a second of looper time later.
        View decor = top().getWindow().getDecorView();
        draw(decor);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Bitmap bitmap = draw(decor);
        // The file needs a parent directory in its path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Draws the window at the host's clock, as a frame of the phone's screen. */
    private static Bitmap draw(View decor) {
        drawingTimeNow(decor);
        // createBitmap refuses a zero size, so a view that is not laid out (0 by 0) gives a 1 by 1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Taps the view as a finger does: a touch at its centre, given to its window, which hands it
     * to whatever view is drawn there. A view of no size, hidden or off its window fails.
     */
    public static void tap(View view) {
        if (!onScreen(view)) {
            throw new AssertionError("not on screen to tap: " + view);
        }
        // the host draws no frames: the screen is drawn once, so that scrolls that move while
        // drawing have ended as on a phone, where a scrolling list takes a touch to stop it
        draw(view.getRootView());
        float[] centre = centre(view);
        float x = centre[0];
        float y = centre[1];
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        // DOWN and UP at one point, the UP 50 ms later, make a short tap. The root view routes
        // them by hit testing to the view drawn there, which may not be the view passed in.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs what the touch posted to the main looper, such as the click itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the view is shown, has a size and has its centre inside its window. */
    public static boolean onScreen(View view) {
        float[] centre = centre(view);
        float x = centre[0];
        float y = centre[1];
        // The centre is checked against the root view's size, so a view partly off its window
        // still counts while its centre is inside.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && x >= 0 && y >= 0 && x < view.getRootView().getWidth() && y < view.getRootView().getHeight();
    }

    /** Where the view's centre is drawn in its window, through its and its parents' moves and turns. */
    private static float[] centre(View view) {
        // Starts at the centre in the view's own coordinates. At each level it applies the view's
        // matrix (translation, scale, rotation), adds the view's place in its parent and subtracts
        // the parent's scroll. Example: a 100 by 40 view at 10,200 in a parent scrolled down 150
        // gives 50,20, then 60,220, then 60,70.
        float[] point = {view.getWidth() / 2f, view.getHeight() / 2f};
        for (View v = view; ; v = (View) v.getParent()) {
            v.getMatrix().mapPoints(point);
            point[0] += v.getLeft();
            point[1] += v.getTop();
            // The root's parent is not a View, and there the point is in window coordinates.
            if (!(v.getParent() instanceof View)) {
                return point;
            }
            point[0] -= ((View) v.getParent()).getScrollX();
            point[1] -= ((View) v.getParent()).getScrollY();
        }
    }

    /**
     * The window's drawing time is the host's clock: a window drawn outside a frame keeps the
     * time of its last frame, and animations that run while drawing (list rows fading in) would
     * be drawn at their start.
     */
    private static void drawingTimeNow(View decor) {
        try {
            // The private fields are reached by reflection; if either is missing or the view isn't
            // attached, the failure is swallowed.
            java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(decor);
            java.lang.reflect.Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, android.os.SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException | NullPointerException e) {
            // drawn at the time that the window has
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so that callers can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
