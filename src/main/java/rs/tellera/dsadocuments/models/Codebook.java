package rs.tellera.dsadocuments.models;

/**
 * One entry of a codebook such as the statuses.
 */
public class Codebook {

    private String code;

    private String description;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
