/*
 * Interview record that Android can pass between components as a Parcel. writeToParcel and the
 * Parcel constructor both handle the same seven strings in the same order. Parcel values carry no
 * names, so changing only one side silently shifts every later field.
 */
package cn.sylatec.happycase.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Interview implements Parcelable {
    public String title;
    public String thumbnail;
    public String created;
    public String nid;
    public String client;
    public String time;
    public String uri;

    public Interview() {

    }

    protected Interview(Parcel in) {
        title = in.readString();
        thumbnail = in.readString();
        created = in.readString();
        nid = in.readString();
        client = in.readString();
        time = in.readString();
        uri = in.readString();
    }

    public static final Creator<Interview> CREATOR = new Creator<Interview>() {
        @Override
        public Interview createFromParcel(Parcel in) {
            return new Interview(in);
        }

        @Override
        public Interview[] newArray(int size) {
            return new Interview[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(created);
        dest.writeString(nid);
        dest.writeString(client);
        dest.writeString(time);
        dest.writeString(uri);
    }
}
