package rs.tellera.dsadocuments;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with one message and a single "U redu" button.
 */
public class PopupMessage {

    public static void withPositiveButton(Context context, String message) {
        withPositiveButton(context, message, null);
    }

    /**
     * A null listener just closes the dialog.
     */
    public static void withPositiveButton(Context context, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("U redu", listener)
                .show();
    }
}
