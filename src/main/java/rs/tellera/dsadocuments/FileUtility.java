package rs.tellera.dsadocuments;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtility {

    /**
     * The whole file in memory; an unreadable file gives an empty array.
     */
    public static byte[] getFileDataFromFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
