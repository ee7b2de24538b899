/*
 * Holds one task's id, text, owning Category, position and completed flag, and flattens them into
 * a Parcel in a fixed order. The nested category is written with writeParcelable and read back
 * using Category's class loader, so it is rebuilt through Category.CREATOR, and a null category
 * comes back as null.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Task implements Parcelable {

    public int id;
    public String text;
    public Category category;
    public long position;
    public boolean completed;

    public Task() {}

    private Task(Parcel in) {
        id = in.readInt();
        text = in.readString();
        category = in.readParcelable(Category.class.getClassLoader());
        // Position is a long, unlike Category's int, so readLong pairs with the writeLong below.
        position = in.readLong();
        completed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeParcelable(category, flags);
        dest.writeLong(position);
        dest.writeByte((byte) (completed ? 1 : 0));
    }

    public static final Creator<Task> CREATOR = new Creator<Task>() {
        @Override
        public Task createFromParcel(Parcel in) {
            return new Task(in);
        }

        @Override
        public Task[] newArray(int size) {
            return new Task[size];
        }
    };

}
