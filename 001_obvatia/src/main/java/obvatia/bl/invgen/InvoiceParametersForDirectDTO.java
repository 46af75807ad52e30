package obvatia.bl.invgen;

import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;

/**
 * The parameters of a direct invoice run over route controls: invoices, route lists and soil
 * tickets to produce and the order of the route stops.
 */
public class InvoiceParametersForDirectDTO extends InvoiceParametersForGlobalUseDTO
{
	private static final long serialVersionUID = 1L;
	private boolean invoices;
	private boolean routelist;
	private boolean soiltickets;
	private boolean exportsoilticket;
	private int sorttype;

	public boolean isInvoices()
	{
		return invoices;
	}

	public void setInvoices(boolean invoices)
	{
		this.invoices = invoices;
	}

	public boolean isRoutelist()
	{
		return routelist;
	}

	public void setRoutelist(boolean routelist)
	{
		this.routelist = routelist;
	}

	public boolean isSoiltickets()
	{
		return soiltickets;
	}

	public void setSoiltickets(boolean soiltickets)
	{
		this.soiltickets = soiltickets;
	}

	public boolean isExportsoilticket()
	{
		return exportsoilticket;
	}

	public void setExportsoilticket(boolean exportsoilticket)
	{
		this.exportsoilticket = exportsoilticket;
	}

	public int getSorttype()
	{
		return sorttype;
	}

	public void setSorttype(int sorttype)
	{
		this.sorttype = sorttype;
	}
}
