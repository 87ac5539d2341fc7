/*
 * Wraps a SearchableSpinner so every list it shows starts with a placeholder "choose" entry taken
 * from resources. Each setter builds a new string list with the placeholder at index 0 and the
 * values after it, then installs a fresh ArrayAdapter. So adapter position = source index + 1, and
 * selectOption applies the same offset when selecting.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.List;

public class Select {

    private final SearchableSpinner spinner;
    private final Context context;
    /**
     * Placeholder text used both as the search dialog title and as entry 0 of every adapter.
     */
    private final String firstElement;

    public Select(Context context, SearchableSpinner spinner) {
        this.context = context;
        this.spinner = spinner;
        this.firstElement = context.getString(R.string.choose_first_element);
        this.spinner.setTitle(firstElement);
        this.spinner.setPositiveButton(context.getString(R.string.spinner_ok));
    }

    /**
     * Items are shown by their getDisplayText. For [A, B] the spinner holds [placeholder, A, B],
     * so picking B gives position 2.
     */
    public void setValues(List<? extends ISpinnerDisplayable> values) {
        ArrayList<String> spinnerValues = new ArrayList<String>(values.size() + 1);
        spinnerValues.add(firstElement);
        for (ISpinnerDisplayable value: values) {
            spinnerValues.add(value.getDisplayText());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerValues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
    }

    public void setArrayValues(ISpinnerDisplayable[] values) {
        ArrayList<String> spinnerValues = new ArrayList<String>(values.length + 1);
        spinnerValues.add(firstElement);
        for (ISpinnerDisplayable value: values) {
            spinnerValues.add(value.getDisplayText());
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerValues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerAdapter.notifyDataSetChanged();
        spinner.setAdapter(spinnerAdapter);
    }

    /**
     * Same layout as setValues, for plain strings. An empty list leaves only the placeholder.
     */
    public void setStringValues(ArrayList<String> values) {
        ArrayList<String> spinnerValues = new ArrayList<String>(values.size() + 1);
        spinnerValues.add(firstElement);
        for (String value: values) {
            spinnerValues.add(value);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerValues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
    }

    public void setStringValues(String[] values) {
        ArrayList<String> spinnerValues = new ArrayList<String>(values.length + 1);
        spinnerValues.add(firstElement);
        for (String value: values) {
            spinnerValues.add(value);
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerValues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Resets the spinner to show only the placeholder, for example while no data is available.
     */
    public void setEmptySpinner() {
        ArrayList<String> spinnerValues = new ArrayList<String>(1);
        spinnerValues.add(firstElement);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, spinnerValues);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
    }

    /**
     * selectOption(0) picks adapter position 1, the first real value. Passing false to
     * setSelection changes it without animation.
     */
    public void selectOption(int position) {
        // position 0 is the placeholder first element
        this.spinner.setSelection(position + 1, false);
    }
}
