/*
 * Encrypts a plain file into a new file and decrypts such a file back into memory, using Jetpack
 * Security's EncryptedFile. Both methods use the same AES256-GCM master key from
 * MasterKeys.getOrCreate and the same file scheme. Because the alias is stable, a file written by
 * encryptFile can later be read by decryptFile on the same device.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKeys;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

public class SecurityHelper {
    private Context context;
    public SecurityHelper(Context applicationContext) {
        this.context = applicationContext;
    }

    public void encryptFile(String inFile, String outFile) throws Exception {
        KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
        // getOrCreate creates the key in the Android Keystore the first time and returns the same
        // alias afterwards.
        String masterKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);

        EncryptedFile encryptedFile = new EncryptedFile.Builder(
                new File(outFile), context,
                masterKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .build();

        // The whole input is read into memory at once, so the heap must hold the full file. It is
        // read before outFile is opened, so a missing input leaves no output file behind.
        byte[] content = Files.readAllBytes(Paths.get(inFile));

        OutputStream outputStream = encryptedFile.openFileOutput();
        outputStream.write(content);
        outputStream.flush();
        outputStream.close();
    }

    public byte[] decryptFile(String encryptedFilePath) throws Exception {
        KeyGenParameterSpec keyGenParameterSpec = MasterKeys.AES256_GCM_SPEC;
        String masterKeyAlias = MasterKeys.getOrCreate(keyGenParameterSpec);

        EncryptedFile encryptedFile = new EncryptedFile.Builder(
                new File(encryptedFilePath), context,
                masterKeyAlias, EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .build();

        // Reads the decrypted stream in 1 KB chunks into memory until read returns -1. The whole
        // plaintext is returned as one array, so large files need enough heap.
        FileInputStream encryptedInputStream = encryptedFile.openFileInput();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        while((bytesRead = encryptedInputStream.read(b)) != -1) {
            bos.write(b, 0, bytesRead);
        }
        encryptedInputStream.close();
        byte[] bytes = bos.toByteArray();
        bos.close();
        return bytes;
    }

}
