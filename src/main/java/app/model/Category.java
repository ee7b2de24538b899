package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    public int position;
    public String title;
    public int itemCount;
    public int sortOrder;
    public boolean hidden;

    public Category() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding or reordering a field
     * means changing both. The boolean travels as one byte, where nonzero means true.
     */
    private Category(Parcel in) {
        position = in.readInt();
        title = in.readString();
        itemCount = in.readInt();
        sortOrder = in.readInt();
        hidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(title);
        dest.writeInt(itemCount);
        dest.writeInt(sortOrder);
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    @Override
    public String toString() {
        return title;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

}
