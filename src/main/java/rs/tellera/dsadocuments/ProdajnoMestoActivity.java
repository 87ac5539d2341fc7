/*
 * Lets a logged-in agent pick which point of sale to work under, then validates the choice with
 * AgentRepository before opening MainActivity. The agent comes from SessionSingleton. If it has no
 * points of sale it is signed out, with one it is validated without showing a list, and with
 * several the list is shown and a tap validates the chosen entry. The selection is kept in
 * pointOfSale between the request and the callback, and is written to the session only when
 * validation succeeds. Back asks for confirmation before leaving.
 */
package rs.tellera.dsadocuments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.repository.AgentRepository;

public class ProdajnoMestoActivity extends AppCompatActivity implements AgentRepository.SalesPointValidateCallback {
    private static final String TAG = "PMestoActivity";
    private ListView prodajnaMestaListView;
    private Agent agent;
    private AgentRepository agentRepository;
    /**
     * The point of sale whose validation is pending. onSalesPointValidateSuccess commits it to the
     * session, so it must be set before each salesPointValidate call.
     */
    private PointOfSale pointOfSale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prodajno_mesto);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Izbor prodajnog mesta");

        // Relies on LoginActivity having stored the agent in the session before starting this
        // screen.
        agent = SessionSingleton.getInstance(getApplicationContext()).getAgent();
        prodajnaMestaListView = findViewById(R.id.list_view_prodajna_mesta);
        agentRepository =  new AgentRepository(this);
        agentRepository.setSalesPointValidateCallback(this);



        if (agent == null || agent.getPointsOfSales() == null || agent.getPointsOfSales().size() == 0) {
            //ne bi trebalo da ikad dodje
            Toast.makeText(getApplicationContext(), "Ili agent ili point of sales je null ili prazno", Toast.LENGTH_LONG).show();
            new AccountManager(this).signOut();
        } else if (agent.getPointsOfSales().size() == 1) {
            pointOfSale = agent.getPointsOfSales().get(0);
            //agent ima samo 1 prodajno mesto, ne prikazuju mu se prodajna mesta, idemo dalje
            agentRepository.salesPointValidate(pointOfSale.getPointOfSalesId(), agent.getUsername());
        } else {
            //agent ima vise prodajnih mesta, prikazuje se lista prodajnih mesta
            pointOfSale = agent.getPointsOfSales().get(0);
            bindPointsOfSales();
        }

        prodajnaMestaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows are built in the same order as getPointsOfSales, so the clicked
                // position maps directly to the agent's list.
                pointOfSale = agent.getPointsOfSales().get(position);
                agentRepository.salesPointValidate(pointOfSale.getPointOfSalesId(), agent.getUsername());
            }
        });

    }



    private void bindPointsOfSales() {
        ArrayList<PointOfSale> pointOfSales = agent.getPointsOfSales();
        ArrayList<String> pointOfSalesString = new ArrayList<>();
        for (PointOfSale pos : pointOfSales) {
            // Uses the description as the row label and falls back to the merchant when the
            // description is null or empty.
            if (pos.getPointOfSalesDesc() != null && !pos.getPointOfSalesDesc().isEmpty()) {
                pointOfSalesString.add(pos.getPointOfSalesDesc());
            } else {
                pointOfSalesString.add(pos.getMerchant());
            }
        }

        ArrayAdapter<String> pointOfSalesAdapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, pointOfSalesString);
        prodajnaMestaListView.setAdapter(pointOfSalesAdapter);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Sign-out is handled here; any other item goes to the default handling.
            case R.id.action_signOut:

                AccountManager accountManager = new AccountManager(this);
                accountManager.signOut();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onSalesPointValidateSuccess() {

        runOnUiThread(() -> {
            // Guards against a success arriving with no selection recorded; nothing is stored and
            // no screen is opened in that case.
            if (pointOfSale == null) return;
            SessionSingleton.getInstance(getApplicationContext()).setPointOfSale(pointOfSale);
            Intent intent = new Intent(ProdajnoMestoActivity.this,MainActivity.class);
            startActivity(intent);
        });
    }

    @Override
    public void onSalesPointValidateFailure(String[] errMsgs) {
        runOnUiThread(() -> {
            String errorMessage = "";
            for (String em : errMsgs) {
                // Each message starts on a new line after a space, so ["A", "B"] becomes "\n A\n
                // B".
                errorMessage+= "\n " + em;
            }
            PopupMessage.withPositiveButton(this, errorMessage);
        });
    }

    @Override
    public void onBackPressed() {
        Log.d("ProdajnoMestoActivity", "onBackPressed");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Da li želite da izađete iz aplikacije?");
        // Only a "Da" answer runs the default back handling; "Ne" just closes the dialog.
        builder.setPositiveButton("Da", (dialog, id) -> {
            super.onBackPressed();
        });
        builder.setNegativeButton("Ne", (dialog, id) -> {
        });
        builder.show();
    }
}
