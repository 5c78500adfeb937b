/*
 * Checks that a tapped scene tile, handed to SceneListPresenter, runs the stored scene through the
 * gateway. A scene row and a lone gateway node are set up first. A dynamic proxy serves as the
 * presenter's view and records each showDatas argument, so the test can wait for the scene to be
 * listed before it clicks item 0.
 */
package com.galnorex.mesh.managers;

import static org.junit.Assert.assertEquals;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.mesh.mvp.constract.GridViewpagerContract;
import com.galnorex.mesh.mvp.presenter.SceneListPresenter;
import com.galnorex.mesh.roomdb.entitys.SceneEntity;
import com.galnorex.mesh.roomdb.resposity.SceneRepository;
import com.tuya.smart.sdk.bean.DeviceBean;

import au.com.nortazo.www.NortazoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Running a scene, through the presenter its tile calls (SceneListPresenter), with the
 * real App, a fresh database and the cloud stand-in. Making groups and scenes: GroupSceneEditTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSceneJobsTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
    }

    @After
    public void tearDown() {
        CloudHomeFixture.tearDown();
    }

    /** J41: tapping a scene tile runs it through the gateway: dp 109 carries the scene id. */
    @Test
    public void tappedSceneRunsThroughTheGateway() throws Exception {
        SceneEntity scene = new SceneEntity();
        // sid 0x0203 is expected back in dp 109 as "0302", low byte first.
        scene.setSid(0x0203);
        scene.setName("Evening");
        scene.setUid(CloudHomeFixture.UID);
        scene.setMeshPwd(CloudHomeFixture.MESH_PASS);
        SceneRepository.getInstance().createOrUpdateSynchronized(scene);
        CloudHomeFixture.device(0x30, "Gateway", "GW");
        // The gateway is the home's only node, so the loop leaves gatewayBean set to it.
        for (DeviceBean d : CloudHomeFixture.home().getDeviceList()) {
            NortazoManager.gatewayBean = d;
        }
        NortazoManager.gatewayBean.setIsOnline(true);
        NortazoManager.isOnline = true;

        List<Object> shown = new ArrayList<>();
        GridViewpagerContract.View view = (GridViewpagerContract.View) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{GridViewpagerContract.View.class},
                (proxy, method, args) -> {
                    // Other view calls are ignored and return null.
                    if (method.getName().equals("showDatas")) {
                        shown.add(args[0]);
                    }
                    return null;
                });
        SceneListPresenter presenter = new SceneListPresenter(view, App.get());
        presenter.onViewCreated();
        presenter.loadDatas();
        // An early showDatas may carry an empty list; the wait passes once a second call arrives
        // or the first one holds a row.
        CloudHomeFixture.await(() -> shown.size() > 1 || (shown.size() == 1 && !((List<?>) shown.get(0)).isEmpty()));

        // Item 0 is the only scene row, Evening; no view is passed with the click.
        presenter.onItemClick(0, null);
        CloudHomeFixture.await(() -> CloudHomeFixture.home().getDeviceList().get(0).getDps().containsKey("109"));
        assertEquals("0302", CloudHomeFixture.home().getDeviceList().get(0).getDps().get("109"));
        presenter.onDestroy();
    }
}
