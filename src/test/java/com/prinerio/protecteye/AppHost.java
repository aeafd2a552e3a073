package com.prinerio.protecteye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.prinerio.protecteye.accessibility.FloatAccessService;
import com.prinerio.protecteye.filter.ColorManager;
import com.prinerio.protecteye.util.FilterState;
import com.prinerio.protecteye.util.cache.LiveDataCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Plays the system around the app in Robolectric, and does no more: the launcher start, and the
 * services that the app starts or binds. Binding creates the real service (Robolectric's
 * robolectric.bindRealServices, set in the pom); HostContextImpl reports startService,
 * stopService, bindService and unbindService here, so that a started service is created, gets
 * onStartCommand, connects the bindings that wait for it, and lives until it is stopped and no
 * BIND_AUTO_CREATE binding holds it, as on Android.
 */
public final class AppHost {
    /** Stands in for the started state among a service's connections, so unbinding spares it. */
    private static final ServiceConnection STARTED = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Each binding's intent and flags, and the bindings that wait for their service to start. */
    private static final Map<ServiceConnection, Intent> INTENTS = new HashMap<>();
    private static final Map<ServiceConnection, Integer> FLAGS = new HashMap<>();
    private static final Set<ServiceConnection> WAITING = new HashSet<>();

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches and resumes the manifest's MAIN/LAUNCHER activity, then settles its services. */
    public static ActivityController<? extends Activity> launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return launch(main);
    }

    /** The app as a user opens it: the main screen, its services running and bound. */
    public static IndexActivity main() {
        return (IndexActivity) launch().get();
    }

    /** Launches the next activity that the app started. */
    public static Activity next() {
        return launch(shadowOf(app()).getNextStartedActivity()).get();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** Installs an app that handles the intent, as a browser, mail app or chooser would. */
    public static void resolvable(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "Handler";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The filter layer's colour, alpha included. */
    public static int filterColour() {
        return ((ColorDrawable) overlays().get(0).getBackground()).getColor();
    }

    /** Launches the activity that the intent names, as the system would for startActivity. */
    public static ActivityController<? extends Activity> launch(Intent intent) {
        // reset empties the colour list: like a new process, the app loads it when an activity first asks.
        if (ColorManager.getInstance().getColorItems().isEmpty()) {
            call(ColorManager.getInstance(), "loadColors");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * What a new process starts without: the app's static state. Called after each test, before the
     * next test's Application is created.
     */
    public static void reset() {
        setStatic(ScreenFilterService.class, "filterView", null);
        setStatic(ScreenFilterService.class, "projectionIntent", null);
        setStatic(ScreenFilterService.class, "sIsRunning", false);
        setStatic(ScreenFilterService.class, "sIsCapturingScreen", false);
        setStatic(ScreenFilterManager.class, "instance", null);
        setStatic(FloatAccessService.class, "instance", null);
        ((Map<?, ?>) field(LiveDataCache.getInstance(), "liveDataMap")).clear();
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        FilterState.getInstance().setPaused(false);
        ColorManager colors = ColorManager.getInstance();
        ((List<?>) field(colors, "colorItems")).clear();
        setField(colors, "selectedIndex", 0);
        INTENTS.clear();
        FLAGS.clear();
        WAITING.clear();
        TimeZone.setDefault(ZONE);
    }

    /** Moves the local clock to half past the given hour of today (or of the day next to it). */
    public static void clockAt(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = Math.floorMod(hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
        if (offset > 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    /** Moves the local clock to half past the given hour on the first day of this or next month. */
    public static void firstOfMonthAt(int hour) {
        long now = System.currentTimeMillis();
        Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if (first.get(Calendar.DAY_OF_MONTH) > 15) {
            first.add(Calendar.MONTH, 1);
        }
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.set(Calendar.HOUR_OF_DAY, hour);
        first.set(Calendar.MINUTE, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) (first.getTimeInMillis() - now), "first"));
    }

    /** Runs the main looper until the app's posted work, service starts and stops included, is done. */
    public static void settle() {
        ShadowLooper.idleMainLooper();
        for (Object record : records().values().toArray()) {
            Service service = service(record);
            if (service != null && shadowOf(service).isStoppedBySelf() && connections(record).contains(STARTED)) {
                stop(component(record));
                ShadowLooper.idleMainLooper();
            }
        }
    }

    /**
     * startService: Android creates the service if it is not running (so that a binding without
     * BIND_AUTO_CREATE, waiting for it, connects) and then delivers onStartCommand, both after the
     * caller's current message.
     */
    static void started(Intent intent) {
        ComponentName component = intent.getComponent();
        Object record = records().get(component);
        if (record == null) {
            record = newRecord(component);
            records().put(component, record);
            Object created = record;
            new Handler(Looper.getMainLooper()).post(() -> call(created, "create"));
            connectWaiting(record);
        }
        Object target = record;
        connections(record).add(STARTED);
        new Handler(Looper.getMainLooper()).post(() -> service(target).onStartCommand(intent, 0, 1));
    }

    /** stopService: the service goes unless a BIND_AUTO_CREATE binding holds it. */
    static void stopped(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> stop(intent.getComponent()));
    }

    /**
     * bindService: keeps the binding's intent and flags. A binding without BIND_AUTO_CREATE to a
     * service that is not running waits for its start; one that the service has already is not
     * connected twice. Returns true when the host has handled the call.
     */
    static boolean bound(Intent intent, ServiceConnection connection, int flags) {
        INTENTS.put(connection, intent);
        FLAGS.put(connection, flags);
        Object record = records().get(intent.getComponent());
        if (record == null && (flags & Context.BIND_AUTO_CREATE) == 0) {
            WAITING.add(connection);
            return true;
        }
        return record != null && connections(record).contains(connection);
    }

    /** unbindService: a waiting binding just ends; a bound one may leave its service unheld. */
    static void unbound(ServiceConnection connection, Runnable unbind) {
        if (!WAITING.remove(connection)) {
            Object record = byConnection().get(connection);
            unbind.run();
            if (record != null) {
                release(record);
            }
        }
    }

    /** The views that the app has added over other apps: the filter layer and the screenshot preview. */
    public static List<View> overlays() {
        ShadowWindowManagerImpl manager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = new ArrayList<>();
        for (View view : manager.getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                views.add(view);
            }
        }
        return views;
    }

    /** The running instance of the service, or null. */
    public static <T extends Service> T service(Class<T> type) {
        Object record = records().get(new ComponentName(app(), type));
        return record == null ? null : type.cast(service(record));
    }

    private static void stop(ComponentName component) {
        Object record = records().get(component);
        if (record != null && connections(record).remove(STARTED)) {
            release(record);
        }
    }

    /**
     * Android destroys a service that is no longer started unless a BIND_AUTO_CREATE binding holds
     * it. Its other bindings stay: they are told the service is gone and connect again when it
     * next starts.
     */
    private static void release(Object record) {
        Set<ServiceConnection> connections = connections(record);
        ComponentName component = component(record);
        for (ServiceConnection connection : connections) {
            if (connection == STARTED || (FLAGS.getOrDefault(connection, 0) & Context.BIND_AUTO_CREATE) != 0) {
                return;
            }
        }
        if (records().get(component) != record) {
            return;
        }
        records().remove(component);
        byConnection().keySet().removeAll(connections);
        WAITING.addAll(connections);
        call(record, "unbindAndDestroy");
        for (ServiceConnection connection : connections) {
            connection.onServiceDisconnected(component);
        }
    }

    /** The bindings that wait for this service join it and connect once it is created. */
    private static void connectWaiting(Object record) {
        ComponentName component = component(record);
        for (Iterator<ServiceConnection> waiting = WAITING.iterator(); waiting.hasNext(); ) {
            ServiceConnection connection = waiting.next();
            Intent intent = INTENTS.get(connection);
            if (component.equals(intent.getComponent())) {
                waiting.remove();
                connections(record).add(connection);
                byConnection().put(connection, record);
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (byConnection().get(connection) == record) {
                        connection.onServiceConnected(component, (IBinder) call(record, "bind", intent));
                    }
                });
            }
        }
    }

    private static Object newRecord(ComponentName component) {
        try {
            Constructor<?> constructor = Class.forName("org.robolectric.shadows.RealBoundServices$ServiceRecord")
                    .getDeclaredConstructor(ComponentName.class);
            constructor.setAccessible(true);
            return constructor.newInstance(component);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<ComponentName, Object> records() {
        return (Map<ComponentName, Object>) field(boundServices(), "records");
    }

    @SuppressWarnings("unchecked")
    private static Map<ServiceConnection, Object> byConnection() {
        return (Map<ServiceConnection, Object>) field(boundServices(), "recordsByConnection");
    }

    private static Object boundServices() {
        return field(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
    }

    @SuppressWarnings("unchecked")
    private static Set<ServiceConnection> connections(Object record) {
        return (Set<ServiceConnection>) field(record, "connections");
    }

    private static Service service(Object record) {
        return (Service) field(record, "service");
    }

    private static ComponentName component(Object record) {
        return (ComponentName) field(record, "component");
    }

    static Object field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name + " in " + target.getClass());
    }

    private static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
