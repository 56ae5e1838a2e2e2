package com.jalnodor.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's driver (./start): launches the app from its launcher intent, or opens the
 * screen given by -Dstart.activity with -Dstart.extras ("key=text,key:int=1,key:bool=true"),
 * follows each started activity until the app rests, and prints each screen's texts and writes
 * its screenshot under target/start (drawn by Robolectric's native graphics, which ./start asks for).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        String name = System.getProperty("start.activity", "");
        Activity a;
        if (name.isEmpty()) {
            a = Host.launch();
        } else {
            Intent i = new Intent().setClassName(RuntimeEnvironment.getApplication(), name.startsWith(".") ? "com.jalnodor.www" + name : name);
            for (String kv : System.getProperty("start.extras", "").split(",")) {
                if (kv.isEmpty()) continue;
                String[] p = kv.split("=", 2);
                if (p[0].endsWith(":int")) i.putExtra(p[0].substring(0, p[0].length() - 4), Integer.parseInt(p[1]));
                else if (p[0].endsWith(":bool")) i.putExtra(p[0].substring(0, p[0].length() - 5), Boolean.parseBoolean(p[1]));
                else i.putExtra(p[0], p[1]);
            }
            a = Host.open(i);
        }
        for (int n = 1; a != null && n < 20; n++) {
            show(a, n);
            a = Host.follow();
        }
    }

    static void show(Activity a, int n) throws Exception {
        View root = a.getWindow().getDecorView();
        System.out.println("== " + a.getClass().getName());
        System.out.println("   " + Host.screen());
        File dir = new File(System.getProperty("start.out", "target/start"));
        dir.mkdirs();
        int w = root.getWidth() > 0 ? root.getWidth() : 720, h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot " + f);
    }
}
