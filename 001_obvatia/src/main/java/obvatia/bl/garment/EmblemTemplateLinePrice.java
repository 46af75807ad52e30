package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * EmblemTemplateLinePrice business object.
 */
public class EmblemTemplateLinePrice extends PersistentObject {

	private static final long serialVersionUID = 1L;

	public EmblemTemplateLinePrice() {
	}

	public EmblemTemplateLinePrice(long id) {
		super(id);
	}

	private double price;
	private Date startDate;
	private EmblemTemplateLine emblemTemplateLine;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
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
