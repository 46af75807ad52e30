package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * BackOrderProcessing.
 */
@Service
@Scope("prototype")
public class BackOrderProcessing {

	/** Called from BillingService.java:1849, BillingService.java:1855. */
	public void processWorkOrderToMove(long woID, int origin, long iD, long id, boolean flag, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:1119. */
	public int decreaseBackOrderWOLEQuantityReserved(long iD, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:181. */
	public long decreaseBackOrderWOLQuantityReserved(long iD, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:1060. */
	public void synchronizeBackOrderWOLE(boolean flag, long iD, StockReservationPerGrade srpg, int qtyToReserve, QualityGrade qg) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReplacementRenewalProcedure.java:3662. */
	public void synchronizeBackOrderWOLForDirectPurchaseOrder(WorkOrderLine line) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ReserveProductSizeGradeOnStock.java:343. */
	public void synchronizeBackOrderWOL(boolean unique, long workOrderLineID, StockReservationPerGrade srpg, int value, QualityGrade qualityGrade, boolean forceRecalculation) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}
