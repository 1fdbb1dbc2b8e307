/*
 * Expert commentary record with its list of commented cases, which Android can pass between
 * components as a Parcel. The Parcel constructor and writeToParcel must handle the fields in the
 * same order: six strings, then the int count, then the typed case list.
 */
package cn.sylatec.happycase.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommentExpert implements Parcelable {
    public String title;
    public String thumbnail;
    public String created;
    public String nid;
    public String summary;
    public String body;
    public int comment_count;
    public List<Case> comment_case;


    public CommentExpert() {

    }

    protected CommentExpert(Parcel in) {
        title = in.readString();
        thumbnail = in.readString();
        created = in.readString();
        nid = in.readString();
        summary = in.readString();
        body = in.readString();
        comment_count = in.readInt();
        // createTypedArrayList rebuilds each Case through Case.CREATOR, so Case's own parcel order
        // must stay consistent as well; a null list written by writeTypedList reads back as null.
        comment_case = in.createTypedArrayList(Case.CREATOR);
    }

    public static final Creator<CommentExpert> CREATOR = new Creator<CommentExpert>() {
        @Override
        public CommentExpert createFromParcel(Parcel in) {
            return new CommentExpert(in);
        }

        @Override
        public CommentExpert[] newArray(int size) {
            return new CommentExpert[size];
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
        dest.writeString(summary);
        dest.writeString(body);
        dest.writeInt(comment_count);
        dest.writeTypedList(comment_case);
    }
}
