/*
 * Holds one entry for generating a document for a route: the route, its route control and plant,
 * an int document type, the route date, a planned generation date and a generated timestamp. It
 * only stores and returns these values and checks none of them.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.billing.RouteControl;
import java.sql.Date;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Plant;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

/**
 * RouteDocumentGenerationQ.
 */
public class RouteDocumentGenerationQ extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain int that defaults to 0 when never set; nothing here limits its range.
	 */
	private int documentType;
	private Timestamp generatedTimestamp;
	/**
	 * Typed java.sql.Date, as routeDate is, while generatedTimestamp is a java.sql.Timestamp, so a
	 * caller holding a java.util.Date must convert it before setting either date.
	 */
	private Date plannedGenerationDate;
	private Plant plant;
	private Route route;
	private RouteControl routeControl;
	private Date routeDate;

	public RouteDocumentGenerationQ() {
	}

	/**
	 * Sets only the id; every reference and date stays null and documentType stays 0.
	 */
	public RouteDocumentGenerationQ(long id) {
		setID(id);
	}

	public int getDocumentType() {
		return documentType;
	}

	public void setDocumentType(int documentType) {
		this.documentType = documentType;
	}

	public Timestamp getGeneratedTimestamp() {
		return generatedTimestamp;
	}

	public void setGeneratedTimestamp(Timestamp generatedTimestamp) {
		this.generatedTimestamp = generatedTimestamp;
	}

	public Date getPlannedGenerationDate() {
		return plannedGenerationDate;
	}

	public void setPlannedGenerationDate(Date plannedGenerationDate) {
		this.plannedGenerationDate = plannedGenerationDate;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public Date getRouteDate() {
		return routeDate;
	}

	public void setRouteDate(Date routeDate) {
		this.routeDate = routeDate;
	}
}
