/*
 * Exchanges stock counts with the store for one plant. initialize must be called first, since both
 * methods read their folder from the plant of the stored plant process, and the prototype scope
 * gives each caller its own instance to hold it. The export reads stock rows with non-unique
 * quantity one by one. The import applies each file line as one update and then renames the file.
 */
package obvatia.bl.garment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Language;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Interface with the automated garment store (processes 77/78), through files in the plant
 * settings' folders: the export (INDAUTEXPORTFOLDER) lists the stock per location as
 * "location;product;size;quantity"; the import (INDAUTIMPORTFOLDER) gives counted quantities in
 * the same form, which are kept as the locations' counts (STOCKQUANTITY.QTYCOUNTED). Imported
 * files are renamed to .done.
 */
@Service
@Scope("prototype")
public class InterfaceIndaut {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	/**
	 * Returns the plant's setting value. exportIndaut stops when it is null or empty, while
	 * importIndaut checks only for null.
	 */
	private String folder(String setting) throws ServerArchipelException {
		return AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), setting);
	}

	/**
	 * Shared tail of the export query: joins one stock quantity row to its location, grade
	 * reservation, item definition, product and size.
	 */
	private static final String STOCK_OF = " from STOCKQUANTITY Q"
			+ " join STOCKROOMLOCATION L on L.STOCKROOMLOCATION_ID = Q.STOCKROOMLOCATION_ID"
			+ " join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID = Q.STOCKRESERVATIONPERGRADE_ID"
			+ " join STOCKDEFINITIONPERITEM C on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID"
			+ " join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID join SIZEDEFINITION S on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID"
			+ " where Q.QTYNONUNIQUE > 0 and Q.STOCKQUANTITY_ID = ?";

	public void exportIndaut(Language language) throws ServerArchipelException {
		String dir = folder("INDAUTEXPORTFOLDER");
		if (dir == null || dir.isEmpty()) {
			return;
		}
		// The millisecond time in the name gives each run its own file, STOCK_<millis>.txt, so
		// earlier exports are not overwritten.
		File file = new File(dir, "STOCK_" + System.currentTimeMillis() + ".txt");
		file.getParentFile().mkdirs();
		try (PrintWriter out = new PrintWriter(file, "UTF-8")) {
			for (long id : MappedPD.queryIDs("select STOCKQUANTITY_ID from STOCKQUANTITY where QTYNONUNIQUE > 0 order by STOCKQUANTITY_ID")) {
				// The line is built in SQL: location A01, product P100, size XL and 5 pieces give
				// A01;P100;XL;5. It is null when the joins find no row for the id, and such an id
				// is skipped.
				String line = MappedPD.queryString("select L.LOCATIONCODE || ';' || P.CODE || ';' || S.CODE || ';' || Q.QTYNONUNIQUE"
						+ STOCK_OF, id);
				if (line != null) {
					out.println(line);
				}
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	public void importIndaut() throws ServerArchipelException {
		String dir = folder("INDAUTIMPORTFOLDER");
		// Only names ending in .txt in any letter case are read, so a renamed file ending in .done
		// is not read again.
		File[] files = dir == null ? null : new File(dir).listFiles((d, n) -> n.toLowerCase().endsWith(".txt"));
		if (files == null) {
			return;
		}
		for (File f : files) {
			try {
				List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
				for (String line : lines) {
					// The -1 limit keeps trailing empty fields, so A01;P100;XL; gives four fields
					// with an empty quantity, which fails parseInt.
					String[] v = line.split(";", -1);
					// Lines with fewer than four fields are skipped. Fields after the fourth are
					// ignored.
					if (v.length < 4) {
						continue;
					}
					// Sets the count on every row at that location code whose item has that
					// product and size code, whatever its grade. When no row matches, nothing
					// changes and no error is raised.
					MappedPD.execute("update STOCKQUANTITY Q set QTYCOUNTED = ?, DATECOUNTED = CURRENT_TIMESTAMP where Q.STOCKROOMLOCATION_ID in"
							+ " (select STOCKROOMLOCATION_ID from STOCKROOMLOCATION where LOCATIONCODE = ?) and Q.STOCKRESERVATIONPERGRADE_ID in"
							+ " (select B.STOCKRESERVATIONPERGRADE_ID from STOCKRESERVATIONPERGRADE B join STOCKDEFINITIONPERITEM C"
							+ " on C.STOCKDEFINITIONPERITEM_ID = B.STOCKDEFINITIONPERITEM_ID join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID"
							+ " join SIZEDEFINITION S on S.SIZEDEFINITION_ID = C.SIZEDEFINITION_ID where P.CODE = ? and S.CODE = ?)",
							Integer.parseInt(v[3].trim()), v[0].trim(), v[1].trim(), v[2].trim());
				}
				// Reached only after all lines. A bad quantity jumps to the catch first, so the
				// file keeps its name and is read again on the next run, with its earlier lines
				// already executed.
				f.renameTo(new File(f.getPath() + ".done"));
			} catch (IOException | NumberFormatException e) {
				// Logged with the file name, and the loop goes on with the next file.
				ExceptionHandlerServer.handleWithLogOnly(e, f.getName());
			}
		}
	}
}
