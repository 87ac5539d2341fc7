/*
 * Describes one form field: its label and type, validation flags with condition expressions, list
 * options, data-source settings and width on a 12-column grid. As a Parcelable, it writes and
 * reads its state in one fixed order. Helpers derive the maximum length, the index of the option
 * matching content, and a width out of MAX_WIDTH.
 */
package rs.tellera.dsadocuments.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Field implements Parcelable {

    /** 12 FORM COLUMN GRID */
    public static final int GRID = 12;

    /**
     * The full-row width that getWidth returns for a field with no sirina or an invalid one.
     */
    public static final int MAX_WIDTH = 480;

    public int id;
    public int broj;
    public String naziv;
    public String naslov;
    public String labela;

    /**
     * fieldType and type are kept and parceled separately; nothing here derives one from the
     * other.
     */
    public String fieldType;
    public FieldType type;

    public int periodDonji;
    public int periodGornji;
    /**
     * Kept as text and parsed only when read through getMaksimalnaDuzina.
     */
    private String maksimalnaDuzina;

    public float minVrednost;
    public float maxVrednost;

    /** validacija */
    public boolean obavezno;
    public boolean sakriveno;
    public boolean neomoguceno;
    /**
     * Conditions and expressions are stored as strings; nothing in this class evaluates them.
     */
    public String obaveznoUslov;
    public String neomogucenoUslov;
    public String sakrivenoUslov;

    public boolean preuzimaSe;
    public String vrednostUslov;
    public String vrednostIzraz;
    public String content;

    public String placeholder;

    /** opcije */
    public Option [] options;

    /** sirina polja u kolonama od GRID */
    public String sirina;
    public String dataType;
    public boolean uIstomRedu;

    public String urlZaListe;
    public String urlZaPovezaneListe;
    public String urlPoljeZaListe;
    public String poljeZaPovezaneListe;
    public String poljeZaListe;
    public String jmbgPolje;
    public String zahtevPolje;
    public String regIzraz;
    public String contentDisplayable;
    public String neispravanUnosUslov;
    public String neispravanUnosOpis;

    public String urlPolje;

    public int getMaksimalnaDuzina() {
        // A null or empty value gives 0, and a non-numeric value throws NumberFormatException.
        return (maksimalnaDuzina == null || maksimalnaDuzina.isEmpty()) ? 0 : Integer.parseInt(maksimalnaDuzina);
    }

    public void setMaksimalnaDuzina(String maksimalnaDuzina) {
        this.maksimalnaDuzina = maksimalnaDuzina;
    }

    public Field() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads in Field(Parcel) must follow this exact order and type, so a new field has to go
        // in at the same point in both. Booleans go as one byte each, 1 or 0.
        dest.writeInt(this.id);
        dest.writeInt(this.broj);
        dest.writeString(this.naziv);
        dest.writeString(this.naslov);
        dest.writeString(this.labela);
        dest.writeString(this.fieldType);
        dest.writeParcelable(this.type, flags);
        dest.writeInt(this.periodDonji);
        dest.writeInt(this.periodGornji);
        dest.writeFloat(this.minVrednost);
        dest.writeFloat(this.maxVrednost);
        dest.writeByte(this.obavezno ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sakriveno ? (byte) 1 : (byte) 0);
        dest.writeByte(this.neomoguceno ? (byte) 1 : (byte) 0);
        dest.writeByte(this.preuzimaSe ? (byte) 1 : (byte) 0);
        dest.writeString(this.placeholder);
        dest.writeTypedArray(this.options, flags);
        dest.writeString(this.urlZaListe);
        dest.writeString(this.urlZaPovezaneListe);
        dest.writeString(this.poljeZaPovezaneListe);
        dest.writeString(this.urlPoljeZaListe);
        dest.writeString(this.poljeZaListe);
        dest.writeString(this.content);
        dest.writeString(this.jmbgPolje);
        dest.writeString(this.zahtevPolje);
        dest.writeString(this.regIzraz);
        dest.writeString(this.contentDisplayable);
        dest.writeString(this.sirina);
        dest.writeByte(this.uIstomRedu ? (byte) 1 : (byte) 0);
        dest.writeString(this.maksimalnaDuzina);
        dest.writeString(this.obaveznoUslov);
        dest.writeString(this.neispravanUnosUslov);
        dest.writeString(this.neomogucenoUslov);
        dest.writeString(this.sakrivenoUslov);
        dest.writeString(this.vrednostUslov);
        dest.writeString(this.vrednostIzraz);
        dest.writeString(this.neispravanUnosOpis);
    }

    protected Field(Parcel in) {
        this.id = in.readInt();
        this.broj = in.readInt();
        this.naziv = in.readString();
        this.naslov = in.readString();
        this.labela = in.readString();
        this.fieldType = in.readString();
        // FieldType's class loader is passed so the unparceling can resolve that class.
        this.type = in.readParcelable(FieldType.class.getClassLoader());
        this.periodDonji = in.readInt();
        this.periodGornji = in.readInt();
        this.minVrednost = in.readFloat();
        this.maxVrednost = in.readFloat();
        this.obavezno = in.readByte() != 0;
        this.sakriveno = in.readByte() != 0;
        this.neomoguceno = in.readByte() != 0;
        this.preuzimaSe = in.readByte() != 0;
        this.placeholder = in.readString();
        // Pairs with writeTypedArray above; Option.CREATOR rebuilds each element, and a null array
        // is restored as null.
        this.options = in.createTypedArray(Option.CREATOR);
        this.urlZaListe = in.readString();
        this.urlZaPovezaneListe = in.readString();
        this.poljeZaPovezaneListe = in.readString();
        this.urlPoljeZaListe = in.readString();
        this.poljeZaListe = in.readString();
        this.content = in.readString();
        this.jmbgPolje = in.readString();
        this.zahtevPolje = in.readString();
        this.regIzraz = in.readString();
        this.contentDisplayable = in.readString();
        this.sirina = in.readString();
        this.uIstomRedu = in.readByte() != 0;
        this.maksimalnaDuzina = in.readString();
        this.obaveznoUslov = in.readString();
        this.neispravanUnosUslov = in.readString();
        this.neomogucenoUslov = in.readString();
        this.sakrivenoUslov = in.readString();
        this.vrednostUslov = in.readString();
        this.vrednostIzraz = in.readString();
        this.neispravanUnosOpis = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild Field objects from a Parcel.
     */
    public static final Parcelable.Creator<Field> CREATOR = new Parcelable.Creator<Field>() {
        @Override
        public Field createFromParcel(Parcel source) {
            return new Field(source);
        }

        @Override
        public Field[] newArray(int size) {
            return new Field[size];
        }
    };

    public boolean hasContent(){
        return content != null && !content.isEmpty();
    }

    /**
     * Returns the index of the first option whose key equals content, ignoring case, and -1 when
     * there are no options, no content or no match. Content "YES" with keys ["no", "yes"] returns
     * 1.
     */
    public int getOptionPosition(){
        if(options == null || options.length == 0 || content == null || content.isEmpty()){
            return -1;
        }
        int position = -1;
        for(int i=0; i < options.length; i++){
            Option option = options[i];
            if(option.getKey().toLowerCase().equals(content.toLowerCase())){
                position = i;
                break;
            }

        }
        return position;
    }

    public boolean hasOptions(){
        return options != null && options.length > 0;
    }

    /**
     * The value is MAX_WIDTH / (12 / sirina) in integer division. "6" gives 480/2 = 240, "4" gives
     * 160 and "5" gives 480/2 = 240. "7" through "12" give 480. "0", values above 12 and
     * non-numeric text throw, and the catch returns 480.
     */
    public int getWidth(){
        try {
            return (sirina == null || sirina.isEmpty()) ? MAX_WIDTH : MAX_WIDTH / (GRID / Integer.parseInt(sirina));
        } catch (Exception ex){
            return MAX_WIDTH;
        }
    }

    public boolean hasTitle(){
        return naslov != null && !naslov.isEmpty();
    }
}
