/*
 * Runs the document-upload screen for one request. onCreate reads the request identifiers from the
 * intent extras and asks FormRepository for the form. Repository callbacks are moved onto the UI
 * thread with runOnUiThread. The last page's file fields go into the shared UploadSession and are
 * listed by DocumentsAdapter; tapping a field either deletes its captured files or opens
 * CameraActivity. The submit action validates the session, asks for a JMBG plus the optional
 * menica and komentar values in a dialog, then sends the form; on success the files and session
 * are cleared and the screen closes.
 */
package rs.tellera.dsadocuments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import rs.tellera.dsadocuments.adapters.DocumentsAdapter;
import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;
import rs.tellera.dsadocuments.models.Page;
import rs.tellera.dsadocuments.repository.FormRepository;

/**
 *  UploadActivity reads request data from the received intent, asks formRepository for the form
 *  and shows its document fields to the user. Current data is kept in UploadSession.
 */
public class UploadActivity extends AppCompatActivity implements
        FormRepository.FormRepositoryListener, DocumentsAdapter.OnDocumentClickedListener,
        FormRepository.FormRepositorySendListener {

    private static final String TAG = "UploadActivity";
    /**
     * Callers must put the request identifiers under these extra keys; note that ID_FRONTEND is
     * stored under "key_request".
     */
    public static final String ID_FRONTEND = "key_request";
    public static final String METHOD = "key_method";
    public static final String CORE_ID = "key_core_id";
    public static final String PRODUCT_CODE = "key_product_code";

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private DocumentsAdapter adapter;

    private String method;
    private String idFront;
    private String productCode;
    private String coreId;
    /**
     * Holds the index of the form's last page, set in onFormSuccess and passed to send; it stays 0
     * until a form has loaded.
     */
    private int pageNumber;

    FormRepository formRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_upload);
        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(" ");

        progressBar = findViewById(R.id.progressBar);

        formRepository = new FormRepository(this);
        formRepository.setCallback(this);
        formRepository.setSendCallback(this);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        Bundle extras = getIntent().getExtras();

        // With no extras the screen only shows the popup and never requests a form.
        if ( extras == null ) {
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            return;
        } else {
            idFront = extras.getString(ID_FRONTEND);
            productCode = extras.getString(PRODUCT_CODE);
            coreId = extras.getString(CORE_ID);
            method = extras.getString(METHOD);
        }

        // The check fails only when all three identifiers are missing, so any one of them is
        // enough; method is checked on its own below.
        if (  idFront == null && productCode == null && coreId == null ) {
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            return;
        }

        if( method == null ){
            PopupMessage.withPositiveButton(this, getString(R.string.missing_data));
            return;
        }

        // A core id of "0" counts as absent: coreId "125" gives the title "Zahtev 125", while "0"
        // or null gives just "Zahtev".
        if ( coreId != null && !coreId.equals("0") )
            getSupportActionBar().setTitle("Zahtev " + coreId);
        else
            getSupportActionBar().setTitle("Zahtev");

        progressBar.setVisibility(View.VISIBLE);

        // The result arrives through onFormSuccess or onFormFailed, both of which hide the
        // progress bar again.
        formRepository.getForm( idFront, productCode, method, coreId );

    }

    void submit(){
        // The form is set in onFormSuccess, so it is null while loading is unfinished or after it
        // failed.
        Form form = UploadSession.getInstance().getForm();

        if(form == null){
            PopupMessage.withPositiveButton(this, this.getString(R.string.form_missing));
            return;
        }

        try {
            // validate reports problems by throwing, and the exception's message is what the user
            // sees.
            UploadSession.getInstance().validate(this);
        } catch (Exception e) {
            PopupMessage.withPositiveButton(this, e.getMessage());
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.jmbg_alert_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Potvrda JMBG-a");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("");

        // Each optional input is hidden when the form has no such field or marks it sakriveno;
        // komentar is never required.
        Field komentar = form.getKomentarField();
        Field menica = form.getMenicaField();

        final EditText jmbgEditText = dialogView.findViewById(R.id.jmbg_edit_text);
        final TextInputLayout jmbgLayout = dialogView.findViewById(R.id.jmbg_layout);
        final EditText komentarEditText = dialogView.findViewById(R.id.komentar_edit_text);
        final TextInputLayout komentarLayout = dialogView.findViewById(R.id.komentar_layout);
        final EditText menicaEditText = dialogView.findViewById(R.id.menica_edit_text);
        final TextInputLayout menicaLayout = dialogView.findViewById(R.id.menica_layout);


        if(komentar == null || komentar.sakriveno)
            komentarLayout.setVisibility(View.GONE);

        if(menica == null || menica.sakriveno)
            menicaLayout.setVisibility(View.GONE);


        // This placeholder only makes the positive button exist; its real handler is attached
        // after show() below.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

            }
        });

        alertDialog.setView(dialogView);

        alertDialog.show();

        // Replaces the default positive-button handler so the dialog stays open on invalid input
        Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String jmbg = jmbgEditText.getText().toString();
                String menica = menicaEditText.getText().toString();
                String komentar = komentarEditText.getText().toString();

                // The form is read from the session again at click time rather than captured from
                // the enclosing method.
                Field menicaField = UploadSession.getInstance().getForm().getMenicaField();
                // The JMBG is checked first: it needs 13 characters whose first seven digits give
                // a date that is not in the future. Only once it passes is menica checked.
                if(jmbg.length() > 0 && Validator.isJmbgValid(jmbg)){


                    // menica is required only when the form has a menica field flagged obavezno;
                    // an empty value then keeps the dialog open with an error.
                    if(menicaField != null && menicaField.obavezno){

                        if(menica.length() == 0 ){
                            menicaLayout.setErrorEnabled(true);
                            menicaLayout.setError(getString(R.string.obavezno_polje));
                            return;
                        }

                    }


                    progressBar.setVisibility(View.VISIBLE);

                    // The dialog is dismissed whether send throws or not; a normal result comes
                    // back through onSendSuccess or onSendFailure.
                    try {
                        formRepository.send(UploadSession.getInstance().getForm(), pageNumber, jmbg, menica, komentar, UploadSession.getInstance().getMethod(), UploadSession.getInstance().getCoreId() );
                    } catch (Exception e) {
                        e.printStackTrace();
                        PopupMessage.withPositiveButton(UploadActivity.this, e.getMessage());
                    }
                    alertDialog.dismiss();

                }else{
                    jmbgLayout.setErrorEnabled(true);
                    jmbgLayout.setError(getString(R.string.neispravan_jmbg));
                }


            }
        });

    }

    @Override
    public void onFormSuccess(Form form) {

        runOnUiThread(()-> {
            progressBar.setVisibility(View.GONE);

            UploadSession.getInstance().setForm(form);
            // Only the last page's file fields are shown. For example, with 3 pages the index is
            // 2, and that index is also stored as pageNumber.
            Page lastPage = form.getPages()[form.getPages().length-1];

            Field[] fileFields = lastPage.getFileFields();
            pageNumber = form.getPages().length - 1;

            // The session holds the same array the adapter shows, so the adapter positions index
            // it directly in onDocumentClicked.
            UploadSession.getInstance().setFields( fileFields );

            adapter = new DocumentsAdapter( fileFields, this, this );
            recyclerView.setAdapter(adapter);

            for (int i = 0; i < fileFields.length; i ++) {
                Log.d(TAG, fileFields[i].labela);
            }

            // Any remark stored in the session is shown after the list has been filled.
            String remark = UploadSession.getInstance().getRemark();
            if (remark != null && remark.length() > 0) {
                PopupMessage.withPositiveButton(this, remark);
            }
        });
    }

    @Override
    public void onFormFailed(String message) {
        runOnUiThread(()-> {
            progressBar.setVisibility(View.GONE);
            PopupMessage.withPositiveButton(this, message);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the list on return, for example from CameraActivity, so the file state of each
        // field is up to date.
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onDocumentClicked(int position) {

        // position comes from DocumentsAdapter and indexes the session's field array.
        Field[] fields = UploadSession.getInstance().getFields();

        final Field field = fields[position];

        Toast.makeText(this, field.labela, Toast.LENGTH_LONG).show();

        // The field is stored as the selected one first, so CameraActivity can read it from the
        // session.
        UploadSession.getInstance().setSelectedField( field );

        int numberOfFiles = UploadSession.getInstance().numberOfFiles(getApplicationContext(), field);

        // A tap acts as a toggle: if the field already has files they are all deleted, otherwise
        // the camera is opened to capture them.
        if( numberOfFiles > 0 ){

            Toast.makeText(this, "Obrisano", Toast.LENGTH_SHORT).show();

            FileManager fileManager = FileManager.getInstance(getApplicationContext());
            // Files are addressed by the identifier the session derives for this field, and the
            // list is redrawn afterwards.
            fileManager.deleteFiles(UploadSession.getInstance().getFileIdentifier( field ));

            notifyDataSetChanged();

        }else{

            Intent intent = new Intent(this, CameraActivity.class );
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_with_submit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_signOut:
                // AccountManager performs the sign-out; the menu event is consumed here.
                new AccountManager(this).signOut();
                return true;
            case R.id.action_submit:
                submit();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSendSuccess() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            // The files stored under the request's front-end id are deleted and the session is
            // cleared before the success popup; pressing its button closes the screen.
            FileManager.getInstance(getApplicationContext())
                    .deleteFiles(UploadSession.getInstance().getIdFront() );
            UploadSession.getInstance().clear();


            PopupMessage.withPositiveButton(this, getString(R.string.uspesno_slanje) , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UploadActivity.this.finish();
                }
            });

        });
    }

    @Override
    public void onSendFailure(String[] messages) {
        runOnUiThread(() -> {

            // Each message is followed by a newline, so ["A","B"] becomes "A\nB\n".
            String message = "";
            for (String m : messages) {
                message += m + "\n";
            }

            progressBar.setVisibility(View.GONE);
            PopupMessage.withPositiveButton(this, message);
        });

    }
}
