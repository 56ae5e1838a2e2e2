package com.jalnodor.www;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start: resolves the launcher intent, answers
 * permission prompts with Allow, lets time pass on the main looper while the stand-in answers,
 * and follows the activities the app starts and finishes, delivering their results.
 */
public class Host {
    static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    static final List<Object> answered = new ArrayList<>();

    public static Activity launch() {
        stack.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    /** Opens the screen named by an explicit intent, as `am start -n` would. */
    public static <T extends Activity> T open(Intent intent) {
        stack.clear();
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && current().isFinishing()) stack.remove(stack.size() - 1).pause().stop().destroy();
            else if (!stack.isEmpty()) top().pause().stop();
            ActivityController<T> c = Robolectric.buildActivity(cls, intent);
            stack.add(c);
            c.setup();
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Activity current() {
        return stack.isEmpty() ? null : top().get();
    }

    static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Lets the app run until it rests: due main-looper work done, prompts answered, and no
     * answer of the stand-in pending for a while. Then follows a started or finished activity.
     * Returns the activity on top.
     */
    public static Activity settle() {
        int quiet = 0;
        for (int i = 0; i < 400 && quiet < 30; i++) {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            quiet = idle && !answerPrompt() ? quiet + 1 : 0;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                return current();
            }
        }
        return current();
    }

    /** Follows the next activity the top one started, or returns to the one below when it finished. */
    public static Activity follow() {
        if (stack.isEmpty()) return null;
        Activity a = current();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult next = s.getNextStartedActivityForResult();
        while (next != null && next.intent.getComponent() == null && resolve(next.intent) == null) {
            System.out.println("-> leaves the app: " + next.intent);
            next = s.getNextStartedActivityForResult();
        }
        if (next != null) {
            if (next.intent.getComponent() == null) next.intent.setClassName(a, resolve(next.intent));
            return start(next.intent);
        }
        if (a.isFinishing()) {
            back();
            return current();
        }
        return null;
    }

    /** The top activity is gone: destroy it, hand its result to the one below, resume that. */
    public static void back() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        Activity a = done.get();
        int code = shadowOf(a).getResultCode();
        Intent data = shadowOf(a).getResultIntent();
        done.pause().stop().destroy();
        if (stack.isEmpty()) return;
        ActivityController<? extends Activity> below = top();
        Intent started = a.getIntent();
        below.restart().start().resume();
        try {
            shadowOf(below.get()).receiveResult(started, code, data);
        } catch (RuntimeException notStartedByIt) {
            // As on a device: a result goes only to the activity that asked for it.
        }
        settle();
    }

    /** The app's own activity that an implicit intent names, or null when it leaves the app. */
    static String resolve(Intent i) {
        for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(i, 0)) {
            if (r.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) return r.activityInfo.name;
        }
        return null;
    }

    /** Answers the newest permission prompt of the top activity with Allow. */
    static boolean answerPrompt() {
        if (stack.isEmpty()) return false;
        Activity a = current();
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        if (p == null || answered.contains(p)) return false;
        answered.add(p);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(p.requestedPermissions);
        int[] granted = new int[p.requestedPermissions.length];
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, granted);
        return true;
    }

    /** Answers the newest permission prompt of this activity with Deny; true when it asks again. */
    public static boolean deny(Activity a) {
        ShadowActivity.PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        answered.add(p);
        int[] denied = new int[p.requestedPermissions.length];
        java.util.Arrays.fill(denied, android.content.pm.PackageManager.PERMISSION_DENIED);
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, denied);
        return shadowOf(a).getLastRequestedPermission() != p;
    }

    /**
     * Swaps the top screen's storage client for this one, or for one out of reach when null, so
     * its uploads fail; returns the client it replaced.
     */
    public static Object storage(Object client) {
        Object old = org.robolectric.util.ReflectionHelpers.getField(current(), "cosXmlService");
        org.robolectric.util.ReflectionHelpers.setField(current(), "cosXmlService", client != null ? client
                : new com.tencent.cos.xml.CosXmlService(current(), new com.tencent.cos.xml.CosXmlServiceConfig.Builder()
                        .setAppidAndRegion("", "cos.invalid").builder(), null));
        return old;
    }

    /** Opens an activity of the app on top of the current one, as its own code would. */
    public static Activity go(Class<? extends Activity> cls) {
        return start(new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Taps the view with this id on the top activity and lets the app rest. */
    public static Activity click(int id) {
        current().findViewById(id).performClick();
        return settle();
    }

    /** Holds a finger on the view past the long-press time, then lifts it, and lets the app rest. */
    public static void longPress(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    public static void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
    }

    /** Logs in through LoginAct as a person would; LoginAct finishes and the screen below resumes. */
    public static void login(String phone, String password) {
        current().startActivity(new Intent(current(), com.jalnodor.www.act.LoginAct.class));
        follow();
        type(R.id.l_phone, phone);
        type(R.id.l_pwd, password);
        click(R.id.login_go);
        follow();
    }

    /** The last verification code the stand-in issued for a phone (its test-only hook). */
    public static String code(String phone) throws Exception {
        java.net.URL u = new java.net.URL("https://farm-service.example/_stub/code?phone=" + phone);
        try (java.util.Scanner in = new java.util.Scanner(u.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next().trim();
        }
    }

    /** A fresh phone number for a new user. */
    public static String phone() {
        return "139" + String.format("%08d", new java.util.Random().nextInt(100000000));
    }

    /** Answers the picker the top screen opened outside the app (camera, gallery) with this file. */
    public static void answerPick(java.io.File f) {
        Activity a = current();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        settle();
    }

    /** Calls the stand-in with the app's header, to read or restore what a test changed. */
    public static org.json.JSONObject api(String method, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("https://farm-service.example" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("authentication", new com.jalnodor.www.frag.FindFrag().getAuth());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
            return new org.json.JSONObject(in.useDelimiter("\\A").hasNext() ? in.next() : "{}");
        }
    }

    /** The texts a person sees in a view tree, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public static String screen() {
        return String.join(" | ", texts(current().getWindow().getDecorView()));
    }
}
