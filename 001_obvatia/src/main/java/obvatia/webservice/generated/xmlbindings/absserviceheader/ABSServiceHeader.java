package obvatia.webservice.generated.xmlbindings.absserviceheader;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Header of an inbound XML web service call: the calling web user, the mode (ADD, UPDATE, DELETE)
 * and the caller's reference of the message.
 */
@XmlRootElement(name = "ABSServiceHeader")
@XmlAccessorType(XmlAccessType.FIELD)
public class ABSServiceHeader implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Field access binds by these element names, not the getter names. An element whose name
	 * differs in case is ignored and leaves its field null.
	 */
	@XmlElement(name = "WebUser")
	private String webuser;
	@XmlElement(name = "Mode")
	private String mode;
	@XmlElement(name = "Reference")
	private String reference;

	public String getWebuser() {
		return webuser;
	}

	public void setWebuser(String webuser) {
		this.webuser = webuser;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
