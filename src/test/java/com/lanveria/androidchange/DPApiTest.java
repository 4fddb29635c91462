/*
 * Runs all four DPApi strategies against Robolectric's permission shadows, with CAMERA forced and
 * READ_CONTACTS normal, request code 1 for the system prompt and 2 for the settings screen.
 * PermActivity forwards the permission and activity results to the API under test. Rec turns each
 * onResult into "granted|denied" without the package prefix and supplies the dialog texts. The
 * helpers answer the pending request, set the rationale flag for CAMERA and press the dialog
 * button for the WithDialog variants. Each test loops i over all four, so every assertion holds
 * for each strategy.
 */
package com.lanveria.androidchange;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.lanveria.androidchange.AndroidM.DynamicPermissions.api.DPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.AllForceNotDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.AllForceWithDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceNotDialogDPApi;
import com.lanveria.androidchange.AndroidM.DynamicPermissions.impl.ChoiceForceWithDialogDPApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DPApiTest {
    static final String A = "android.permission.CAMERA", B = "android.permission.READ_CONTACTS";
    static final String[] AB = {A, B};

    /**
     * The API only learns the outcome through these two callbacks, so the activity must pass both
     * on.
     */
    public static class PermActivity extends Activity {
        DPApi api;

        @Override
        public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
            api.onRequestPermissionsResult(this, code, perms, results);
        }

        @Override
        protected void onActivityResult(int code, int resultCode, Intent data) {
            api.onActivityResult(this, code, resultCode, data);
        }
    }

    static class Rec implements AllForceNotDialogDPApi.Result, AllForceWithDialogDPApi.Result,
            ChoiceForceNotDialogDPApi.Result, ChoiceForceWithDialogDPApi.Result {
        String got;

        public void onResult(List<String> granted, List<String> denied) {
            // For example, granted [CAMERA] and denied [READ_CONTACTS] become
            // "[CAMERA]|[READ_CONTACTS]"; got stays null until a result arrives.
            got = (granted + "|" + denied).replace("android.permission.", "");
        }

        /**
         * These texts become the dialog messages; with CAMERA outstanding the test expects "why
         * [android.permission.CAMERA]".
         */
        public String showRequireContent(List<String> perms) {
            return "why " + perms;
        }

        public String showGotoSettingContent(List<String> perms) {
            return "set " + perms;
        }
    }

    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    PermActivity act;
    Rec rec;

    /** A new activity with DPApi i (AllForce Not/With dialog, ChoiceForce Not/With) asks from ctx (null: the activity) for A forced and B normal. */
    void request(int i, Context ctx) {
        // A new activity and recorder on each call mean asked() and got start out null and never
        // show an earlier round.
        act = Robolectric.buildActivity(PermActivity.class).setup().get();
        rec = new Rec();
        DPApi[] apis = {new AllForceNotDialogDPApi(), new AllForceWithDialogDPApi(),
                new ChoiceForceNotDialogDPApi(), new ChoiceForceWithDialogDPApi()};
        ((AllForceNotDialogDPApi) apis[0]).setResult(rec);
        ((AllForceWithDialogDPApi) apis[1]).setResult(rec);
        ((ChoiceForceNotDialogDPApi) apis[2]).setResult(rec);
        ((ChoiceForceWithDialogDPApi) apis[3]).setResult(rec);
        act.api = apis[i];
        // ctx may be the application: the tests show a request from it still reports granted and
        // denied at once when nothing needs asking.
        act.api.request(ctx == null ? act : ctx, Arrays.asList(A), Arrays.asList(B), 1, 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowActivity.PermissionsRequest asked() {
        return shadowOf(act).getLastRequestedPermission();
    }

    /** The system's answer to the pending request for A and B. */
    void answer(int a, int b) {
        // Builds the answer the system gives; receiveResult matches it to the pending permission
        // request and routes it to onRequestPermissionsResult.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, AB)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{a, b});
        shadowOf(act).receiveResult(act.getPackageManager().buildRequestPermissionsIntent(AB), Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void rationale(boolean show) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(A, show);
    }

    /** The WithDialog classes (odd i) show the dialog, and its button goes on. */
    void click(int i, String message, String ok) {
        // Even i are the NotDialog classes, which show no dialog, so there is nothing to check or
        // press.
        if (i % 2 == 0) return;
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ok, button.getText().toString());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportsAtOnceWhenGrantedElseAsksTheSystem() {
        for (int i = 0; i < 4; i++) {
            app.grantPermissions(AB);
            request(i, null);
            // With both granted the result comes at once and the system is never asked.
            assertEquals("[CAMERA, READ_CONTACTS]|[]", rec.got);
            assertNull(asked());

            app.denyPermissions(A);
            request(i, RuntimeEnvironment.getApplication());
            assertEquals("[READ_CONTACTS]|[CAMERA]", rec.got);

            request(i, null);
            assertNull(rec.got);
            // Even with READ_CONTACTS granted, both permissions are put to the system under
            // request code 1, and no result is given yet.
            assertArrayEquals(AB, asked().requestedPermissions);
            assertEquals(1, asked().requestCode);
        }
    }

    @Test
    public void deniedForcedPermissionIsAskedAgainOrSentToSettings() {
        for (int i = 0; i < 4; i++) {
            if (i >= 2) {
                // ChoiceForce: only the normal one denied ends at once
                app.denyPermissions(AB);
                request(i, null);
                app.grantPermissions(A);
                // ChoiceForce ends at once when only the normal permission is denied: -1 for
                // READ_CONTACTS, CAMERA granted.
                answer(0, -1);
                assertEquals("[CAMERA]|[READ_CONTACTS]", rec.got);
            }
            app.denyPermissions(AB);
            rationale(true);
            request(i, null);
            click(i, "why [" + A + "]", "确定");
            ShadowActivity.PermissionsRequest first = asked();
            assertArrayEquals(AB, first.requestedPermissions);

            // denied with a rationale: asked again
            app.grantPermissions(B);
            answer(-1, 0);
            // For WithDialog the re-ask waits on the dialog, so the last request is unchanged
            // until the button is pressed.
            if (i % 2 == 1) assertSame(first, asked());
            click(i, "why [" + A + "]", "确定");
            assertNotSame(first, asked());
            assertArrayEquals(AB, asked().requestedPermissions);

            // denied without one: the app's settings, then what is still denied
            rationale(false);
            // Once no rationale is to be shown, a forced denial leads to the app's settings page,
            // opened with request code 2.
            answer(-1, 0);
            click(i, "set [" + A + "]", "去设置");
            ShadowActivity.IntentForResult settings = shadowOf(act).getNextStartedActivityForResult(); // the latest
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
            assertEquals("package:" + act.getPackageName(), settings.intent.getDataString());
            assertEquals(2, settings.requestCode);
            assertNull(rec.got);
            // Coming back from settings reports what is still denied, with READ_CONTACTS granted
            // and CAMERA denied.
            shadowOf(act).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertEquals("[READ_CONTACTS]|[CAMERA]", rec.got);
        }
    }
}
