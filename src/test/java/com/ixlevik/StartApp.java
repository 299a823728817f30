package com.ixlevik;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;
import standin.AgencyServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/**
 * README's start command: runs the app as Android would (the manifest's Application, then its launcher activity),
 * prints the screen's visible texts and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The manifest's services that bindServices created, by class name. */
    public static final Map<String, Service> services = new HashMap<>();
    private static int lastStartId = 0;
    /** The launcher activity that launch() started. */
    public static ActivityController<? extends Activity> launched;

    /** Robolectric binds no service by itself: the manifest's services are created and their binders handed to bindService. */
    public static void bindServices(Application app) throws Exception {
        services.clear();
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Intent intent = new Intent().setComponent(new ComponentName(app, type));
            Service service = Robolectric.buildService(type, intent).create().get();
            services.put(info.name, service);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
    }

    /**
     * Robolectric only records startService: hands each recorded start to the onStartCommand of the instance that
     * bindServices created, as Android would (one instance per service). Returns how many starts were delivered.
     */
    public static int deliverStartedServices(Application app) {
        int delivered = 0;
        for (Intent intent; (intent = Shadows.shadowOf(app).getNextStartedService()) != null; delivered++) {
            services.get(intent.getComponent().getClassName()).onStartCommand(intent, 0, ++lastStartId);
        }
        return delivered;
    }

    /**
     * Android creates the manifest's providers when the process starts; Robolectric only when one is first asked for.
     * Each one is created now, as the process would have done (androidx.startup's InitializationProvider starts
     * ProcessLifecycleOwner, which tells the app when it comes to the foreground).
     */
    public static void createProviders(Application app) throws Exception {
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ShadowContentResolver.getProvider(new Uri.Builder().scheme("content").authority(info.authority.split(";")[0]).build());
        }
    }

    public static Activity launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        createProviders(context);
        bindServices(context);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        launched = Robolectric.buildActivity(type, main).setup().visible();
        ShadowLooper.idleMainLooper();
        return launched.get();
    }

    /**
     * Runs the main looper (background work posts back to it) until the condition holds; fails after 20 s. Each
     * round lets a frame's time pass: while a layout waits for the next frame, the looper holds back other messages.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    public static List<String> visibleTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
        return texts;
    }

    public static void picture(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        AgencyServer server = new AgencyServer(443);
        server.start();
        Activity activity = launch();
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + text);
        picture(activity, "target/start.png");
        System.out.println("Picture: target/start.png");
        server.stop();
    }
}
