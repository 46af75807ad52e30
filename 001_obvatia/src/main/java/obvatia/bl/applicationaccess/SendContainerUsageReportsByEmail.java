/*
 * Sends the queued e-mails whose source is the SOURCE text through the inherited sending loop; the
 * prototype scope gives each bean lookup its own instance.
 */
package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Sends the queued container usage reports to the customers.
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SendContainerUsageReportsByEmail extends SendReportsByEmail {

	public static final String SOURCE = "Container usage";

	@Override
	protected String getSource() {
		return SOURCE;
	}
}
