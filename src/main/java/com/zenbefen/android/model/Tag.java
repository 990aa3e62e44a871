/*
 * Groups device ids under a numeric id and a name. The ids are kept in a plain int array, and the
 * add and remove methods replace that array with a new one instead of editing it in place. Tags
 * are found by id in collections or arrays, and equality and hashing use the id alone.
 */
package com.zenbefen.android.model;

import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;

public class Tag {

    public static final int DEFAULT_TAG_ID = 100000;

    private int id;
    private String name;
    /**
     * Starts empty rather than null, so contains and remove work before any ids are set.
     */
    private int[] deviceIds = new int[0];

    public Tag() {
    }

    public Tag(int id) {
        this.id = id;
    }

    public void setDeviceIds(int[] deviceIds) {
        this.deviceIds = deviceIds;
    }

    /**
     * Removing before appending keeps each id only once and moves it to the end, so [1,2,3] plus 2
     * becomes [1,3,2].
     */
    public void addDeviceId(int deviceId) {
        deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
        deviceIds = ArrayUtils.add(deviceIds, deviceId);
    }

    public void removeDeviceId(int deviceId) {
        deviceIds = ArrayUtils.removeElement(deviceIds, deviceId);
    }

    public boolean containsDeviceId(int deviceId) {
        return ArrayUtils.contains(deviceIds, deviceId);
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public int[] getDeviceIds() {
        return deviceIds;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null for a null collection or when no tag has the id; the first match wins.
     */
    public static Tag find(Collection<Tag> tagList, int tagId) {
        if (tagList == null) {
            return null;
        }
        for (Tag tag : tagList) {
            if (tag.getId() == tagId) {
                return tag;
            }
        }
        return null;
    }

    public static Tag find(Tag[] tagArray, int tagId) {
        for (Tag tag : tagArray) {
            if (tag.getId() == tagId) {
                return tag;
            }
        }
        return null;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Tag tag = (Tag) obj;
        return id == tag.id;
    }

}
