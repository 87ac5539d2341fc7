package rs.tellera.dsadocuments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;

import rs.tellera.dsadocuments.models.Field;

/**
 * Takes photos for UploadSession's selected field through the device's camera app, one after
 * another, and keeps each encrypted in the files folder as "<file identifier>_<n>.jpg"; finishes
 * when the camera app comes back without a photo.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takePhoto();
    }

    /**
     * The camera app writes the full-size photo into a plain file of our own, handed over through
     * the FileProvider; it is encrypted and deleted once the camera answers.
     */
    private void takePhoto() {
        File folder = new File(getCacheDir(), "photos");
        folder.mkdirs();
        photo = new File(folder, "photo.jpg");
        photo.delete();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && photo.length() > 0) {
            Field field = UploadSession.getInstance().getSelectedField();
            String identifier = UploadSession.getInstance().getFileIdentifier(field);
            int n = FileManager.getInstance(getApplicationContext()).getFileNames(identifier).size();
            File stored = new File(getFilesDir(), identifier + "_" + n + ".jpg");
            while (stored.exists()) {
                stored = new File(getFilesDir(), identifier + "_" + (++n) + ".jpg");
            }
            try {
                new SecurityHelper(getApplicationContext()).encryptFile(photo.getAbsolutePath(), stored.getAbsolutePath());
            } catch (Exception e) {
                PopupMessage.withPositiveButton(this, e.getMessage(), (dialog, which) -> finish());
                return;
            } finally {
                photo.delete();
            }
            takePhoto();
            return;
        }
        finish();
    }
}
