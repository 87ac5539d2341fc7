/*
 * Bottom sheet that collects search filters: a date range, a product, a goods entry that depends
 * on the product, and a JMBG. Products load when the view is created, and goods load each time a
 * product is picked. The repository callbacks apply results to the spinners inside runOnUiThread,
 * and skip them once the sheet has no activity. Pressing done notifies the listener only after
 * getRequest has built the request and the JMBG has passed validation. Selections live in fields,
 * so they outlast the view as long as the fragment instance stays.
 */
package rs.tellera.dsadocuments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputLayout;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.models.Codebook;
import rs.tellera.dsadocuments.models.Option;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.models.Product;
import rs.tellera.dsadocuments.repository.CodebookRepository;
import rs.tellera.dsadocuments.repository.GoodsRepository;
import rs.tellera.dsadocuments.repository.ProductRepository;

public class FilterSheet extends BottomSheetDialogFragment implements ProductRepository.ProductRepositoryCallback, GoodsRepository.GoodsRepositoryCallback, CodebookRepository.CodebookListener {

    /**
     * The owner implements this. done is called after the filter is valid, and reset is called
     * after the defaults are restored.
     */
    public interface IFilterSheet {
        void done();
        void reset();
    }

    static String TAG = "FilterSheet";
    IFilterSheet listener;
    /**
     * Date range copied into every request. It defaults to the last 30 days ending now and is
     * changed by the two date pickers.
     */
    Date from;
    Date to;
    EditText datumOdEditText;
    EditText datumDoEditText;
    private EditText jmbgEditText;
    private TextInputLayout jmbgLayout;

    private SearchableSpinner tipUgovoraSpinner;
    private SearchableSpinner robaSpinner;

    private ProductRepository productRepository;
    private GoodsRepository goodsRepository;
    private CodebookRepository codebookRepository;

    /**
     * Spinner position p maps to products.get(p - 1), because position 0 stands for no selection.
     */
    private ArrayList<Option> products;
    private Option[] goods;

    /**
     * Current choices. good is cleared whenever product changes or is cleared.
     */
    private Option product;
    private Option good;

    private Select productSelect;
    private Select robaSelect;

    /**
     * Each flag swallows the first onItemSelected its spinner fires after the listener is set, so
     * setting up the spinner is not taken as a user choice and does not start a goods load.
     */
    private boolean productSelectInitialized;
    private boolean robaSelectInitialized;

    /**
     * Dates are set here, before any view exists, so getDefaultRequest already has a range even if
     * the sheet is never shown.
     */
    public FilterSheet(IFilterSheet parent) {
        this.listener = parent;
        setDefaultDates();
    }

    /**
     * Used when the system recreates a shown sheet. The list that shows it sets the listener again.
     */
    public FilterSheet() {
        this(null);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottom_sheet, container, false);
        // Repositories are rebuilt on every view creation. Products are fetched only when none are
        // loaded, so reopening the sheet keeps the earlier list and selection.
        initRepositories();
        if(products == null || products.size() == 0) {
            getProducts();
        }

        Button resetButton = v.findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        Button doneButton = v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        jmbgEditText = v.findViewById(R.id.jmbg_edit_text);
        jmbgLayout = v.findViewById(R.id.jmbg_layout);

        setupDateControls(v);
        setupSpinners(v);

        return v;
    }

    private void setDefaultDates() {
        Calendar c = Calendar.getInstance();
        to = c.getTime();
        // to is now and from is 30 days earlier, with the time of day kept. For example, 31
        // January gives from as 1 January. The text fields are updated only once they exist.
        c.add(Calendar.DAY_OF_MONTH, -30);
        from = c.getTime();
        if(datumOdEditText != null) {
            datumOdEditText.setText(Utility.parseDate(from));
        }
        if(datumDoEditText != null) {
            datumDoEditText.setText(Utility.parseDate(to));
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        robaSpinner.onSaveInstanceState();
        tipUgovoraSpinner.onSaveInstanceState();
    }

    private void setupSpinners(View sheetView) {
        tipUgovoraSpinner = sheetView.findViewById(R.id.tip_ugovora_spinner);
        tipUgovoraSpinner.setTitle(getString(R.string.choose_first_element));
        tipUgovoraSpinner.setPositiveButton(getString(R.string.spinner_ok));
        // productSpinnerState fills the new spinner straight away from any products loaded by an
        // earlier view.
        productSelect = new Select(getActivity(), tipUgovoraSpinner);
        productSpinnerState();
        tipUgovoraSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                if(!productSelectInitialized) {
                    productSelectInitialized = true;
                    return;
                }
                // Position 0 or a missing list clears product, good and goods and empties the
                // goods spinner. Otherwise the new product drops the old good and starts a goods
                // load, whose result arrives in onGoodsSuccess.
                if (products != null && position > 0) {
                    product = products.get(position - 1);
                    good = null;
                    getGoods();
                } else  {
                    product = null;
                    good = null;
                    goods = null;
                    robaSelect.setEmptySpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        robaSpinner = sheetView.findViewById(R.id.roba_spinner);
        robaSpinner.setTitle(getString(R.string.choose_first_element));
        robaSpinner.setPositiveButton(getString(R.string.spinner_ok));
        robaSelect = new Select(getActivity(), robaSpinner);
        robaSpinnerState();
        robaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
                if(!robaSelectInitialized) {
                    robaSelectInitialized = true;
                    return;
                }
                if (goods != null && position > 0) {
                    // Example: position 2 selects goods[1].
                    good = goods[position - 1];
                } else {
                    good = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * getRequest throws on an invalid JMBG, so listener.done is not called and the error stays on
     * the field. The built request is not kept here. Exceptions from listener.done are also caught
     * and printed.
     */
    private void done() {
        try {
            getRequest();
            listener.done();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the loaded product list but drops selections, goods and the typed JMBG. The product
     * spinner is refilled with nothing selected and the goods spinner is emptied.
     */
    private void reset() {
        setDefaultDates();
        jmbgEditText.setText("");
        product = null;
        good = null;
        goods = null;
        productSpinnerState();
        robaSpinnerState();
        // Called last, so the owner sees the default dates and the cleared selections.
        listener.reset();
    }



    /**
     * Falls back to the application context, then to the owning list's context. Returns null when
     * none is there, and callers then skip session work.
     */
    private Context helperGetContext() {
        Context context = getContext();
        if(context == null && getActivity() != null) {
            context = getActivity().getApplicationContext();
        }
        if(context == null && listener instanceof Fragment) {
            context = ((Fragment) listener).getContext();
        }
        return context;
    }

    /**
     * Every request starts with the date range. An agent who is not a super coordinator is limited
     * to their own username, and the session's point of sale is added when one is set. Without a
     * context, only the dates are filled in.
     */
    ApplicationResourceRequest getDefaultRequest() {
        ApplicationResourceRequest request = new ApplicationResourceRequest();
        request.setDateFrom(from);
        request.setDateTo(to);
        Context context = helperGetContext();
        if (context == null) {
            return request;
        }
        if (!SessionSingleton.getInstance(context).getAgent().isSuperCoordinator()) {
            request.setAgentUsername(SessionSingleton.getInstance(context).getAgent().getUsername());
        }
        PointOfSale pointOfSale = SessionSingleton.getInstance(context).getPointOfSale();
        if(pointOfSale != null) {
            request.setPointOfSales(pointOfSale.getPointOfSalesId());
        }
        return request;
    }

    /**
     * Adds the product and goods keys when they are chosen, and adds the JMBG when Validator
     * accepts it. An empty JMBG simply leaves that filter out. A non-empty invalid one shows an
     * error and throws. The error is disabled first, so an old message disappears once the value
     * is fixed or erased. Before the view exists, the JMBG step is skipped.
     */
    ApplicationResourceRequest getRequest() throws Exception{
        ApplicationResourceRequest request = getDefaultRequest();
        if(product != null) {
            request.setProductCode(product.getKey());
        }
        if(good != null) {
            request.setGoods(good.getKey());
        }
        if (jmbgEditText != null) {
            if (jmbgLayout != null) {
                jmbgLayout.setErrorEnabled(false);
                String jmbg = jmbgEditText.getText().toString();
                if (jmbg.length() > 0 && Validator.isJmbgValid(jmbg)) {
                    request.setPersonalIdNumber(jmbg);
                } else if (jmbg.length() > 0) {
                    jmbgLayout.setErrorEnabled(true);
                    jmbgLayout.setError(getString(R.string.neispravan_jmbg));
                    throw new Exception();
                }
            }
        }
        return request;
    }

    private void setupDateControls(View view) {
        datumOdEditText = view.findViewById(R.id.datum_od_edit_text);
        datumOdEditText.setText(Utility.parseDate(from));
        // Not focusable in touch mode, so a tap opens the picker instead of the keyboard.
        datumOdEditText.setFocusableInTouchMode(false);
        datumOdEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker opens on the date currently stored in from.
                c.setTime(from);
                int godinaOd = c.get(Calendar.YEAR);
                int mesecOd = c.get(Calendar.MONTH);
                int danOd = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog defDatePicker = new DatePickerDialog(getActivity(),
                        R.style.AppTheme_DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearIn, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        // Calendar.set changes only the date fields, so from keeps the current
                        // time of day rather than midnight. monthOfYear is zero-based, which is
                        // why the text adds 1: March arrives as 2 and is shown as 3.
                        c.set(yearIn, monthOfYear, dayOfMonth);
                        from = c.getTime();
                        Log.d(TAG, from.toString());
                        // Written as day.month.year. with no leading zeros, for example 5.3.
                        // followed by the year and a dot.
                        datumOdEditText.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + yearIn + ".");
                    }
                }, godinaOd, mesecOd, danOd);
                defDatePicker.show();
            }
        });
        datumDoEditText = view.findViewById(R.id.datum_do_edit_text);
        datumDoEditText.setText(Utility.parseDate(to));
        datumDoEditText.setFocusableInTouchMode(false);
        datumDoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                c.setTime(to);
                int godinaDo = c.get(Calendar.YEAR);
                int mesecDo = c.get(Calendar.MONTH);
                int danDo = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog defDatePicker = new DatePickerDialog(getActivity(),
                        R.style.AppTheme_DatePickerDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearIn, int monthOfYear, int dayOfMonth) {
                        Calendar c = Calendar.getInstance();
                        c.set(yearIn, monthOfYear, dayOfMonth);
                        // Same handling as from, including the kept time of day and the zero-based
                        // month.
                        to = c.getTime();
                        Log.d(TAG, to.toString());
                        datumDoEditText.setText(dayOfMonth + "." + (monthOfYear + 1) + "." + yearIn + ".");
                    }
                }, godinaDo, mesecDo, danDo);
                defDatePicker.show();
            }
        });
    }

    /**
     * All three repositories report back to this sheet through its callback methods.
     */
    private void initRepositories() {
        productRepository = new ProductRepository(getActivity());
        productRepository.setCallback(this);

        goodsRepository = new GoodsRepository(getActivity());
        goodsRepository.setCallback(this);

        codebookRepository = new CodebookRepository(getActivity());
        codebookRepository.setCallback(this);
    }

    /**
     * Needs a context, a session agent and a point of sale. If any of them is missing, nothing is
     * requested and the product spinner stays empty. Results arrive in onProductsSuccess or
     * onProductsFailure.
     */
    private void getProducts() {
        Context context = helperGetContext();
        if (context == null) {
            return;
        }
        Agent agent = SessionSingleton.getInstance(context).getAgent();
        if (agent == null) {
            return;
        }
        PointOfSale pointOfSale = SessionSingleton.getInstance(context).getPointOfSale();
        if (pointOfSale == null) {
            return;
        }
        productRepository.listProductsResourceOkHttp(agent.getUsername(), pointOfSale.getPointOfSalesId());
    }

    private void getGoods() {
        if (product != null) {
            // Requests goods for the selected product's key. The answer comes back through
            // onGoodsSuccess or onGoodsFailure.
            goodsRepository.getGoodsOkHttp(product.getKey());
        }
    }

    private void getStatuses() {
        codebookRepository.getStatuses();
    }


    @Override
    public void onProductsSuccess(ArrayList<Option> inProducts) {
        // Spinner updates are applied on the UI thread because they touch views. A sheet no longer
        // attached skips them and loads the products again when it is next shown.
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The list is assigned in the same UI-thread block as the redraw, so the field and the
            // spinner change together.
            products = inProducts;
            productSpinnerState();
        });
    }

    /**
     * Refills the spinner and reselects the current product by its index in the list. indexOf uses
     * Option.equals, and a product that is not in the list gives -1, which is also what leaves
     * nothing chosen when there is no product.
     */
    private void productSpinnerState() {
        if (products == null || products.size() == 0) {
            productSelect.setEmptySpinner();
        } else {
            productSelect.setValues(products);
            if (product != null) {
                productSelect.selectOption(products.indexOf(product));
            }
            else {
                productSelect.selectOption(-1);
            }
        }
    }

    /**
     * Does the same for goods, wrapping the array in a list only to find the index of the chosen
     * good.
     */
    private void robaSpinnerState() {
        if (goods == null || goods.length == 0) {
            robaSelect.setEmptySpinner();
        } else {
            robaSelect.setArrayValues(goods);

            if (good != null) {
                robaSelect.selectOption(Arrays.asList(goods).indexOf(good));
            }
            else {
                robaSelect.selectOption(-1);
            }
        }
    }

    @Override
    public void onProductsFailure(String message) {
        // Shows the message in a dialog and leaves the product spinner as it was.
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(() ->
                PopupMessage.withPositiveButton(getActivity(), message));
    }

    @Override
    public void onGoodsSuccess(Option[] inGoods) {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Stores the array that the goods listener indexes, then redraws the goods spinner.
            goods = inGoods;
            robaSpinnerState();
        });
    }

    @Override
    public void onGoodsFailure(String message) {
        Activity activity = getActivity();
        if(activity == null) {
            return;
        }
        activity.runOnUiThread(() ->
                PopupMessage.withPositiveButton(getActivity(), message));
    }

    /**
     * Required by GoodsRepositoryCallback. Results for a single product are ignored here.
     */
    @Override
    public void onGoodsSuccessProduct(Product product) {

    }

    @Override
    public void onCodebookSuccess(ArrayList<Codebook> codebooks) {
        // Only logs each entry's code and description. The sheet's state does not change.
        getActivity().runOnUiThread(() -> {
            for (int i = 0; i < codebooks.size(); i++) {
                Log.d(TAG, codebooks.get(i).getCode() + " " + codebooks.get(i).getDescription());
            }
        });
    }

    @Override
    public void onCodebookFailure(String message) {

    }
}
