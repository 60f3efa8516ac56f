package com.pelmeria.latinmusic.service.util;

public class Keys {

    public static class SharedPreferenceKeys {
        public static final String RADIO_ID = "166";
        /**
         * The system properties service.domain and ip.service.url point these at another server.
         */
        public static final String SERVICE_DOMAIN = System.getProperty("service.domain", "https://api.example/");
        /**
         * Keep the trailing slash, because Retrofit rejects a base URL without one.
         */
        public static final String IP_SERVICE_URL = System.getProperty("ip.service.url", "https://api.example/ipAddress/");
    }
}
