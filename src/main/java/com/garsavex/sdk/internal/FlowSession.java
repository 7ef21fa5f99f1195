/*
 * Carries a flow id and its PhotoFlow through a Parcel, so the position of the current step
 * travels with it. The step methods all delegate to that PhotoFlow and move its position in place.
 */
package com.garsavex.sdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import mobi.evraren.garsavex.data.PhotoCapture;
import mobi.evraren.garsavex.data.PhotoFlow;

/**
 * One run of the camera flow: its id and its photo captures, with the step being taken now.
 */
public class FlowSession implements Parcelable {

    private final String uuid;
    private final PhotoFlow photoFlow;

    public FlowSession(String uuid, PhotoFlow photoFlow) {
        this.uuid = uuid;
        this.photoFlow = photoFlow;
    }

    public String getUuid() {
        return uuid;
    }

    public PhotoCapture getCurrentStep() {
        return photoFlow.getCurrent();
    }

    public boolean hasNextStep() {
        return photoFlow.hasNext();
    }

    public void moveToNextStep() {
        photoFlow.moveToNext();
    }

    public List<PhotoCapture> getFlowData() {
        return photoFlow.getCaptures();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reading constructor takes the fields in this same order, uuid then photoFlow;
        // changing one side without the other breaks restoring.
        dest.writeString(uuid);
        dest.writeParcelable(photoFlow, flags);
    }

    protected FlowSession(Parcel in) {
        this.uuid = in.readString();
        // PhotoFlow's own class loader is passed so its Parcelable class can be found when the
        // parcel is read back.
        this.photoFlow = in.readParcelable(PhotoFlow.class.getClassLoader());
    }

    public static final Creator<FlowSession> CREATOR = new Creator<FlowSession>() {
        @Override
        public FlowSession createFromParcel(Parcel source) {
            return new FlowSession(source);
        }

        @Override
        public FlowSession[] newArray(int size) {
            return new FlowSession[size];
        }
    };
}
