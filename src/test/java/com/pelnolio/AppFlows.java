package com.pelnolio;

import static org.junit.Assert.fail;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Steps the app's tests share: waiting for the server stand-in's replies, and logging in as a user does. */
public final class AppFlows {
    private AppFlows() {
    }

    /** Runs the main looper until the condition holds; Volley answers on its own threads. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the account and password on the login screen and taps the login button. */
    public static void typeAndLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.entry).performClick();
    }

    /** The next start of the given activity, waiting for it; other starts (permission requests) are passed over. */
    public static Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(activity.getName()));
        return started[0];
    }

    /** Logs in through the login screen and opens the main screen that login starts. */
    public static MainActivity loginToMain(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        typeAndLogin(login, account, password);
        Intent main = awaitStarted(MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    /** Runs each service the app has started since the last call, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> service = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
    }

    /**
     * The listener of the given type that the app registered on an SDK object (AMap keeps them in its
     * internal delegate), found by walking the object's fields.
     */
    public static <T> T registered(Object sdkObject, Class<T> type) {
        Object found = find(sdkObject, type, new java.util.IdentityHashMap<>(), 0);
        if (found == null) {
            fail("no " + type.getSimpleName() + " registered");
        }
        return type.cast(found);
    }

    private static Object find(Object object, Class<?> type, java.util.Map<Object, Boolean> seen, int depth) {
        if (object == null || depth > 4 || seen.put(object, true) != null || object.getClass().isArray()
                || object.getClass().getName().startsWith("java.") || object.getClass().getName().startsWith("android.")) {
            return null;
        }
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(object);
                    if (type.isInstance(value)) {
                        return value;
                    }
                    Object deeper = find(value, type, seen, depth + 1);
                    if (deeper != null) {
                        return deeper;
                    }
                } catch (RuntimeException | IllegalAccessException e) {
                    // a field the JVM does not open: not where the SDK keeps listeners
                }
            }
        }
        return null;
    }

    /** A private field of the app's, where the app keeps what it drew on the map (AMap draws nothing here). */
    public static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets slides and scrolls run to their end: the display draws the window's frames as time passes. */
    public static void frames(View root) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
