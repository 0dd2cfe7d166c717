// Stand-in for the crystal range seek bar library, which no registry here serves: hears the
// two thumb values when the user drags a thumb.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
