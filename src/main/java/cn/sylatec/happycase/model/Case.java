/*
 * Case record that Android can pass between components as a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, six strings then two flags. Parcel
 * values carry no names, so changing one side alone shifts every later value into the wrong field.
 */
package cn.sylatec.happycase.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Case implements Parcelable {

    public String title;
    public String number;
    public String created;
    public String vote_num;
    public String nid;
    public String tag;
    public boolean is_perfect;
    public boolean is_comment;

    public Case() {

    }

    protected Case(Parcel in) {
        title = in.readString();
        number = in.readString();
        created = in.readString();
        vote_num = in.readString();
        nid = in.readString();
        tag = in.readString();
        // Each flag travels as one byte; any non-zero byte reads back as true, matching the 1 or 0
        // written in writeToParcel.
        is_perfect = in.readByte() != 0;
        is_comment = in.readByte() != 0;
    }

    public static final Creator<Case> CREATOR = new Creator<Case>() {
        @Override
        public Case createFromParcel(Parcel in) {
            return new Case(in);
        }

        @Override
        public Case[] newArray(int size) {
            return new Case[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(number);
        dest.writeString(created);
        dest.writeString(vote_num);
        dest.writeString(nid);
        dest.writeString(tag);
        dest.writeByte((byte) (is_perfect ? 1 : 0));
        dest.writeByte((byte) (is_comment ? 1 : 0));
    }
}
