/*
 * A public-field record for one application, as listed and shown by ApplicationResourceAdapter.
 * externalStatus holds one of the constants 0 to 16. getFirstAndLastName builds a display name,
 * and getMethod turns the status into an operation label.
 */
package rs.tellera.dsadocuments.models;

public class ApplicationResource {

    /**
     * Values of externalStatus. They are compared in getMethod and in
     * ApplicationResourceAdapter.setStatusColor.
     */
    public static final int UNOS_U_TOKU = 0;
    public static final int SPREMAN_ZA_SLANJE = 1;
    public static final int POSLAT = 2;
    public static final int STORNIRAN_UNOS = 3;
    public static final int ODOBREN = 4;
    public static final int SPREMAN_ZA_STAMPU = 5;
    public static final int ODBIJEN_RESUBMIT = 6;
    public static final int ODBIJEN = 7;
    public static final int REALIZOVAN = 8;
    public static final int STORNIRAN = 9;
    public static final int REWORK = 10;
    public static final int ODSTAMPAN = 11;
    public static final int DOPUNA_UGOVORNE_DOKUMENTACIJE = 12;
    public static final int AKTIVAN = 13;
    public static final int PONOVLJENA_DOPUNA = 14;
    public static final int CEKA_MANUELNO_ODOBRAVANJE = 15;
    public static final int UPLOAD_DOKUMENTACIJA = 16;

    public String username;

    public String idFrontend;

    public String agentFirstname;

    public String agentLastname;

    public String firstName;

    public String lastName;

    /**
     * Shown by the adapter only when applicationDate is null or empty.
     */
    public String date;

    public int coreId;

    public int coreKd2Id;

    public int pointOfSale;

    public String applicationDate;

    public String externalStatusDescription;

    public int externalStatus;

    public String contractDocumentationDate;

    public String sendingRemark;

    public String pointOfSalesDescription;

    public String primaryAccount;

    public String personalIdNumber;

    public int productCode;

    public String productCodeDescription;

    public int goods;

    public String goodsDescription;

    public Term termScale;

    public Currency currency;

    public double loanAmount;

    public double downpaymentAmount;

    public double anuityAmount;

    /**
     * Missing parts are skipped, but the last name always gets a leading space. A null firstName
     * with lastName "Y" gives " Y", and neither gives "".
     */
    public String getFirstAndLastName(){
        String name ="";
        if(this.firstName!=null && !this.firstName.isEmpty()){
            name = this.firstName;
        }
        if(this.lastName!=null && !this.lastName.isEmpty()){
            name+=" "+this.lastName;
        }
        return name;
    }

    /**
     * Statuses 11 and 12 give "CONTRACT", 10 gives "REWORK", 16 gives "UPLOAD" and 6 gives
     * "RESUBMIT". Every other value, including 0 and unknown codes, gives "UPDATE".
     */
    public String getMethod(){
        if(this.externalStatus == ODSTAMPAN || this.externalStatus == DOPUNA_UGOVORNE_DOKUMENTACIJE){
            return "CONTRACT";
        } else if(this.externalStatus == REWORK){
            return "REWORK";
        } else if(this.externalStatus == UPLOAD_DOKUMENTACIJA){
            return "UPLOAD";
        } else if(this.externalStatus == ODBIJEN_RESUBMIT){
            return "RESUBMIT";
        } else {
            return "UPDATE";
        }
    }
}
