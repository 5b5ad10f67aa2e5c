/*
 * Runs a live barcode scanner and routes each decoded code to another screen. onResume builds a
 * fresh CameraManager, then either opens the camera at once (the preview surface already exists)
 * or registers as the surface callback so surfaceCreated opens it. initCamera starts the driver
 * and a CaptureActivityHandler that does the decoding, and decoded results come back through
 * handleDecodeResult, which launches a web page or a goods detail screen and closes the scanner.
 * onPause undoes this in reverse, and the hasSurface flag set by the surface callbacks decides
 * which opening path is taken. A torch button and the volume keys switch the flash.
 */
package com.libs.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.client.android.decode.ViewfinderView;
import com.google.zxing.client.android.decode.CaptureActivityHandler;
import com.google.zxing.client.android.decode.InactivityTimer;
import com.solsano.mlyx.R;
import com.solsano.mlyx.activity.GoodsDetailActivity;
import com.solsano.mlyx.activity.WebViewActivity;
import com.solsano.mlyx.constant.ApiUrls;
import com.solsano.mlyx.util.ToastUtils2;

import java.io.IOException;
import java.util.Collection;

public final class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String CAPTURE_TAG = CaptureActivity.class.getSimpleName();
    static final String TITLE_PARAM = "-title=";
    static final String APPID_PARAM = "?appid=";
    static final String ACTION_DETAIL = "muzhiwan.action.detail";
    static final String DETAIL_KEY = "detail";

    /**
     * Rebuilt on every onResume, so a reference kept across a pause points at a manager whose
     * driver onPause has closed.
     */
    private CameraManager cameraManager;
    private com.google.zxing.client.android.decode.InactivityTimer inactivityTimer;
    ImageView torchButton;
    private Camera.Parameters cameraParameters;
    private CaptureActivityHandler decodeHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    private Collection<BarcodeFormat> decodeFormats;
    private String characterSet;
    private com.google.zxing.client.android.decode.BeepManager feedbackManager;
    private ImageView captureLeftButton;

    ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Null until initCamera creates the handler and again after onPause clears it.
     */
    public Handler getHandler() {
        return decodeHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Window window = getWindow();
        // Keeps the display awake for the whole scan, so the screen timeout does not cut off the
        // preview.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the status bar is made translucent so the layout can draw behind it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.capture);
        // No preview surface exists yet; surfaceCreated sets this once one does.
        hasSurface = false;
        // Created once per activity and reused across pause/resume; the inactivity timer is shut
        // down in onDestroy.
        inactivityTimer = new com.google.zxing.client.android.decode.InactivityTimer(this);
        feedbackManager = new com.google.zxing.client.android.decode.BeepManager(this);
        torchButton = (ImageView) findViewById(R.id.button_openorcloseClick);
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager only exists after the first onResume, so taps before that are
                // ignored.
                if (cameraManager != null) {
                    // Flips the shared torch flag and swaps the icon to match: while the torch is
                    // on, the button shows the close image.
                    TorchState.isOn = !TorchState.isOn;
                    if (TorchState.isOn) {
                        torchButton.setImageResource(R.mipmap.mzw_camera_close);
                    } else {
                        torchButton.setImageResource(R.mipmap.mzw_camera_open);
                    }
                    cameraManager.getConfigurationManager().initializeTorch(cameraManager.getCamera().getParameters(), false);
                    // Runs the pause and resume paths directly, so the camera is closed and
                    // reopened through a new CameraManager that picks up the flipped flag.
                    onPause();
                    onResume();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new manager is needed each time because onPause closed the previous driver.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        // Cleared so that initCamera builds a new decode handler for the newly opened camera.
        decodeHandler = null;
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated calls
        // initCamera later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push buffers were required for camera previews on old platform versions; newer
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        feedbackManager.updatePrefs();
        captureLeftButton = (ImageView) findViewById(R.id.capture_LeftBtn);
        captureLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inactivityTimer.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        // The decode handler is stopped before the driver closes, and nulling it lets initCamera
        // build a new one on the next resume.
        if (decodeHandler != null) {
            decodeHandler.quitSynchronously();
            decodeHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // Without a surface, this activity is still registered as the holder's callback from
        // onResume; removing it keeps a late surfaceCreated from opening the camera while paused.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera keys are consumed (true) so they get no default handling; volume down
        // turns the torch off and volume up turns it on, instead of changing the volume.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                cameraManager.setTorch(false);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                cameraManager.setTorch(true);
                return true;
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * With no handler, the result is parked in lastResult; once a handler exists, a new result or
     * the parked one is posted as decode_succeeded and the slot is cleared. initCamera calls this
     * with nulls right after creating the handler, which flushes anything parked earlier.
     */
    private void storeOrSendResult(Bitmap barcode, Result result) {
        if (decodeHandler == null) {
            lastResult = result;
        } else {
            if (result != null) {
                lastResult = result;
            }
            if (lastResult != null) {
                Message message = Message.obtain(decodeHandler,
                        R.id.decode_succeeded, lastResult);
                decodeHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    /**
     * Holds a result that arrived before a decode handler existed, until storeOrSendResult can
     * post it.
     */
    private Result lastResult;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged here; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e(CAPTURE_TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Makes sure the camera is opened only once per surface, even if the callback repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next onResume will then wait for surfaceCreated instead of opening the camera
        // directly.
        hasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    /**
     * Any exception while reading or applying the parameters or starting the preview shows a toast
     * and closes the activity.
     */
    private void configureCamera() {
        try {
            cameraParameters = getCameraManager().getCamera()
                    .getParameters();
            cameraParameters.setPictureFormat(ImageFormat.JPEG);
            cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            getCameraManager().getCamera().setParameters(cameraParameters);
            getCameraManager().getCamera().startPreview();
            getCameraManager().getCamera().cancelAutoFocus();
        }catch(Exception e) {
            ToastUtils2.show(getApplicationContext(), "获取相机权限失败");
            finish();
        }
    }

    /**
     * A valid barcode has been found, so give an indication of success and show
     * the results.
     *
     * @param result  The contents of the barcode.
     * @param barcode A greyscale bitmap of the camera data which was decoded.
     */
    public void handleDecodeResult(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();

        com.google.zxing.client.android.result.ResultHandlerFactory.makeResultHandler(this, result);
        // The beep and the result image only happen when a bitmap was supplied with the result.
        boolean fromLiveScan = barcode != null;
        if (fromLiveScan) {
            feedbackManager.playBeepSoundAndVibrate();
            viewfinderView.drawResultBitmap(barcode);
        }
        String scanText = result.getText();
        BarcodeFormat code_type = result.getBarcodeFormat();
        org.xutils.common.util.LogUtil.e("扫码类型: " + result.getBarcodeFormat().name());
        org.xutils.common.util.LogUtil.e("扫描结果 :" + scanText);
        // QR codes are treated as a URL and opened in WebViewActivity with TYPE 2; every other
        // format is treated as a product code, e.g. "6901234567892" becomes ITEM_OPTION_URL +
        // "&item_barcode=6901234567892" for GoodsDetailActivity.
        if (TextUtils.equals(code_type.name(), BarcodeFormat.QR_CODE.name())) {
            org.xutils.common.util.LogUtil.e("aaaaaaaaaaaaaa");
            Intent intent = new Intent();
            intent.putExtra("URL", scanText);
            intent.putExtra("TYPE", 2);
            intent.setClass(CaptureActivity.this, WebViewActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(CaptureActivity.this, GoodsDetailActivity.class);
            Bundle bundle = new Bundle();
            String itemUrl = ApiUrls.ITEM_OPTION_URL + "&item_barcode=" + scanText;
            org.xutils.common.util.LogUtil.e("url : " + itemUrl);
            bundle.putString("GOODS_URL", itemUrl);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // The scanner closes after either launch, so Back from the next screen does not return to
        // the camera.
        finish();
    }

    /**
     * Superimpose a line for 1D or dots for 2D to highlight the key features of
     * the barcode.
     *
     * @param barcode   A bitmap of the captured image.
     * @param rawResult The decoded results which contains the points to draw.
     */
    private void drawResultPoints(Bitmap barcode, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            // The canvas draws straight into the given bitmap, which therefore must be mutable or
            // the Canvas constructor throws.
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.result_points));
            // No stroke width is set for the four-point case, so those lines use the Paint default
            // of zero, a hairline.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1]);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat() == BarcodeFormat.UPC_A || rawResult
                    .getBarcodeFormat() == BarcodeFormat.EAN_13)) {
                // Special case for UPC-A and EAN-13: draw two lines
                drawLine(canvas, paint, points[0], points[1]);
                drawLine(canvas, paint, points[2], points[3]);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    canvas.drawPoint(point.getX(), point.getY(), paint);
                }
            }
        }
    }

    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b) {
        canvas.drawLine(a.getX(), a.getY(), b.getX(), b.getY(), paint);
    }
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // A second call while the camera is open only logs and returns, so the driver is never
        // opened twice.
        if (cameraManager.isOpen()) {
            Log.w(CAPTURE_TAG,
                    "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            // Created once per resume, because onResume and onPause both clear the field.
            if (decodeHandler == null) {
                decodeHandler = new CaptureActivityHandler(this, viewfinderView, decodeFormats,
                        characterSet, cameraManager);
            }
            // Posts any result that was parked before the handler existed.
            storeOrSendResult(null, null);
        } catch (IOException ioe) {
            Log.w(CAPTURE_TAG, ioe);

            Toast.makeText(this, R.string.camera_problem, Toast.LENGTH_SHORT).show();
            finish();
        } catch (RuntimeException e) {
            Log.w(CAPTURE_TAG, "Unexpected error initializing camera", e);
            Toast.makeText(CaptureActivity.this, R.string.framwork_problem, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Posts restart_preview after delayMS milliseconds; does nothing while the camera is closed
     * and no handler exists.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (decodeHandler != null) {
            decodeHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }

    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }
}
