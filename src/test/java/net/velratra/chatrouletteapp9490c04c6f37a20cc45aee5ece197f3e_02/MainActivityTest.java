/*
 * Drives MainActivity under Robolectric through its camera permission flow, preview surfaces,
 * start and reload buttons, ad callbacks and timed status lines. Each test launches the activity
 * with the camera permission held or not. It then fakes each later event by hand: permission
 * answers through onRequestPermissionsResult, surface creation through the fake holder's
 * callbacks, and time passing by idling the main looper. The ad classes used here post their
 * reports to the main looper, so ad results reach the activity only when a test idles it. Camera
 * hardware comes from ShadowCamera, whose camera list is cleared before every test.
 */
package net.velratra.chatrouletteapp9490c04c6f37a20cc45aee5ece197f3e_02;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.unity3d.ads.UnityAds;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each launch call replaces this, and every helper reads the latest instance.
     */
    private MainActivity activity;

    /**
     * Clears ShadowCamera's camera info, so each test sees only the cameras it adds itself.
     */
    @Before
    public void clearCameras() {
        ShadowCamera.clearCameraInfo();
    }

    /**
     * The grant must come before the build, because setup() runs the activity's creation, where it
     * checks the permission. Without a grant, the shadow records a permission request instead.
     */
    private void launch(boolean cameraGranted) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Calls the result handler directly, as the system would after its dialog. An empty
     * grantResults array is how Android reports a cancelled request.
     */
    private void answer(int... grantResults) {
        activity.onRequestPermissionsResult(MainActivity.CAMERA_PERMISSION_REQUEST_CODE,
                new String[]{Manifest.permission.CAMERA}, grantResults);
    }

    /**
     * Registers camera 0 as back-facing and camera 1 with the given facing. It then launches with
     * the permission and creates the big surface, which is when a camera is opened, so callers can
     * check which id was chosen.
     */
    private void previewWithSecondCameraFacing(int facing) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo second = new Camera.CameraInfo();
        second.facing = facing;
        ShadowCamera.addCameraInfo(1, second);
        launch(true);
        createBigSurface();
    }

    /**
     * Checks every given view id against the same expected visibility.
     */
    private void assertVisibility(int visibility, int... ids) {
        for (int id : ids) {
            assertEquals(visibility, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * This fake holder is the one the activity registered its callbacks on, so it is the object a
     * camera's preview display must be.
     */
    private FakeSurfaceHolder holder(int surfaceViewId) {
        return shadowOf((SurfaceView) activity.findViewById(surfaceViewId)).getFakeSurfaceHolder();
    }

    /**
     * Reads the activity's private camera field by reflection. It holds the Camera opened most
     * recently, or null when none was opened.
     */
    private Camera camera() {
        return ReflectionHelpers.getField(activity, "camera");
    }

    /**
     * Robolectric never creates a real surface, so this fires surfaceCreated on every callback
     * registered on the big surface. The preview opens only when a test calls this or grants the
     * permission.
     */
    private void createBigSurface() {
        for (SurfaceHolder.Callback callback : holder(R.id.bigSurfaceView).getCallbacks()) {
            callback.surfaceCreated(holder(R.id.bigSurfaceView));
        }
    }

    /**
     * Advances the main looper's clock and runs everything that falls due in that span: countdown
     * ticks and posted ad reports.
     */
    private static void passSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void launch_locksPortraitAndAsksForTheCameraOnlyWhenNotHeld() {
        launch(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(MainActivity.CAMERA_PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        // A launch with the permission already granted must make no request at all.
        launch(true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void permissionAnswer_grantedStartsThePreviewOnTheBigSurfaceAndShowsStart() {
        launch(false);
        // Granting starts the preview at once on the big surface's holder, without any
        // surfaceCreated call.
        answer(PERMISSION_GRANTED);
        assertSame(holder(R.id.bigSurfaceView), shadowOf(camera()).getPreviewDisplay());
        assertVisibility(View.INVISIBLE, R.id.enableCamera);
        assertVisibility(View.VISIBLE, R.id.start);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void permissionAnswer_deniedWarnsAndShowsEnableCamera_cancelledDoesNotWarn() {
        launch(false);
        // An empty result means the request was cancelled. The buttons swap to Enable Camera, but
        // no toast appears.
        answer();
        assertNull(ShadowToast.getLatestToast());
        assertVisibility(View.VISIBLE, R.id.enableCamera);
        assertVisibility(View.INVISIBLE, R.id.start);

        // An explicit denial adds the warning toast and leaves no camera open.
        answer(PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.cameraPermissionWarning), ShadowToast.getTextOfLatestToast());
        assertNull(camera());
    }

    @Test
    public void enableCamera_asksAgainAndSwapsTheButtons() {
        launch(false);
        answer(PERMISSION_DENIED);
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();

        activity.findViewById(R.id.enableCamera).performClick();

        // A new request object shows that another permission request was made. The buttons are
        // swapped back before any answer arrives.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertVisibility(View.INVISIBLE, R.id.enableCamera);
        assertVisibility(View.VISIBLE, R.id.start);
    }

    @Test
    public void cameraPreview_startsTurnedOnTheFrontCameraWhenTheBigSurfaceIsCreated() {
        previewWithSecondCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);

        // Camera 1 is chosen because it faces front. It previews on the big surface with a display
        // orientation of 90 degrees.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertSame(holder(R.id.bigSurfaceView), shadowOf(camera()).getPreviewDisplay());
        assertEquals(90, shadowOf(camera()).getDisplayOrientation());
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    public void cameraPreview_releasesTheCameraBeforeReopeningItAndWithItsSurface() {
        launch(true);
        createBigSurface();
        Camera first = camera();
        // A second creation of the surface must release the first Camera before opening another.
        // Destroying the surface releases the current one.
        createBigSurface();
        Camera second = camera();
        assertTrue(shadowOf(first).isReleased());

        activity.surfaceDestroyed(holder(R.id.bigSurfaceView));
        assertTrue(shadowOf(second).isReleased());
    }

    @Test
    public void cameraPreview_opensTheDefaultCameraWhenNoneFacesFront() {
        previewWithSecondCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);

        // With no front-facing camera, id 0 is opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void start_movesThePreviewIntoTheSmallCard() {
        launch(true);
        createBigSurface();
        Camera first = camera();

        // Start releases the big-surface camera and reopens the preview on the small surface.
        activity.findViewById(R.id.start).performClick();

        assertTrue(shadowOf(first).isReleased());
        assertSame(holder(R.id.smallSurfaceView), shadowOf(camera()).getPreviewDisplay());
        assertVisibility(View.INVISIBLE, R.id.bigSurfaceView);
        assertVisibility(View.VISIBLE, R.id.gifSurfaceView, R.id.smallCardView, R.id.chatContainer, R.id.logServerConection);

        // Once the preview is on the small surface, destroying the big one must leave the camera
        // open. A new small-surface creation reopens the camera and releases the old one.
        Camera onSmall = camera();
        activity.surfaceDestroyed(holder(R.id.bigSurfaceView));
        assertFalse(shadowOf(onSmall).isReleased());
        activity.surfaceCreated(holder(R.id.smallSurfaceView));
        assertTrue(shadowOf(onSmall).isReleased());
    }

    @Test
    public void interstitial_isShownWhenALoadCompletesAfterLaunchAndAfterStart() {
        launch(true);
        // Idling delivers the posted onAdLoaded, and the activity's show() logs one line under the
        // InterstitialAd tag. Pressing start loads again, which gives a second line.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

        createBigSurface();
        activity.findViewById(R.id.start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void statusSequence_showsTheLinesAtFiveTwoAndOneSecondsLeftThenReload() {
        // The countdown starts during launch; its first tick, 15 ms later, has 9985 ms (9 s) left.
        launch(true);
        // Each step idles whole seconds and checks a line just before and just after it is due. A
        // shift of one tick in the countdown thresholds makes this fail.
        passSeconds(3);
        assertVisibility(View.INVISIBLE, R.id.logLookForPartner);
        passSeconds(1);
        assertVisibility(View.VISIBLE, R.id.logLookForPartner);
        passSeconds(2);
        assertVisibility(View.INVISIBLE, R.id.logWaite);
        passSeconds(1);
        assertVisibility(View.VISIBLE, R.id.logWaite);
        assertVisibility(View.INVISIBLE, R.id.logConnectionError);
        passSeconds(1);
        assertVisibility(View.VISIBLE, R.id.logConnectionError);
        passSeconds(1);
        assertVisibility(View.INVISIBLE, R.id.startReload);
        passSeconds(1);
        assertVisibility(View.INVISIBLE, R.id.connectionSpiner);
        assertVisibility(View.VISIBLE, R.id.startReload);
    }

    @Test
    public void reload_opensTheDialogUntilTheAdStartsAndTheFinishResetsTheScreen() {
        launch(true);
        createBigSurface();
        activity.findViewById(R.id.start).performClick();
        // Ten seconds lets the status countdown finish, so the reload button is showing.
        passSeconds(10);

        // Reload opens a loading dialog. Idling runs the posted show report: its start callback
        // closes the dialog, and its finish callback resets the screen to its state before start.
        activity.findViewById(R.id.startReload).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        assertVisibility(View.INVISIBLE, R.id.chatContainer, R.id.logServerConection, R.id.logLookForPartner,
                R.id.logWaite, R.id.logConnectionError, R.id.startReload);
        assertVisibility(View.VISIBLE, R.id.start, R.id.connectionSpiner);
    }

    @Test
    public void reload_anAdErrorAlsoClosesTheDialog() {
        launch(true);
        // An error before any reload, when there is no dialog yet, must not throw. startReload
        // accepts a null view here, and the second error must close the dialog that call opened.
        activity.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "before any reload");
        activity.startReload(null);
        activity.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "show failed");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void log_toastsTheTextAfterItsPrefix() {
        launch(true);
        activity.log("hello");
        assertEquals("Log : hello", ShadowToast.getTextOfLatestToast());
    }
}
