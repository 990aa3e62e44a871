/*
 * Holds the board identification fields from an HTTP response and can be passed between Android
 * components as a Parcelable. Gson fills the fields by reflection, mapping the snake_case JSON
 * keys onto the annotated fields. The only other way to fill them is the private parcel
 * constructor, and the getters expose them read-only. The parcel constructor must read the strings
 * in exactly the order writeToParcel writes them.
 */
package com.zenbefen.android.communication.transport.http.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BoardInfo implements Parcelable {

    private String board;
    private String vendor;
    @SerializedName("tmpl_id") private String templateId;
    @SerializedName("fw_ver") private String firmwareVersion;
    @SerializedName("hw_ver") private String hardwareVersion;
    @SerializedName("uid") private String uid;

    public String getBoard() {
        return board;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getUid() {
        return uid;
    }

    public String getVendor() {
        return vendor;
    }

    @Override
    public String toString() {
        // The label reads BoardInfoResponse rather than the class name, and null fields print as
        // the text null.
        return "BoardInfoResponse{" +
                "board='" + board + '\'' +
                ", vendor='" + vendor + '\'' +
                ", templateId='" + templateId + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", uid='" + uid + '\'' +
                '}';
    }

    ///////////////////////////////////////////////////////////////
    //  PARCEL
    ///////////////////////////////////////////////////////////////

    public BoardInfo() {
    }

    /**
     * Reads the six strings in the same order writeToParcel wrote them. All fields are strings, so
     * swapping any two reads or writes would mix up values with no error.
     */
    private BoardInfo(Parcel in) {
        this.board = in.readString();
        this.vendor = in.readString();
        this.templateId = in.readString();
        this.firmwareVersion = in.readString();
        this.hardwareVersion = in.readString();
        this.uid = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.board);
        dest.writeString(this.vendor);
        dest.writeString(this.templateId);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.hardwareVersion);
        dest.writeString(this.uid);
    }

    /**
     * Android's unmarshalling looks up this static CREATOR field by name to rebuild instances from
     * a Parcel.
     */
    public static final Creator<BoardInfo> CREATOR = new Creator<BoardInfo>() {
        @Override
        public BoardInfo createFromParcel(Parcel source) {
            return new BoardInfo(source);
        }

        @Override
        public BoardInfo[] newArray(int size) {
            return new BoardInfo[size];
        }
    };
}
