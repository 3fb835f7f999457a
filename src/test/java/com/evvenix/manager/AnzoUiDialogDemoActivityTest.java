/*
 * Opens the dialog demo screen and, for each of four buttons, checks the dialog it shows under the
 * tag "dialogFragment". For three of them it taps a dialog button and checks the toast the
 * screen's listener shows. It then recreates the activity, as a rotation would, and expects the
 * dialog to be gone. The open helper dismisses any earlier dialog before each tap, so the tag
 * lookup finds the new dialog.
 */
package com.evvenix.manager;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.evvenix.dialogs.AnzoUiDialog1Fragment;
import com.evvenix.dialogs.AnzoUiDialog2Fragment;
import com.evvenix.dialogs.AnzoUiDialog3Fragment;
import com.evvenix.dialogs.AnzoUiDialog4Fragment;
import com.evvenix.support.lib.dialogs.R;
import com.evvenix.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job D1: each button of the demo screen shows the dialog it names, and a dialog's button calls
 * back the listener the screen set.
 */
@RunWith(RobolectricTestRunner.class)
public class AnzoUiDialogDemoActivityTest {

    @Test
    public void eachButtonShowsItsDialogAndButtonsCallBack() {
        // The controller is kept, not just the activity, because recreate() is called on it at the
        // end.
        ActivityController<AnzoUiDialogDemoActivity> screen = Robolectric.buildActivity(AnzoUiDialogDemoActivity.class).setup();
        AnzoUiDialogDemoActivity demo = screen.get();

        View dialog = open(demo, R.id.dialog_d1, AnzoUiDialog1Fragment.class);
        assertTrue(Backend.texts(dialog).contains("我是内容"));
        // The toast comes from the listener the demo screen gave the dialog, so it proves that
        // callback was wired.
        dialog.findViewById(R.id.dialog_button_right).performClick();
        assertEquals("你点右边按钮干嘛", ShadowToast.getTextOfLatestToast());

        dialog = open(demo, R.id.dialog_d2, AnzoUiDialog2Fragment.class);
        assertTrue(Backend.texts(dialog).contains("我是弱描述"));
        dialog.findViewById(R.id.dialog_button_left).performClick();
        assertEquals("你点左边按钮干嘛", ShadowToast.getTextOfLatestToast());

        dialog = open(demo, R.id.dialog_d3, AnzoUiDialog3Fragment.class);
        dialog.findViewById(R.id.dialog_button).performClick();
        assertEquals("点我干嘛", ShadowToast.getTextOfLatestToast());

        dialog = open(demo, R.id.dialog_d4, AnzoUiDialog4Fragment.class);
        assertTrue(Backend.texts(dialog).contains("我是重描述"));

        // recreated by the system (a rotation), the dialog has lost the demo's listeners: it closes
        screen.recreate();
        Backend.pass(100);
        // No fragment under the tag means the recreated screen is showing no dialog at all.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialogFragment"));
    }

    /** Closes any dialog shown, taps button and returns the dialog it shows. */
    private static View open(AnzoUiDialogDemoActivity demo, int button, Class<? extends DialogFragment> type) {
        DialogFragment previous = (DialogFragment) demo.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        // Dismissing first matters, because the lookup after the click goes by the same tag and
        // could return the old dialog.
        if (previous != null) {
            previous.dismiss();
            Backend.pass(100);
        }
        demo.findViewById(button).performClick();
        Backend.pass(100);
        DialogFragment shown = (DialogFragment) demo.getSupportFragmentManager().findFragmentByTag("dialogFragment");
        assertTrue(type.isInstance(shown));
        assertTrue(shown.getDialog().isShowing());
        // The decor view holds the whole dialog window, so its texts and buttons can be searched.
        return shown.getDialog().getWindow().getDecorView();
    }
}
