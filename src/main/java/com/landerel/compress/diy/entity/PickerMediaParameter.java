/*
 * Picker options carried through a Parcel, defaulting to type 1, at most 9 and at least 1 items.
 * With no setters, a new instance always holds these defaults; apart from the parcel constructor,
 * nothing changes them.
 */
package com.landerel.compress.diy.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Picker options: type 1 images, 2 videos, other audio; max and min items to choose.
 */
public class PickerMediaParameter implements Parcelable {
    private int type = 1;
    private int max = 9;
    private int min = 1;

    public PickerMediaParameter() {
    }

    /**
     * Reads type, max and min in the same order writeToParcel writes them.
     */
    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        max = in.readInt();
        min = in.readInt();
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(max);
        dest.writeInt(min);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getType() {
        return type;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }
}
