/*
 * Declares the operations a per-type persistence delegate offers. It covers create, load, store
 * and remove for one object, collections chosen by a SelectionCriteria, row locking with update
 * info, sequence and next-id lookups, lifespan checks, single-column updates and deletes, and the
 * table's field list. Most operations come as overloads that differ by an optional Transaction and
 * trailing boolean flags, so an implementation must keep the overloads of one operation consistent
 * with each other.
 */
package obvatia.dal;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPersistenceDelegate<T extends PersistentObject> {

	/**
	 * Every create overload returns a long.
	 */
	long create(T obj) throws ServerArchipelException;

	long create(Transaction trans, T obj) throws ServerArchipelException;

	long create(Transaction trans, T obj, boolean logUniqueConstrainedException) throws ServerArchipelException;

	long create(Transaction trans, boolean withExtraInfoSet, T obj) throws ServerArchipelException;

	/**
	 * The load overloads fill the passed object in place and return nothing.
	 */
	void load(T obj) throws ServerArchipelException;

	void load(T obj, boolean logNoDataFoundException) throws ServerArchipelException;

	void load(Transaction trans, T obj) throws ServerArchipelException;

	void load(Transaction trans, T obj, boolean logNoDataFoundException) throws ServerArchipelException;

	void loadInfo(Transaction trans, T obj) throws ServerArchipelException;

	void loadInfo(Transaction trans, T obj, boolean logNoDataFoundException) throws ServerArchipelException;

	void loadDetails(Transaction trans, T obj) throws ServerArchipelException;

	void store(T obj) throws ServerArchipelException;

	void store(Transaction trans, T obj) throws ServerArchipelException;

	void store(Transaction trans, T obj, boolean logUniqueConstrainedException) throws ServerArchipelException;

	void store(Transaction trans, T obj, boolean logUniqueConstrainedException, boolean logNoDataFoundException)
			throws ServerArchipelException;

	void storeInfo(Transaction trans, T obj) throws ServerArchipelException;

	long createInfo(Transaction trans, T obj) throws ServerArchipelException;

	/**
	 * Removal goes by id, not by object.
	 */
	void remove(long id) throws ServerArchipelException;

	void remove(Transaction trans, long id) throws ServerArchipelException;

	void remove(Transaction trans, long id, boolean logNoDataFoundException) throws ServerArchipelException;

	void remove(Transaction trans, long id, boolean logNoDataFoundException, boolean executeActions)
			throws ServerArchipelException;

	ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<T> getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException;

	POUpdateInfo getPOUpdateInfo(Transaction trans, long id) throws ServerArchipelException;

	/**
	 * The second overload adds a waitForLock string.
	 */
	POUpdateInfo lockAndGetUpdateInfo(Transaction trans, T obj) throws ServerArchipelException;

	POUpdateInfo lockAndGetUpdateInfo(Transaction trans, T obj, String waitForLock) throws ServerArchipelException;

	void checkTimestamp(Transaction trans, T obj) throws ServerArchipelException;

	/**
	 * Unlike most methods here, this one declares the broad Exception, so callers must catch more
	 * than ServerArchipelException.
	 */
	long getSequenceNextVal(String seqName) throws Exception;

	long getSequenceNextVal(Transaction trans, String seqName) throws ServerArchipelException;

	long getTableNextID(String tableName) throws Exception;

	/**
	 * Declares Exception even when given a Transaction.
	 */
	long getTableNextID(Transaction trans, String tableName) throws Exception;

	long getUnique(Transaction trans, T po) throws ServerArchipelException;

	/**
	 * The extra where fields and values are raw, untyped ArrayLists passed side by side.
	 */
	boolean checkLifeSpan(long id, Date startDate, Date endDate, ArrayList additionalWhereFields,
			ArrayList additionalWhereValues) throws ServerArchipelException;

	boolean checkLifeSpan(Transaction trans, long id, Date startDate, Date endDate, ArrayList additionalWhereFields,
			ArrayList additionalWhereValues) throws ServerArchipelException;

	void updateStatus(Transaction trans, String tableName, long id, long newStatusID) throws ServerArchipelException;

	void updateColumn(Transaction trans, String tableName, String columnName, long id, Object value)
			throws ServerArchipelException;

	void updateColumn(Transaction trans, String tableName, String columnName, long id, Object value, int sqlType)
			throws ServerArchipelException;

	/**
	 * The where column and the updated column are named separately here, while the other two
	 * overloads take the row id.
	 */
	void updateColumn(Transaction trans, String tableName, String columnWhere, Object valueWhere, String columnToUpdate,
			Object value, int sqlType) throws ServerArchipelException;

	void removeRecords(Transaction trans, String tableName, String columnWhere, Object valueWhere)
			throws ServerArchipelException;

	Object selectOneColumnGeneric(Transaction trans, String sqlStatement) throws ServerArchipelException;

	Object selectOneColumnGeneric(Transaction trans, String sqlStatement, SelectionCriteria sc)
			throws ServerArchipelException;

	/**
	 * The four overloads combine an optional alias with an optional all flag.
	 */
	String getTableFields();

	String getTableFields(String alias);

	String getTableFields(boolean all);

	String getTableFields(String alias, boolean all);

	int getTableFieldsCount();

	String getDBColumnByProperty(String property);
}
