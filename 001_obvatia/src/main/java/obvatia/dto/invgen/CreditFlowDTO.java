/*
 * Groups the inputs of one credit flow in one Serializable bean: two invoice headers, a reason
 * code, a route control and six boolean switches. Callers fill it through setters and read it
 * through getters. No method checks or combines the values, because each accessor reads or writes
 * a single field. Object references are stored as given, so the bean shares its InvoiceHeader,
 * ReasonCode and RouteControl objects with whoever set them. Until they are set, the object fields
 * are null and every flag is false.
 */
package obvatia.dto.invgen;

import java.io.Serializable;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.garment.ReasonCode;

/**
 * CreditFlowDTO data transfer object.
 */
public class CreditFlowDTO implements Serializable
{
	/**
	 * Serialization compatibility marker; changing it breaks the reading of instances that were
	 * serialized with the value 1.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from originalInvoiceHeader, so the credit and the invoice it refers to can be two
	 * different headers in the same bean.
	 */
	private InvoiceHeader creditInvoiceHeader;
	private ReasonCode creditReasonCode;
	private InvoiceHeader originalInvoiceHeader;
	private RouteControl routeControl;
	/**
	 * Stored independently of openCashApplication. No setter touches any other flag, so callers
	 * that need related flags set together must set each one themselves.
	 */
	private boolean applyOrOpenCashApplicationSelected;
	private boolean cancelAction;
	private boolean lockAndAutoSettleOnRA;
	private boolean openCashApplication;
	private boolean routeBasedManualInvoice;
	/**
	 * Like every flag here it starts false, so a bean on which setSettleNow(true) was never called
	 * reports false.
	 */
	private boolean settleNow;

	public InvoiceHeader getCreditInvoiceHeader()
	{
		return creditInvoiceHeader;
	}

	public ReasonCode getCreditReasonCode()
	{
		return creditReasonCode;
	}

	public InvoiceHeader getOriginalInvoiceHeader()
	{
		return originalInvoiceHeader;
	}

	public RouteControl getRouteControl()
	{
		return routeControl;
	}

	public boolean isApplyOrOpenCashApplicationSelected()
	{
		return applyOrOpenCashApplicationSelected;
	}

	public boolean isCancelAction()
	{
		return cancelAction;
	}

	public boolean isLockAndAutoSettleOnRA()
	{
		return lockAndAutoSettleOnRA;
	}

	public boolean isOpenCashApplication()
	{
		return openCashApplication;
	}

	public boolean isRouteBasedManualInvoice()
	{
		return routeBasedManualInvoice;
	}

	public boolean isSettleNow()
	{
		return settleNow;
	}

	public void setCreditInvoiceHeader(InvoiceHeader creditInvoiceHeader)
	{
		this.creditInvoiceHeader = creditInvoiceHeader;
	}

	public void setCreditReasonCode(ReasonCode creditReasonCode)
	{
		this.creditReasonCode = creditReasonCode;
	}

	public void setOriginalInvoiceHeader(InvoiceHeader originalInvoiceHeader)
	{
		this.originalInvoiceHeader = originalInvoiceHeader;
	}

	public void setRouteControl(RouteControl routeControl)
	{
		this.routeControl = routeControl;
	}

	public void setApplyOrOpenCashApplicationSelected(boolean applyOrOpenCashApplicationSelected)
	{
		this.applyOrOpenCashApplicationSelected = applyOrOpenCashApplicationSelected;
	}

	public void setCancelAction(boolean cancelAction)
	{
		this.cancelAction = cancelAction;
	}

	public void setLockAndAutoSettleOnRA(boolean lockAndAutoSettleOnRA)
	{
		this.lockAndAutoSettleOnRA = lockAndAutoSettleOnRA;
	}

	public void setOpenCashApplication(boolean openCashApplication)
	{
		this.openCashApplication = openCashApplication;
	}

	public void setRouteBasedManualInvoice(boolean routeBasedManualInvoice)
	{
		this.routeBasedManualInvoice = routeBasedManualInvoice;
	}

	public void setSettleNow(boolean settleNow)
	{
		this.settleNow = settleNow;
	}

}
