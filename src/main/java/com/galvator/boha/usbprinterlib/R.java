package com.galvator.boha.usbprinterlib;

public final class R {
    private R() {}

    public static final class string {
        /* id of the respective Android service */
        public static final int boha_service_id = 2131755042;

        private string() {}
    }
}
