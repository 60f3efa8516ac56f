/*
 * Holds an advertising ID and a station ID, set once by the constructor, as one request body.
 */
package com.pelmeria.latinmusic.service.request;

/**
 * Body that DeviceService posts to store-device-id.
 */
public class DeviceRequest {
    private String advertising_id;
    private String radio_id;

    public DeviceRequest(String advertising_id, String radio_id) {
        this.advertising_id = advertising_id;
        this.radio_id = radio_id;
    }
}
