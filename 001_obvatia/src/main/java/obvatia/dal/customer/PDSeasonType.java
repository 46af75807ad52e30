package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The seasons of a season type (table SEASON) and their weeks (table SEASONWEEK).
 */
@Repository
public class PDSeasonType implements IPDSeasonType {

	/** Loads the seasons of the type (without their weeks). */
	@Override
	public void loadInfo(SeasonType seasonType) throws ServerArchipelException {
		ArrayList<Season> seasons = new ArrayList<>();
		// Each season gets only its id; the rest of its fields stay unset.
		for (Long id : MappedPD.queryIDs("select SEASON_ID from SEASON where SEASONTYPE_ID = ? order by SEASON_ID", seasonType.getID())) {
			Season season = new Season();
			season.setID(id);
			seasons.add(season);
		}
		seasonType.setAllSeasons(seasons);
	}

	/** Loads the weeks of each season of the type. */
	@Override
	public void loadDetails(SeasonType seasonType) throws ServerArchipelException {
		// Works on the seasons that loadInfo set; each element is cast to Season.
		for (Object season : seasonType.getAllSeasons()) {
			ArrayList<SeasonWeek> weeks = new ArrayList<>();
			// queryIDs returns the week numbers as Longs; they are narrowed to int.
			for (Long week : MappedPD.queryIDs("select WEEKNUMBER from SEASONWEEK where SEASON_ID = ? order by WEEKNUMBER", ((Season) season).getID())) {
				SeasonWeek seasonWeek = new SeasonWeek();
				seasonWeek.setWeekNumber(week.intValue());
				weeks.add(seasonWeek);
			}
			((Season) season).setAllWeeks(weeks);
		}
	}
}
