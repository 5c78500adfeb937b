/*
 * Stores one Multi-View panel whose page-name pieces are answered, then renames its first page
 * through the pop with a seventeen-character name. The test checks the stored name, the fourth
 * piece sent and the pop's label, and all three must carry the same sixteen characters.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MultiviewPageNameTest extends MeshGridFixture {

    /**
     * J27: a page name past sixteen characters is cut to sixteen, and the panel is sent the same
     * sixteen that are kept: four pieces of four.
     */
    @Test
    public void longPageNameSentAsKept() {
        DeviceEntity panel = entity("Panel", "KF5MVB", 0x800b);
        DeviceRepository.getInstance().insert(panel);
        // Replies only to page-name pieces and echoes their bytes 3 to 5; any other packet gets
        // null and so no answer.
        mesh.answerData(data -> (data[0] & 0xff) == 0xea && data[1] == 0x4d
                ? new byte[]{(byte) 0xeb, 0x4d, 0x00, data[3], data[4], data[5]} : null);
        ViewGroup grid = openAppliances(1);

        PopupWindow pop = longPress(grid.getChildAt(0));
        pop.getContentView().findViewById(R.id.pageNameLy).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.etEnterPageName)).setText("Living room south");
        rename.findViewById(R.id.okTv).performClick();

        // indexOf on the list returns 0 only when the first page's stored name equals the cut name
        // exactly.
        waitUntil(() -> DeviceRepository.getInstance().getByHardwareIdSynchronized(0x800b)
                .getMultiviewSettingBean().linkPageNames.indexOf("Living room sout") == 0);
        // Byte 5 is the piece number, so this picks the fourth piece, which ends the name with
        // "sout" and not "south".
        assertArrayEquals(new byte[]{(byte) 0xea, 0x4d, 0x00, 0x01, 0x04, 0x04, 's', 'o', 'u', 't'},
                mesh.dataTo(0x800b).stream().filter(d -> d[1] == 0x4d && d[5] == 4).findFirst().get());
        // The pop's label shows the cut name.
        waitUntil(() -> ((TextView) pop.getContentView().findViewById(R.id.page_name_tx)).getText()
                .toString().equals("Living room sout"));
    }
}
