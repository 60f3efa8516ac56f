package com.pelmeria.latinmusic.service.util;

public class Keys {

    public static class SharedPreferenceKeys {
        public static final String RADIO_ID = "166";
        public static final String SERVICE_DOMAIN = "https://api.example/";
        /**
         * Keep the trailing slash, because Retrofit rejects a base URL without one.
         */
        public static final String IP_SERVICE_URL = "https://api.example/ipAddress/";
    }
}
