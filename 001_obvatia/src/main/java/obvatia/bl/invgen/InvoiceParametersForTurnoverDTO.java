package obvatia.bl.invgen;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.plant.BusinessUnit;

/**
 * InvoiceParametersForTurnoverDTO data transfer object.
 */
public class InvoiceParametersForTurnoverDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private BusinessUnit businessUnit;
	private Date forecastDate;
	private String fromWeekNo;
	private String processingFileName;
	private String skip;
	private String toWeekNo;
	private String year;

	public void setBusinessUnit(BusinessUnit businessUnit)
	{
		this.businessUnit = businessUnit;
	}

	public void setForecastDate(Date forecastDate)
	{
		this.forecastDate = forecastDate;
	}

	public void setFromWeekNo(String fromWeekNo)
	{
		this.fromWeekNo = fromWeekNo;
	}

	public void setProcessingFileName(String processingFileName)
	{
		this.processingFileName = processingFileName;
	}

	public void setSkip(String skip)
	{
		this.skip = skip;
	}

	public void setToWeekNo(String toWeekNo)
	{
		this.toWeekNo = toWeekNo;
	}

	public void setYear(String year)
	{
		this.year = year;
	}

}
