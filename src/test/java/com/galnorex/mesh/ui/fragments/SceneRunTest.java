/*
 * Checks that tapping a scene tile with no gateway sends the scene's run packet over the mesh and
 * marks the tile as on. The scene is stored directly with the fixture's user and mesh password so
 * the Scene tab lists it.
 */
package com.galnorex.mesh.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;

import org.junit.Test;

public class SceneRunTest extends MeshGridFixture {

    /** J41: without a gateway, tapping a scene tile on the Scene tab runs the scene over the mesh. */
    @Test
    public void tappedSceneRunsOverTheMesh() {
        SceneEntity scene = new SceneEntity();
        // The sid 0x0203 shows up little-endian as 03 02 in bytes 2 and 3 of the run packet.
        scene.setSid(0x0203);
        scene.setName("Evening");
        scene.setUid(user.getUid());
        scene.setMeshPwd(MESH);
        SceneRepository.getInstance().createOrUpdateSynchronized(scene);
        ViewGroup grid = openTab(3).findViewById(R.id.container);
        waitUntil(() -> grid.getChildCount() == 1);

        grid.getChildAt(0).performClick();

        // The run packet is addressed to 0 rather than to a device's address.
        waitUntil(() -> !mesh.dataTo(0).isEmpty());
        assertArrayEquals(new byte[]{(byte) 0x9a, 0x02, 0x03, 0x02}, mesh.dataTo(0).get(0));
        assertTrue(((LargeListItemUiBean) grid.getChildAt(0).getTag()).isOn);
    }
}
