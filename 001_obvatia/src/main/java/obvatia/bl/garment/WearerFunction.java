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

}
