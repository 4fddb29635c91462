/*
 * Drives the push stack end to end under Robolectric and checks its outputs: the game message
 * service's log, posted notifications, started services and activities, and the reports that
 * PushServer records. Each test begins after a registration run. It then feeds in messages through
 * PushServer, system broadcasts or job callbacks. run() is the pump: it drains the started-service
 * queue and hands each intent to the push service, the click service or the game's message
 * service, so most steps are a call followed by run(). reset() destroys the service and puts back
 * the static state the tests touch, so one test's messages and flags do not leak into the next.
 */
package com.lanveria.android.push.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.lanveria.android.push.dao.AppRecord;
import com.lanveria.android.push.dao.AppRecordStore;
import com.lanveria.android.push.server.PushServer;
import com.lanveria.android.push.utils.LogUtil;
import com.lanveria.android.push.utils.NotificationHelper;
import com.lanveria.android.push.utils.PrefsUtil;
import com.lanveria.android.push.utils.PushConstants;
import com.lanveria.chinesechessnew.huawei.Game;
import com.lanveria.chinesechessnew.huawei.GamePushMessageService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * Kept as a field so reset() can destroy it, and so tests can destroy and rebuild it to mimic
     * the service not running.
     */
    private ServiceController<LanveriaPushService> push;

    /** GameApplication has asked for registration (101): run it, as every start of the app does. */
    @Before
    public void registerAtStart() {
        // Storage must be mounted before registering, because AppRecordStore returns null while it
        // is unmounted (see the registration test) and the app record could not be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only onCreate runs here; run() then delivers whatever is queued, including the
        // registration request.
        push = Robolectric.buildService(LanveriaPushService.class).create();
        run();
    }

    @After
    public void reset() {
        push.destroy();
        PushServer.reset();
        LogUtil.setDebugMode(false);
        // MESSAGE_COUNT is static, so without this reset a later test would start from an earlier
        // test's count.
        NotificationHelper.MESSAGE_COUNT = 0;
    }

    /** Runs each started service as the system would, its intent passed through a Parcel. */
    private void run() {
        // Idling first lets posted main-thread work start its services before the queue is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        // Services started while one intent is handled join the same queue, so one run() settles a
        // whole chain, such as push service to game message service.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // The intent is written to and read back from a Parcel so extras must survive
            // marshalling, as they would between processes; an extra that cannot be parcelled
            // fails here rather than passing in memory.
            Parcel p = Parcel.obtain();
            i.writeToParcel(p, 0);
            p.setDataPosition(0);
            i = Intent.CREATOR.createFromParcel(p);
            // Without the test's class loader, Parcelable extras of the app's own classes could
            // not be read back from the parcelled bundle.
            i.setExtrasClassLoader(getClass().getClassLoader());
            String c = i.getComponent().getClassName();
            if (c.equals(LanveriaPushService.class.getName())) {
                push.withIntent(i).startCommand(0, 0);
            } else if (c.equals(LanveriaNotificationClickService.class.getName())) {
                // onHandleIntent is called directly on a fresh instance, so the work runs
                // synchronously on the test thread; any component not matched above is taken to be
                // the game's message service.
                Robolectric.buildService(LanveriaNotificationClickService.class).create().get().onHandleIntent(i);
            } else {
                Robolectric.buildService(GamePushMessageService.class).create().get().onHandleIntent(i);
            }
        }
    }

    /** Hands a broadcast to the manifest's receivers that take it. */
    private void broadcast(Intent intent) throws Exception {
        // Only receivers declared in the manifest whose filters match are found; each is made by
        // reflection and called on the test thread.
        for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
        }
    }

    /** What the app's message service heard, last first. */
    private static List<String> heard() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamePushMessageService")) {
            // Inserting at index 0 reverses the log, so get(0) is always the most recent callback.
            out.add(0, item.msg);
        }
        return out;
    }

    private int startAction() {
        // Consumes the next started service; it throws NullPointerException if none was started,
        // and it gives 0 if the extra is missing.
        return shadowOf(app).getNextStartedService().getIntExtra("startServiceAction", 0);
    }

    private List<String> packages() {
        List<String> out = new ArrayList<>();
        for (AppRecord record : AppRecordStore.getAppRecords(app)) {
            out.add(record.getPackageName());
        }
        return out;
    }

    private ActivityManager am() {
        return (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private NotificationManager nm() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Reports this package's only process as cached, so the push code sees the app as not in front
     * and posts a notification (compare the first two pushes in pushedMessageReachesTheApp).
     */
    private void background() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = pkg;
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am()).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void registrationStoresClientIdAndCallsBack() {
        // The client id is derived by PushServer from the package name; both the stored id and the
        // callback text must match it.
        String cid = PushServer.clientId(pkg);
        assertEquals(cid, LanveriaPushManager.getClientId(app));
        assertEquals("onRegistSucceed clientId = " + cid, heard().get(0));
        AppRecord record = AppRecordStore.getAppRecords(app).get(0);
        assertEquals(pkg + " YOUR_APP_ID", record.getPackageName() + " " + record.getAppId());

        // With storage unmounted the record store yields null, yet the client id is still
        // returned, so it is not read from that store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(AppRecordStore.getAppRecords(app));
        assertEquals(cid, LanveriaPushManager.getClientId(app));

        // An empty app id makes registration fail, and that failure reaches the app as
        // onRegistFailed.
        LanveriaPushManager.regist(app, "");
        run();
        assertEquals("onRegistFailed", heard().get(0));
    }

    @Test
    public void pushedMessageReachesTheApp() {
        // No processes are set yet, so the app counts as in front: the message is delivered but no
        // notification is posted under its id.
        long shownInApp = PushServer.push(pkg, "T0", "in front", "");
        run();
        assertNull(shadowOf(nm()).getNotification((int) shownInApp));
        assertTrue(heard().get(0).startsWith("onMessageArrived LanveriaPushMessage{msgid=" + shownInApp));

        background();
        long id = PushServer.push(pkg, "T1", "behind", "e");
        run();
        Notification n = shadowOf(nm()).getNotification((int) id);
        assertEquals("T1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("behind", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(heard().get(0).startsWith("onMessageArrived LanveriaPushMessage{msgid=" + id));

        // With notifications disabled the message still reaches the app, but nothing is posted.
        shadowOf(nm()).setNotificationsEnabled(false);
        long hidden = PushServer.push(pkg, "T2", "off", "");
        run();
        assertNull(shadowOf(nm()).getNotification((int) hidden));
        assertTrue(heard().get(0).startsWith("onMessageArrived LanveriaPushMessage{msgid=" + hidden));
        // The first two messages are reported as 112 and the hidden one as 113, in push order.
        assertEquals(List.of("112:" + shownInApp, "112:" + id, "113:" + hidden), PushServer.reports());

        int before = heard().size();
        // An intent with no message must be ignored: nothing is logged and no service is started.
        Robolectric.buildService(GamePushMessageService.class).create().get().onHandleIntent(new Intent());
        assertEquals(before, heard().size());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void tapOpensGameAndReportsClick() throws Exception {
        background();
        // Game is set as a task's top activity before the tap, so the click path can find it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(pkg, Game.class.getName());
        shadowOf(am()).setTasks(Collections.singletonList(task));
        long id = PushServer.push(pkg, "T", "tap me", "");
        run();
        // Sending the content intent queues the click service; the second run() handles it, and it
        // starts Game with the message's text and reports 109.
        shadowOf(nm()).getNotification((int) id).contentIntent.send();
        run();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Game.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("message").startsWith("LanveriaPushMessage{msgid=" + id + ","));
        assertTrue(PushServer.reports().contains("109:" + id));
    }

    @Test
    public void keepAliveStartsTheServiceOnlyWhenOnAndNotRunning() throws Exception {
        // The service is destroyed so a message pushed now has to wait until something restarts
        // it.
        push.destroy();
        long waiting = PushServer.push(pkg, "T", "waited", "");
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        // peek rather than get leaves the 106 start in the queue for the following run() to
        // deliver.
        assertEquals(106, shadowOf(app).peekNextStartedService().getIntExtra("startServiceAction", 0));
        push = Robolectric.buildService(LanveriaPushService.class).create();
        run();
        assertTrue(heard().get(0).startsWith("onMessageArrived LanveriaPushMessage{msgid=" + waiting));

        List<JobInfo> jobs = jobs().getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(LanveriaPushJobService.class.getName(), jobs.get(0).getService().getClassName());
        push.destroy();
        long queued = PushServer.push(pkg, "T", "queued", "");
        // The job callback is invoked directly; it asks for a start with action 107, and the
        // queued message arrives after the service is rebuilt.
        Robolectric.buildService(LanveriaPushJobService.class).create().get().onStartJob(null);
        assertEquals(107, shadowOf(app).peekNextStartedService().getIntExtra("startServiceAction", 0));
        push = Robolectric.buildService(LanveriaPushService.class).create();
        run();
        assertTrue(heard().get(0).startsWith("onMessageArrived LanveriaPushMessage{msgid=" + queued));

        AppRecord other = new AppRecord();
        other.setPackageName("com.other");
        AppRecordStore.save(app, other);
        // A package-removed broadcast deletes the record of the named package and leaves this
        // app's own record.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other")));
        assertEquals(List.of(pkg), packages());
        // On each of ten rounds, unlocking leaves this app's own record in the store.
        for (int i = 0; i < 10; i++) {
            AppRecordStore.save(app, other);
            broadcast(new Intent(Intent.ACTION_USER_PRESENT));
            assertTrue(packages().contains(pkg));
        }
        shadowOf(app).clearStartedServices();
        AppRecord self = new AppRecord();
        self.setPackageName(pkg);
        // With this app's record gone, an unlock ends with no records at all and still starts a
        // service of this package.
        AppRecordStore.deleteAppRecord(app, self);
        AppRecordStore.save(app, other);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(List.of(), packages());
        assertEquals(pkg, shadowOf(app).getNextStartedService().getComponent().getPackageName());
        shadowOf(app).clearStartedServices();

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(pkg, LanveriaPushService.class.getName());
        // Once the push service is listed as running, an unlock starts nothing more.
        shadowOf(am()).setServices(Collections.singletonList(running));
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(am()).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());

        // A boot broadcast still asks for action 106 while storage is unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(106, startAction());

        // After stopPushService, unlocking starts nothing and no jobs remain pending.
        LanveriaPushManager.stopPushService(app);
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }

    @Test
    public void registPackageBroadcastRestoresThisAppsRecord() throws Exception {
        // Removing this app's record makes the boot broadcast send a registPackage request;
        // feeding that broadcast back to the receivers restores the record with its package and
        // app id.
        AppRecordStore.deleteAppRecord(app, AppRecordStore.getAppRecords(app).get(0));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent ask = sent.get(sent.size() - 1);
        assertEquals("com.lanveria.android.push.registPackage", ask.getAction());
        broadcast(ask);
        AppRecord record = AppRecordStore.getAppRecords(app).get(0);
        assertEquals(pkg + " YOUR_APP_ID", record.getPackageName() + " " + record.getAppId());
    }

    @Test
    public void stopPushServiceAndSetDebug() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(pkg, LanveriaPushService.class.getName());
        shadowOf(am()).setServices(Collections.singletonList(running));
        LanveriaPushManager.stopPushService(app);
        // The default passed is true, so reading false proves that stopPushService wrote the flag.
        assertFalse(PrefsUtil.getBoolean(app, PushConstants.PREF_TURN_ON_SERVICE, true));
        assertEquals(running.service, shadowOf(app).getNextStoppedService().getComponent());

        // setDebug switches LogUtil output under the tag LanveriaPush, so only the line logged
        // while it was on appears.
        LanveriaPushManager.setDebug(app, true);
        LogUtil.debug("on");
        LanveriaPushManager.setDebug(app, false);
        LogUtil.debug("off");
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanveriaPush")) {
            logged.add(item.msg);
        }
        assertTrue(logged.contains("on"));
        assertFalse(logged.contains("off"));
    }
}
