package rs.tellera.dsadocuments.models;

/**
 * The body of the resubmit list request, serialised by Gson.
 */
public class Resubmit {

    private String requestId;

    private String username;

    private String channelCode;

    public Resubmit(String requestId, String username, String channelCode) {
        this.requestId = requestId;
        this.username = username;
        this.channelCode = channelCode;
    }
}
