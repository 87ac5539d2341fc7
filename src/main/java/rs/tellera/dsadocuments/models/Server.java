/*
 * Holds three shared string constants named PMB, DSA and DOCUMENT.
 */
package rs.tellera.dsadocuments.models;

public class Server {

    public static String PMB  = "pmb.server";
    public static String DSA = "dsa.server";
    public static String DOCUMENT = "document.server";

}
