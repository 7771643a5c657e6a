/*
 * Stand-in for the game engine (Cocos2d-x), which is a host and is not rebuilt. Not a test: the
 * name does not end in Test, so `mvn test` skips it. It starts the app in Robolectric from the
 * manifest's launcher activity and Application, calls the static bridges by name the way the
 * engine does through JNI, prints each call and each callback that reaches the engine's `native`
 * methods, and writes a PNG of the screen to target/engine-start.png (native graphics). Run:
 *   mvn -B test -Dtest=EngineStandIn -Dsurefire.failIfNoSpecifiedTests=false
 */
package standin.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EngineStandIn.DeviceInfoNatives.class)
public class EngineStandIn {

    /** The engine's side of TinDeviceInfo's native callback. */
    @Implements(className = "com.brinovel.libbase.info.TinDeviceInfo", isInAndroidSdk = false)
    public static class DeviceInfoNatives {
        @Implementation
        protected static void onNetworkChangeCallback(int networkStatus) {
            // Replaces the engine's native code for this callback: the status is printed and goes
            // nowhere else.
            System.out.println("engine <- native TinDeviceInfo.onNetworkChangeCallback(" + networkStatus + ")");
        }
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("host: started " + app.getClass().getName() + " and " + launcher.getName());

        call("com.brinovel.libgame.TinGameController", "showStartLoadingPic");
        call("com.brinovel.libgame.TinGameController", "onPrivacyAagreed");
        call("com.brinovel.libbase.info.TinAppInfo", "appkey");
        call("com.brinovel.libbase.info.TinAppInfo", "channel");
        call("com.brinovel.libbase.info.TinDeviceInfo", "registNetWorkStatusCallback");
        // The host's network comes up.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        shadowOf(Looper.getMainLooper()).idle();
        call("com.brinovel.libgame.TinGameController", "setDeviceOrientation", true);
        call("com.brinovel.libgame.TinGameController", "requestPermissions");
        System.out.println("host: permissions asked: "
                + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        call("com.brinovel.libgame.TinGameController", "removeStartLoadingPic");
        screenshot(activity.getWindow().getDecorView(), "target/engine-start.png");

        call("com.brinovel.libgame.TinGameController", "backKeyEvent");
        System.out.println("host: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        call("com.brinovel.libgame.TinGameController", "backKeyEvent");
        System.out.println("host: activity finishing = " + activity.isFinishing());
    }

    private static void call(String className, String name, Object... args) throws Exception {
        String call = className.substring(className.lastIndexOf('.') + 1) + "." + name
                + Arrays.toString(args).replace('[', '(').replace(']', ')');
        for (Method method : Class.forName(className).getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                System.out.println("engine -> " + call);
                Object result = method.invoke(null, args);
                shadowOf(Looper.getMainLooper()).idle();
                if (method.getReturnType() != void.class) {
                    System.out.println("engine <- " + call + " returned " + result);
                }
                return;
            }
        }
        throw new NoSuchMethodException(call);
    }

    private static void screenshot(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("host: screen " + view.getWidth() + "x" + view.getHeight() + " written to " + path);
    }
}
