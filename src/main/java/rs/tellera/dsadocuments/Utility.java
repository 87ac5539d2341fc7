package rs.tellera.dsadocuments;

import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {

    /**
     * The same text the FilterSheet date pickers write: day and month without leading zeros and a
     * closing dot, e.g. "5.3.2024.".
     */
    public static String parseDate(Date date) {
        return new SimpleDateFormat("d.M.yyyy.").format(date);
    }

    public static String stripHtml(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }
}
