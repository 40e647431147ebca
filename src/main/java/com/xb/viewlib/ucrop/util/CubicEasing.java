package com.xb.viewlib.ucrop.util;

/**
 * Cubic easing: t = elapsed time, b = start value, c = total change, d = duration
 */

public final class CubicEasing {

    /**
     * Decelerates toward the end: t is rescaled to t/d-1 in [-1,0], so the cubic runs from b at
     * t=0 to b+c at t=d; with b=0, c=100, d=10, t=5 it gives 87.5.
     */
    public static float easeOut(float t, float b, float c, float d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    /**
     * Accelerates for the first half and decelerates for the second; t=d/2 returns b+c/2.
     */
    public static float easeInOut(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }

    /**
     * Accelerates from rest; with b=0, c=100, d=10, t=5 it gives 12.5.
     */
    public static float easeIn(float t, float b, float c, float d) {
        return c * (t /= d) * t * t + b;
    }
}
