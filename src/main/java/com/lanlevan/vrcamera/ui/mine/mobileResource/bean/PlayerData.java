/*
 * Carries one media file's path, name, creation time, camera type, pixel size and byte size, and
 * lets Android pass it between screens as a Parcelable: writeToParcel writes the fields and
 * CREATOR rebuilds an object through the Parcel constructor.
 */
package com.lanlevan.vrcamera.ui.mine.mobileResource.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo or video found on the phone, handed to the players.
 */
public class PlayerData implements Parcelable {
    public String path;
    public String name;
    public long createTime;
    public int cameraType;
    public int width;
    public int height;
    public long size;

    public PlayerData(String path, String name, long createTime, int cameraType, int width, int height, long size) {
        this.path = path;
        this.name = name;
        this.createTime = createTime;
        this.cameraType = cameraType;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    protected PlayerData(Parcel in) {
        // Java evaluates these arguments left to right, so the values are read in exactly the
        // order writeToParcel writes them; adding or moving a field means changing both places the
        // same way.
        this(in.readString(), in.readString(), in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(createTime);
        dest.writeInt(cameraType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(size);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<PlayerData> CREATOR = new Creator<PlayerData>() {
        @Override
        public PlayerData createFromParcel(Parcel in) {
            return new PlayerData(in);
        }

        @Override
        public PlayerData[] newArray(int size) {
            return new PlayerData[size];
        }
    };
}
