/*
 * Immutable record of one media file that can travel either as a Parcelable or as a Serializable.
 * The parcel constructor reads four strings and then the int flag in exactly the order
 * writeToParcel writes them; changing one side without the other scrambles the fields. Identity
 * rests on path alone, so two records with the same path but a different name or size count as one
 * in sets and in List.contains or remove.
 */
package com.landerel.compress.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

/**
 * A local media file; flag 0 image, 1 audio, 2 video. Equal when the paths are equal.
 * Serializable too: PickerMediaActivity's result puts the selected ArrayList as a Serializable.
 */
public class MediaModel implements Parcelable, Serializable {
    private final String path;
    private final String name;
    private final String size;
    private final String duration;
    private final int flag;

    public MediaModel(String path, String name, String size, String duration, int flag) {
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
        this.flag = flag;
    }

    protected MediaModel(Parcel in) {
        path = in.readString();
        name = in.readString();
        size = in.readString();
        duration = in.readString();
        flag = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeString(size);
        dest.writeString(duration);
        dest.writeInt(flag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MediaModel)) {
            return false;
        }
        // Objects.equals also makes two records with null paths equal.
        return Objects.equals(path, ((MediaModel) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes path only, keeping it consistent with equals; a null path hashes to 0.
        return Objects.hashCode(path);
    }
}
