package obvatia.dal.session;

/**
 * TablespaceChooser.
 */
public class TablespaceChooser implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private /*?*/Object tablespace;
	private String labelMessage;
	private String message;
	private boolean modal;
	private boolean visible;

	public TablespaceChooser() {
	}

	public /*?*/Object getTablespace() {
		return tablespace;
	}

	public void setTablespace(/*?*/Object tablespace) {
		this.tablespace = tablespace;
	}

	public String getLabelMessage() {
		return labelMessage;
	}

	public void setLabelMessage(String labelMessage) {
		this.labelMessage = labelMessage;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isModal() {
		return modal;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
