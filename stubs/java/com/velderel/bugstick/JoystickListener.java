// Stand-in for the bugstick joystick library, which no registry here serves: the callbacks of
// a Joystick drag.
package com.velderel.bugstick;

public interface JoystickListener {
    void onDown();

    // degrees: 0 is right, counter-clockwise positive, 0..360. offset: 0..1 of the radius.
    void onDrag(float degrees, float offset);

    void onUp();
}
