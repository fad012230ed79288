/*
 * Robolectric tests that run the library's launch reporting against a local AnalyticsServer
 * reached through the bdconvert.analytics.url property, reading each posted event from its queue.
 * Each test first resets the reporters' static once-per-process flags and kept OAIDs by
 * reflection, then drives device registration through AppLogInstance's start methods. The
 * assertions check what the header holds, which reporter posts and when, and that a second trigger
 * posts nothing.
 */
package com.bytedance.ads.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bytedance.ads.convert.contentprovider.constants.ContentProviderConstants;
import com.bytedance.ads.convert.contentprovider.constants.ContentProviderConstants.HostPackageName;
import com.bytedance.ads.convert.utils.AppLogCallback;
import com.bytedance.ads.convert.utils.ClickIdSPUtil;
import com.bytedance.ads.convert.utils.EventReporter;
import com.bytedance.ads.convert.utils.EventReporterV2;
import com.bytedance.ads.convert.utils.EventReporterV3;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.AppLogInstance;
import com.bytedance.applog.IOaidObserver;
import com.example.analytics.AnalyticsServer;
import com.example.host.ClickIdProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The launch_app event, from the library's start and from each reporter, as the stand-in server
 * takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchEventTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Its did stays empty until a start call, and that call is what the tests use to release a
     * post.
     */
    private final AppLogInstance appLog = new AppLogInstance();
    private AnalyticsServer server;

    /**
     * The name must match the reporter's field exactly, or getDeclaredField throws
     * NoSuchFieldException and setUp fails.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // The once-per-process gates and the kept OAIDs are static: each test starts a new process.
        setStatic(EventReporter.class, "hasPost", false);
        setStatic(EventReporterV2.class, "hasPost", false);
        setStatic(EventReporterV3.class, "hasPost", false);
        setStatic(EventReporter.class, "oaid", null);
        // EventReporterV2's OAID is reset to an empty string, not to null as EventReporter's is.
        setStatic(EventReporterV2.class, "oaid", "");
        // Port 0 lets the system pick a free port, and url() then reports the one chosen.
        server = new AnalyticsServer(0);
        // Set before any reporter runs, since NetWorkUtils reads the property on each post.
        System.setProperty("bdconvert.analytics.url", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so a later test does not post to a server that is already stopped.
        System.clearProperty("bdconvert.analytics.url");
    }

    private JSONObject nextEvent() throws Exception {
        // Waits up to five seconds because the reporters may post from other threads.
        String event = server.nextEvent(5000);
        assertTrue("no event posted", event != null);
        return new JSONObject(event);
    }

    private void assertNoEvent() throws Exception {
        // Half a second with nothing counts as no post, so a post arriving later than that is
        // missed by this check.
        assertNull(server.nextEvent(500));
    }

    @Test
    public void initSendsTheClickIdFoundInAHost() throws Exception {
        // A host's authority is its package name plus the suffix, the form that the manager
        // queries.
        String authority = HostPackageName.AWEME_LITE_PACKAGE_NAME + ContentProviderConstants.CONTENT_PROVIDER_AUTHORITY_SUFFIX;
        Robolectric.buildContentProvider(ClickIdProvider.class).create(authority);
        ContentValues row = new ContentValues();
        row.put(ContentProviderConstants.CONTENT_PROVIDER_COLUMN_PACKAGE_NAME, context.getPackageName());
        row.put(ContentProviderConstants.CONTENT_PROVIDER_COLUMN_CLICK_ID, "click-j2");
        // The row carries this app's own package name, so the lookup matches it.
        context.getContentResolver().insert(Uri.parse("content://" + authority + "/download_click_id"), row);

        BDConvert.init(context, appLog);
        // The lookup runs on a pool thread; the device registers later, as it does over the network.
        for (int i = 0; i < 500 && ClickIdSPUtil.fetchClickId(context).clickId == null; i++) {
            Thread.sleep(10);
        }
        // With no arguments, start makes a random did and OAID and calls the observers.
        appLog.start();

        JSONObject event = nextEvent();
        JSONObject header = event.getJSONObject("header");
        assertEquals("click-j2", header.getString("click_id"));
        assertEquals(HostPackageName.AWEME_LITE_PACKAGE_NAME, header.getString("click_id_source"));
        // The event carries the init time as a string, so it is compared in that form.
        assertEquals(String.valueOf(BDConvert.initTime), event.getString("sdk_init_time"));
        assertNotEquals(0L, BDConvert.initTime);
    }

    @Test
    public void reporterPostsOnceWhenTheDidIsKnown() throws Exception {
        EventReporter reporter = new EventReporter(context, appLog, true);
        reporter.init();
        // A call with a null did must not post, which shows the reporter waits for a real id.
        reporter.onIdLoaded(null, null, null);
        assertNoEvent();

        appLog.start("did-3", "oaid-3");
        JSONObject header = nextEvent().getJSONObject("header");
        assertEquals("did-3", header.getString("device_id"));
        assertEquals("oaid-3", header.getString("oaid"));
        // Only the token key's presence is checked, since its value depends on the carrier
        // service.
        assertTrue(header.getJSONObject("u_t").has("token"));

        // A second registration must not post again, because the flag reset in setUp is now set.
        appLog.start();
        assertNoEvent();
    }

    @Test
    public void reporterWithNoInstanceReadsTheDidFromAppLog() throws Exception {
        // With a null instance the reporter reads the did from AppLog's default instance, which
        // AppLog.start below registers.
        new EventReporter(context, null, false).init();
        AppLog.start();
        assertEquals(AppLog.getDid(), nextEvent().getJSONObject("header").getString("device_id"));
    }

    @Test
    public void reporterV2TimerPostsWithNoCallback() throws Exception {
        // No start call comes first, so this event is V2's own timed post, and did_callback_time
        // of -1 marks that no did callback preceded it.
        new EventReporterV2(context, appLog).init();
        JSONObject event = nextEvent();
        assertEquals("2", event.getString("event_version"));
        assertEquals("-1", event.getString("did_callback_time"));

        appLog.start("did-4", "oaid-4");
        // A later registration posts nothing, because the timed post already set the flag.
        assertNoEvent();
    }

    @Test
    public void reporterV3PostsOnceWithoutDeviceIds() throws Exception {
        // Two direct calls must give exactly one event, and that event has neither device_id nor
        // oaid.
        EventReporterV3.postEventInternal(context);
        EventReporterV3.postEventInternal(context);
        JSONObject event = nextEvent();
        assertEquals("3", event.getString("event_version"));
        assertFalse(event.getJSONObject("header").has("device_id"));
        assertFalse(event.getJSONObject("header").has("oaid"));
        assertNoEvent();
    }

    @Test
    public void appLogCallbackKeepsTheOaidAndPostsOnIdLoaded() throws Exception {
        // The instance already has a did, but the OAID passed here must not reach the header.
        appLog.start("did-6", "oaid-ignored");
        AppLogCallback callback = new AppLogCallback(context, appLog);
        callback.onOaidLoaded(new IOaidObserver.Oaid("oaid-6"));
        // An OAID alone does not post; onIdLoaded below does, using the OAID kept from
        // onOaidLoaded rather than the instance's.
        assertNoEvent();

        callback.onIdLoaded("did-6", null, null);
        JSONObject header = nextEvent().getJSONObject("header");
        assertEquals("did-6", header.getString("device_id"));
        assertEquals("oaid-6", header.getString("oaid"));
    }
}
