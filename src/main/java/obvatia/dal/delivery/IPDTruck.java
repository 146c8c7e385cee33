package obvatia.dal.delivery;

import obvatia.bl.delivery.Truck;
import obvatia.dal.IPersistenceDelegate;

public interface IPDTruck extends IPersistenceDelegate<Truck> {
}
