// The start: runs the app in Robolectric against the backend, MQTT broker and juicer stand-ins, prints its log, saves a PNG of the screen.
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import com.zenbenor.ofsugarcane.R;
import com.zenbenor.ofsugarcane.data.config.Constant;
import com.zenbenor.ofsugarcane.netapi.HttpUtils;
import com.zenbenor.ofsugarcane.ui.LoginActivity;
import com.zenbenor.ofsugarcane.ui.MainActivity;
import com.zenbenor.ofsugarcane.utils.SPUtil;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import stubs.backend.BackendStandIn;
import stubs.device.JuicerStandIn;

/** Run by build/start.sh (-Dkiosk.seconds, -Dkiosk.png); the name keeps it out of `mvn test`. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w540dp-h960dp-port-xhdpi")
public class KioskStart {
    private static final String MACHINE_NO = "K0001";
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        long seconds = Long.parseLong(System.getProperty("kiosk.seconds", "30"));
        File png = new File(System.getProperty("kiosk.png", "target/kiosk.png")).getAbsoluteFile();
        BackendStandIn backend = new BackendStandIn(0);
        backend.addMachine(MACHINE_NO, "1", "kiosk@localhost", "kiosk", "loyalty-key");
        backend.setProductPrices("[" + product(Constant.PRODUCT_ID_9, 6.0) + "," + product(Constant.PRODUCT_ID_10, 7.5) + "]");
        backend.setPayTypes("{\"cashSwitch\":\"ON\",\"wechatSwitch\":\"OFF\",\"alipaySwitch\":\"OFF\",\"pickUpCodeSwitch\":\"ON\","
                + "\"freeSwitch\":\"OFF\",\"creditCardSwitch\":\"OFF\",\"kayaakuPaySwitch\":\"ON\",\"testSwitch\":\"OFF\",\"version\":1.0,\"id\":0}");
        backend.setAppUrl(backend.url() + "files/app.apk", backend.url() + "files/app");
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Process broker = new ProcessBuilder("/usr/sbin/mosquitto", "-p", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        JuicerStandIn juicer = new JuicerStandIn(new File(Files.createTempDirectory("kiosk").toFile(), "tty"));
        try {
            for (int i = 0; i < 50 && !listening(port); i++) Thread.sleep(100);
            // The kiosk's permissions were granted when it was set up.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE);
            SPUtil.INSTANCE.putString(HttpUtils.API_BASE_URL, backend.url());
            SPUtil.INSTANCE.putString(HttpUtils.LOYALTY_BASE_URL, backend.url());
            SPUtil.INSTANCE.putString("mqtt_broker_url", "tcp://127.0.0.1:" + port);
            SPUtil.INSTANCE.putString(Constant.DEV_TTY_CONFIG_KEY, juicer.ttySetting());
            System.out.println("kiosk start: backend " + backend.url() + ", broker tcp://127.0.0.1:" + port + ", juicer " + juicer.ttySetting());
            activities.add(Robolectric.buildActivity(MainActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup());
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                startRequested();
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            save(activities.get(0).get().getWindow().getDecorView(), png);
            System.out.println("kiosk start: screen saved to " + png);
        } finally {
            // Errors from the app's threads as its devices go away are no longer the app's run.
            RxJavaPlugins.setErrorHandler(e -> { });
            for (int i = activities.size() - 1; i >= 0; i--) activities.get(i).pause().stop().destroy();
            for (ServiceController<? extends Service> s : services.values()) s.destroy();
            juicer.close();
            broker.destroy();
            backend.stop();
        }
    }

    private static boolean listening(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String product(long id, double price) {
        return String.format(java.util.Locale.ROOT, "{\"productId\":%d,\"version\":1.0,\"cupAmount\":80,\"fruitAmount\":80,\"saleSwitch\":\"ON\","
                + "\"cashPrice\":%.2f,\"wechatPrice\":%2$.2f,\"alipayPrice\":%2$.2f,\"creditCardPrice\":%2$.2f,\"qrCodePrice\":%2$.2f}", id, price);
    }

    /** Creates the services the app started and opens the activities it asked for; sign-in gets the machine number typed in. */
    @SuppressWarnings("unchecked")
    private void startRequested() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                s = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, s);
                // Listed as running, as ActivityManager would list it.
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = intent.getComponent();
                running.add(info);
                shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
            }
            // Each start request passes flags 0 and the current number of created services as its
            // startId, unlike Android, which gives every start request its own increasing startId;
            // two starts of one service with no new service created in between get the same id
            // here.
            s.startCommand(0, services.size());
        }
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Only LoginActivity is opened, with the machine number typed in and confirm clicked;
            // any other started activity, or one with no component, is printed and dropped,
            // whereas Android would launch it.
            if (intent.getComponent() == null || !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                System.out.println("kiosk start: not opened: " + intent);
                continue;
            }
            ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, intent).setup();
            activities.add(login);
            ((EditText) login.get().findViewById(R.id.et_machineNo)).setText(MACHINE_NO);
            login.get().findViewById(R.id.btn_confirm).performClick();
        }
    }

    private static void save(View view, File png) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
