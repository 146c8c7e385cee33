package obvatia.dal.plant;

import java.util.ArrayList;
import obvatia.bl.plant.PlantPDFExport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantPDFExport extends IPersistenceDelegate<PlantPDFExport> {
}
