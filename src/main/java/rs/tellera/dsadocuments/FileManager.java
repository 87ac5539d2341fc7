/*
 * Manages image and PDF files kept in the app's internal files directory: it lists them, finds
 * them, reads them, writes them and deletes them. A file belongs to a record when its name
 * contains that record's id string. Its type comes from whether the lowercased name contains .jpg,
 * .png, .jpeg or .pdf anywhere, not only at the end. One shared instance is created lazily from
 * the first context passed to getInstance, and contexts passed on later calls are not used. Write
 * failures are logged and not thrown.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileManager {
    private final Context context;
    private static FileManager instance = null;
    private static final String TAG = "FileManager";

    public static FileManager getInstance(Context context) {
        if(instance == null) {
            instance = new FileManager(context);
        }
        return instance;
    }

    private FileManager(Context c) {
        this.context = c;
    }

    /**
     * Removes every image or PDF in the files directory, whatever record it belongs to, and leaves
     * other files alone. Any exception ends the loop early and is only printed.
     */
    public void deleteFiles() {
        try {
            String[] files = context.fileList();
            for (String file : files) {
                if (isImage(file) || isPdf(file)) {
                    context.deleteFile(file);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteFiles(String id) {
        try {
            String[] files = context.fileList();
            for (String file : files) {
                // This is a substring match, so an id of 12 selects both 12_1.jpg and 312_1.jpg.
                if (file.contains(id)) {
                    if (isImage(file) || isPdf(file)) {
                        context.deleteFile(file);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns absolute paths of the images whose names contain id. PDFs are left out, and the
     * array is empty when nothing matches.
     */
    public String[] getFilePaths(String id) {
        ArrayList<String> paths = new ArrayList<>();
        String[] files = context.fileList();
        for (String fileName : files) {
            if (isImage(fileName)) {
                try {
                    if(fileName.contains(id)) {
                        File f = new File(context.getFilesDir(), fileName);
                        String path = f.getAbsolutePath();
                        paths.add(path);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return paths.toArray(new String[0]);
    }

    /**
     * Returns File objects for all images in the files directory, with no id filter and no PDFs.
     */
    public ArrayList<File> getFileNames() {
        ArrayList<File> files = new ArrayList<>();
        String[] fileNames = context.fileList();
        for (String fileName : fileNames) {
            if (isImage(fileName)) {
                try {
                    File f = new File(context.getFilesDir(), fileName);
                    files.add(f);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return files;
    }

    public void logFiles() {
        ArrayList<File> files = getFileNames();
        Log.d(TAG, String.valueOf(files.size()));
        for (File f : files) {
            Log.d(TAG, f.toString());
        }
    }

    public boolean isImage(String fileName) {
        // Example: scan.PNG.tmp counts as an image, because its lowercased name contains .png.
        return fileName.toLowerCase().contains(".jpg") || fileName.toLowerCase().contains(".png") || fileName.toLowerCase().contains(".jpeg");
    }

    public boolean isPdf(String fileName) {
        if(fileName.toLowerCase().contains(".pdf")) {
            return true;
        }
        return false;
    }

    /**
     * Takes everything before the last underscore, so 4711_2.jpg gives 4711. With no underscore,
     * lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public String getId(String fileName) {
        return fileName.substring(0, fileName.lastIndexOf("_"));
    }

    /**
     * Returns bare names, not paths, of the images and PDFs whose names contain id. These are the
     * form that getPath and getFileContentWithoutEncryption expect.
     */
    public ArrayList<String> getFileNames(String id) {
        ArrayList<String> files = new ArrayList<>();
        String[] fileNames = context.fileList();
        for (String fileName : fileNames) {
            if (isImage(fileName) || isPdf(fileName)) {
                if(fileName.contains(id)) {
                    try {
                        files.add(fileName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return files;
    }

    public String getPath(String fileName) {
        // Joins the files directory and the name with a slash, so fileName is expected to be a
        // plain name with no directory part.
        return context.getFilesDir() + "/" + fileName;
    }

    public byte[] getFileContentWithoutEncryption(String fileName) {
        String path = getPath(fileName);
        File file = new File(path);
        return FileUtility.getFileDataFromFile(file);
    }

    public void createFileWithoutEncryption(byte[] content, String fileName){
        File file = new File(getPath(fileName));
        // Try-with-resources closes the stream even when the write throws. An existing file with
        // the same name is overwritten, not appended to.
        try (OutputStream stream = new FileOutputStream(file)) {
            Log.d(TAG, file.getAbsolutePath());
            stream.write(content);
            stream.flush();
        } catch (IOException ioEx) {
            Log.e(TAG, "Failed create file", ioEx);
        }
    }

    /**
     * Writes the same way, but to a File the caller chooses, which need not be inside the files
     * directory.
     */
    public void createFileWithoutEncryption(byte[] content, File file){
        try (FileOutputStream stream = new FileOutputStream(file)) {
            stream.write(content);
        } catch (IOException ioEx) {
            Log.e(TAG, "Failed create file", ioEx);
            ioEx.printStackTrace();
        }
    }
}
