/*
 * Holds a login response, including the sid and token values, and moves it through an Android
 * Parcel. Fields are written and read in one fixed order that mixes an int, strings and three
 * booleans, so the Parcel constructor and writeToParcel must stay in step. A mismatch shifts every
 * later read. CREATOR rebuilds instances for the platform.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Description: 登陆信息</p>
 */

public class UserLoginBean implements Parcelable {

    public int error;
    public String ext;
    public String message;
    public boolean success;
    public boolean dingdang;
    public String email;
    public String profile_img;
    public String sid;
    public String token;
    public String username;
    public boolean bind;

    public UserLoginBean() {
    }

    protected UserLoginBean(Parcel in) {
        error = in.readInt();
        ext = in.readString();
        message = in.readString();
        // Booleans travel as single bytes: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true. The same rule holds for dingdang and bind.
        success = in.readByte() != 0;
        dingdang = in.readByte() != 0;
        email = in.readString();
        profile_img = in.readString();
        sid = in.readString();
        token = in.readString();
        username = in.readString();
        bind = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error);
        dest.writeString(ext);
        dest.writeString(message);
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeByte((byte) (dingdang ? 1 : 0));
        dest.writeString(email);
        dest.writeString(profile_img);
        dest.writeString(sid);
        dest.writeString(token);
        dest.writeString(username);
        dest.writeByte((byte) (bind ? 1 : 0));

    }

    public static final Creator<UserLoginBean> CREATOR = new Creator<UserLoginBean>() {
        @Override
        public UserLoginBean createFromParcel(Parcel in) {
            return new UserLoginBean(in);
        }

        @Override
        public UserLoginBean[] newArray(int size) {
            return new UserLoginBean[size];
        }
    };
}
