package rs.tellera.dsadocuments;

/**
 * Anything Select can show as a spinner entry.
 */
public interface ISpinnerDisplayable {
    String getDisplayText();
}
