package com.lanlevan.vrcamera.ui.mine.mobileResource.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A panorama found on the phone: path, file name, when it was taken (epoch ms), the camera type
 * it came from, its size in pixels and in bytes.
 */
public class PlayerData implements Parcelable {
    public final String path;
    public final String name;
    public final long createTime;
    public final int cameraType;
    public final int width;
    public final int height;
    public final long size;

    public PlayerData(String path, String name, long createTime, int cameraType, int width, int height, long size) {
        this.path = path;
        this.name = name;
        this.createTime = createTime;
        this.cameraType = cameraType;
        this.width = width;
        this.height = height;
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(path);
        out.writeString(name);
        out.writeLong(createTime);
        out.writeInt(cameraType);
        out.writeInt(width);
        out.writeInt(height);
        out.writeLong(size);
    }

    public static final Creator<PlayerData> CREATOR = new Creator<PlayerData>() {
        @Override
        public PlayerData createFromParcel(Parcel in) {
            return new PlayerData(in.readString(), in.readString(), in.readLong(), in.readInt(), in.readInt(), in.readInt(), in.readLong());
        }

        @Override
        public PlayerData[] newArray(int size) {
            return new PlayerData[size];
        }
    };
}
