/*
 * Update status codes 1 to 7, declared out of numeric order: downloading is 2 and downloadError is
 * 3.
 */
package com.galnorex.mesh.managers.control.multiview.annotation;

public @interface MvUpdateStatus {
    int networkError = 0x01;
    int downloadError = 0x03;
    int downloading = 0x02;
    int verifying = 0x04;
    int verifyFail = 0x05;
    int installing = 0x06;
    int installFail = 0x07;
}
