/*
 * Carries a binding result (bind and success flags, status and error codes, message) through an
 * Android Parcel. writeToParcel emits two bytes, an int, a string and an int, and the Parcel
 * constructor must read the same sequence. The booleans are stored as 1 or 0, with any non-zero
 * byte read as true. CREATOR rebuilds instances for the platform.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>Description: 微信绑定</p>
 */

public class WeixinBindBean implements Parcelable {


    public boolean bind;
    public boolean success;
    public int status;
    public String message;
    public int error;

    public WeixinBindBean() {
    }

    protected WeixinBindBean(Parcel in) {
        bind = in.readByte() != 0;
        success = in.readByte() != 0;
        status = in.readInt();
        message = in.readString();
        error = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (bind ? 1 : 0));
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeInt(status);
        dest.writeString(message);
        dest.writeInt(error);
    }

    public static final Creator<WeixinBindBean> CREATOR = new Creator<WeixinBindBean>() {
        @Override
        public WeixinBindBean createFromParcel(Parcel in) {
            return new WeixinBindBean(in);
        }

        @Override
        public WeixinBindBean[] newArray(int size) {
            return new WeixinBindBean[size];
        }
    };
}
