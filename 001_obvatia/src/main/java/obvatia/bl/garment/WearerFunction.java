/*
 * Describes a wearer function by a code plus two label layouts, one for the code and one for the
 * name, on top of what PersistentObjectDesc supplies.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * WearerFunction business object.
 */
public class WearerFunction extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	public WearerFunction() {
	}

	public WearerFunction(long id) {
		super(id);
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Two independent layouts; either may be null, since nothing here requires them.
	 */
	private LabelLayout codeLabelLayout;
	private LabelLayout nameLabelLayout;

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

}
