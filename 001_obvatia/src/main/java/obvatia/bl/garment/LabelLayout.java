/*
 * Holds a label layout: a code and an integer label type, kept with no checks or derived values.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * LabelLayout business object.
 */
public class LabelLayout extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public LabelLayout() {
	}

	public LabelLayout(long id) {
		super(id);
	}

	private String code;
	/**
	 * No constants for its values are defined in this class.
	 */
	private int labelType;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

}
