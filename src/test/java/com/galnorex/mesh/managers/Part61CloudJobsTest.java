package com.galnorex.mesh.managers;

import static org.junit.Assert.assertFalse;

import au.com.nortazo.www.NortazoManager;

import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.managers.sort.GroupSortManager;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The group order's cloud job, through the gateway home. */
@RunWith(RobolectricTestRunner.class)
public class Part61CloudJobsTest {

    @Before
    public void setUp() throws Exception {
        CloudHomeFixture.setUp();
    }

    @After
    public void tearDown() {
        NortazoManager.homeBean = null;
        CloudHomeFixture.tearDown();
    }

    /** The group order goes up while the sign-in has ended: the cloud refuses every try, and the caller is told. */
    @Test
    public void groupOrderTheCloudRefusesIsReported() throws Exception {
        NortazoManager.homeBean = CloudHomeFixture.home();
        TuyaHomeSdk.getUserInstance().logout(null);
        List<String> failed = new ArrayList<>();
        new GroupSortManager(null).startSort(new UploadListener() {
            @Override public void onSuccess() { failed.add("success"); }
            @Override public void onFail(String code, String msg) { failed.add(code); }
        });
        CloudHomeFixture.await(() -> !failed.isEmpty());
        assertFalse(failed.contains("success"));
    }
}
