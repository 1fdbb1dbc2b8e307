/*
 * Holds the result fields of a lost-password request and moves them through an Android Parcel.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order: success as a
 * byte, then email, phone, username and message as strings. A field added or moved in one must
 * change the same way in the other. CREATOR rebuilds instances from that stream.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LostPasswordBean implements Parcelable {

    public boolean success;

    public String email;

    public String phone;

    public String username;

    public String message;

    public LostPasswordBean() {
    }

    protected LostPasswordBean(Parcel in) {
        success = in.readByte() != 0;
        email = in.readString();
        phone = in.readString();
        username = in.readString();
        message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(username);
        dest.writeString(message);
    }

    public static final Creator<LostPasswordBean> CREATOR = new Creator<LostPasswordBean>() {
        @Override
        public LostPasswordBean createFromParcel(Parcel in) {
            return new LostPasswordBean(in);
        }

        @Override
        public LostPasswordBean[] newArray(int size) {
            return new LostPasswordBean[size];
        }
    };
}
