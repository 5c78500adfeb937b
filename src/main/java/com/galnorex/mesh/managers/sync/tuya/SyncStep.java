/*
 * Names the int states of a sync run as a source-only annotation: idle, canEntry and allDone, then
 * seven stages (room, group, device, home list, detail, scene and sigMesh), each with an
 * in-progress, done and fail value. Nothing here orders the stages or moves between them. It only
 * limits which ints may be passed where the annotation is used.
 */
package com.galnorex.mesh.managers.sync.tuya;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({SyncStep.idle,
        SyncStep.canEntry,

        SyncStep.allDone,


        SyncStep.roomSyncing,
        SyncStep.roomDone,
        SyncStep.roomFail,

        SyncStep.groupSyncing,
        SyncStep.groupDone,
        SyncStep.groupFail,

        SyncStep.deviceSyncing,
        SyncStep.deviceDone,
        SyncStep.deviceFail,

        SyncStep.homeListing,
        SyncStep.homeListDone,
        SyncStep.homeListFail,

        SyncStep.detailing,
        SyncStep.detailDone,
        SyncStep.detailFail,


        SyncStep.scening,
        SyncStep.sceneDone,
        SyncStep.sceneFail,

        SyncStep.sigMeshing,
        SyncStep.sigMeshDone,
        SyncStep.sigMeshFail,


}
)
@Retention(RetentionPolicy.SOURCE)
public @interface SyncStep {
    int idle = 0;
    int canEntry = 1;

    int allDone = 2;

    // From 3 upward each stage takes three consecutive values in the order in-progress, done,
    // fail, so roomSyncing 3 is followed by roomDone 4 and roomFail 5, and a new constant must
    // also be listed in the @IntDef set above.
    int roomSyncing = 3;
    int roomDone = 4;
    int roomFail = 5;

    int groupSyncing = 6;
    int groupDone = 7;
    int groupFail = 8;

    int deviceSyncing = 9;
    int deviceDone = 10;
    int deviceFail = 11;

    int homeListing = 12;
    int homeListDone = 13;
    int homeListFail = 14;

    int detailing = 15;
    int detailDone = 16;
    int detailFail = 17;

    int scening = 18;
    int sceneDone = 19;
    int sceneFail = 20;

    int sigMeshing = 21;
    int sigMeshDone = 22;
    int sigMeshFail = 23;


}
