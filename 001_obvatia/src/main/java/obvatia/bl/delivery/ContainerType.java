package obvatia.bl.delivery;

import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.PersistentObject;

public class ContainerType extends PersistentObject {

	private static final long serialVersionUID = 1L;

	// generated-members
	private final ArrayList<DescriptionObject> allDescriptions = new ArrayList<>();
	private String code;

	public ContainerType() {
	}

	public ContainerType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void addDescription(DescriptionObject descriptionObject) throws ServerArchipelException {
		allDescriptions.add(descriptionObject);
	}

}
