package com.jalnodor.www.app;

import android.app.Application;
import android.os.StrictMode;

import com.jalnodor.www.util.PerfHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up once what every screen relies on.
 */
public class App extends Application {
    /** The running application, for helpers called without a Context. */
    public static App app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        PerfHelper.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The update screens hand the downloaded APK to the installer as a file: URI, which the
        // default policy of Android 7+ turns into a crash.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
