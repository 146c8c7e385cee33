package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.dal.IPersistenceDelegate;

public interface IPDEmblemTemplate extends IPersistenceDelegate<EmblemTemplate> {
}
