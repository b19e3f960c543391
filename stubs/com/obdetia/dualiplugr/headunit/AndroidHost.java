package com.obdetia.dualiplugr.headunit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the part of Android that Robolectric leaves out, shared by the start class and the
 * flow tests: it runs the main looper, builds each activity of this package that the app starts
 * (pausing the one below), destroys those that finish (resuming the one below and handing it
 * the result it asked for), answers the
 * Bluetooth-enable request as the user chooses, and lets the head unit advertise while it runs.
 */
public class AndroidHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stopped = new ArrayList<>();
    /** Activities started for a result: their request code and the activity that asked. */
    private final Map<ActivityController<? extends Activity>, Integer> requestCodes = new HashMap<>();
    private final Map<ActivityController<? extends Activity>, Activity> openers = new HashMap<>();
    /** What the user answers when the app asks to turn Bluetooth on. */
    public boolean allowBluetooth = true;
    /** Each screen reached, in order, by class name. */
    public final List<String> screens = new ArrayList<>();

    public AndroidHost(boolean bluetoothOn) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
    }

    /** Starts the launcher activity as the home screen does, then runs the app for 3 s. */
    public void launch(Class<? extends Activity> launcher) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        run(3000);
    }

    /** Runs the app for the given simulated time, in steps of 100 ms. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            HeadUnitBluetooth.advertise();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            while (step()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * One pass: destroys the finished activities, then starts the next activity the app asked for;
     * true when something changed. An activity is built after the finished ones are gone, since
     * building it runs the looper and the replies it brings must not reach them.
     */
    private boolean step() {
        boolean changed = destroyFinished();
        ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        if (started == null) return changed;
        Intent intent = started.intent;
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            // Sets the adapter at once, with no prompt, unlike Android, which shows the user a
            // system dialog and enables Bluetooth only if the user agrees there.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(allowBluetooth);
            shadowOf(top()).callOnActivityResult(started.requestCode,
                    allowBluetooth ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        } else if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null && !stopped.contains(below)) {
                below.pause().stop();
                stopped.add(below);
            }
            screens.add(intent.getComponent().getShortClassName().replaceFirst("^\\.", ""));
            try {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
                if (started.requestCode >= 0 && below != null) {
                    requestCodes.put(c, started.requestCode);
                    openers.put(c, below.get());
                }
                stack.add(c.setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Destroys each finished activity; the one left on top resumes unless another is starting. */
    private boolean destroyFinished() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            stack.remove(i);
            if (!stopped.remove(c)) c.pause().stop();
            c.destroy();
            Integer requestCode = requestCodes.remove(c);
            Activity opener = openers.remove(c);
            if (requestCode != null && !opener.isFinishing()) {
                shadowOf(opener).callOnActivityResult(requestCode, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
            }
            changed = true;
        }
        ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && stopped.contains(top) && shadowOf(app).peekNextStartedActivityForResult() == null) {
            stopped.remove(top);
            top.restart().resume();
            changed = true;
        }
        return changed;
    }

    /** The activity on top, or null when the app has none open. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The open activities, bottom first. */
    public List<Activity> open() {
        List<Activity> all = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) all.add(c.get());
        return all;
    }
}
