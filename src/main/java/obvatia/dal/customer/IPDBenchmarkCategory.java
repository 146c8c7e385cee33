/*
 * Persistence contract for BenchmarkCategory that declares no operations beyond the generic
 * delegate ones.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDBenchmarkCategory extends IPersistenceDelegate<BenchmarkCategory> {

}
