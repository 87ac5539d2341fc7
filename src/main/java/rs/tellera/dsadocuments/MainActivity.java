package rs.tellera.dsadocuments;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Opened once the point of sale is validated. It hosts the request search, whose filter opens
 * from the toolbar.
 */
public class MainActivity extends AppCompatActivity {
    private PretragaZahtevaFragment pretragaZahtevaFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar myToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Pretraga zahteva");

        if (savedInstanceState == null) {
            pretragaZahtevaFragment = PretragaZahtevaFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, pretragaZahtevaFragment)
                    .commit();
        } else {
            pretragaZahtevaFragment = (PretragaZahtevaFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                pretragaZahtevaFragment.showFilter();
                return true;
            case R.id.action_signOut:
                new AccountManager(this).signOut();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
