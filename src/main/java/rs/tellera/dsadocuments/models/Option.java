package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

import rs.tellera.dsadocuments.ISpinnerDisplayable;

/**
 * A key and the text shown for it, as in {"options": [{"key": "1", "value": "..."}]}.
 */
public class Option implements ISpinnerDisplayable, Parcelable {

    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    @Override
    public String getDisplayText() {
        return value;
    }

    protected Option(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
