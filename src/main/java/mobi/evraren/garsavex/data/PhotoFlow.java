/*
 * Holds an ordered list of captures and a cursor into it that starts at 0. getCurrent reads the
 * capture at the cursor. moveToNext only increments, so hasNext is the check to make before
 * moving. writeToParcel writes the list and then the cursor, and the parcel constructor reads them
 * back in that order.
 */
package mobi.evraren.garsavex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo captures of one flow, in the order they are taken, and the position of the one being
 * taken now.
 */
public class PhotoFlow implements Parcelable {

    private final List<PhotoCapture> captures;
    private int current;

    public PhotoFlow(List<PhotoCapture> captures) {
        this.captures = captures;
    }

    public List<PhotoCapture> getCaptures() {
        return captures;
    }

    public PhotoCapture getCurrent() {
        return captures.get(current);
    }

    /**
     * With three captures and current at 1, 1 + 1 < 3 is true; at 2 it is false, so the last
     * capture reports no next.
     */
    public boolean hasNext() {
        return current + 1 < captures.size();
    }

    public void moveToNext() {
        current++;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(captures);
        dest.writeInt(current);
    }

    protected PhotoFlow(Parcel in) {
        // Copying into an ArrayList gives the restored flow its own list.
        this.captures = new ArrayList<>(in.createTypedArrayList(PhotoCapture.CREATOR));
        this.current = in.readInt();
    }

    public static final Creator<PhotoFlow> CREATOR = new Creator<PhotoFlow>() {
        @Override
        public PhotoFlow createFromParcel(Parcel source) {
            return new PhotoFlow(source);
        }

        @Override
        public PhotoFlow[] newArray(int size) {
            return new PhotoFlow[size];
        }
    };
}
