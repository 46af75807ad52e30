package obvatia.bl.delivery;

import java.sql.Timestamp;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.MappedPD;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Interface bos web srv.
 */
@Service
public class InterfaceBOSWebSrv extends GenericService {

	public void removeWebSrvLog(PlantProcess plantProcess) throws ServerArchipelException {
		// The web service log (WEBSERVICELOG) older than the plant's retention (WEBSRVLOGRETENTIONDAYS,
		// 30 days when not set) is removed.
		int days = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "WEBSRVLOGRETENTIONDAYS");
		// The long literal keeps the product in long: the default 30 days is 2,592,000,000 ms,
		// beyond int range. A zero or negative setting also falls back to 30.
		Timestamp limit = new Timestamp(System.currentTimeMillis() - (days > 0 ? days : 30) * 86400000L);
		MappedPD.execute("delete from WEBSERVICELOG where TIMESTAMP < ?", limit);
	}

}
