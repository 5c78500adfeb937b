/*
 * Checks the header of each card in the six-input module's pop: two automation cards and one
 * remote card. Each card must hold its name inside its header, readable against the header's
 * colour, and each header must open its own view. The module is stored with automations Night (on)
 * and Day (off), an input named Door, and a bind to the Hall light at 0x8003, which gives three
 * cards. Readability is judged from one sampled pixel of the header's bitmap background.
 */
package com.galnorex.mesh.ui.fragments;

import static com.galnorex.mesh.managers.HubScreens.fullSize;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The six-input pop's cards (SixInputPopTest's fixture allows one test a class). */
public class SixInputCardHeadersTest extends MeshGridFixture {

    /**
     * J26: each card of the module's pop carries its name on its header: an automation that is on
     * dark on yellow, one that is off white on dark, each readable; a tap on an automation's
     * header opens Edit automation, and on the remote's header (input Door, bound to Hall) its bind
     * view.
     */
    @Test
    public void cardHeadersShowNamesAndOpenTheirViews() {
        // The Hall light must exist so the bind to 0x8003 can be shown by its name.
        device("Hall", "D300IB", 0x8003);
        DeviceEntity module = entity("Inputs", "6RSIBH", 0x800a);
        module.getInput6SettingBean().setUpComplete = true;
        for (String name : new String[]{"Night", "Day"}) {
            SixInputAutomationBean automation = new SixInputAutomationBean();
            automation.name = name;
            // Only Night is enabled, so the two cards cover both the on and the off header styles.
            automation.isEnable = name.equals("Night");
            module.getInput6SettingBean().sixInputAutomationList.add(automation);
        }
        SixInputAutomationBean.Terminal door = new SixInputAutomationBean.Terminal();
        door.name = "Door";
        module.getInput6SettingBean().terminals.add(door);
        CSRRsibhBind bind = new CSRRsibhBind();
        bind.bindType = 1;
        // 0x8003 is the Hall light's address, whose name the remote's bind view is expected to
        // show.
        bind.bindId = 0x8003;
        module.getInput6SettingBean().binds.add(bind);
        DeviceRepository.getInstance().insert(module);
        PopupWindow pop = longPress(openAppliances(1).getChildAt(0));

        RecyclerView cards = pop.getContentView().findViewById(R.id.recyclerView);
        waitUntil(() -> {
            fullSize(cards);
            // Three cards are expected: the two automations first, then the remote.
            return cards.getChildCount() == 3;
        });
        for (int i = 0; i < 2; i++) {
            View header = cards.getChildAt(i).findViewById(R.id.rlTopTitle);
            TextView name = cards.getChildAt(i).findViewById(R.id.tvAutomationName);
            // The parent check ties the contrast test to the header that the name is drawn on.
            assertSame(header, name.getParent());
            // Pixel (12, 12) of the header's bitmap is taken as its ground colour; a background
            // that is not a BitmapDrawable fails the cast.
            int ground = ((BitmapDrawable) header.getBackground()).getBitmap().getPixel(12, 12);
            // A contrast ratio above 3 counts as readable; the message names the card that fails.
            assertTrue(name.getText() + " unreadable", ColorUtils.calculateContrast(name.getCurrentTextColor(), ground) > 3);
        }
        // Card 1 is Day; its header must open the Edit automation dialog, which is checked by its
        // title.
        cards.getChildAt(1).findViewById(R.id.rlTopTitle).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.edit_automation),
                ((TextView) edit.findViewById(R.id.nameTv)).getText().toString());
        edit.findViewById(R.id.cancelTv).performClick();

        View remote = cards.getChildAt(2).findViewById(R.id.rlTopTitle);
        TextView remoteName = cards.getChildAt(2).findViewById(R.id.tvRemoteName);
        assertSame(remote, remoteName.getParent());
        assertEquals("Door", remoteName.getText().toString());
        // The bind view is looked up inside the same pop's content, not in a new window.
        remote.performClick();
        TextView bound = pop.getContentView().findViewById(R.id.ctrlContentIcon);
        // Polled until the bound device's name, Hall, appears; the text view must then be visible.
        waitUntil(() -> "Hall".equals(bound.getText().toString()));
        assertTrue(bound.isShown());
    }
}
