/*
 * Runs the login screen: it checks that a username and one-time code were entered, then passes
 * them to AgentRepository and reacts to its callbacks. A successful login stores the agent in
 * SessionSingleton and branches on how many points of sale the agent has. With one, it validates
 * that sale point directly and opens MainActivity on success. With several, it hands over to
 * ProdajnoMestoActivity. Repository callbacks are moved onto the UI thread with runOnUiThread
 * before they touch views or start activities.
 */
package rs.tellera.dsadocuments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.repository.AgentRepository;

public class LoginActivity extends AppCompatActivity implements AgentRepository.LoginCallback, AgentRepository.SalesPointValidateCallback, AgentRepository.MessageListener {
    private static final String TAG = "LoginActivity";
    private EditText mUsernameEditText;
    private EditText mOtpEditText;
    private ProgressBar progressBar;
    private AgentRepository agentRepository;
    /**
     * Optional message passed in by whoever started this screen under the extra "errorMessage";
     * shown once as a long toast in onCreate.
     */
    private String errorMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        setContentView(R.layout.activity_login);
        // Forces light mode for the app regardless of the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        progressBar = findViewById(R.id.progressBar);
        Button button = findViewById(R.id.loginButton);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSubmit();
            }
        });

        // The repository needs all three listeners registered before getMessage and agentLogin are
        // called, so that their results have somewhere to go.
        agentRepository = new AgentRepository(this);
        agentRepository.setLoginCallback(this);
        agentRepository.setSalesPointValidateCallback(this);
        agentRepository.setMessageListener(this);
        agentRepository.getMessage();

        mUsernameEditText = findViewById(R.id.username);
        mOtpEditText = findViewById(R.id.otp);

        final AppCompatActivity activity = this;

        View mainLayout = findViewById(R.id.parent_layout);
        // Tapping anywhere on the background hides the soft keyboard. Returning false leaves the
        // touch unconsumed, so child views still receive it.
        mainLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Keyboard.hide(activity);
                Log.v(TAG,"onTouch parent_layout");
                return false;
            }
        });

        // Both the intent and its extras are checked, because a launch without extras would
        // otherwise throw on getString. Null and empty messages are both skipped.
        if (getIntent() != null && getIntent().getExtras() != null) {
            errorMessage  = getIntent().getExtras().getString("errorMessage");
            if (errorMessage != null && !errorMessage.isEmpty()) {
               Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Both fields are checked independently, so with both empty the user gets two popups. The
     * login request is sent only when both are non-empty.
     */
    private void onSubmit() {
        boolean isValid = true;

        String username = mUsernameEditText.getText().toString();
        if (username.length() <= 0) {

            PopupMessage.withPositiveButton(this, getResources().getString(R.string.korisnicko_ime_obavezno));
            isValid = false;
        }

        String otp  = mOtpEditText.getText().toString();
        if (otp.length() <= 0) {
            PopupMessage.withPositiveButton(this, getResources().getString(R.string.otp_kod_obavezno));
            isValid = false;
        }

        if (isValid) {
            // The progress bar stays visible until onLoginSuccess or onLoginFailed hides it.
            Keyboard.hide(this);
            progressBar.setVisibility(View.VISIBLE);
            agentRepository.agentLogin(username, otp);
        }
    }

    /**
     * Left empty without calling super, so the back button does nothing on the login screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onLoginSuccess(Agent agent) {
        //prijava je uspesna, idemo dalje unutar aplikacije
        runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().setUserId(agent.getUsername());
                //upisali smo username u firebase crashlytics

                SessionSingleton.getInstance(getApplicationContext()).setAgent(agent);
                // With exactly one point of sale there is no choice to make. It is stored in the
                // session and validated straight away, and the progress bar stays up until
                // onSalesPointValidateSuccess or onSalesPointValidateFailure hides it. A null or
                // empty list only shows an error dialog and stays on this screen.
                if (agent.getPointsOfSales() == null || agent.getPointsOfSales().size() == 0)
                {
                    showMessage("Agent nema prodajna mesta, greška");
                }
                else if (agent.getPointsOfSales().size() == 1) {
                    progressBar.setVisibility(View.VISIBLE);
                    //preskacemo prodajna mesta,
                    SessionSingleton.getInstance(getApplicationContext()).setPointOfSale(agent.getPointsOfSales().get(0));
                    agentRepository.salesPointValidate(agent.getPointsOfSales().get(0).getPointOfSalesId(), agent.getUsername());
                } else {
                    Intent intent = new Intent(LoginActivity.this, ProdajnoMestoActivity.class);
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onLoginFailed(String errMsg) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            showMessage(errMsg);
        });
    }

    /**
     * Shows a modal dialog whose single button just cancels it; nothing else happens after
     * dismissal.
     */
    private void showMessage(String errMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errMsg)
                .setPositiveButton("U redu", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        // Create the AlertDialog object and show it
        builder.create().show();
    }


    @Override
    public void onSalesPointValidateSuccess() {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Each message gets a leading newline, so ["A", "B"] becomes "\nA\nB" in the popup.
     */
    @Override
    public void onSalesPointValidateFailure(String[] errorMessage) {
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            String errMsg = "";
            for (String msg: errorMessage) {
                errMsg+= "\n" + msg;
            }
            PopupMessage.withPositiveButton(this, errMsg);
        });
    }

    @Override
    public void onMessageReceived(String message) {

    }
}
