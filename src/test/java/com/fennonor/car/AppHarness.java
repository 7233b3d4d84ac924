package com.fennonor.car;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.server.RKServer;
import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.activity.fragment.BatteryContentFragment;
import com.fennonor.car.activity.fragment.UeContentFragment;
import com.garvatec.ble.HexString;
import com.garvatec.convert.RkFieldConverter;
import com.github.johnpersano.supertoasts.SuperToast;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.device.BikeController;

/**
 * Starts the app as its host would: the server stand-in on a free port (rk.server points at it),
 * the device stand-in for every seeded vehicle (holding the server's mileage, battery readings and
 * faults), then the manifest's launcher activity. Used by the
 * start command (AppStart) and the job tests.
 */
public final class AppHarness {
    public static final String PASSWORD = "123456";

    public final RKServer server;
    /** The activities alive since start, with whether each is started and resumed. */
    private final Map<Activity, int[]> activities = new LinkedHashMap<>();

    private AppHarness(RKServer server) {
        this.server = server;
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Lifecycle());
    }

    public static AppHarness start() {
        RKServer server = RKServer.startLocal();
        // A new process of the app: nothing connected, no toast queued from an earlier run.
        UeContentFragment.isConnected = false;
        BatteryContentFragment.isConnected = false;
        SuperToast.cancelAllSuperToasts();
        for (String name : new String[]{"userApi", "ueApi", "orderApi", "uploadApi", "payApi"}) {
            try {
                Field field = RKServerApi.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Store.Vehicle vehicle : server.store().vehicles()) {
            BikeController controller = BikeController.install(vehicle.mac, vehicle.authCode);
            controller.setMileage((int) vehicle.totalMiles);
            controller.setVoltage((int) Math.round(vehicle.voltage * 100));
            controller.setCapacity(vehicle.remainCapacity);
            controller.setSoh(vehicle.soh);
            try {   // the server holds the controller's fault frame less its status byte
                RkFieldConverter.bytes2entity(controller.faults(), HexString.hexToBytes("00" + vehicle.fault));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return new AppHarness(server);
    }

    /**
     * Takes every activity still alive through pause, stop and destroy, as the host does when the
     * app goes away, so that no poll of this run reaches the next one; then stops the server.
     */
    public void stop() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        List<Activity> alive = new ArrayList<>(activities.keySet());
        Collections.reverse(alive);
        for (Activity activity : alive) {
            int[] state = activities.get(activity);
            if (state[1] > 0) {
                instrumentation.callActivityOnPause(activity);
            }
            if (state[0] > 0) {
                instrumentation.callActivityOnStop(activity);
            }
            instrumentation.callActivityOnDestroy(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    private final class Lifecycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activities.put(activity, new int[2]);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            activities.get(activity)[0] = 1;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            activities.get(activity)[1] = 1;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            activities.get(activity)[1] = 0;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activities.get(activity)[0] = 0;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activities.remove(activity);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in through the app's own user service, which keeps the account in the local store. */
    public void login(String phone) {
        RKServices.getUserService().getAuthToken(context(), phone, PASSWORD).toBlocking().first();
    }

    /** The activity that the manifest's MAIN/LAUNCHER filter names, set up and shown. */
    public static Activity launch() {
        Context context = context();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        try {
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            intent.setClassName(context, info.activityInfo.name);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given real time, so that answers from background threads land. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of the shown TextViews below the view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screenshots/NAME.png and gives the file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /** Runs the main looper until the text shows below the view, for at most maxMillis; gives the texts. */
    public static List<String> runUntilShown(View view, String text, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        List<String> texts = visibleTexts(view);
        while (!texts.contains(text) && System.currentTimeMillis() < end) {
            run(100);
            texts = visibleTexts(view);
        }
        return texts;
    }

    /** The class names of the activities the activity started, oldest first, consumed. */
    public static List<String> startedActivities(Activity activity) {
        List<String> names = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(0, intent.getComponent().getClassName());
        }
        return names;
    }

    /** The first TextView below the view whose text is exactly this, or null. */
    public static View viewWithText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
