/*
 * Binds a list of ApplicationResource rows to a RecyclerView and passes row taps to a listener as
 * adapter positions. onCreateViewHolder inflates the row layout and gives each ViewHolder the one
 * listener held by the adapter. onBindViewHolder fills four text views from the model and writes
 * an empty string whenever a value is missing, so a recycled holder never keeps text from an
 * earlier row. The adapter keeps the caller's list reference rather than a copy, so later edits to
 * that list are what getItemCount and binding see.
 */
package rs.tellera.dsadocuments.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.models.ApplicationResource;

public class ApplicationResourceAdapter extends RecyclerView.Adapter<ApplicationResourceAdapter.ViewHolder> {

    /**
     * The caller's list itself; positions passed to the listener index into it.
     */
    private ArrayList<ApplicationResource> localDataSet;

    /**
     * Used only by setStatusColor, for the resources and theme that color lookups need.
     */
    private Activity activity;

    private OnApplicationResourceListener onApplicationResourceListener;

    public ApplicationResourceAdapter(ArrayList<ApplicationResource> dataSet, Activity activity, OnApplicationResourceListener onApplicationResourceListener) {
        localDataSet = dataSet;
        this.activity = activity;
        this.onApplicationResourceListener = onApplicationResourceListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params be resolved.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.application_resource_row_item, viewGroup, false);
        return new ViewHolder(view, onApplicationResourceListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final ApplicationResource applicationResource = localDataSet.get(position);
        // textView1 joins the name and personal ID with three spaces, dropping either part when it
        // is null or empty. A name of "X Y" with ID "123" gives "X Y   123". No name gives "123",
        // and a name with no ID keeps its three trailing spaces.
        String first = "";
        if (applicationResource.getFirstAndLastName() != null && !applicationResource.getFirstAndLastName().isEmpty()) {
            first += applicationResource.getFirstAndLastName() + "   ";
        }
        if (applicationResource.personalIdNumber != null && !applicationResource.personalIdNumber.isEmpty()) {
            first += applicationResource.personalIdNumber;
        }
        viewHolder.getTextView1().setText(first);

        String fourth = "";
        // Only a positive coreKd2Id is shown, so 0 (the int default) and negative values leave the
        // text empty.
        if(applicationResource.coreKd2Id > 0){
            fourth = String.valueOf(applicationResource.coreKd2Id);
        }

        viewHolder.getTextView4().setText(fourth);

        String third = "";
        if (applicationResource.externalStatusDescription != null && !applicationResource.externalStatusDescription.isEmpty()) {
            third += applicationResource.externalStatusDescription;
        }
        viewHolder.getTextView3().setText(third);

        // A non-empty applicationDate takes precedence. Otherwise date is shown whenever it is
        // non-null, even if it is empty. With neither the text is emptied, so a recycled holder
        // does not keep the previous row's date.
        if (applicationResource.applicationDate != null && applicationResource.applicationDate.length() > 0) {
            viewHolder.getTextView2().setText(applicationResource.applicationDate);
        } else if (applicationResource.date != null) {
            viewHolder.getTextView2().setText(applicationResource.date);
        } else {
            viewHolder.getTextView2().setText("");
        }

    }

    /**
     * Maps an externalStatus code to a background color. Codes 0, 1, 2, 10 and 11 give dark green,
     * 3 gives yellow, 4, 5 and 13 give bright green, 6, 7 and 9 give red, and 8 gives silver.
     */
    private void setStatusColor(View statusView, int applicationStatus) {
        switch (applicationStatus) {
            case ApplicationResource.POSLAT:
            case ApplicationResource.UNOS_U_TOKU:
            case ApplicationResource.SPREMAN_ZA_SLANJE:
            case ApplicationResource.REWORK:
            case ApplicationResource.ODSTAMPAN: {
                statusView.setBackgroundColor(activity.getResources().getColor(R.color.green_dark, activity.getTheme()));
                break;
            }

            case ApplicationResource.STORNIRAN_UNOS: {
                statusView.setBackgroundColor(activity.getResources().getColor(R.color.yellow_bright, activity.getTheme()));
                break;
            }
                
            case ApplicationResource.SPREMAN_ZA_STAMPU:
            case ApplicationResource.AKTIVAN:
            case ApplicationResource.ODOBREN: {
                statusView.setBackgroundColor(activity.getResources().getColor(R.color.green_bright, activity.getTheme()));
                break;
            }
            case ApplicationResource.ODBIJEN_RESUBMIT:
            case ApplicationResource.ODBIJEN:
            case ApplicationResource.STORNIRAN: {
                statusView.setBackgroundColor(activity.getResources().getColor(R.color.red_bright, activity.getTheme()));
                break;
            }

            case ApplicationResource.REALIZOVAN: {
                statusView.setBackgroundColor(activity.getResources().getColor(R.color.sivler_bright, activity.getTheme()));
                break;
            }

            // Reached by codes 12, 14, 15, 16 and any value outside the ApplicationResource
            // constants.
            default:
                statusView.setBackgroundColor(activity.getResources().getColor(R.color.white, activity.getTheme()));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return localDataSet.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding does not search the view tree
     * again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnApplicationResourceListener onApplicationResourceListener;
        private final TextView textView1;
        private final TextView textView2;
        private final TextView textView3;
        private final TextView textView4;

        public ViewHolder(View view, OnApplicationResourceListener onApplicationResourceListener) {
            super(view);
            this.onApplicationResourceListener = onApplicationResourceListener;
            textView1 = view.findViewById(R.id.textView1);
            textView2 = view.findViewById(R.id.textView2);
            textView3 = view.findViewById(R.id.textView3);
            textView4 = view.findViewById(R.id.textView4);

            // The whole row is the click target, not a single child view.
            view.setOnClickListener(this);
        }

        public TextView getTextView1() {
            return textView1;
        }

        public TextView getTextView2() {
            return textView2;
        }

        public TextView getTextView3() {
            return textView3;
        }

        public TextView getTextView4() {
            return textView4;
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time, so it follows later inserts and removals. It can
            // be RecyclerView.NO_POSITION (-1) when the holder is not bound, and the listener gets
            // that value as is.
            onApplicationResourceListener.onApplicationResourceClick(this.getBindingAdapterPosition());
        }
    }

    /**
     * Implemented by the screen that owns the list, which maps the position back into its own
     * data.
     */
    public interface OnApplicationResourceListener {
        void onApplicationResourceClick(int position);
    }

}
