package obvatia.bl.contract;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The USPS interface: contract and FedStrip purchase orders imported into the contracts.
 */
@Service
public class ProcessUSPSImportExport {

	private static final Logger LOG = Logger.getLogger(ProcessUSPSImportExport.class);

	/** Turns the contract purchase orders the interface left in IMPORTCONTRACTPO into purchase orders of their contracts. */
	public void callImportContractPOProcedure(PlantProcess plantProcess, long sysUserID) throws ServerArchipelException {
		try {
			Main.getBean(IPDPurchaseOrderHeader.class).processImportContractPurchaseOrder();
		} catch (java.sql.SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * Imports the FedStrip purchase orders USPS leaves as files (*.csv, lines
	 * "fedstrip;purchase order number;start date;expiration date", dates yyyy-MM-dd) in the plant's
	 * USPSFEDSTRIPIMPORTFOLDER: the FedStrip number is the customer's store number, the order goes
	 * to the contract the customer is on, through IMPORTCONTRACTPO as the contract PO import does.
	 * A read file moves to the folder's "done" subfolder; a line without customer or contract is
	 * logged and left out. Nothing when the folder is not set.
	 */
	public void callImportFedStripPOProcedure(PlantProcess plantProcess, long sysUserID) throws ServerArchipelException {
		String dir = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "USPSFEDSTRIPIMPORTFOLDER");
		File[] files = dir == null || dir.isEmpty() ? null : new File(dir).listFiles((d, n) -> n.toLowerCase().endsWith(".csv"));
		if (files == null) {
			return;
		}
		java.util.Arrays.sort(files);
		for (File file : files) {
			try {
				for (String line : Files.readAllLines(file.toPath())) {
					String[] f = line.split(";", -1);
					if (f.length < 4 || f[0].trim().isEmpty()) {
						continue;
					}
					long storeNumber;
					java.sql.Date start;
					java.sql.Date expiration;
					try {
						storeNumber = Long.parseLong(f[0].trim());
						start = date(f[2]);
						expiration = date(f[3]);
					} catch (IllegalArgumentException e) {
						LOG.warn("USPS FedStrip line \"" + line + "\" in " + file.getName() + " not readable, left out");
						continue;
					}
					java.util.List<Long> ids = MappedPD.queryIDs("select CC.CONTRACT_ID from CUSTOMEREXTRAINFO E join CONTRACTCUSTOMER CC on CC.CUSTOMER_LINK_ID = E.CUSTOMER_ID"
							+ " where E.STORENUMBER = ? and (CC.ENDDATE is null or CC.ENDDATE >= current_date) order by CC.STARTDATE desc", storeNumber);
					if (ids.isEmpty()) {
						LOG.warn("USPS FedStrip " + f[0] + ": no customer on a contract, purchase order " + f[1] + " left out");
						continue;
					}
					MappedPD.execute("insert into IMPORTCONTRACTPO (CONTRACT_ID, BUSINESSUNIT_ID, PURCHASEORDERNUMBER, STARTDATE, EXPIRATIONDATE) select ?,"
							+ " C.DEFAULTBUSINESSUNIT_ID, ?, ?, ? from CUSTOMEREXTRAINFO E join CUSTOMER C on C.CUSTOMER_ID = E.CUSTOMER_ID where E.STORENUMBER = ?"
							+ " and ROWNUM = 1", ids.get(0), f[1].trim(), start, expiration, storeNumber);
				}
				File done = new File(file.getParentFile(), "done");
				done.mkdirs();
				Files.move(file.toPath(), new File(done, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | RuntimeException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		callImportContractPOProcedure(plantProcess, sysUserID);
	}

	private static java.sql.Date date(String s) {
		return s == null || s.trim().isEmpty() ? null : java.sql.Date.valueOf(s.trim());
	}
}
