// Replacement for the changeskin library (not served): applies the saved skin suffix to views tagged "skin:<resName>:<attr>".
package com.zhy.changeskin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();
    private final List<Activity> mActivities = new ArrayList<>();
    private Context mContext;
    private String mSuffix = "";

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("changeskin", Context.MODE_PRIVATE);
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
        mSuffix = prefs().getString("suffix", "");
        mActivities.clear();
    }

    /** The skin is applied once the activity's onCreate has set its content. */
    public void register(final Activity activity) {
        if (!mActivities.contains(activity)) {
            mActivities.add(activity);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mActivities.contains(activity)) {
                apply(activity);
            }
        });
    }

    public void unregister(Activity activity) {
        mActivities.remove(activity);
    }

    /** "default" or an empty suffix selects the resources without a suffix. */
    public void changeSkin(String suffix) {
        // Only the app's own resources are looked up here, by the tag's name with "_" and the
        // suffix added; the changeskin library can also switch to resources loaded from a separate
        // skin package, which this replacement cannot do.
        mSuffix = suffix == null ? "" : suffix;
        prefs().edit().putString("suffix", mSuffix).apply();
        for (Activity activity : mActivities) {
            apply(activity);
        }
    }

    private void apply(Activity activity) {
        View decor = activity.getWindow().peekDecorView();
        if (decor != null) {
            injectSkin(decor);
        }
    }

    public void injectSkin(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && ((String) tag).startsWith("skin:")) {
            String[] parts = ((String) tag).split(":");
            if (parts.length == 3) {
                boolean plain = mSuffix.isEmpty() || "default".equals(mSuffix);
                applyAttr(view, plain ? parts[1] : parts[1] + "_" + mSuffix, parts[2]);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                injectSkin(group.getChildAt(i));
            }
        }
    }

    private void applyAttr(View view, String name, String attr) {
        Resources res = view.getResources();
        String pkg = view.getContext().getPackageName();
        int color = res.getIdentifier(name, "color", pkg);
        int id = color != 0 ? color : res.getIdentifier(name, "drawable", pkg);
        if (id == 0) {
            return;
        }
        if ("background".equals(attr)) {
            view.setBackgroundResource(id);
        } else if ("textColor".equals(attr) && color != 0 && view instanceof TextView) {
            ((TextView) view).setTextColor(res.getColorStateList(color));
        } else if ("src".equals(attr) && view instanceof ImageView) {
            ((ImageView) view).setImageResource(id);
        }
    }
}
