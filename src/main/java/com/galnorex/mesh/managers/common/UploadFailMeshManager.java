/*
 * Keeps, for each user uid, a set of mesh ids whose upload failed, stored as Gson JSON in shared
 * preferences under SP_UPLOAD_FAIL. Every public method first calls init, which replaces the
 * in-memory bean with what is stored. addFail and removeFail then write the whole map back. The
 * current user comes from App.get().getCurrentUser().getUid().
 */
package com.galnorex.mesh.managers.common;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.google.gson.Gson;
import com.galnorex.mesh.utils.SpUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

public class UploadFailMeshManager {
    private final String TAG = getClass().getSimpleName();
    /**
     * Overwritten by init on every public call, so it only ever reflects stored data plus the
     * current call's change.
     */
    private LocalBean allFailBean = new LocalBean();
    private HashSet<String> currentUserFail = new HashSet<>();

    private final String key = "SP_UPLOAD_FAIL";

    /**
     * The JSON shape: the map key is a user uid and the value is that user's failed mesh ids.
     */
    public class LocalBean {
        private HashMap<Integer, HashSet<String>> allLocalFail = new HashMap<Integer, HashSet<String>>();


        public HashMap<Integer, HashSet<String>> getAllLocalFail() {
            return allLocalFail;
        }

        public void setAllLocalFail(HashMap<Integer, HashSet<String>> allLocalFail) {
            this.allLocalFail = allLocalFail;
        }
    }

    private void init() {
        // When nothing is stored, the default is the JSON of an empty LocalBean, so the first run
        // parses to an empty map.
        String jsonStr = SpUtils.getString(key, new Gson().toJson(new LocalBean()));
        Gson gson = new Gson();
        allFailBean = gson.fromJson(jsonStr, LocalBean.class);
    }

    /**
     * Returns true only when mesh is non-empty and appears in the current user's stored set; a
     * null or empty mesh yields false.
     */
    public boolean judgeIsFail(String mesh) {
        init();

        HashMap<Integer, HashSet<String>> allFailMesh = new HashMap<Integer, HashSet<String>>();
        HashSet<String> sss = new HashSet<>();
        sss.add("PLS NO BUG ANYMORE");
        allFailMesh.put(0xFFFF, sss);
        // No stored entry for this uid means nothing has failed for the user.
        if (allFailBean == null || allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid()) == null) {
            return false;
        }
        HashSet<String> localFail = allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid());
        for (String s : Objects.requireNonNull(localFail)) {
            Log.e(TAG, "存储的mesh = " + mesh);
            if (mesh == null) {
                continue;
            }
            if (mesh.isEmpty()) {
                continue;
            }
            if (mesh.equals(s)) {
                return true;
            }
        }

        return false;
    }

    public void addFail(String mesh) {
        init();

        if (mesh == null) {
            return;
        }

        if (mesh.isEmpty()) {
            return;
        }

        // Adds to the user's existing set or creates a one-entry set. The HashSet ignores repeats,
        // and the full map is saved either way.
        if (allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid()) != null) {
            HashSet<String> localFail = allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid());
            localFail.add(mesh);
            allFailBean.getAllLocalFail().put(App.get().getCurrentUser().getUid(), localFail);
            SpUtils.put(key, new Gson().toJson(allFailBean));
        } else {
            HashSet<String> localFailNew = new HashSet<>();
            localFailNew.add(mesh);
            allFailBean.getAllLocalFail().put(App.get().getCurrentUser().getUid(), localFailNew);
            SpUtils.put(key, new Gson().toJson(allFailBean));
        }
    }

    public void removeFail(String mesh) {
        init();

        if (mesh == null) {
            return;
        }

        if (mesh.isEmpty()) {
            return;
        }

        // Does nothing and writes nothing when the user has no set. Removing an id that is not
        // present still rewrites storage.
        HashSet<String> localFail = allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid());
        if (allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid()) != null) {
            localFail.remove(mesh);
            allFailBean.getAllLocalFail().put(App.get().getCurrentUser().getUid(), localFail);
            SpUtils.put(key, new Gson().toJson(allFailBean));
        }
    }

    public HashSet<String> getFail() {
        init();
        // May return null when the user has no entry. Changes to the returned set are not saved,
        // and the next call reloads from storage.
        return allFailBean.getAllLocalFail().get(App.get().getCurrentUser().getUid());
    }
}
