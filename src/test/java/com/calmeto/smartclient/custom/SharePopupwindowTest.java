/*
 * Checks that SharePopupwindow dims its activity to alpha 0.4 as soon as it is constructed. It
 * must pass clicks on the four share targets to the one listener in click order, and put alpha
 * back to 1 when it is dismissed.
 */
package com.calmeto.smartclient.custom;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calmeto.smartclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePopupwindowTest {
    @Test
    public void dimsTheScreenUntilDismissedAndSendsEveryTargetToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder targets = new StringBuilder();
        // The listener appends each clicked view id, so the order of clicks can be compared as one
        // string.
        SharePopupwindow window = new SharePopupwindow(activity, v -> targets.append(v.getId()).append(' '));
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0f);

        int[] ids = {R.id.share_wx, R.id.share_wx_recycle, R.id.share_qq, R.id.share_qq_zone};
        StringBuilder expected = new StringBuilder();
        for (int id : ids) {
            window.getContentView().findViewById(id).performClick();
            expected.append(id).append(' ');
        }
        assertEquals(expected.toString(), targets.toString());

        // The window is shown first, so the dismiss below closes a showing popup before the alpha
        // check.
        window.showAtLocation(activity.getWindow().getDecorView(), 0, 0, 0);
        window.dismiss();
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0f);
    }
}
