package com.jt.heydo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.f1llib.requestdata.ExecutorTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the system would under Robolectric: starts activities the app starts, finishes
 * those it finishes (handing results back), and lets the main thread and the network run.
 */
public class AppDriver {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> startIntents = new ArrayList<>();
    /** Intents the app started for activities outside it (camera, gallery, installer, browser). */
    public final List<Intent> external = new ArrayList<>();

    /** Starts the launcher activity that the manifest names. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Starts an activity the way the app's own startActivity would. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> top = top();
            if (top != null) {
                top.pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            if (top != null && !top.get().isFinishing()) {
                top.stop();
            }
            stack.add(controller);
            startIntents.add(intent);
            reportTop();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity current() {
        return top() == null ? null : top().get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Lets the app run for this long on its clock, following what it starts and finishes. */
    public void run(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        while (SystemClock.uptimeMillis() < end) {
            step();
        }
    }

    /** Runs until the condition holds; fails after ten seconds of the app's clock. */
    public void until(String what, java.util.function.BooleanSupplier condition) {
        long end = SystemClock.uptimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + current() + " " + texts());
            }
            step();
        }
    }

    /**
     * Waits (in real time, up to ten seconds) for the requests on the wire, as a device's clock
     * would not run ahead of its network; then moves the app's clock on by 50 ms.
     */
    private void step() {
        java.util.concurrent.ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(ExecutorTask.class, "WORKERS");
        long giveUp = System.currentTimeMillis() + 10000;
        do {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (requests.getActiveCount() > 0 && System.currentTimeMillis() < giveUp);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        follow();
    }

    /** Starts what the app started and closes what it finished. */
    public void follow() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (current() != null) {
                shadowOf(current()).getNextStartedActivityForResult();
            }
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                external.add(next);
            } else {
                start(next);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(i);
                Intent started = startIntents.remove(i);
                if (i > 0) {
                    Activity below = stack.get(i - 1).get();
                    shadowOf(below).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                if (wasTop && top() != null) {
                    top().restart().start().resume();
                }
            }
        }
        reportTop();
    }

    /** What ActivityManager.getRunningTasks answers, as on a device: one task, its top activity. */
    private void reportTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = current() == null ? null : current().getComponentName();
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE))
                .setTasks(current() == null ? new ArrayList<ActivityManager.RunningTaskInfo>() : Collections.singletonList(task));
    }

    /** Closes every activity still open. */
    public void finishAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        stack.clear();
        startIntents.clear();
    }

    /** The texts shown now: the top activity's visible text views, then a showing dialog's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Clicks the view with this id in the top activity and lets the app answer. */
    public void click(int id) {
        View view = current().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id + " on " + current());
        }
        view.performClick();
        run(200);
    }
}
