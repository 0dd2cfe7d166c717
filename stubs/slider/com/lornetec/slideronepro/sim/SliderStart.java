/*
 * The app's start under Robolectric (README: mvn -q test -Dtest=SliderStart): the simulated
 * slider switched on, MainActivity launched as a phone launches it, the main looper run until the
 * main screen shows; then it prints the status text and the screen, and saves a screenshot to
 * target/start-screen.png.
 */
package com.lornetec.slideronepro.sim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lornetec.slideronepro.MainActivity;
import com.lornetec.slideronepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderStart {

    @Test
    public void start() throws Exception {
        PhoneHost.switchOnSlider(0, 15);
        MainActivity activity = PhoneHost.launch().get();
        PhoneHost.runUntil(() -> PhoneHost.statusText(activity).startsWith("STATUS: Idle"), 30_000);
        Object screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println(PhoneHost.statusText(activity));
        System.out.println("SCREEN: " + (screen == null ? "none" : screen.getClass().getSimpleName()));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREENSHOT: target/start-screen.png");
    }
}
