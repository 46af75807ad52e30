package obvatia.bl.customer;

import org.apache.log4j.Logger;
import obvatia.callback.CallbackObject;
import obvatia.callback.ProgressListener;
import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.PlantProcess;

/**
 * Settle web catalog routes processing.
 */
@Service
public class SettleWebCatalogRoutesProcessing {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/applicationaccess/ApplicationAccessService.java:1432
	public void runProcess(PlantProcess p0) {
		
	}

	/**
	 * Progress listener of processes that the server runs on its own (scheduled), with no client
	 * to show the progress to: the progress is only logged.
	 */
	public static class MyDummyProgressListener implements ProgressListener {

		private static final Logger LOG = Logger.getLogger(MyDummyProgressListener.class);

		@Override
		public void progress(CallbackObject state) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Progress of " + state.getIdentifier());
			}
		}
	}
}
