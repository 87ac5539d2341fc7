/*
 * Holds an agent's profile: identity, status, contact details, sales channel, coordinator,
 * position, points of sale and an authorization string. It is a plain bean with getters and
 * setters. It derives two values: a display name and a super-coordinator flag taken from the
 * position code.
 */
package rs.tellera.dsadocuments.models;

import java.util.ArrayList;

public class Agent {

    private String agentFirstname;

    private String agentLastname;

    private String agentPersonalIdNumber;

    private String username;

    /**
     * statusId and statusDescription are set separately, and nothing here keeps them consistent;
     * the same holds for channelOfSale and position with their descriptions.
     */
    private int statusId;

    private String statusDescription;

    private String phone;

    private String email;

    /**
     * agentId and coordinatorId are strings, unlike the int codes in this class.
     */
    private String agentId;

    private int channelOfSale;

    private String channelOfSaleDesc;

    private String coordinatorId;

    private String coordinatorFirstname;

    private String coordinatorLastname;

    /**
     * The code that isSuperCoordinator tests. It is 0 until set.
     */
    private int position;

    private String positionDesc;

    /**
     * Getter and setter pass the list reference through, so changes made through either are shared
     * with the caller.
     */
    private ArrayList<PointOfSale> pointsOfSales;

    /**
     * Stored and returned unchanged; nothing here checks or formats it.
     */
    private String authorization;

    public String getAgentFirstname() {
        return agentFirstname;
    }

    public void setAgentFirstname(String agentFirstname) {
        this.agentFirstname = agentFirstname;
    }

    public String getAgentLastname() {
        return agentLastname;
    }

    public void setAgentLastname(String agentLastname) {
        this.agentLastname = agentLastname;
    }

    public String getAgentPersonalIdNumber() {
        return agentPersonalIdNumber;
    }

    public void setAgentPersonalIdNumber(String agentPersonalIdNumber) {
        this.agentPersonalIdNumber = agentPersonalIdNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String eMail) {
        this.email = eMail;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public int getChannelOfSale() {
        return channelOfSale;
    }

    public void setChannelOfSale(int channelOfSale) {
        this.channelOfSale = channelOfSale;
    }

    public String getChannelOfSaleDesc() {
        return channelOfSaleDesc;
    }

    public void setChannelOfSaleDesc(String channelOfSaleDesc) {
        this.channelOfSaleDesc = channelOfSaleDesc;
    }

    public String getCoordinatorId() {
        return coordinatorId;
    }

    public void setCoordinatorId(String coordinatorId) {
        this.coordinatorId = coordinatorId;
    }

    public String getCoordinatorFirstname() {
        return coordinatorFirstname;
    }

    public void setCoordinatorFirstname(String coordinatorFirstname) {
        this.coordinatorFirstname = coordinatorFirstname;
    }

    public String getCoordinatorLastname() {
        return coordinatorLastname;
    }

    public void setCoordinatorLastname(String coordinatorLastname) {
        this.coordinatorLastname = coordinatorLastname;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionDesc() {
        return positionDesc;
    }

    public void setPositionDesc(String positionDesc) {
        this.positionDesc = positionDesc;
    }

    public ArrayList<PointOfSale> getPointsOfSales() {
        return pointsOfSales;
    }

    public void setPointsOfSales(ArrayList<PointOfSale> pointsOfSales) {
        this.pointsOfSales = pointsOfSales;
    }

    /**
     * String.format prints a missing part as "null". Firstname "X" with a null lastname gives "X
     * null".
     */
    public String getFirstAndLastName(){
        return String.format("%s %s", agentFirstname, agentLastname);
    }

    /**
     * Any position other than 1 counts as super coordinator, including the unset default 0.
     */
    public boolean isSuperCoordinator(){
        return this.position != 1;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
