/*
 * JAXB binding of one Modification element of a sales-note line, holding a group code and a
 * modification code as plain strings bound by field access.
 */
package obvatia.webservice.generated.xmlbindings.addsalesnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A modification (alteration) of the item of a sales-note line.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Modification implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Either field stays null when its element is missing, and nothing here checks that both are
	 * given.
	 */
	@XmlElement(name = "ModificationGroupCode")
	private String modificationGroupCode;
	@XmlElement(name = "ModificationCode")
	private String modificationCode;

	public String getModificationGroupCode() {
		return modificationGroupCode;
	}

	public void setModificationGroupCode(String modificationGroupCode) {
		this.modificationGroupCode = modificationGroupCode;
	}

	public String getModificationCode() {
		return modificationCode;
	}

	public void setModificationCode(String modificationCode) {
		this.modificationCode = modificationCode;
	}
}
