// Stand-in for the zxing Barcode Scanner client's camera settings (not served): sets the torch from com.libs.zxing.TorchState when the camera opens.
package com.google.zxing.client.android.camera;

import android.hardware.Camera;

import com.libs.zxing.TorchState;

public final class CameraConfigurationManager {
    void setDesiredCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        initializeTorch(parameters, false);
        camera.setParameters(parameters);
    }

    /** Puts the torch setting the user chose (TorchState) into the parameters; safeMode leaves the flash off. */
    public void initializeTorch(Camera.Parameters parameters, boolean safeMode) {
        boolean on = TorchState.isOn && !safeMode;
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }
}
