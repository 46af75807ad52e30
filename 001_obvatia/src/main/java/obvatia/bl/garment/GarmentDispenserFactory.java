package obvatia.bl.garment;

import java.util.Arrays;
import java.util.List;

import obvatia.bl.Main;
import obvatia.bl.scan.IScheduledProcessProcessor;

/**
 * The garment dispenser interfaces and their importers (processes 19 and 20).
 */
public final class GarmentDispenserFactory {

	/** Interface type of the standard dispenser files. */
	public static final int INTERFACE_ABS_STANDARD = 5;

	private static final GarmentDispenserFactory INSTANCE = new GarmentDispenserFactory();

	private GarmentDispenserFactory() {
	}

	public static GarmentDispenserFactory getInstance() {
		return INSTANCE;
	}

	/** Every interface type an importer exists for. */
	public List<Integer> getAllInterfaces() {
		// Arrays.asList gives a fixed-size list; add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(INTERFACE_ABS_STANDARD);
	}

	/** A new importer for the interface type; process 20 imports the secondary export. */
	public IScheduledProcessProcessor getGDInterface(int processID, Integer interfaceType) {
		// The null test comes first so the comparison never unboxes null; every other type yields
		// null, which callers have to handle.
		if (interfaceType == null || interfaceType != INTERFACE_ABS_STANDARD) {
			return null;
		}
		GDImporter importer = Main.getBean(GDImporterInterfaceABSStandard.class);
		// Assigned on every call, true only for process 20, so a value from an earlier call never
		// remains if the same bean comes back.
		importer.isExportSecondary = processID == 20;
		return importer;
	}
}
