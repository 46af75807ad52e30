package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.PersistentObject;

public class Status extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private ArrayList<DescriptionObject> allDescriptions = new ArrayList<>();
	private String code;
	private String statusType;

	public Status() {
	}

	public Status(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatusType() {
		return statusType;
	}

	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}

	public boolean equals(String text) {
		return code != null && code.equals(text);
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	public void addDescription(DescriptionObject descriptionObject) throws ServerArchipelException {
		allDescriptions.add(descriptionObject);
	}

	public String getDescription(Language language) throws ServerArchipelException {
		for (DescriptionObject d : allDescriptions) {
			if (language == null || d.getLanguage() == null || d.getLanguage().getID() == language.getID()) {
				return d.getDescription();
			}
		}
		return null;
	}

}
