package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * How the ID codes of a kind of package look in a business unit (table UNIQUEIDCONFIGURATION):
 * the pattern a code must match and whether the program generates the codes.
 */
public class UniqueIdConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private int packageType;
	private boolean generateIDCodes;
	private String idCodePattern;

	public UniqueIdConfiguration() {
	}

	public UniqueIdConfiguration(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getPackageType() {
		return packageType;
	}

	public void setPackageType(int packageType) {
		this.packageType = packageType;
	}

	public boolean isGenerateIDCodes() {
		return generateIDCodes;
	}

	public void setGenerateIDCodes(boolean generateIDCodes) {
		this.generateIDCodes = generateIDCodes;
	}

	public String getIdCodePattern() {
		return idCodePattern;
	}

	public void setIdCodePattern(String idCodePattern) {
		this.idCodePattern = idCodePattern;
	}

	/** Whether the code has the form of this configuration. */
	public boolean matches(String idCode) {
		// A null code never matches, and a null pattern accepts every non-null code.
		// String.matches needs the whole code to fit, so "AB12" fails the pattern "AB". An invalid
		// pattern throws PatternSyntaxException.
		return idCode != null && (idCodePattern == null || idCode.matches(idCodePattern));
	}
}
