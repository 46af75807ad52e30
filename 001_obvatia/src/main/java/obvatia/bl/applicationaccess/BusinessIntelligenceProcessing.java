package obvatia.bl.applicationaccess;

/**
 * BusinessIntelligenceProcessing.
 */
public class BusinessIntelligenceProcessing implements java.io.Serializable {

	private static final long serialVersionUID = 1L;



	public BusinessIntelligenceProcessing() {
	}

	// TODO void runRevenueGrowthProcess(PlantProcess p0)   e.g. businessIntelligenceProcessing.runRevenueGrowthProcess(plantProcess); // plantProcess was already dereferenced many times, so this check is always tru
}
