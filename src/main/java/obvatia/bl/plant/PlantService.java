/*
 * Stores a Plant through IPDPlant inside the caller's Transaction. Before storing, it replaces the
 * -999 time zone marker with the server's current offset in whole hours.
 */
package obvatia.bl.plant;

import java.util.TimeZone;

import obvatia.bl.PersistentObject;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class PlantService {

	public static final int TIMEZONE_NOT_SET = -999;

	private IPDPlant pdPlant;

	public void updatePlant(Transaction trans, PersistentObject obj) throws ServerArchipelException {
		Plant plant = (Plant) obj;
		if (plant.getTimezoneHrsDiff() == TIMEZONE_NOT_SET) {
			// For example, an offset of 7,200,000 ms gives 2. Integer division truncates, so a
			// +5:30 zone gives 5.
			plant.setTimezoneHrsDiff(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
		}
		pdPlant.store(trans, plant);
	}
}
