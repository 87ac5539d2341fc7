/*
 * Holds a form's id, name, pages and several string attributes, and can be written to and rebuilt
 * from an Android Parcel. The Parcel constructor reads values in the same order that writeToParcel
 * writes them, so the two must always change together. getFields flattens the fields of every page
 * into one array and rewrites decimal-typed contents into a fixed grouped text format. The two
 * lookup methods search that flattened array by field name.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class Form implements Parcelable {
    private int id;
    private String naziv;
    private Page[] pages;
    private String tabela;
    private String proizvod;
    private String dataType;
    private String request;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNaziv() {
        return naziv;
    }

    public void setNaziv(String naziv) {
        this.naziv = naziv;
    }

    public void setPages(Page[] pages) {
       this.pages = pages;
    }

    public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    public String getProizvod() {
        return proizvod;
    }

    public void setProizvod(String proizvod) {
        this.proizvod = proizvod;
    }

    public Page[] getPages() {
        return pages;
    }

    /**
     * Reads the same request field as getRequest, so the two getter and setter pairs are
     * interchangeable.
     */
    public String getZahtev() {
        return request;
    }

    public void setZahtev(String zahtev) {
        this.request = zahtev;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Lets Android rebuild a Form from a Parcel by handing the Parcel to the protected
     * constructor.
     */
    public static final Creator<Form> CREATOR = new Creator<Form>() {
        @Override
        public Form createFromParcel(Parcel in) {
            return new Form(in);
        }

        @Override
        public Form[] newArray(int size) {
            return new Form[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: id, naziv, pages, request, tabela,
     * proizvod. Any mismatch shifts every later value.
     */
    protected Form(Parcel in) {
        id = in.readInt();
        naziv = in.readString();
        pages = in.createTypedArray(Page.CREATOR);
        request = in.readString();
        tabela = in.readString();
        proizvod = in.readString();
    }

    public Form() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(naziv);
        dest.writeTypedArray(pages, flags);
        dest.writeString(request);
        dest.writeString(tabela);
        dest.writeString(proizvod);
    }

    /**
     * Expects pages to be set. Concatenates the fields of each page in page order, then reformats
     * decimal contents by assigning back to each Field's content.
     */
    public Field[] getFields() {
        ArrayList<Field> fields = new ArrayList<Field>();
        for (Page page: pages) {
            fields.addAll(Arrays.asList(page.getFields()));
        }

        Field[] fs = fields.toArray(new Field[fields.size()]);

        for (Field f: fs) {
            // A value that is already formatted, such as "1.234,500000", no longer parses as a
            // double, so convertDecimal returns it unchanged and repeated calls keep the same
            // text.
            if (f.dataType.equalsIgnoreCase("decimal")) {
                f.content = convertDecimal(f.content);
            }
        }

        return fs;
    }

    /**
     * Parses the text as a double and prints it with dot grouping and a comma before six decimals,
     * so "1234.5" becomes "1.234,500000". null returns null, and text that does not parse, such as
     * "abc", is returned as is.
     */
    private String convertDecimal(String originalValue) {
        if (originalValue == null) {
            return null;
        }
        try {
            String PATTERN = "#,##0.000000";
            // The separators are set explicitly, so the output does not depend on the device
            // locale.
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setGroupingSeparator('.');
            symbols.setDecimalSeparator(',');

            DecimalFormat decimalFormat = new DecimalFormat(PATTERN, symbols);
            double doubleValue = Double.parseDouble(originalValue);
            return decimalFormat.format(doubleValue);
        } catch (NumberFormatException e) {
            return originalValue;
        }
    }

    /**
     * Returns the first field whose name matches regardless of case, or null. Each call rebuilds
     * the field array through getFields.
     */
    public Field getMenicaField() {
        for (Field field: getFields()) {
            if (field.naziv.equalsIgnoreCase("Menica")) {
                return field;
            }
        }

        return null;
    }

    public Field getKomentarField() {
        for (Field field: getFields()) {
            if (field.naziv.equalsIgnoreCase("Komentar")) {
                return field;
            }
        }

        return null;
    }
}
