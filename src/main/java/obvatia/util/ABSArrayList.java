/*
 * An ArrayList that refuses new elements once the heap runs low, logging a warning through the
 * logger when one was given. Callers must check the boolean that add returns.
 */
package obvatia.util;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ABSArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;
	private static final double MIN_FREE_MEMORY_RATIO = 0.1;
	private static final int CHECK_INTERVAL = 1000;

	private final transient Logger log;

	public ABSArrayList(Logger log) {
		super();
		this.log = log;
	}

	public ABSArrayList(Logger log, int initialCapacity) {
		super(Math.max(initialCapacity, 0));
		this.log = log;
	}

	private static boolean isMemoryLow() {
		Runtime rt = Runtime.getRuntime();
		long available = rt.maxMemory() - (rt.totalMemory() - rt.freeMemory());
		return available < rt.maxMemory() * MIN_FREE_MEMORY_RATIO;
	}

	@Override
	public boolean add(E e) {
		// The memory check runs only when size is a positive multiple of 1000. Memory is low when
		// less than 10% of the maximum heap is still available, for example 50 MB free of 1000 MB.
		// If one collection leaves it still low, add returns false and the element is not stored.
		if (size() % CHECK_INTERVAL == 0 && size() > 0 && isMemoryLow()) {
			System.gc();
			if (isMemoryLow()) {
				if (log != null) {
					log.warn("Not enough memory to add more than " + size() + " elements, the list is cut");
				}
				return false;
			}
		}
		return super.add(e);
	}
}
