package obvatia.util;

import obvatia.bl.PersistentObject;

public interface IRemoteDataContainer<T extends PersistentObject> {

	void addObject(T po);

	void updateObject(T po);

	void deleteObject(long id);

	void releaseMemory();
}
