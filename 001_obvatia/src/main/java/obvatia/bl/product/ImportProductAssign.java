/*
 * Reads the whole assignment file into memory, looks up the plant and product of each line by
 * code, and collects the products of consecutive lines for one plant into a batch. Each batch is
 * written and committed when the plant changes and once more at the end. Progress and errors are
 * reported through a ProxyCallbackProgressListener that wraps the caller's callback.
 */
package obvatia.bl.product;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDPlantProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Imports which products each plant handles from the file named by the system setting
 * PRODUCTASSIGNFILE: one line "plant code;product code" per assignment. A test run only checks
 * and reports the lines; otherwise the assignments are stored per plant.
 */
@Service
@Scope("prototype")
public class ImportProductAssign extends GenericService
{
	private IPDPlantProduct pdPlantProduct;

	public void importProduct(CallbackObject progress, boolean testRun) throws ServerArchipelException
	{
		ProxyCallbackProgressListener pl = new ProxyCallbackProgressListener(progress);
		pl.startProcess();
		// The file name comes from the setting of the plant of the session's current business
		// unit, so the session must have a current business unit.
		String fileName = AppServer.getInstance().getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(),
				"PRODUCTASSIGNFILE");
		List<String> lines;
		try
		{
			lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
		}
		catch (IOException | RuntimeException e)
		{
			throw new ServerArchipelException("Cannot read product assign file " + fileName, e.toString());
		}
		// The bar counts every line, including blank ones, so the bar is advanced before the blank
		// check to keep it in step.
		pl.setNoOfUnitsBar(lines.size());
		// Starts at -1 so the first valid line always counts as a change of plant. The flush on
		// that change then does nothing, because store skips plant ids at or below zero.
		long plantID = -1;
		List<PlantProduct> products = new ArrayList<PlantProduct>();
		int errors = 0;
		for (String line : lines)
		{
			pl.incrementBar();
			String[] cols = line.split(";");
			// Blank lines are skipped silently; they are neither errors nor assignments, but they
			// still count in the final line total.
			if (line.trim().isEmpty())
				continue;
			// A line with fewer than two columns gets -1 for both ids without a lookup. Extra
			// columns beyond the second are ignored.
			long linePlantID = cols.length < 2 ? -1 : HelperService.findIDByCode("PLANT", "CODE", "PLANT_ID", cols[0].trim());
			long productID = cols.length < 2 ? -1 : HelperService.findIDByCode("PRODUCT", "CODE", "PRODUCT_ID", cols[1].trim());
			// Any lookup result at or below zero counts as unknown. The line is counted and
			// reported as an error and left out of every batch.
			if (linePlantID <= 0 || productID <= 0)
			{
				errors++;
				pl.setErrorMessage("Unknown plant or product: " + line);
				continue;
			}
			// Batching works only on runs of consecutive lines. For "A;p1", "A;p2", "B;p3",
			// "A;p4", storeAll is called for A with [p1,p2], for B with [p3], and again for A with
			// [p4].
			if (linePlantID != plantID)
			{
				store(plantID, products, testRun);
				plantID = linePlantID;
				products = new ArrayList<PlantProduct>();
			}
			PlantProduct pp = new PlantProduct();
			pp.setPlant(new Plant(linePlantID));
			pp.setProduct(new Product(productID));
			products.add(pp);
		}
		// Flushes the last run, which no change of plant has triggered.
		store(plantID, products, testRun);
		pl.setMessage((testRun ? "Test run: " : "") + lines.size() + " lines read, " + errors + " errors");
		pl.endProcess(getSession());
	}

	private void store(long plantID, List<PlantProduct> products, boolean testRun) throws ServerArchipelException
	{
		// In a test run the codes are still looked up and errors still reported, but nothing is
		// stored or committed.
		if (testRun || plantID <= 0 || products.isEmpty())
			return;
		pdPlantProduct.storeAll(plantID, products);
		// Commits after each plant's batch, so a failure part way through leaves the plants
		// already written committed.
		Transaction.commit();
	}
}
