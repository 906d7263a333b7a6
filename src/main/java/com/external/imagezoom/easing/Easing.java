package com.external.imagezoom.easing;

/**
 * For both methods, t runs from 0 to d and the result moves from b toward b + c.
 */
public interface Easing {
    
    /**
     * Easing out.
     * @param t current time
     * @param b starting value
     * @param c change in value
     * @param d duration
     * @return double easing value
     */
    double easeOut(double t, double b, double c, double d);
    
    /**
     * Easing in/out.
     * @param t current time
     * @param b starting value
     * @param c change in value
     * @param d duration
     * @return double easing value
     */
    double easeInOut(double t, double b, double c, double d);
}
