package rs.tellera.dsadocuments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import rs.tellera.dsadocuments.models.Field;

/**
 * Takes one photo for UploadSession's selected field through the device's camera app and keeps
 * it encrypted in the files folder as "<file identifier>_<n>.jpg", then finishes.
 */
public class CameraActivity extends AppCompatActivity {
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            finish();
        }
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
        }
        finish();
    }
}
