package rs.tellera.dsadocuments;

import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 *  Validator holds reusable validation methods.
 */
public class Validator {
    /** Parses the string as an Integer; returns null if it is not a valid number.
     *
     * @param s String
     * @return Integer
     */
    public static Integer tryParseInt(String s){
        try{
            // Integer.parseInt throws NumberFormatException for null as well, so null input
            // returns null.
            return Integer.parseInt(s);
        } catch(NumberFormatException e){
            return null;
        }
    }

    /** Use for validating if input String is valid jmbg
     *
     * @param jmbg String
     * @return boolean
     */
    public static boolean isJmbgValid(String jmbg){
        // Needs exactly 13 characters; only the first seven are checked, as day, month and a
        // three-digit year. A null argument throws.
        boolean retValue =  jmbg.length() == 13 ;

        if (retValue) {
            Integer dan = tryParseInt(jmbg.substring(0, 2));
            Integer mesec = tryParseInt(jmbg.substring(2, 4));
            Integer godina = tryParseInt(jmbg.substring(4, 7));

            if ( dan == null || mesec == null || godina == null) {
                retValue = false;
            } else {
                try {
                    // Years starting with 9 map to the 1900s, others to the 2000s: "985" gives
                    // 1985, "012" gives 2012.
                    if (jmbg.substring(4, 7).startsWith("9"))
                        godina = 1000 + godina;
                    else
                        godina = 2000 + godina;

                    // Impossible dates such as 31 February throw here and are caught, giving
                    // false; dates after today are rejected too.
                    LocalDate inputDate = new LocalDate(godina, mesec, dan);

                    if (inputDate.isAfter(LocalDate.now())) {
                        retValue = false;
                    }
                } catch (Exception e) {
                    retValue = false;
                }
            }
        }

        return retValue;
    }

    /** Use for validating input string as mail.
     *
     *  Implementation from {@link Patterns}
     *
     * @param mail String
     * @return boolean
     */
    public static boolean isValidMail(String mail){
        if(mail.isEmpty() )
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    /** Use for validating input string as telephone
     *
     * @param telephone String
     * @return boolean
     */
    public static boolean isValidTelephone(String telephone){
        // Accepts a +381, 381 or 0 prefix, then 8 or 9 digits with "/", "-" or space allowed
        // between them: "064/123-4567" has 9 digits and passes.
        if(telephone.isEmpty())
            return false;

        String tel = "+381";
        String original = "";

        if( telephone.startsWith("+381") && telephone.length() > 4){
            original = telephone.substring(4);
        }else if( telephone.startsWith("381") &&
                telephone.length() > 3){
            original = telephone.substring(3);
        }else if( telephone.startsWith("0") && telephone.length()>1){
            original = telephone.substring(1);
        }else {
            return false;
        }

        List<String> brojevi = new ArrayList<>();
        List<String> znaci = new ArrayList<>();

        znaci.add("/");
        znaci.add("-");
        znaci.add(" ");

        brojevi.add("1");
        brojevi.add("2");
        brojevi.add("3");
        brojevi.add("4");
        brojevi.add("5");
        brojevi.add("6");
        brojevi.add("7");
        brojevi.add("8");
        brojevi.add("9");
        brojevi.add("0");

        int count = 0;
        for( int i = 0 ; i < original.length(); ++i ){
            String substring = original.substring(i, i+1);

            if(brojevi.contains(substring)){
                tel += substring;
                count++;
            }else if(znaci.contains(substring)){
                // separators are allowed and skipped
            }else{
                return false;
            }
        }

        return count == 8 || count == 9;

    }

    /** Use to validate input string by using regex
     *
     * @param value String
     * @param regex String
     * @return boolean
     */
    public static boolean validateRegex(String value, String regex){
        // String.matches requires the whole value to match, not just a part.
        return value.matches(regex);
    }

    /** Use to check is String null or empty. Both return true.
     *
     * @param value String
     * @return boolean
     */
    public static boolean isNullOrEmpty(String value){
        if( value == null )
            return true;

        if(value.isEmpty())
            return true;

        return false;
    }
}
