/*
 * Price record for one emblem template line: an amount that is valid from a start date, with a
 * back reference to the line it prices, also exposed through IPOPrice.
 */
package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * EmblemTemplateLinePrice business object.
 */
public class EmblemTemplateLinePrice extends PersistentObject implements IPOPrice {

	private static final long serialVersionUID = 1L;

	public EmblemTemplateLinePrice() {
	}

	public EmblemTemplateLinePrice(long id) {
		super(id);
	}

	/**
	 * The price is a boxed Double, so null means no amount, and unboxing a null into a double
	 * throws NullPointerException.
	 */
	private Double price;
	private Date startDate;
	private EmblemTemplateLine emblemTemplateLine;

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

}
