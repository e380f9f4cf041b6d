/*
 * Shows the launched main screen for inspection and asserts nothing. After launch it prints the
 * tab count and the selected tab, then walks the view tree and prints its visible texts. Last, it
 * draws the decor view into a bitmap and saves it as a PNG. Its only output goes to standard out
 * and that file.
 */
package com.galvator.bohaverifyapplication;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches the app as a device would, from its launcher intent, prints the
 * texts on the screen and writes a PNG of it to target/screen.png.
 * Run: mvn test -Dtest=StartApp -DquietTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h1280dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppDriver.launch();
        View screen = activity.getWindow().getDecorView();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        System.out.println("Tabs: " + tabs.getTabCount() + ", selected: " + tabs.getSelectedTabPosition());
        printTexts(screen);
        // The bitmap takes the decor view's laid-out size, which the w800dp-h1280dp qualifiers
        // fix. Native graphics mode makes draw put real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks depth-first in child order, and an invisible or gone view ends the walk for its whole
     * subtree. Any TextView subclass that holds text is printed, buttons included.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
