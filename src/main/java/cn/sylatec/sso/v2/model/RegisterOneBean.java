/*
 * Carries a registration result (flag, error code, message, token, username) through an Android
 * Parcel. The Parcel constructor reads exactly the sequence writeToParcel writes: a byte, then an
 * int, then three strings, so both must change together. success is stored as 1 or 0, and any
 * non-zero byte reads back as true. CREATOR is the hook the platform calls to rebuild instances.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Description: 注册</p>
 */

public class RegisterOneBean implements Parcelable {

    public boolean success;

    public int error;
    public String message;
    public String token;
    public String username;

    public RegisterOneBean() {
    }

    protected RegisterOneBean(Parcel in) {
        success = in.readByte() != 0;
        error = in.readInt();
        message = in.readString();
        token = in.readString();
        username = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(error);
        dest.writeString(message);
        dest.writeString(token);
        dest.writeString(username);
    }

    public static final Creator<RegisterOneBean> CREATOR = new Creator<RegisterOneBean>() {
        @Override
        public RegisterOneBean createFromParcel(Parcel in) {
            return new RegisterOneBean(in);
        }

        @Override
        public RegisterOneBean[] newArray(int size) {
            return new RegisterOneBean[size];
        }
    };
}
