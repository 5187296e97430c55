/*
 * Points the PermissionManager singleton at an HttpServer on this machine, which records each
 * request body and replies with a chosen status and JSON. It then checks what the manager caches,
 * which settings screen or guide page startProtect opens, and what the manager reports. Two more
 * cases need no server: reading the bundled config for each maker, and choosing a maker strategy
 * by which of its screens the package manager knows. Each case resets the singleton first.
 */
package guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.ab.cf.ac.AppGuideActivity;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import app.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.permission.rom.BaseRomSettings;
import app.permission.rom.XiaomiSettings;
import app.permission.rom.ManufacturerStrategy;
import data.PermissionResponse;
import steptracker.stepcounter.pedometer.R;
import util.prefs.PrefsStore;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionManagerTest {
    /**
     * A successful reply with one protect entry aimed at the battery-optimization settings; %s
     * fills the guide flag, with false opening the settings directly and true going through the
     * guide page first.
     */
    private static final String PROTECT_ENTRY = "{\"code\":200,\"data\":{\"protect\":{\"intentType\":0,"
            + "\"action\":\"android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS\",\"tag\":\"battery\","
            + "\"guideUrl\":\"http://localhost/guide/battery\",\"guide\":%s,\"text\":\"Allow background running\"}}}";

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * The bodies of the requests the server has received, in order.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() {
        // Clearing the static instance gives each case a fresh manager, not one still holding the
        // last case's config.
        ReflectionHelpers.setStaticField(PermissionManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The guide server on this machine answers with code and body; the manager is pointed at it. */
    private PermissionManager managerWithServer(int code, String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Every path goes to this handler: it records the request body, then answers with the
        // given code and body.
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        PermissionManager manager = PermissionManager.getInstance();
        // Replacing baseUrl by reflection sends the manager's requests to this server, under
        // /guide/.
        ReflectionHelpers.setField(manager, "baseUrl", "http://localhost:" + server.getAddress().getPort() + "/guide/");
        manager.setEncodeCache(false);
        return manager;
    }

    @Test
    public void onlineConfigOpensTheBatterySettingsAndIsCached() throws Exception {
        PermissionManager manager = managerWithServer(200, String.format(PROTECT_ENTRY, "false"));
        // The reads right after the call need no waiting, so the request and the caching finish
        // inside it.
        manager.checkPermissionOnline(context, "en");

        assertTrue(requests.get(0).contains("\"lang\":\"en\""));
        assertTrue(manager.hasProtectIntent());
        assertTrue(manager.hasCachedPermission(context));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With guide false, the settings action is started directly for a result, and the manager
        // marks protection as granted and stores has_apply_protect_permission.
        manager.startProtect(activity, 7, false);

        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, opened.getAction());
        assertTrue(manager.isProtectGranted());
        assertTrue(PrefsStore.getInstance(context).getBoolean("has_apply_protect_permission", false));
    }

    @Test
    public void aRefusedReplyIsNeitherCachedNorApplied() throws Exception {
        // HTTP 200 with a body code of 500 counts as a refusal: nothing is cached and no protect
        // info is kept.
        PermissionManager manager = managerWithServer(200, "{\"code\":500}");
        manager.checkPermissionOnline(context, "en");

        assertFalse(manager.hasCachedPermission(context));
        assertNull(manager.getProtectInfo());
        // The check result is posted to the main looper, so the looper is idled before FALSE is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.FALSE, PermissionManager.checkResult.getValue());
    }

    @Test
    public void guidePageSendsTheUserToSettingsAndReportsBack() throws Exception {
        PermissionManager manager = managerWithServer(200, String.format(PROTECT_ENTRY, "true"));
        List<Integer> results = new ArrayList<>();
        // Collects the ints the manager reports; clicking the guide page's settings button reports
        // 2.
        manager.setListener(results::add);
        manager.setForceEnglish(true);
        manager.checkPermissionOnline(context, "en");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        manager.startProtect(caller, 7, false);

        Intent guide = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(AppGuideActivity.class.getName(), guide.getComponent().getClassName());
        ActivityController<AppGuideActivity> controller = Robolectric.buildActivity(AppGuideActivity.class, guide).setup();
        AppGuideActivity page = controller.get();
        page.findViewById(R.id.app_guide_btn_settings).performClick();
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(List.of(2), results);

        // Pausing and resuming plays the return from settings, after which the page finishes with
        // RESULT_OK.
        controller.pause().resume();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void theBundledConfigIsReadForTheMakerAPhoneBelongsTo() {
        ShadowBuild.setManufacturer("Redmi");
        PermissionManager manager = PermissionManager.getInstance();
        // No key matches the manufacturer string exactly, yet the second entry's text comes back.
        PermissionResponse response = manager.parseManufacturerConfig(context,
                "{\"oppo\":{\"autoStart\":{\"text\":\"ColorOS\"}},\"Xiaomi\":{\"autoStart\":{\"text\":\"MIUI\"}}}");
        assertEquals("MIUI", response.autoStart.text);

        // Text that is not JSON still yields a response object rather than null.
        assertNotNull(manager.parseManufacturerConfig(context, "not json"));
    }

    @Test
    public void aMakerStrategyIsUsedOnlyWhereItsScreensExist() {
        ShadowBuild.setManufacturer("Xiaomi");
        PermissionManager manager = PermissionManager.getInstance();
        PermissionResponse empty = new PermissionResponse();
        // An empty response, with no maker screen registered, falls back to the base strategy.
        assertTrue(manager.resolveStrategy(context, empty) instanceof BaseRomSettings);

        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Once the auto-start activity resolves, the maker's own strategy is chosen, and its
        // auto-start intent targets that component.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(autoStart);
        ManufacturerStrategy strategy = manager.resolveStrategy(context, empty);
        assertTrue(strategy instanceof XiaomiSettings);
        assertEquals(autoStart, strategy.getAutoStartInfo(context).intent.getComponent());
    }
}
