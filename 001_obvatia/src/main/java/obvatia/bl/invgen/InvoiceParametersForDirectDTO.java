package obvatia.bl.invgen;

import java.io.Serializable;

/**
 * InvoiceParametersForDirectDTO data transfer object.
 */
public class InvoiceParametersForDirectDTO implements Serializable
{
	private static final long serialVersionUID = 1L;

	private long chainID;
	private long masterAccountID;
	private String maxCustomerNo;
	private String minCustomerNo;
	private String sorttype;
	private boolean exportsoilticket;
	private boolean routelist;
	private boolean soiltickets;

	public long getChainID()
	{
		return chainID;
	}

	public long getMasterAccountID()
	{
		return masterAccountID;
	}

	public String getMaxCustomerNo()
	{
		return maxCustomerNo;
	}

	public String getMinCustomerNo()
	{
		return minCustomerNo;
	}

	public String getSorttype()
	{
		return sorttype;
	}

	public boolean isExportsoilticket()
	{
		return exportsoilticket;
	}

	public boolean isRoutelist()
	{
		return routelist;
	}

	public boolean isSoiltickets()
	{
		return soiltickets;
	}

}
