/*
 * Operations on a container of persistent objects: add, update, delete by ID, release memory, and
 * describe itself for a given UUID.
 */
package obvatia.util;

import obvatia.bl.PersistentObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;

public interface IRemoteDataContainer<T extends PersistentObject> {

	void addObject(T po);

	void updateObject(T po);

	void deleteObject(long id);

	void releaseMemory();

	DTORemoteDataContainerInfo getDTORemoteDataContainerInfo(String uuid);
}
