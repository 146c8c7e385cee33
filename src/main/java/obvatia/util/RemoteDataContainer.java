/*
 * Holds a synchronized list of persistent objects matched by ID, kept current through add, update
 * and delete calls. With distinct off, the same ID can be stored more than once.
 */
package obvatia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import obvatia.bl.PersistentObject;
import obvatia.dto.util.DTORemoteDataContainerInfo;

public class RemoteDataContainer<T extends PersistentObject> implements IRemoteDataContainer<T> {

	private final List<T> rows;
	private final ITableRowHelper tableRowHelper;
	private final boolean distinct;

	public RemoteDataContainer(List<T> rows, ITableRowHelper tableRowHelper, boolean distinct) {
		// Copies the given list, so the caller's later changes do not reach the container; null
		// starts it empty.
		this.rows = rows == null ? new ArrayList<T>() : new ArrayList<T>(rows);
		this.tableRowHelper = tableRowHelper;
		this.distinct = distinct;
	}

	private int indexOf(long id) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getID() == id) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public synchronized void addObject(T po) {
		if (distinct && indexOf(po.getID()) >= 0) {
			updateObject(po);
			return;
		}
		rows.add(po);
	}

	@Override
	public synchronized void updateObject(T po) {
		int idx = indexOf(po.getID());
		if (idx >= 0) {
			rows.set(idx, po);
		} else {
			rows.add(po);
		}
	}

	@Override
	public synchronized void deleteObject(long id) {
		// Rescans after each removal so every row with the ID goes, e.g. two rows with ID 5 added
		// while distinct is off are both removed.
		int idx = indexOf(id);
		while (idx >= 0) {
			rows.remove(idx);
			idx = indexOf(id);
		}
	}

	public synchronized void removeRows(Predicate<T> filter) {
		rows.removeIf(filter);
	}

	public synchronized DTORemoteDataContainerInfo getDTORemoteDataContainerInfo(String containerKey) {
		return new DTORemoteDataContainerInfo(containerKey, rows.size());
	}

	@Override
	public synchronized void releaseMemory() {
		rows.clear();
	}
}
