/*
 * Runs one session for Start: it starts the host, advertises each name in the start.adverts
 * property and lets start.seconds of host time pass. It then prints the visible screen text,
 * whether the loading dialog is open and each showing dialog's text. Last, it draws the screen
 * into target/start.png, for which the native graphics mode gives real pixels.
 */
package com.sydenor.ishowlight;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydenor.ishowlight.ui.widget.IconNumberView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;

/** The run behind {@link Start}: the host's part, then what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSession {

    @Test
    public void run() throws IOException {
        Host host = new Host();
        host.start();
        // trim and the isEmpty check handle an unset property, where splitting "" yields one empty
        // name.
        for (String name : System.getProperty("start.adverts", "").trim().split("\\s+")) {
            if (!name.isEmpty()) {
                host.advertise(name);
            }
        }
        // Seconds become milliseconds; with no property the host runs 5000 ms.
        host.run(Long.getLong("start.seconds", 5) * 1000);

        View root = host.activity.getWindow().getDecorView();
        System.out.println("== screen ==");
        print(root);
        System.out.println("loading dialog open: " + host.activity.isProgressShow());
        // The set keeps the order dialogs were shown in and prints each one only once.
        for (Dialog dialog : new LinkedHashSet<>(ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing()) {
                System.out.println("== dialog ==");
                print(dialog.getWindow().getDecorView());
            }
        }

        // The bitmap takes the root's laid-out size, so the picture matches the printed screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // Returning before the recursion skips a hidden view's whole subtree.
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof IconNumberView) {
            // Icon rows print their label and, in brackets, their badge: the two fields homeCounts
            // reads.
            System.out.println(Host.read(view, "textBottom") + " [" + Host.read(view, "textTopRight") + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
