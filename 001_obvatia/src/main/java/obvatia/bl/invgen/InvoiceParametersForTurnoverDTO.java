/*
 * Parameters of a turnover forecast run: the year, the first and last week numbers forecast, and
 * the business unit the forecast is for.
 */
package obvatia.bl.invgen;

import java.sql.Date;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

/**
 * The parameters of a turnover forecast run: the weeks of the year forecast for a business unit.
 */
public class InvoiceParametersForTurnoverDTO extends InvoiceParametersForGlobalUseDTO
{
	private static final long serialVersionUID = 1L;
	/**
	 * The forecast generator turns the year with fromWeekNo into a Monday and with toWeekNo into a
	 * Sunday; the week numbers are passed on unchecked.
	 */
	private int year;
	private int fromWeekNo;
	private int toWeekNo;
	/**
	 * Neither skip nor forecastDate is read by the forecast generator in this package.
	 */
	private boolean skip;
	/**
	 * Also the run's invoice business unit, and it must be set because the generator reads its ID.
	 */
	private BusinessUnit businessUnit;
	private Date forecastDate;

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public int getFromWeekNo()
	{
		return fromWeekNo;
	}

	public void setFromWeekNo(int fromWeekNo)
	{
		this.fromWeekNo = fromWeekNo;
	}

	public int getToWeekNo()
	{
		return toWeekNo;
	}

	public void setToWeekNo(int toWeekNo)
	{
		this.toWeekNo = toWeekNo;
	}

	public boolean isSkip()
	{
		return skip;
	}

	public void setSkip(boolean skip)
	{
		this.skip = skip;
	}

	public BusinessUnit getBusinessUnit()
	{
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit)
	{
		this.businessUnit = businessUnit;
	}

	public Date getForecastDate()
	{
		return forecastDate;
	}

	public void setForecastDate(Date forecastDate)
	{
		this.forecastDate = forecastDate;
	}
}
