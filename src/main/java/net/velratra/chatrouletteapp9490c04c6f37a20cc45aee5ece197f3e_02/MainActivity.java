/*
 * Shows a full-screen front-camera preview once camera permission is granted, and on Start moves
 * the preview into a small card, shows a GIF in the large area and reveals the chat panel with a
 * server-connection line. Unity Ads readiness starts a ten-second countdown that reveals status
 * lines and then a reload button, which plays a Unity ad; when that ad finishes the layout returns
 * to its pre-Start state. An AdMob interstitial is requested on start and shown as soon as it
 * loads. The single camera field is shared by the render, surface and click handlers, so only one
 * of them holds the device at a time.
 */
package net.velratra.chatrouletteapp9490c04c6f37a20cc45aee5ece197f3e_02;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;

import pl.droidsonroids.gif.GifImageView;

public class MainActivity extends Activity implements SurfaceHolder.Callback, IUnityAdsListener {

    /**
     * Passed to both permission request paths and matched in onRequestPermissionsResult to route
     * the camera grant.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 1504;
    /**
     * The one open camera; renderCamera opens it, and surfaceDestroyed and onStartClicked release
     * it and set it back to null.
     */
    private Camera camera;
    /**
     * Stays null until Start is clicked, which is what lets surfaceDestroyed tell the pre-Start
     * state apart.
     */
    private SurfaceHolder smallSurfaceHolder;
    private RelativeLayout chatContainer;
    private SurfaceView smallSurfaceView;
    private ImageButton enableCamera;
    private Button start;
    private CardView smallCardView;
    private GifImageView gifSurfaceView;
    private TextView logServerConection;
    private TextView logLookForPartner;
    private TextView logWaite;
    private TextView logConnectionError;
    private ProgressBar connectionSpiner;
    private ImageButton startReload;
    private ProgressDialog loadingAlert;
    private InterstitialAd mInterstitialAd;
    private AdView mAdView;
    /**
     * Built once and reused for every interstitial load, in onStart and in onStartClicked.
     */
    private AdRequest adRequest = new AdRequest.Builder().build();
    private SurfaceHolder bigSurfaceHolder;
    private SurfaceView bigSurfaceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The preview can only start after this grant arrives, through onRequestPermissionsResult
        // or a later onResume.
        requestCameraPermession();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    }

    @Override
    public void onResume() {
        super.onResume();
        UnityAds.initialize(this, "YOUR_UNITY_GAME_ID", this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PackageManager.PERMISSION_GRANTED == this.checkSelfPermission(Manifest.permission.CAMERA)) {
                // With the "other" tag this only registers the surface callback; the camera then
                // opens in surfaceCreated once the big surface exists.
                renderCameraOnBigSurfaceView("other");
            }
        } else {
            renderCameraOnBigSurfaceView("other");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mInterstitialAd.loadAd(adRequest);
        // The listener is set after loadAd, but it still catches the load event, so every later
        // loadAd, such as the one in onStartClicked, also shows the ad when it loads.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdOpened() {
            }

            public void onAdClosed() {}
            public void onAdLeftApplication() {}
        });
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        // Whichever surface is created, big or small, takes the camera, because renderCamera first
        // frees any camera already held.
        renderCamera(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Only the preview's surface, the big one until Start, releases the camera.
        if (camera != null && (smallSurfaceHolder == null || surfaceHolder == smallSurfaceHolder)) {
            camera.release();
            camera = null;
        }
    }

    public void onStartClicked(View view) {


        // The listener registered in onStart shows this interstitial as soon as it loads.
        mInterstitialAd.loadAd(adRequest);


        // Requires a camera opened by an earlier preview; the device is freed here so that
        // renderCamera can reopen it on the small surface.
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;

        bigSurfaceView.setVisibility(View.INVISIBLE);

        gifSurfaceView = findViewById(R.id.gifSurfaceView);
        gifSurfaceView.setVisibility(View.VISIBLE);

        smallSurfaceView = (SurfaceView) findViewById(R.id.smallSurfaceView);
        smallCardView = (CardView) findViewById(R.id.smallCardView);
        smallSurfaceHolder = smallSurfaceView.getHolder();
        // Registering the callback means surfaceCreated also calls renderCamera once the small
        // surface actually exists.
        smallSurfaceHolder.addCallback(MainActivity.this);
        smallSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        smallCardView.setVisibility(View.VISIBLE);

        renderCamera(smallSurfaceHolder);

        chatContainer = (RelativeLayout) findViewById(R.id.chatContainer);
        chatContainer.setVisibility(View.VISIBLE);

        conectionToServer();


    }

    private void conectionToServer() {
        // Only this first status line is shown here; the others are revealed by the countdown in
        // onUnityAdsReady.
        logServerConection = (TextView) findViewById(R.id.logServerConection);
        logServerConection.setVisibility(View.VISIBLE);
    }

    public void startReload(View view) {
        UnityAds.show(this);
        // This dialog is dismissed only by onUnityAdsStart or onUnityAdsError. An error can come
        // before this method has created it.
        loadingAlert = ProgressDialog.show(this, "", getResources().getString(R.string.loading_alert_message), true);
    }


    /* Camera Permissions */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permission,
                                           @NonNull int[] grantResults) {
        // The denial toast is checked before the switch, so it appears for any request code whose
        // first result is a denial.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.cameraPermissionWarning, Toast.LENGTH_LONG).show();
        }
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST_CODE:
                // On a grant the preview starts at once and Start replaces the enable button; on a
                // denial or an empty result the enable button stays so the user can ask again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    renderCameraOnBigSurfaceView("fromPermissionResult");
                    enableCamera = (ImageButton) findViewById(R.id.enableCamera);
                    enableCamera.setVisibility(View.INVISIBLE);
                    start = (Button) findViewById(R.id.start);
                    start.setVisibility(View.VISIBLE);
                } else {
                    enableCamera = (ImageButton) findViewById(R.id.enableCamera);
                    enableCamera.setVisibility(View.VISIBLE);
                    start = (Button) findViewById(R.id.start);
                    start.setVisibility(View.INVISIBLE);
                }
                break;
        }

    }

    public void requestCameraPermession() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Marshmallow and later the dialog is shown only when the permission is still
            // missing; a grant already held relies on onResume to start the preview.
            if (PackageManager.PERMISSION_GRANTED != this.checkSelfPermission(Manifest.permission.CAMERA)) {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {
            // Below Marshmallow the request goes through ActivityCompat with no check first.
            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    public void onClickEnableCamera(View view) {
        requestCameraPermession();

        // Uses the enableCamera field, which is only looked up in onRequestPermissionsResult, so
        // that callback must have run first.
        enableCamera.setVisibility(View.INVISIBLE);

        start = (Button) findViewById(R.id.start);
        start.setVisibility(View.VISIBLE);

    }

    /* Render Methods */
    public void renderCamera(SurfaceHolder surfaceHolder) {
        // A camera still held is released, as it can't be opened twice.
        if (camera != null) {
            camera.release();
            camera = null;
        }

        // Every camera is checked, and the first front-facing one found is opened into the field,
        // so a front camera is preferred.
        for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
            Camera.CameraInfo camInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(camNo, camInfo);

            if (camera == null && camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                camera = Camera.open(camNo);
            }
        }

        // With no front-facing camera, the no-argument open falls back to the default camera.
        if (camera == null) {
            camera = Camera.open();
        }


        camera.lock();
        // Rotates the preview by 90 degrees to match the portrait lock set in onCreate.
        camera.setDisplayOrientation(90);




        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // If the display can't be attached, the error is only printed, the preview never
            // starts and the camera stays held.
            e.printStackTrace();
        }



    }

    public void renderCameraOnBigSurfaceView(String from) {
        bigSurfaceView = (SurfaceView) findViewById(R.id.bigSurfaceView);
        bigSurfaceHolder = bigSurfaceView.getHolder();
        bigSurfaceHolder.addCallback(MainActivity.this);

        // Only the permission-result caller renders at once; every other tag waits for
        // surfaceCreated.
        if (from == "fromPermissionResult") {
            renderCamera(bigSurfaceHolder);
        }

    }

    protected void log(String message) {
        // Shows a long toast with the given text after a "Log : " prefix.
        Toast.makeText(getApplicationContext(), "Log : " + message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUnityAdsReady(String placementId) {
        logLookForPartner = (TextView) findViewById(R.id.logLookForPartner);
        logWaite = (TextView) findViewById(R.id.logWaite);
        logConnectionError = (TextView) findViewById(R.id.logConnectionError);

        // Each ready event starts a fresh ten-second timer that ticks about once a second.
        new CountDownTimer(10000, 1000) {
            @SuppressLint("WrongConstant")
            public void onTick(long millisUntilFinished) {
                // The remaining milliseconds are divided down to whole seconds: for example 5400
                // ms gives 5 and shows the partner line, 2300 ms gives 2 and shows the wait line,
                // and 1200 ms gives 1 and shows the error line; any other second changes nothing.
                switch ((int) millisUntilFinished / 1000) {
                    case 1:
                        logConnectionError.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        logWaite.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        logLookForPartner.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }

            public void onFinish() {
                // When the countdown ends, the spinner is hidden and the reload button takes its
                // place.
                connectionSpiner = findViewById(R.id.connectionSpiner);
                connectionSpiner.setVisibility(View.INVISIBLE);

                startReload = findViewById(R.id.startReload);
                startReload.setVisibility(View.VISIBLE);

            }


        }.start();
    }

    @Override
    public void onUnityAdsStart(String placementId) {
        // Closes the dialog that startReload opened while the ad was loading.
        loadingAlert.dismiss();
    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

        // The views are looked up again here because these fields may still be unset if this
        // callback comes before the screens that normally set them.
        chatContainer = (RelativeLayout) findViewById(R.id.chatContainer);
        start = (Button) findViewById(R.id.start);
        logServerConection = (TextView) findViewById(R.id.logServerConection);
        logLookForPartner = (TextView) findViewById(R.id.logLookForPartner);
        logWaite = (TextView) findViewById(R.id.logWaite);
        logConnectionError = (TextView) findViewById(R.id.logConnectionError);
        connectionSpiner = (ProgressBar) findViewById(R.id.connectionSpiner);
        startReload = (ImageButton) findViewById(R.id.startReload);


        // Every finish state, whether completed or skipped, gets the same reset: the chat panel
        // and status lines are hidden, Start is shown again and the spinner is restored for the
        // next countdown.
        chatContainer.setVisibility(View.INVISIBLE);
        start.setVisibility(View.VISIBLE);
        startReload.setVisibility(View.INVISIBLE);


        logServerConection.setVisibility(View.INVISIBLE);
        logLookForPartner.setVisibility(View.INVISIBLE);
        logWaite.setVisibility(View.INVISIBLE);
        logConnectionError.setVisibility(View.INVISIBLE);
        startReload.setVisibility(View.INVISIBLE);
        connectionSpiner.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The null check covers an error that arrives before startReload has created the dialog.
        if (loadingAlert != null) {
            loadingAlert.dismiss();
        }
    }
}
