package rs.tellera.dsadocuments.models;

/**
 * One point of sale of the agent, as it comes inside the login answer.
 */
public class PointOfSale {

    private String pointOfSalesId;

    private String pointOfSalesDesc;

    private String merchant;

    public String getPointOfSalesId() {
        return pointOfSalesId;
    }

    public String getPointOfSalesDesc() {
        return pointOfSalesDesc;
    }

    public String getMerchant() {
        return merchant;
    }
}
