// Stand-in for EasingInterpolator's Ease (com.daasuu:EasingInterpolator), which shinebutton's
// click animation uses: the one easing curve it asks for.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT;

    float apply(float t) {
        float rest = 1f - t;
        return 1f - rest * rest * rest * rest;
    }
}
