/*
 * Cubic easing curves: each method maps elapsed time t within duration d to a value moving from b
 * toward b plus c.
 */
package com.external.imagezoom.easing;

public class CubicEasing implements Easing {

    @Override
    public double easeOut(double t, double b, double c, double d) {
        t = t / d - 1;
        return c * (t * t * t + 1) + b;
    }

    @Override
    public double easeInOut(double t, double b, double c, double d) {
        t /= d / 2;
        if (t < 1) return c / 2 * t * t * t + b;
        t -= 2;
        return c / 2 * (t * t * t + 2) + b;
    }

    
}
