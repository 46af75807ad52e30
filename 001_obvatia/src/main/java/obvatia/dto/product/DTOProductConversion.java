package obvatia.dto.product;

import java.io.Serializable;
import java.sql.Date;

/**
 * DTOProductConversion data transfer object.
 */
public class DTOProductConversion implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long emblemTemplateID;
	private long iD;
	private long productID;
	/**
	 * A java.sql.Date, not a java.util.Date; it stays null until setConversion is called.
	 */
	private Date startDate;

	public long getEmblemTemplateID()
	{
		return emblemTemplateID;
	}

	public long getID()
	{
		return iD;
	}

	public long getProductID()
	{
		return productID;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	/** Sets the conversion's id, its destination product and its start date. */
	public void setConversion(long iD, long productID, Date startDate)
	{
		// emblemTemplateID is not part of this call and keeps whatever value it had, 0 by default.
		this.iD = iD;
		this.productID = productID;
		this.startDate = startDate;
	}

}
