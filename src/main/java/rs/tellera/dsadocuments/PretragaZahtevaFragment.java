/*
 * Shows the list of requests (ApplicationResource) matching the current FilterSheet criteria and
 * opens the upload screen for a tapped one. The list is loaded by getApplicationResources on every
 * onResume, on pull-to-refresh, and after the filter sheet reports reset or done. Each load reads
 * the request from FilterSheet and sends it through ApplicationsResourceRepository. The repository
 * calls back with either a fresh list, which replaces the field and gets a new adapter, or an
 * error message. Tapping a row fills the shared UploadSession and passes the same identifiers to
 * UploadActivity as intent extras.
 */
package rs.tellera.dsadocuments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import rs.tellera.dsadocuments.adapters.ApplicationResourceAdapter;
import rs.tellera.dsadocuments.models.ApplicationResource;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.repository.ApplicationsResourceRepository;

public class PretragaZahtevaFragment extends Fragment implements ApplicationsResourceRepository.ApplicationsResourceCallback, FilterSheet.IFilterSheet, ApplicationResourceAdapter.OnApplicationResourceListener {
    private static final String TAG = "PretragaZahtevaFragment";
    ApplicationsResourceRepository repository;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the list the current adapter was built from, so a click position from the adapter
     * indexes the same item here.
     */
    ArrayList<ApplicationResource> applicationResources = new ArrayList<>();
    FilterSheet filterSheet;
    RecyclerView recyclerView;
    ApplicationResource selectedResource;


    public PretragaZahtevaFragment() {
        //no argument empty constructor
    }

    public static PretragaZahtevaFragment newInstance() {
        return new PretragaZahtevaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_pretraga_zahteva, container, false);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        // The swipe spinner is cleared at once; the fragment's own progressBar shows the pending
        // load instead.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                getApplicationResources();
            }
        });

        progressBar = v.findViewById(R.id.progressBar);

        repository = new ApplicationsResourceRepository(getContext());
        repository.setCallback(this);
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // filterSheet exists only from here on. Before onCreateView, getRequest returns null and
        // no load happens. A sheet that was shown when the screen was recreated is taken over.
        filterSheet = (FilterSheet) getParentFragmentManager().findFragmentByTag("TAG");
        if (filterSheet == null) {
            filterSheet = new FilterSheet(this);
        }
        // Re-attached every time the view is created, so a sheet taken over from the fragment
        // manager reports back to this instance.
        filterSheet.listener = this;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        getApplicationResources();
    }

    void showFilter() {
        // The "TAG" tag must match the lookup in onCreateView, or a recreated screen would build a
        // second sheet.
        filterSheet.show(getParentFragmentManager(), "TAG");
    }

    void hideFilter() {
        filterSheet.dismiss();
    }

    /**
     * Nothing is shown or sent when no request can be built, for example before onCreateView or
     * when the sheet throws.
     */
    void getApplicationResources() {
        ApplicationResourceRequest request = getRequest();
        if (request == null) return;
        progressBar.setVisibility(View.VISIBLE);
        repository.listApplicationsResourceOkHttp(request);
    }

    ApplicationResourceRequest getRequest() {
        // Any exception while the sheet builds its request is reported to Crashlytics and turned
        // into null, so a bad filter skips the load instead of crashing the fragment.
        if (filterSheet != null) {
            try {
                return filterSheet.getRequest();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    @Override
    public void onApplicationsResourceSuccess(ArrayList<ApplicationResource> appResources) {
        //uspesno smo dobili listu zahteva od servera
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            this.applicationResources = appResources; //setujemo vrednost globalne promenljive za lokalnu bazu
            //recycler view dobija novi adapter sa novim vrednostima

            ApplicationResourceAdapter adapter =
                    new ApplicationResourceAdapter(appResources, getActivity(),this);
            recyclerView.setAdapter(adapter);

            // An empty result still replaces the list, so the old rows disappear before the popup
            // is shown.
            if (appResources.size() == 0) {
                PopupMessage.withPositiveButton(getActivity(), "Nema rezlutata za izabrane parametre");
            }
        });
    }

    @Override
    public void onApplicationsResourceFailure(String errMsg) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                PopupMessage.withPositiveButton(activity, errMsg);
            }
        });
    }

    @Override
    public void reset() {
        hideFilter();
        getApplicationResources();
    }

    @Override
    public void done() {
        hideFilter();
        getApplicationResources();
    }

    @Override
    public void onApplicationResourceClick(int position) {
        selectedResource = applicationResources.get(position);
        // A row is rejected only when all three identifiers are missing. A row with idFrontend
        // null but productCode 5 still continues.
        if (selectedResource.idFrontend == null && selectedResource.productCode == 0 && selectedResource.coreId == 0) {
            PopupMessage.withPositiveButton(getActivity(), getString(R.string.missing_data));
            return;
        }

        // Clearing first keeps values from a previously selected request out of the new upload
        // session.
        UploadSession.getInstance().clear();
        UploadSession.getInstance().setIdFront(selectedResource.idFrontend);
        UploadSession.getInstance().setMethod(selectedResource.getMethod());
        UploadSession.getInstance().setRemark(selectedResource.sendingRemark);
        UploadSession.getInstance().setCoreId(selectedResource.coreId);

        Intent intent = new Intent(getActivity(), UploadActivity.class);
        intent.putExtra("key_request", selectedResource.idFrontend);
        // The numeric codes are passed as strings. For example, coreId 0 travels as "0", so the
        // receiver cannot tell it from a real zero.
        intent.putExtra("key_product_code", String.valueOf(selectedResource.productCode));
        intent.putExtra("key_core_id", String.valueOf(selectedResource.coreId));
        intent.putExtra("key_method", selectedResource.getMethod());
        getActivity().startActivity(intent);
    }
}
