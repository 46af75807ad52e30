/*
 * One content entry of a carry unit. It pairs a mat id code with a unique item link and refers to
 * its MatCarryUnit. The unit itself holds no list of contents, so contents are found from this
 * side.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemLink;

/**
 * Business object: mat carry unit contents.
 */
public class MatCarryUnitContents extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String matIdCode;
	private UniqueItemLink uniqueItemLink;
	private MatCarryUnit matCarryUnit;

	public MatCarryUnitContents() {
	}

	public MatCarryUnitContents(long id) {
		super(id);
	}

	public MatCarryUnit getMatCarryUnit() {
		return matCarryUnit;
	}

	public void setMatCarryUnit(MatCarryUnit matCarryUnit) {
		this.matCarryUnit = matCarryUnit;
	}

	public String getMatIdCode() {
		return matIdCode;
	}

	public void setMatIdCode(String matIdCode) {
		this.matIdCode = matIdCode;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

}
