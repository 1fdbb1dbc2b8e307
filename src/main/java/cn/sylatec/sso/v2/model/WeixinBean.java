/*
 * Holds an authorization response with an error code, error message, access token and open id, and
 * passes it between components as a Parcelable. The four strings are parcelled in one order that
 * the constructor and writeToParcel must share.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * <p>Description: 微信授权登陆返回</p>
 */

public class WeixinBean implements Parcelable {

    public String errcode;
    public String errmsg;
    /**
     * Gson maps the JSON keys access_token and openid onto these camel-case fields; errcode and
     * errmsg match their keys by their own names.
     */
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("openid")
    public String openId;

    public WeixinBean() {
    }

    protected WeixinBean(Parcel in) {
        errcode = in.readString();
        errmsg = in.readString();
        accessToken = in.readString();
        openId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errcode);
        dest.writeString(errmsg);
        dest.writeString(accessToken);
        dest.writeString(openId);
    }

    public static final Creator<WeixinBean> CREATOR = new Creator<WeixinBean>() {
        @Override
        public WeixinBean createFromParcel(Parcel in) {
            return new WeixinBean(in);
        }

        @Override
        public WeixinBean[] newArray(int size) {
            return new WeixinBean[size];
        }
    };
}
