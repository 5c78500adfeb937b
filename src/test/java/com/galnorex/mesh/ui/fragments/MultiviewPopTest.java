/*
 * Renames a panel's first page through its pop, answering each name piece. The test checks the
 * first piece sent, the pop's label and the stored name. It then answers Yes to the no-Wi-Fi
 * question, builds the Wi-Fi page from the intent that started and clicks Connect. Finally it
 * checks the packet that carries the network name.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.ui.activitys.multiview.MultiViewWifiConfigActivity;
import com.galnorex.mesh.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


public class MultiviewPopTest extends MeshGridFixture {

    /**
     * J27: the Multi-View pop renames its first page; the panel's acknowledgement shows the name on the pop and keeps it.
     * Its Wi-Fi question's Yes opens the Wi-Fi page, whose Connect sends the panel the network's name.
     */
    @Test
    public void multiviewPopRenamesPage() {
        // The panel is stored with no page names, so "Lounge" is the first name it gets.
        DeviceEntity panel = entity("Panel", "KF5MVB", 0x800b);
        DeviceRepository.getInstance().insert(panel);
        // The panel acknowledges each piece of a page name (0xEB 0x4D ..., the piece number at byte 5).
        mesh.answerData(data -> (data[0] & 0xff) == 0xea && data[1] == 0x4d
                ? new byte[]{(byte) 0xeb, 0x4d, 0x00, data[3], data[4], data[5]} : null);
        // Waits until the Appliances page shows the single panel tile.
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        // The tap opens the rename dialog, which becomes the latest dialog fetched next.
        pop.getContentView().findViewById(R.id.pageNameLy).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etEnterPageName)).setText("Lounge");
        rename.findViewById(R.id.okTv).performClick();

        // "Lounge" is six characters, so it goes as two pieces, "Loun" and "ge", and the wait is
        // for both packets.
        waitUntil(() -> mesh.dataTo(0x800b).size() >= 2);
        // The first packet is the first piece, holding "Loun".
        assertArrayEquals(new byte[]{(byte) 0xea, 0x4d, 0x00, 0x01, 0x02, 0x01, 'L', 'o', 'u', 'n'},
                mesh.dataTo(0x800b).get(0));
        TextView name = pop.getContentView().findViewById(R.id.page_name_tx);
        // contentEquals is used because getText returns a CharSequence, not a String.
        waitUntil(() -> "Lounge".contentEquals(name.getText()));
        // Entry 0 of linkPageNames is the first page's name.
        waitUntil(() -> "Lounge".equals(DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800b)
                .getMultiviewSettingBean().linkPageNames.get(0)));

        // Among all shown dialogs, the ConfirmDialog is chosen by its title text; get() throws if
        // none matches.
        String noWifi = RuntimeEnvironment.getApplication().getString(R.string.dialog_title_multi_view_no_wifi);
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ConfirmDialog
                && noWifi.contentEquals(((TextView) d.findViewById(R.id.nameTv)).getText()))
                .findFirst().get().findViewById(R.id.okTv).performClick();
        // Robolectric only records the started intent, so the Wi-Fi page is built from it here.
        MultiViewWifiConfigActivity wifi = Robolectric.buildActivity(MultiViewWifiConfigActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((EditText) wifi.findViewById(R.id.et_wifi_name)).setText("Home");
        ((EditText) wifi.findViewById(R.id.et_wifi_password)).setText("secret");
        wifi.findViewById(R.id.btn_mv_wifi_connect).performClick();
        // Filters on 0xEA 0x78, because the earlier name pieces are in the same record for the
        // panel.
        waitUntil(() -> mesh.dataTo(0x800b).stream().anyMatch(d -> (d[0] & 0xff) == 0xea && d[1] == 0x78));
        // The expected packet holds "Home" followed by two zero bytes.
        assertArrayEquals(new byte[]{(byte) 0xea, 0x78, 0x01, 0x01, 'H', 'o', 'm', 'e', 0x00, 0x00},
                mesh.dataTo(0x800b).stream().filter(d -> (d[0] & 0xff) == 0xea && d[1] == 0x78).findFirst().get());
    }
}
