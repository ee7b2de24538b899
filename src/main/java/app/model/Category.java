/*
 * Carries one category's id, title, list position, color and hidden flag, and can be passed
 * through a Parcel. writeToParcel and the private Parcel constructor must handle the fields in the
 * same order. The hidden flag travels as a byte, 1 or 0, and any nonzero byte reads back as true.
 * toString returns the title.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {

    public int id;
    public String title;
    public int position;
    public int color;
    public boolean hidden;

    public Category() {}

    private Category(Parcel in) {
        id = in.readInt();
        title = in.readString();
        position = in.readInt();
        color = in.readInt();
        hidden = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeInt(position);
        dest.writeInt(color);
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
