/*
 * Holds one station's name, image address and streaming address, and compares stations by all
 * three values. Separately built copies, such as a station read back from saved favourites,
 * therefore match the one in the list.
 */
package com.pribeno.all.pakistan.fm.radio.Model;

import java.util.Objects;

/**
 * One station of the feed. Equal by value, so a station read back from saved JSON matches the
 * one in the list.
 */
public class Model_Stations {

    public String station_name;
    private String image_url;
    private String streaming_url;

    public String getStation_name() {
        return station_name;
    }

    public void setStation_name(String station_name) {
        this.station_name = station_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    public void setStreaming_url(String streaming_url) {
        this.streaming_url = streaming_url;
    }

    /**
     * Two stations are equal only when all three fields match, with two nulls counting as a match;
     * the same name with another streaming address is a different station.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Model_Stations)) {
            return false;
        }
        Model_Stations other = (Model_Stations) o;
        return Objects.equals(station_name, other.station_name)
                && Objects.equals(image_url, other.image_url)
                && Objects.equals(streaming_url, other.streaming_url);
    }

    /**
     * Hashes the same three fields that equals compares, so equal stations always give equal hash
     * codes in hash-based collections.
     */
    @Override
    public int hashCode() {
        return Objects.hash(station_name, image_url, streaming_url);
    }
}
