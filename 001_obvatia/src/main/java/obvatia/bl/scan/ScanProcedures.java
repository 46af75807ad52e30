package obvatia.bl.scan;
import obvatia.bl.Main;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service 
@Scope("prototype")
public class ScanProcedures extends ScanProcesses { 
  
/**
* Creates a new delivery scan for a unique item before it is returned to stock.
* A newWearerEmploymentID of -1 means the item's own wearer employment is used.
*/
    
  public void createDeliveryScanBeforeReturnToStockUniqueItem(
      UniqueItem uniqueItem, 
      long newWearerEmploymentID) throws ServerArchipelException 
  {
  
      Timestamp timestamp = new Timestamp(System.currentTimeMillis());
      Date currentDate  = new Date(System.currentTimeMillis());
      
      // The cast runs before any type check, so a unique item that is not a UniqueItemNonPool
      // fails here with ClassCastException; the instanceof branch below never sees another type.
      UniqueItemNonPool uinp = (UniqueItemNonPool) uniqueItem;
      // Built even when newWearerEmploymentID is -1; it is only loaded and read on the plant path
      // with a real ID.
      WearerEmployment delScanWE = new WearerEmployment(newWearerEmploymentID);
      
      DeliveryScan deliveryScan = new DeliveryScan();
        deliveryScan.setBusinessUnit(uniqueItem.getBusinessUnit());
        deliveryScan.setScanTimeStamp(timestamp);
        deliveryScan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
      
      if (plantProcess == null) 
      {
        deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
        deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
        
        deliveryScan.setDistributionPointLink(
          new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));

        /* Load the DistributionPoint info to have access to the DistributionPoint Number and Name */
        pdDistributionPoint.loadRelatedInfoLink(deliveryScan.getDistributionPointLink());
      } 
      else 
      { 
        if (uniqueItem instanceof UniqueItemNonPool) 
        {
          deliveryScan.setCustomerLink(new CustomerLink(uinp.getWearerEmployment().getWearer().getCustomer().getID()));
        } 
        else 
        {
          deliveryScan.setCustomerLink(new CustomerLink(uniqueItem.getCustomer().getID()));
        }

        // Only the plant path honours newWearerEmploymentID; without a plant process the item's
        // own wearer employment is always used, whatever value is passed.
        if (newWearerEmploymentID != -1) 
        {
          // A failed load is handled and execution continues, so the steps below may read a wearer
          // employment that was never filled in.
          try 
          {
            pdWearerEmployment.loadJustInfo(delScanWE);
          } 
          catch (Exception e) 
          {
            ExceptionHandlerServer.handle(e);
          }
          
          // The distribution point, wearer, dispenser and locker are loaded before the links are
          // built, because the delivery point fallbacks read through the dispenser and locker.
          pdDistributionPoint.loadInfo(delScanWE.getDistributionPoint());
          if (delScanWE.getWearer() != null) 
            pdWearer.loadInfo(delScanWE.getWearer());
          if (delScanWE.getGarmentDispenser() != null) 
            pdGarmentDispenser.loadInfo(delScanWE.getGarmentDispenser());
          if (delScanWE.getLocker() != null) 
            pdLocker.loadInfo(delScanWE.getLocker());          

          deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(newWearerEmploymentID));
          deliveryScan.setDistributionPointLink(new DistributionPointLink(delScanWE.getDistributionPoint().getID()));

          // The number is copied onto the link so later readers of the scan need not load the
          // distribution point again.
          long distribPointNumber = delScanWE.getDistributionPoint().getDistributionPointNumber();
          
          deliveryScan.getDistributionPointLink().setDistributionPointNumber(distribPointNumber);

          if (delScanWE.getDeliveryPoint() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getDeliveryPoint().getID()));
          } 
          else if (delScanWE.getGarmentDispenser() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getGarmentDispenser().getDeliveryPoint().getID()));
          } 
          else if (delScanWE.getLocker() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(delScanWE.getLocker().getDeliveryPoint().getID()));
          }
        }
        else 
        {
          try 
          {
            pdWearerEmployment.loadJustInfo(uinp.getWearerEmployment());
          } 
          catch (Exception e) 
          {
            ExceptionHandlerServer.handle(e);
          }
          
          pdDistributionPoint.loadInfo(uinp.getWearerEmployment().getDistributionPoint());
          
          if (uinp.getWearerEmployment().getWearer() != null) 
            pdWearer.loadInfo(uinp.getWearerEmployment().getWearer());
          
          if (uinp.getWearerEmployment().getGarmentDispenser() != null) 
            pdGarmentDispenser.loadInfo(uinp.getWearerEmployment().getGarmentDispenser());
          
          if (uinp.getWearerEmployment().getLocker() != null) 
            pdLocker.loadInfo(uinp.getWearerEmployment().getLocker());          

          deliveryScan.setWearerEmploymentLink(new WearerEmploymentLink(uinp.getWearerEmployment().getID()));
          deliveryScan.setDistributionPointLink(
                new DistributionPointLink(uinp.getWearerEmployment().getDistributionPoint().getID()));          
          
          deliveryScan.getDistributionPointLink().setDistributionPointNumber(
            uinp.getWearerEmployment().getDistributionPoint().getDistributionPointNumber());
        }
      }
        
        /* Without a new WearerEmployment, or with no Delivery Point found yet, get Delivery Point from the item's WearerEmployment */
        
        if ((newWearerEmploymentID == -1) || (deliveryScan.getDeliveryPointLink() == null)) 
        {
          if (uinp.getWearerEmployment().getDeliveryPoint() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getDeliveryPoint().getID()));
          } 
          else if (uinp.getWearerEmployment().getGarmentDispenser() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getGarmentDispenser().getDeliveryPoint().getID()));
          } 
          else if (uinp.getWearerEmployment().getLocker() != null) 
          {
            deliveryScan.setDeliveryPointLink(new DeliveryPointLink(uinp.getWearerEmployment().getLocker().getDeliveryPoint().getID()));
          }          
        }
        
        /* If there is still no Delivery Point, fall back to the Distribution Point's Delivery Point */
        
        if (deliveryScan.getDeliveryPointLink() == null)
          deliveryScan.setDeliveryPointLink(
              new DeliveryPointLink(uinp.getWearerEmployment().getDistributionPoint().getDeliveryPoint().getID()));

        deliveryScan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
        deliveryScan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
        deliveryScan.setFinishingMethod(uniqueItem.getFinishingMethod());
        
        // With internal calculation on, the session's current business unit is recorded as the
        // processing unit.
        if (hasInternalCalc) 
          deliveryScan.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
        
        if (plantProcess == null) 
        {
          if (uniqueItem.getUniqueItemRoute() != null
              && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) 
          {
            try 
            {
              deliveryScan.setRouteControl(
                  createRouteControl(uniqueItem.getUniqueItemRoute().getLastOutRoute(), 
                  uniqueItem.getUniqueItemRoute().getLastOutDate()));
            } 
            catch (Exception ex) 
            {
              ExceptionHandlerServer.handle(ex);
              deliveryScan.setRouteControl(null);
              System.out.println("Problems creating routecontrol using route id = " + uniqueItem.getUniqueItemRoute().getID());
            }

            // A stop is looked up only when the route control was created and the route has no
            // last out stop yet, so an existing last out stop is never overwritten.
            if (deliveryScan.getRouteControl() != null
                && uniqueItem.getUniqueItemRoute() != null
                && uniqueItem.getUniqueItemRoute().getLastOutStop() == null
                && uniqueItem.getUniqueItemRoute().getLastOutRoute() != null) 
            {
              RouteStop rs = null;
              
              if (uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops() != null
                  && !uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().isEmpty()) 
              {
                // Only the first route stop of the last out route is used as the reference for
                // matching.
                rs = (RouteStop) uniqueItem.getUniqueItemRoute().getLastOutRoute().getAllRouteStops().get(0);
              }
              
              /* Prefer the stop matching the route stop number, otherwise take the first one */
              Stop fStop = null;
              
              if (rs != null) 
              {
                // This lookup needs the customer and delivery point links, so it must run after
                // both are set above.
                ArrayList<Stop> allStops = pdStop.getStopsPerRouteStop(rs.getID(), 
                                      deliveryScan.getRouteControl().getID(), 
                                      deliveryScan.getCustomerLink().getID(), 
                                      deliveryScan.getDeliveryPointLink().getID());
                
                if (allStops != null && !allStops.isEmpty()) 
                {
                  for (Stop s : allStops) 
                  {
                    if (s.getStopNumber() == rs.getStopNumber()) 
                    {
                      fStop = s;
                      break;
                    }
                  }
                  
                  // With no stop number match, the first stop returned is taken; an empty or null
                  // list leaves the last out stop unchanged.
                  if (fStop == null) 
                    fStop = allStops.get(0);
                }
              }
              
              if (fStop != null)
                uniqueItem.getUniqueItemRoute().setLastOutStop(fStop);              
            }
          }
        } 
        else 
        {
          // Plant scans carry no route control or packing note.
          deliveryScan.setRouteControl(null);
          deliveryScan.setPackingNote(null);
        }

        Date deliveryDate = null;
        
        try 
        {
          DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);

          // The planned delivery date comes from the delivery scheme for the customer from today;
          // if that lookup fails the error is only logged and the date stays unset.
          deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(currentDate, 
            deliveryScan.getCustomerLink().getID(), -1l, -1, false, false);

          deliveryScan.setPlannedDeliveryDate(deliveryDate);
        } 
        catch (Exception e) 
        {
          ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }

        // A scan made before return to stock is never from stock and always charges washing.
        deliveryScan.setFromStock(false);
        deliveryScan.setChargeWashing(true);
        deliveryScan.setPreviousStay(uniqueItem.getPrevStay());
        deliveryScan.setPlantDepartment(new PlantDepartment(getPlantDepartmentID()));
        // The locker comes from the item's own wearer employment even when a new wearer employment
        // was given.
        deliveryScan.setLocker(uinp.getWearerEmployment().getLocker());
        deliveryScan.setReasonCode(null);
        deliveryScan.setScanStation(getSession().getWorkstationCode());
        // The out scan no delivery code is fixed at 8 for this kind of scan.
        deliveryScan.setOutScanNoDelivery(8);

        // The scan is persisted only after every link and flag has been set.
        pdDeliveryScan.create(deliveryScan);   
  }
    }
