package rs.tellera.dsadocuments;

import android.content.Context;

import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;

/**
 * The request being worked on in UploadActivity: its ids, its form, the document fields shown
 * and the one the camera is taking a photo for.
 */
public class UploadSession {

    private static UploadSession instance;

    private String idFront;
    private String method;
    private String remark;
    private int coreId;
    private Form form;
    private Field[] fields;
    private Field selectedField;

    private UploadSession() {
    }

    public static UploadSession getInstance() {
        if (instance == null) {
            instance = new UploadSession();
        }
        return instance;
    }

    public void clear() {
        idFront = null;
        method = null;
        remark = null;
        coreId = 0;
        form = null;
        fields = null;
        selectedField = null;
    }

    public String getIdFront() {
        return idFront;
    }

    public void setIdFront(String idFront) {
        this.idFront = idFront;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getCoreId() {
        return coreId;
    }

    public void setCoreId(int coreId) {
        this.coreId = coreId;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public Field[] getFields() {
        return fields;
    }

    public void setFields(Field[] fields) {
        this.fields = fields;
    }

    public Field getSelectedField() {
        return selectedField;
    }

    public void setSelectedField(Field selectedField) {
        this.selectedField = selectedField;
    }

    /**
     * Starts with idFront, so FileManager.deleteFiles(idFront) removes every photo of the request.
     * CameraActivity stores a field's photos as "<identifier>_<n>.jpg".
     */
    public String getFileIdentifier(Field field) {
        return idFront + "_" + field.naziv;
    }

    public int numberOfFiles(Context context, Field field) {
        return FileManager.getInstance(context).getFileNames(getFileIdentifier(field)).size();
    }

    /**
     * Throws with the label of the first required document that has no photo.
     */
    public void validate(Context context) throws Exception {
        for (Field field : fields) {
            if (field.obavezno && numberOfFiles(context, field) == 0) {
                throw new Exception(field.labela + ": " + context.getString(R.string.obavezno_polje));
            }
        }
    }
}
