/*
 * Turns CountDownTimer into a one-shot timeout. The tick interval equals the whole timeout and
 * onTick is empty, so subclasses implement only onFinished.
 */
package mobi.evraren.garsavex.util;

import android.os.CountDownTimer;

public abstract class FinishingCountDownTimer extends CountDownTimer {

    public FinishingCountDownTimer(long timeoutInMillis) {
        super(timeoutInMillis, timeoutInMillis);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        onFinished();
    }

    public abstract void onFinished();
}
