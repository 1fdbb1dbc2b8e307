/*
 * Full case record, including slide image names, that Android can pass between components as a
 * Parcel. The Parcel constructor rebuilds the fields in exactly the order writeToParcel writes
 * them. Adding or moving a field means changing both methods together, because Parcel values are
 * read by position, not by name.
 */
package cn.sylatec.happycase.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CaseDetail implements Parcelable {

    public String title;
    public String nid;
    public String comment_count;
    public String summary;
    public String vote_num;
    public String[] ppt_images;
    public String ppt_thumbnail;
    public String diagnosis;
    public String recommend_reason;
    public String expert_name;
    public String expert_comment;

    public CaseDetail() {

    }

    protected CaseDetail(Parcel in) {
        title = in.readString();
        nid = in.readString();
        comment_count = in.readString();
        summary = in.readString();
        vote_num = in.readString();
        // createStringArray pairs with writeStringArray, which stores a length and then each
        // element; a null array that was written comes back as null.
        ppt_images = in.createStringArray();
        ppt_thumbnail = in.readString();
        diagnosis = in.readString();
        recommend_reason = in.readString();
        expert_name = in.readString();
        expert_comment = in.readString();
    }

    public static final Creator<CaseDetail> CREATOR = new Creator<CaseDetail>() {
        @Override
        public CaseDetail createFromParcel(Parcel in) {
            return new CaseDetail(in);
        }

        @Override
        public CaseDetail[] newArray(int size) {
            return new CaseDetail[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(nid);
        dest.writeString(comment_count);
        dest.writeString(summary);
        dest.writeString(vote_num);
        // Written between vote_num and ppt_thumbnail, the same slot the Parcel constructor reads
        // it from.
        dest.writeStringArray(ppt_images);
        dest.writeString(ppt_thumbnail);
        dest.writeString(diagnosis);
        dest.writeString(recommend_reason);
        dest.writeString(expert_name);
        dest.writeString(expert_comment);
    }
}
