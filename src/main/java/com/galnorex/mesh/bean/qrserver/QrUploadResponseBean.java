package com.galnorex.mesh.bean.qrserver;

/**
 * Reply of the QR server to a config file upload: code 10000 means stored, and data names the
 * stored file (the name the QR code then carries).
 */
public class QrUploadResponseBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String file_name;

        public String getFile_name() {
            return file_name;
        }
    }
}
