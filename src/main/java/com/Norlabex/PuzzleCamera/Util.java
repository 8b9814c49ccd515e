/*
 * Integer helpers: absolute difference of two values, and the area of the rectangle spanned by two
 * corner points.
 */
package com.Norlabex.PuzzleCamera;

public class Util {
    static int getDistance(int i1, int i2) {
        return abs(i2 - i1);
    }

    static int getRectangleArea(int i1, int i2, int i3, int i4) {
        return getDistance(i1, i3) * getDistance(i2, i4);
    }

    static int abs(int iv) {
        if (iv <= 0) {
            return iv * -1;
        }

        return iv;
    }
}
