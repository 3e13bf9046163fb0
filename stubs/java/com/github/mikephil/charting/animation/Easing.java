// Stand-in for MPAndroidChart 3.0.x (not served): easing options passed to the chart animations.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption { Linear, EaseInQuad, EaseOutQuad, EaseInOutQuad }
}
