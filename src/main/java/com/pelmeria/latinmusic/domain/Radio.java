/*
 * Holds one station's display fields and its ad settings, and fills ad tag templates for three
 * slots named pre, mid and post. Each slot has a JSON-array string of templates (tags, tags_mid,
 * tags_post) and an int flag that counts as on only when it equals 1; isAdActive is true when any
 * flag is on. The getRamdon*Tag methods each pick one template at random and substitute
 * placeholders with the current time, the application's advertising-ID values and the device IP
 * stored in Preferences. The class is Serializable, so a whole station can be put into a Bundle.
 */
package com.pelmeria.latinmusic.domain;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;

import com.pelmeria.latinmusic.BabyRadioApplication;
import com.pelmeria.latinmusic.util.Preferences;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.Date;
import java.util.Random;

public class Radio implements Serializable {
    private String name;
    private String short_description;
    private String description;
    private String url;
    private String image;
    private String thumb;
    /**
     * Each tags field holds a JSON array of template strings as plain text, parsed again on every
     * call; the pre slot uses this plainly named field.
     */
    private String tags;
    private String tags_mid;
    private String tags_post;
    private int flag_pre;
    private int flag_mid;
    private int flag_post;
    /**
     * Boxed, so it can be null when no mid timer was set; unboxing a null value throws
     * NullPointerException.
     */
    private Long timer_mid;

    public String getName() {return name;}
    public void setName(String name) {this.name = name;}

    public String getShort_description() {
        return short_description;
    }
    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getDescription() {return description;}
    public void setDescription(String description) {this.description = description;}

    public String getUrl() {return url;}
    public void setUrl(String url) {this.url = url;}

    public String getImage() {return image;}
    public void setImage(String image) {this.image = image;}
    public String getThumb() {return thumb;}
    public void setThumb(String thumb) {this.thumb = thumb;}

    public String getTags() {return tags;}
    public void setTags(String tags) {this.tags = tags;}

    public String getTags_mid() {return tags_mid;}
    public void setTags_mid(String tags_mid) {this.tags_mid = tags_mid;}

    public String getTags_post() {return tags_post;}
    public void setTags_post(String tags_post) {this.tags_post = tags_post;}

    /**
     * Only the exact value 1 counts as true: a flag of 2 or -1 reads as false here and in
     * isAdActive.
     */
    public Boolean getFlag_pre() {return flag_pre == 1;}
    public void setFlag_pre(int flag_pre) {this.flag_pre = flag_pre;}

    public Boolean getFlag_mid() {return flag_mid == 1;}
    public void setFlag_mid(int flag_mid) {this.flag_mid = flag_mid;}

    public Boolean getFlag_post() {return flag_post == 1;}
    public void setFlag_post(int flag_post) {this.flag_post = flag_post;}

    public Long getTimer_mid() {return timer_mid;}
    public void setTimer_mid(Long timer_mid) {this.timer_mid = timer_mid;}

    public boolean isAdActive(){
        return flag_pre == 1 || flag_mid == 1 || flag_post == 1;
    }

    /**
     * The station name is both media ID and title, so two stations with the same name get the same
     * ID; the extras are an empty Bundle.
     */
    public static MediaDescriptionCompat getMediaDescription(Context context, Radio radio) {
        return new MediaDescriptionCompat.Builder()
                .setMediaId(radio.getName())
                .setTitle(radio.getName())
                .setDescription(radio.getShort_description())
                .setExtras(new Bundle())
                .build();
    }

    public String getRamdonPreTag(Context context){
        try {
            JsonArray jsonArray = new JsonParser().parse(tags).getAsJsonArray();
            // nextInt(size) picks an index from 0 to size-1, so a three-element array yields 0, 1
            // or 2. An empty array makes nextInt throw, and the catch below turns that into an
            // empty string.
            JsonElement je = jsonArray.get(new Random().nextInt(jsonArray.size()));

            // Both Random objects have fixed seeds, so their nextInt values are the same on every
            // call. cacheBuster changes only with the current time in milliseconds.
            long cacheBuster = new Date().getTime() + new Random(208L).nextInt() + new Random(30L).nextInt();

            // toString gives the element in JSON form with its quotes, so every double quote is
            // stripped before {CB}, {ADVERTISINGID}, {OPTOUT} and {IP} are replaced; a placeholder
            // the template lacks leaves it unchanged.
            return je.toString()
                    .replace("\"", "")
                    .replace("{CB}", String.valueOf(cacheBuster))
                    .replace("{ADVERTISINGID}", BabyRadioApplication.getAdvertisingId())
                    .replace("{OPTOUT}", BabyRadioApplication.getAdvertisingIdEnable().toString())
                    .replace("{IP}", getIp(context));
        }catch (Exception e){
            // Any failure, such as unparsable JSON, a value that is not an array or an empty
            // array, gives an empty string instead of an exception.
            return "";
        }
    }

    /**
     * Same steps as getRamdonPreTag, drawing from tags_mid.
     */
    public String getRamdonMidTag(Context context){
        try {
            JsonArray jsonArray = new JsonParser().parse(tags_mid).getAsJsonArray();
            JsonElement je = jsonArray.get(new Random().nextInt(jsonArray.size()));

            long cacheBuster = new Date().getTime() + new Random(208L).nextInt() + new Random(30L).nextInt();

            return je.toString()
                    .replace("\"", "")
                    .replace("{CB}", String.valueOf(cacheBuster))
                    .replace("{ADVERTISINGID}", BabyRadioApplication.getAdvertisingId())
                    .replace("{OPTOUT}", BabyRadioApplication.getAdvertisingIdEnable().toString())
                    .replace("{IP}", getIp(context));
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Same steps as getRamdonPreTag, drawing from tags_post.
     */
    public String getRamdonPostTag(Context context){
        try {
            JsonArray jsonArray = new JsonParser().parse(tags_post).getAsJsonArray();
            JsonElement je = jsonArray.get(new Random().nextInt(jsonArray.size()));

            long cacheBuster = new Date().getTime() + new Random(208L).nextInt() + new Random(30L).nextInt();

            return je.toString()
                    .replace("\"", "")
                    .replace("{CB}", String.valueOf(cacheBuster))
                    .replace("{ADVERTISINGID}", BabyRadioApplication.getAdvertisingId())
                    .replace("{OPTOUT}", BabyRadioApplication.getAdvertisingIdEnable().toString())
                    .replace("{IP}", getIp(context));
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Reads the stored DEVICE_IP value through a new Preferences object on every call.
     */
    private String getIp(Context context){
        return new Preferences(context).getString(Preferences.DEVICE_IP);
    }
}
