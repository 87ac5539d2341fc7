/*
 * Contract for saving a token string and reading it back.
 */
package rs.tellera.dsadocuments;

public interface ITokenStore {
    void saveToken(String token);
    String getToken();
}
