package obvatia.bl.applicationaccess;

/**
 * DialogFlexFields: one free field (label and value) that a dialog shows for a record.
 */
public class DialogFlexFields implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private String fieldName;
	private String fieldValue;

	/**
	 * Both fields stay null until set; the other constructor fills label and value at once.
	 */
	public DialogFlexFields() {
	}

	public DialogFlexFields(String fieldName, String fieldValue) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}
}
