package obvatia.bl.customer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

import obvatia.bl.GenericService;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDPlantInvoiceLineType;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.garment.IPDSQItemInCirculation;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Base of the procedures that move customers away (lost customer, transfer of customers and
 * routes): the texts, the session of the run, the log files and the delegates they share.
 */
public abstract class AbstractTransferProcedures extends GenericService {

	private static final Logger LOG = Logger.getLogger(AbstractTransferProcedures.class);

	protected ABSResourceBundle res;
	protected Session session;
	/** Prefix of the log files of this procedure. */
	protected String procedureName;

	protected IPDCustomer pdCustomer;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDPlantInvoiceLineType pdPlantInvoiceLineType;
	protected IPDProduct pdProduct;
	protected IPDSQItemInCirculation pdSQItemInCirculation;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDWearerEmployment pdWearerEmployment;

	/**
	 * Sets the texts and the name of the procedure; the session is the one of the current call.
	 */
	protected void initialize(ABSResourceBundle res, String procedureName) {
		this.res = res;
		this.procedureName = procedureName;
		this.session = getSession();
	}

	/**
	 * A new log file in the processes log folder, named after the given name and the current time.
	 */
	protected File createLogFile(String fileName) {
		return createLogFile(fileName, true);
	}

	/**
	 * A log file in the processes log folder; with <code>withTimestamp</code> the current time is
	 * added to the name, otherwise the name is used as it is (so a later run appends to it).
	 */
	protected File createLogFile(String fileName, boolean withTimestamp) {
		String name = withTimestamp ? fileName + "_" + new SimpleDateFormat("yyyyMMdd'_'HHmmss").format(new Date()) : fileName;
		if (!name.endsWith(".log")) {
			name = name + ".log";
		}
		String folder = ABSFolders.getInstance().getLogFolder() + "processes";
		HelperTools.makeFolder(folder);
		return new File(folder, name);
	}

	/**
	 * Shows a message in the progress dialog of the client and writes it as a line to the log.
	 */
	protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter log, String message) {
		if (proxyPL != null) {
			proxyPL.setMessage(message);
		}
		if (log != null) {
			try {
				log.write(message + System.lineSeparator());
				log.flush();
			} catch (IOException e) {
				LOG.warn("Could not write to the log of " + procedureName + ": " + e.getMessage());
			}
		}
	}

	/** As {@link #showMessage}, shown as an error in the progress dialog. */
	protected void showErrorMessage(ProxyCallbackProgressListener proxyPL, FileWriter log, String message) {
		if (proxyPL != null) {
			proxyPL.setErrorMessage(message);
		}
		showMessage(null, log, "ERROR: " + message);
	}

	/** As {@link #showMessage}, shown as a warning in the progress dialog. */
	protected void showWarningMessage(ProxyCallbackProgressListener proxyPL, FileWriter log, String message) {
		if (proxyPL != null) {
			proxyPL.setWarningMessage(message);
		}
		showMessage(null, log, "WARNING: " + message);
	}
}
