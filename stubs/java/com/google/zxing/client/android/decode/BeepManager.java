// Stand-in for the zxing Barcode Scanner client's beep (not served): a click sound after a scan, unless the phone is silent.
package com.google.zxing.client.android.decode;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public final class BeepManager {
    private final AudioManager audioManager;
    private boolean playBeep;

    public BeepManager(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        updatePrefs();
    }

    public void updatePrefs() {
        playBeep = audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public void playBeepSoundAndVibrate() {
        if (playBeep) {
            // This plays a key click and never vibrates, unlike zxing's beep.
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }
}
