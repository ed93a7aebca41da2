/*
 * Eases from 0 toward 1 with a decaying oscillation around 1; e.g. t = 1 gives about 0.995.
 */
package via.rider.util;

import android.view.animation.Interpolator;

public class DampedOscillatorInterpolator implements Interpolator {

	double damping = 0.2;
	double frequency = 7;

	// 1 - e^(-t / damping) * cos(frequency * t)
	@Override
	public float getInterpolation(float time) {
		return (float) (-1 * Math.pow(Math.E, -time / damping) * Math.cos(frequency * time) + 1);
	}
}
