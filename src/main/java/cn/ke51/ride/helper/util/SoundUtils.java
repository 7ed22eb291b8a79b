/*
 * Plays tones at full volume on the music stream and vibrates through the system service. A single
 * lazily built instance holds one ToneGenerator for every sound.
 */
package cn.ke51.ride.helper.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

import cn.ke51.ride.helper.App;

/**
 * Scan feedback: a beep for a good scan, an alert for a warning, an error tone, and a short
 * vibration.
 */
public class SoundUtils {
    private static SoundUtils instance;
    /**
     * Created together with the single instance on the first get(), and never released here.
     */
    private final ToneGenerator mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);

    /**
     * Synchronized so two threads asking at once still share one instance and one ToneGenerator.
     */
    public static synchronized SoundUtils get() {
        if (instance == null) {
            instance = new SoundUtils();
        }
        return instance;
    }

    public void beep() {
        // The durations are milliseconds: beep 150, alert 300, error 500.
        mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public void alert() {
        mTone.startTone(ToneGenerator.TONE_PROP_BEEP2, 300);
    }

    public void error() {
        mTone.startTone(ToneGenerator.TONE_PROP_NACK, 500);
    }

    public void vibrate() {
        Vibrator vibrator = (Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // A missing vibrator service is skipped; the buzz lasts 100 ms.
        if (vibrator != null) vibrator.vibrate(100);
    }
}
