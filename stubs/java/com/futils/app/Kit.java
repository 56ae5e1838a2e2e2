/*
 * Stand-in for the private com.futils library: what FActivity and FFragment share (content layout,
 * @ViewID injection, the pull view and its adapter, the app-local message bus).
 */
package com.futils.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.futils.annotation.view.ContentView;
import com.futils.annotation.view.ViewID;
import com.futils.ui.adapter.FAdapter;
import com.futils.ui.view.pull.base.PullBase;

import java.lang.reflect.Field;

final class Kit {

    private static final String EXTRA = "futils_message";

    interface Target {
        void onBroadcastMessage(Context context, Intent intent, String action);
    }

    private Kit() {
    }

    static ContentView contentView(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                return cv;
            }
        }
        return null;
    }

    /** Fills every @ViewID field of target's classes below stop from root. */
    static void inject(Object target, Class<?> stop, View root) {
        for (Class<?> c = target.getClass(); c != stop && c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewID id = f.getAnnotation(ViewID.class);
                if (id != null) {
                    f.setAccessible(true);
                    try {
                        f.set(target, root.findViewById(id.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** The first PullBase under root; a list inside it gets the adapter. */
    static PullBase<?> bind(View root, FAdapter<?, ?> adapter) {
        PullBase<?> pull = find(root);
        if (pull != null && pull.getRefreshableView() instanceof AbsListView) {
            ((AbsListView) pull.getRefreshableView()).setAdapter(adapter);
        }
        return pull;
    }

    private static PullBase<?> find(View v) {
        if (v instanceof PullBase) {
            return (PullBase<?>) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                PullBase<?> p = find(g.getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    private static String action(Context context) {
        return context.getPackageName() + ".futils.MESSAGE";
    }

    /** Registers target for every message; context must be the application context. */
    static BroadcastReceiver open(Context context, final Target target) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                target.onBroadcastMessage(c, intent, intent.getStringExtra(EXTRA));
            }
        };
        IntentFilter filter = new IntentFilter(action(context));
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return receiver;
    }

    static void send(Context context, String message) {
        context.sendBroadcast(new Intent(action(context)).setPackage(context.getPackageName()).putExtra(EXTRA, message));
    }
}
