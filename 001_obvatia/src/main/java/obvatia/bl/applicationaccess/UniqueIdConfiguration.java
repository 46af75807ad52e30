package obvatia.bl.applicationaccess;

/**
 * UniqueIdConfiguration.
 */
public class UniqueIdConfiguration implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private boolean generateIDCodes;

	public UniqueIdConfiguration() {
	}

	public boolean isGenerateIDCodes() {
		return generateIDCodes;
	}

	public void setGenerateIDCodes(boolean generateIDCodes) {
		this.generateIDCodes = generateIDCodes;
	}
}
