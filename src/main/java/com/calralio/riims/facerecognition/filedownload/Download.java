/*
 * A Parcelable holder of three ints, the progress, the download id and the total, with a no-arg
 * constructor, setters and a parcel round trip that writes and reads the fields in the same order.
 */
package com.calralio.riims.facerecognition.filedownload;

import android.os.Parcel;
import android.os.Parcelable;

public class Download implements Parcelable {

    private int progress;
    private int downloadId;
    private int total;

    public Download() {
    }

    /**
     * Reads progress, then downloadId, then total, exactly as writeToParcel writes them;
     * reordering either side alone would swap values between fields.
     */
    private Download(Parcel in) {
        this.progress = in.readInt();
        this.downloadId = in.readInt();
        this.total = in.readInt();
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.progress);
        dest.writeInt(this.downloadId);
        dest.writeInt(this.total);
    }
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android's Parcelable machinery looks up this static CREATOR to rebuild instances through the
     * private parcel constructor and to allocate typed arrays.
     */
    public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
