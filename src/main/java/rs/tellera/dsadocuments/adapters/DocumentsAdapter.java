/*
 * Shows one row per document Field, with a label and an image button whose icon and count come
 * from the files UploadSession holds for that field. The label gets " *" when the field is
 * mandatory and " (n)" when n files exist. Taps on the button alone reach the listener as a
 * binding position.
 */
package rs.tellera.dsadocuments.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.UploadSession;
import rs.tellera.dsadocuments.models.Field;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private Field [] localDataSet;

    private Activity activity;

    private OnDocumentClickedListener onDocumentClickedListener;

    public DocumentsAdapter(Field [] dataSet, Activity activity, OnDocumentClickedListener onDocumentClickedListener) {
        localDataSet = dataSet;
        this.activity = activity;
        this.onDocumentClickedListener = onDocumentClickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.form_document_row_item, viewGroup, false);
        return new ViewHolder(view, onDocumentClickedListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // Example: labela "ID" with obavezno true and 2 stored files gives "ID * (2)" and the
        // recycle-bin icon; with 0 files it gives "ID *" and the camera icon. A null labela is
        // concatenated as "null".
        Field field = localDataSet[position];
        String label = field.labela;
        if(field.obavezno){
            label += " *";
        }

        // The count is queried on each bind, so a row shows new files only after it is rebound.
        int count = UploadSession.getInstance().numberOfFiles(activity, field);
        if(count > 0){
            viewHolder.getImageButton().setImageResource(R.drawable.ic_recycle_bin);
            label+= " (" + count + ")";
        }else {
            viewHolder.getImageButton().setImageResource(R.drawable.ic_camera);
        }
        viewHolder.getTextView().setText(label);
    }

    @Override
    public int getItemCount() {
        return localDataSet.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private OnDocumentClickedListener onDocumentClickedListener;
        private TextView textView;
        private ImageButton imageButton;

        public ViewHolder(View view, OnDocumentClickedListener onDocumentClicked) {
            super(view);
            this.onDocumentClickedListener = onDocumentClicked;
            textView = view.findViewById(R.id.textView);
            imageButton = view.findViewById(R.id.imageButton);
            // Only the button is clickable; tapping the label does nothing.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This can pass RecyclerView.NO_POSITION (-1) if the holder is no longer
                    // bound.
                    onDocumentClickedListener.onDocumentClicked(ViewHolder.this.getBindingAdapterPosition());
                }
            });
        }

        public TextView getTextView() {
            return textView;
        }

        public ImageButton getImageButton(){
            return imageButton;
        }
    }

    public interface OnDocumentClickedListener{
        void onDocumentClicked(int position);
    }
}
