package ixteno.com.csr.csrmeshlibrary;

//R.java下所有的内容均由系统自动生成。不得修改!

public final class R {
    private R() {
    }

    /**
     * 字符串
     */
    public static final class string {
        private string() {
        }

        public static final int got_association_request=0x7f1306be;
        public static final int got_association_response=0x7f1306bf;
        public static final int got_confirm_rsp=0x7f1306c0;
        public static final int expecting_key=0x7f1305b6;
        public static final int public_key_received=0x7f130cb0;
        public static final int remote_confirmation_received=0x7f130ce8;
        public static final int requesting_MASP_confirmation=0x7f130cfc;
        public static final int sending_encrypted_device_id=0x7f130e67;
        public static final int sending_encrypted_network_key_part=0x7f130e68;
    }
}
