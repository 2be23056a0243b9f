/*
 * Click listener that starts the activity class at index in classes from the given activity,
 * adding fixed intent flags, and finishes the current activity unless the target is MainActivity.
 * A true enabled flag makes the click do nothing.
 */
package app.callguard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanrodor.app.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/** 导航点击：打开对应页面；目标不是 MainActivity 时结束当前页。 */
public final class StartActivityClick
        implements View.OnClickListener {
    public final int index;
    public final boolean enabled;
    public final Activity activity;
    public final Class[] classes;

    public StartActivityClick(boolean enabled, Activity activity, Class[] classes, int index) {
        this.index = index;
        this.enabled = enabled;
        this.activity = activity;
        this.classes = classes;
    }

    @Override
    public final void onClick(View view) {
        Activity activity = this.activity;
        Class[] clsArr = this.classes;
        int i = this.index;
        boolean z = this.enabled;
        if (z) {
            return;
        }
        // index must be within classes, or this throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(activity, clsArr[i]);
        intent.addFlags(603979776);
        activity.startActivity(intent);
        // Compared by Class equality, so opening MainActivity keeps the current page open.
        if (!Intrinsics.areEqual(clsArr[i], MainActivity.class)) {
            activity.finish();
        }
    }
}
