/*
 * Checks that MessageDialog fills its title and tip from the two string resources it was given,
 * and sends the confirm and cancel buttons to the matching listener callbacks. Clicking either
 * button does not close the dialog, so any closing is up to the listener.
 */
package com.calmeto.smartclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calmeto.smartclient.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    @Test
    public void showsTheGivenTextsAndPassesEachButtonToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder clicks = new StringBuilder();
        // The second and third arguments are string resource ids for the title and the tip.
        MessageDialog dialog = new MessageDialog(activity, R.string.reset_collector_title, R.string.push_open_tips);
        dialog.setOnBtnClickListener(new MessageDialog.OnDialogButtonClickListener() {
            public void onPositiveBtnClicked(View view) {
                clicks.append("ok ");
            }

            public void onNegativeBtnClicked(View view) {
                clicks.append("cancel");
            }
        });
        // The views are looked up after show(), once the content has been inflated.
        dialog.show();

        assertEquals(activity.getString(R.string.reset_collector_title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(activity.getString(R.string.push_open_tips), ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        // Confirm is clicked before cancel, so the expected record is "ok cancel".
        dialog.findViewById(R.id.btn_confirm).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertEquals("ok cancel", clicks.toString());
        assertTrue(dialog.isShowing());
    }
}
