// Stand-in for the zxing Barcode Scanner client's scan loop (not served): asks the camera for frames, has them decoded on a thread of their own and hands a found code to CaptureActivity.
package com.google.zxing.client.android.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.libs.zxing.CaptureActivity;
import com.solsano.mlyx.R;

import java.util.Collection;

public final class CaptureActivityHandler extends Handler {
    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(CaptureActivity activity, ViewfinderView viewfinderView, Collection<BarcodeFormat> decodeFormats,
                                  String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            activity.handleDecodeResult((Result) message.obj, message.getData().<Bitmap>getParcelable(DecodeHandler.BARCODE_BITMAP));
        } else if (message.what == R.id.decode_failed) {
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        } else if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        }
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        activity.drawViewfinder();
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}
