package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of a form field, e.g. "file" for a document to photograph.
 */
public class FieldType implements Parcelable {

    private String naziv;

    public String getNaziv() {
        return naziv;
    }

    protected FieldType(Parcel in) {
        naziv = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(naziv);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FieldType> CREATOR = new Creator<FieldType>() {
        @Override
        public FieldType createFromParcel(Parcel in) {
            return new FieldType(in);
        }

        @Override
        public FieldType[] newArray(int size) {
            return new FieldType[size];
        }
    };
}
