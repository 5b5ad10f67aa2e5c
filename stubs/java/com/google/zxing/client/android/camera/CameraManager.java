// Stand-in for the zxing Barcode Scanner client's camera (com.google.zxing.client.android, not served): the camera is a device here; its preview frames are read from the image file named by the system property zxing.camera.image.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {
    /** The setting that names the image the camera sees. */
    public static final String IMAGE_PROPERTY = "zxing.camera.image";
    private static final long FRAME_INTERVAL_MS = 100;

    private final CameraConfigurationManager configManager;
    private Camera camera;
    private boolean previewing;

    public CameraManager(Context context) {
        configManager = new CameraConfigurationManager();
    }

    public CameraConfigurationManager getConfigurationManager() {
        return configManager;
    }

    public synchronized Camera getCamera() {
        return camera;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        configManager.setDesiredCameraParameters(camera);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * Sends the next preview frame to the handler as message {@code what}: arg1 width, arg2 height, obj the NV21 bytes
     * (luminance plane, then neutral chroma). No image, no frame.
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (camera == null || !previewing || path == null) {
            return;
        }
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image == null) {
            return;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            frame[i] = (byte) ((r * 77 + g * 150 + b * 29) >> 8);
        }
        for (int i = pixels.length; i < frame.length; i++) {
            frame[i] = (byte) 128;
        }
        // The frame is sent after a fixed 100 ms delay, unlike zxing's CameraManager, which sends
        // each frame as soon as the camera delivers it.
        handler.sendMessageDelayed(handler.obtainMessage(what, width, height, frame), FRAME_INTERVAL_MS);
    }
}
