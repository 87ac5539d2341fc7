package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * One page of a Form and its fields, in order.
 */
public class Page implements Parcelable {

    private Field[] fields;

    public Field[] getFields() {
        return fields;
    }

    /**
     * The fields whose type is "file": the documents to photograph.
     */
    public Field[] getFileFields() {
        ArrayList<Field> fileFields = new ArrayList<>();
        for (Field field : fields) {
            if (Objects.equals(field.type.getNaziv(), "file")) {
                fileFields.add(field);
            }
        }
        return fileFields.toArray(new Field[0]);
    }

    protected Page(Parcel in) {
        fields = in.createTypedArray(Field.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(fields, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
