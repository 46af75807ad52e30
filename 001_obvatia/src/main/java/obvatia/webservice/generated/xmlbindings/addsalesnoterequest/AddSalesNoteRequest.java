/*
 * JAXB root element that wraps a single SalesNote. Under field access JAXB fills the salesNote
 * field directly, so the getter and setter serve only Java callers.
 */
package obvatia.webservice.generated.xmlbindings.addsalesnoterequest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request of the inbound add-sales-note web service: one sales note.
 */
@XmlRootElement(name = "AddSalesNoteRequest")
@XmlAccessorType(XmlAccessType.FIELD)
public class AddSalesNoteRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null when the XML has no SalesNote element.
	 */
	@XmlElement(name = "SalesNote")
	private SalesNote salesNote;

	public SalesNote getSalesNote() {
		return salesNote;
	}

	public void setSalesNote(SalesNote salesNote) {
		this.salesNote = salesNote;
	}
}
