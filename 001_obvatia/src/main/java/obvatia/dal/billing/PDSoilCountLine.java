/*
 * Maps soil count lines to SOILCOUNTLINE and loads, stores and removes them as children of one
 * soil count through SOILCOUNT_ID. Every loadAll overload comes down to the single-argument one,
 * so route, customer, date and the include flags never narrow the result. getUnique identifies a
 * line by its count, product, size and finishing method.
 */
package obvatia.dal.billing;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.exceptions.ServerArchipelException;

/**
 * Lines of soil counts (SOILCOUNTLINE): the quantities counted per product, size and finishing method.
 */
@Repository
public class PDSoilCountLine extends BillingMappedPD<SoilCountLine> implements IPDSoilCountLine {

	public PDSoilCountLine() {
		super(SoilCountLine.class);
	}

	@Override
	public long getUnique(SoilCountLine soilCountLine) throws ServerArchipelException {
		// These four columns are the key a line is matched on, so two lines that differ only in
		// quantity count as the same line.
		return findUnique(soilCountLine, "SOILCOUNT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID");
	}

	@Override
	public ArrayList loadAll(long soilCountID) throws ServerArchipelException {
		// The result is copied into a new ArrayList to fit the raw ArrayList return type the
		// interface declares.
		return new ArrayList<>(loadAllBy("SOILCOUNT_ID", soilCountID));
	}

	/** The lines of the soil count; the other arguments only tell how the count was made. */
	@Override
	public ArrayList loadAll(long sid, long routeID, boolean includeCancelled) throws ServerArchipelException {
		// includeCancelled and routeID are ignored, so this overload and the ones below never
		// filter out cancelled lines.
		return loadAll(sid);
	}

	@Override
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey) throws ServerArchipelException {
		return loadAll(sid);
	}

	@Override
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey, boolean includeSettled)
			throws ServerArchipelException {
		return loadAll(sid);
	}

	@Override
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey, boolean includeSettled,
			boolean includeHiddenRC, long REMID, long BID) throws ServerArchipelException {
		return loadAll(sid);
	}

	@Override
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey, boolean includeSettled,
			boolean includeHiddenRC, long REMID, long BID, boolean includeDeliverySchemeScope) throws ServerArchipelException {
		return loadAll(sid);
	}

	@Override
	public ArrayList loadAll(long sid, boolean includeCancelled, long routeID, long customerID, Date dateKey, boolean includeSettled,
			boolean includeHiddenRC, long REMID, long BID, boolean includeDeliverySchemeScope, boolean includeSoilsWithSettledDeliverablesOnly)
			throws ServerArchipelException {
		return loadAll(sid);
	}

	@Override
	public void storeAll(long parentID, List<? extends SoilCountLine> children) throws ServerArchipelException {
		// Works against the parent's SOILCOUNT_ID, with the given lines treated as that count's
		// children.
		storeAllBy("SOILCOUNT_ID", parentID, children);
	}

	@Override
	public void removeAll(long parentID) throws ServerArchipelException {
		removeAllBy("SOILCOUNT_ID", parentID);
	}

	@Override
	public void updateAllSoilCountLines(List<SoilCountLine> lines) throws ServerArchipelException {
		// Lines are stored one by one in list order. An exception stops the loop and leaves the
		// later lines unsaved, and an empty list does nothing.
		for (SoilCountLine line : lines) {
			store(line);
		}
	}

	// Not called by this server.

	@Override
	public SoilCountLine updateSoilCountLine(long soilId, int transferStatus, int reusabilityStatus) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public SoilCountLine getLineForContactManager(long cmId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeliveryScheme getDeliverySchemeForSoilCountLine(Date dk, long routeId, long customerId, long buId, long categoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException();
	}
}
