/*
 * Carries the filter criteria for an application search. Date inputs are stored as "dd.MM.yyyy"
 * strings, and the point of sale is parsed from a string into an int. Static factories build
 * either a username-only request or one with every filter set. Fields that are never set stay
 * null, and pointOfSales stays 0.
 */
package rs.tellera.dsadocuments.models;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ApplicationResourceRequest {

    private String dateFrom;

    private String dateTo;

    private String productCode;

    private String goods;

    private String status;

    private String personalIdNumber;

    private int pointOfSales;

    private String agentUsername;

    private String statusKD2;

    public String getDateFrom() {
        return dateFrom;
    }

    /**
     * Overloaded with setDateFrom(String), which stores its argument without formatting; this one
     * formats through getDateString.
     */
    public void setDateFrom(Date dateFrom) {
        this.dateFrom = getDateString(dateFrom);
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = getDateString(dateTo);
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPersonalIdNumber() {
        return personalIdNumber;
    }

    public void setPersonalIdNumber(String personalIdNumber) {
        this.personalIdNumber = personalIdNumber;
    }

    public String getAgentUsername() {
        return agentUsername;
    }

    public void setAgentUsername(String agentUsername) {
        this.agentUsername = agentUsername;
    }

    public int getPointOfSales() {
        return pointOfSales;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null, empty or non-numeric text. The
     * factories that call this method fail the same way.
     */
    public void setPointOfSales(String pointOfSales) {
        this.pointOfSales = Integer.parseInt(pointOfSales);
    }

    /**
     * The caller must already supply the "dd.MM.yyyy" form, because this value is not checked.
     */
    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }

    public String getStatusKD2() {
        return statusKD2;
    }

    public void setStatusKD2(String statusKD2) {
        this.statusKD2 = statusKD2;
    }

    /**
     * Sets only the username. pointOfSales keeps 0 and every other filter stays null.
     */
    public static ApplicationResourceRequest requestForCoordinator(String username){
        ApplicationResourceRequest application = new ApplicationResourceRequest();
        application.agentUsername = username;
        return application;
    }

    /**
     * Unlike the one-argument form, this one throws if pointOfSales is not numeric.
     */
    public static ApplicationResourceRequest requestForCoordinator(String username, String pointOfSales){
        ApplicationResourceRequest application = new ApplicationResourceRequest();
        application.agentUsername = username;
        application.setPointOfSales(pointOfSales);
        return application;
    }

    /**
     * Dates go through getDateString, so a null date stays null. The strings are copied as given,
     * and pointOfSales must parse as an int or the whole call throws.
     */
    public static ApplicationResourceRequest requestWithFilters(Date dateFrom, Date dateTo, String productCode, String goods, String status, String personalIdNumber, String username, String pointOfSales) {
        ApplicationResourceRequest application = new ApplicationResourceRequest();
        application.dateFrom = getDateString(dateFrom);
        application.dateTo = getDateString(dateTo);
        application.productCode = productCode;
        application.goods = goods;
        application.status = status;
        application.personalIdNumber = personalIdNumber;
        application.agentUsername = username;
        application.setPointOfSales(pointOfSales);
        return application;
    }

    /**
     * A null date returns null. Day and month are padded to two digits and the year has four, so
     * the fifth day of the third month gives "05.03." followed by the year. A new formatter per
     * call uses the default time zone.
     */
    static private String getDateString(Date date){
        if(date == null){
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(date);
    }
}
