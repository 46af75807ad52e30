package obvatia.bl.delivery;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Date;
import java.util.List;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Import orders tvno.
 */
@Service
public class ImportOrdersTVNO extends GenericService {

	/** A new delivery variation (order line) for the distribution point, article and date, not processed yet. */
	private static final String INSERT_ORDER = "insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, CUSTOMER_ID,"
			+ " PRODUCT_ID, SIZEDEFINITION_ID, DELIVERYDATE, AMOUNT, PROCESSED, ORIGIN, TIMESTAMP)"
			+ " select DELIVERYVARIATIONS_SEQ.nextval, DP.DISTRIBUTIONPOINT_ID, DP.DEPARTMENT_ID, C.CUSTOMER_ID, P.PRODUCT_ID, S.SIZEDEFINITION_ID, ?, ?, 'N', ?, CURRENT_TIMESTAMP"
			+ " from CUSTOMER C join DEPARTMENT D on D.CUSTOMER_ID = C.CUSTOMER_ID join DISTRIBUTIONPOINT DP on DP.DEPARTMENT_ID = D.DEPARTMENT_ID,"
			+ " PRODUCT P, SIZEDEFINITION S where C.CUSTOMERNUMBER = ? and DP.DISTRIBUTIONPOINTNUMBER = ? and P.CODE = ? and S.CODE = ?";

	/** Origin of the delivery variations made from imported orders. */
	private static final int ORIGIN_IMPORT = 5;

	private String folder;

	/**
	 * Reads the order files (*.csv) of the folder, a line "customer;distribution point;product;size;
	 * yyyy-mm-dd;quantity", into delivery variations, and moves each file read to the folder's
	 * "processed" folder. Returns the number of lines imported.
	 */
	static int importOrderFiles(String folder) throws ServerArchipelException {
		// A null or empty setting, a path that is not a directory, or a listing error all give
		// null and import nothing; ".csv" matches in any case.
		File[] files = folder == null || folder.isEmpty() ? null : new File(folder).listFiles((d, n) -> n.toLowerCase().endsWith(".csv"));
		int imported = 0;
		if (files == null) {
			return 0;
		}
		File done = new File(folder, "processed");
		done.mkdirs();
		for (File file : files) {
			try {
				// Files.readAllLines decodes UTF-8; bytes that are not valid UTF-8 raise an
				// IOException and the file stays in place.
				List<String> lines = Files.readAllLines(file.toPath());
				for (String line : lines) {
					// First pass only parses date, quantity, customer and distribution point
					// numbers, so one bad line rejects the whole file before any insert.
					String[] f = line.split(";");
					if (f.length >= 6) {
						Date.valueOf(f[4].trim());
						Integer.valueOf(f[5].trim());
						Long.valueOf(f[0].trim());
						Long.valueOf(f[1].trim());
					}
				}
				for (String line : lines) {
					String[] f = line.split(";");
					// Lines with fewer than six fields, blank ones included, are skipped in both
					// passes.
					if (f.length < 6) {
						continue;
					}
					// Arguments follow the placeholders in order. Keys matching no rows insert
					// nothing and add 0.
					imported += MappedPD.execute(INSERT_ORDER, Date.valueOf(f[4].trim()), Integer.valueOf(f[5].trim()), ORIGIN_IMPORT,
							Long.valueOf(f[0].trim()), Long.valueOf(f[1].trim()), f[2].trim(), f[3].trim());
				}
				Files.move(file.toPath(), new File(done, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException | IllegalArgumentException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, file.getName());
			}
		}
		return imported;
	}

	public void doImport() throws ServerArchipelException {
		importOrderFiles(folder);
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		this.folder = AppServer.getInstance().getStringSettingValue(plant, "TVNOIMPORTFOLDER");
	}

}
