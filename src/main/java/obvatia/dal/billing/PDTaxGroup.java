/*
 * Maps rows of the TAXGROUP table to TaxGroup objects and back, and answers lookups that link tax
 * groups to countries, products, product groups, weighing categories, invoice line types, special
 * charges, states and customers. The constructor fills the inherited SQL templates, and loadInfo,
 * create and store work on statements passed in from outside, binding or reading columns in the
 * order those templates use. readDataIntoObject is the shared row reader for queries that select
 * the id first and then the table fields, while getCollection and the loadTaxGroupsFor... methods
 * read their own column orders inline. Related countries and turnover groups are mostly created as
 * objects holding only an id; loadDetails and getCollection fill them through the country and
 * turnover group delegates. Many methods pass failures to ExceptionHandlerServer.handle and return
 * null or false if that call returns.
 */
package obvatia.dal.billing;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Country;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository; besides the inherited SQL templates its only state is the
 * three delegates below, which must be non-null before getCollection or loadDetails run.
 */
@Repository
public final class PDTaxGroup extends PersistenceDelegate<TaxGroup> implements IPDTaxGroup {

	/**
	 * Fills the country details in loadDetails.
	 */
	private IPDCountry pdCountry;
	/**
	 * Supplies the turnover group columns, their count and the row reader used by getCollection,
	 * and loads turnover group info in loadDetails.
	 */
	private IPDTurnoverGroup pdTurnoverGroup;
	/**
	 * Loads ledger accounts in getCollection, with one call for each non-null turnover group on
	 * each row.
	 */
	private IPDLedgerAcctsPerTurnovergroup pdLedgerAcctsPerTurnovergroup;

	/**
	 * Sets the inherited SQL templates once per instance; the lock statement depends on
	 * isOracleServer at construction time.
	 */
	public PDTaxGroup() {
		super();
		// TABLE_FIELDS lists 13 columns with the id first; readDataIntoObject reads the remaining
		// 12 in exactly this order from index 2, so the two must change together.
		this.TABLE_FIELDS =
		" taxgroup_id, startdatetaxrate, oldtaxrate, taxrate, active, description "+
		" ,code, country_id, turnovergroup_id, systemuser_id, timestamp, exportcode "+
		" ,notallocatableturnover_id ";

		// Placeholders 1 to 13 follow the TABLE_FIELDS order and are bound by createOrStore.
		CREATE =
		"insert into TAXGROUP ("+
		"taxgroup_id, startdatetaxrate, oldtaxrate, taxrate, active, description " +
		"\t, code, country_id, turnovergroup_id, systemuser_id, timestamp, exportcode " +
		"\t, notallocatableturnover_id) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		// Same 13 columns as CREATE plus a 14th placeholder for the where key, which createOrStore
		// binds only when storing; column 1 rewrites the id with its current value.
		STORE =
		"update TAXGROUP set taxgroup_id = ?, startdatetaxrate = ?, oldtaxrate = ?, taxrate = ?, active = ?, " +
		" \tdescription = ?, code = ?, country_id = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ?, " +
		" \texportcode = ?, notallocatableturnover_id = ?   where taxgroup_id = ?";

		// One placeholder for the id; loadInfo binds it and reads the row from index 2.
		LOAD =
		" select " + TABLE_FIELDS + "   from TAXGROUP " +
		"  where taxgroup_id  = ? ";

		REMOVE =
		"delete from TAXGROUP where taxgroup_id = ?";

		// The lock query reads one row's update info while locking it: FOR UPDATE on Oracle, and
		// on other servers row-lock table hints that keep the lock until the transaction ends.
		if (isOracleServer()) {
			LOCK_AND_GET_UPD_INFO =
					"select systemuser_id, timestamp from TAXGROUP where taxgroup_id = ? for update";
		} else {
			LOCK_AND_GET_UPD_INFO =
					"select systemuser_id, timestamp from TAXGROUP with (updlock,holdlock,rowlock) where taxgroup_id = ? ";
		}
	}

	/**
	 * Returns fully joined tax groups: each row carries the tax group, its country's code,
	 * description and tax flag, and both optional turnover groups with a description in the
	 * session language. The selected order (TAXRATE before OLDTAXRATE and STARTDATETAXRATE, user
	 * and timestamp before the country columns) differs from TABLE_FIELDS, so the row is read
	 * inline rather than through readDataIntoObject. Ledger accounts are then loaded with a
	 * further query on the same transaction for each group on each row.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException{

		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			// Both turnover group joins are outer joins, so a tax group with neither group still
			// appears; the country join is inner, so a tax group whose COUNTRY_ID has no COUNTRY
			// row is left out.
			String sqlStatement = "SELECT TAXGROUP.TAXGROUP_ID, "+
			"TAXRATE, OLDTAXRATE, STARTDATETAXRATE, TAXGROUP.ACTIVE, TAXGROUP.DESCRIPTION, "+
			"TAXGROUP.CODE, TAXGROUP.COUNTRY_ID, TAXGROUP.SYSTEMUSER_ID, TAXGROUP.TIMESTAMP, EXPORTCODE, "+
			"COUNTRY.CODE, COUNTRY.DESCRIPTION, COUNTRY.DEFINETAX, "+
			pdTurnoverGroup.getTableFields("TG1")+", "+getCFsDescriptionSubSelect("TG1.TURNOVERGROUP_ID","TURNOVERGROUP","?")+", "+
			pdTurnoverGroup.getTableFields("TG2")+", "+getCFsDescriptionSubSelect("TG2.TURNOVERGROUP_ID","TURNOVERGROUP","?")+
			"FROM COUNTRY, TAXGROUP"+
			"\tLEFT OUTER JOIN TURNOVERGROUP TG1 ON TG1.TURNOVERGROUP_ID = TAXGROUP.TURNOVERGROUP_ID "+
			" LEFT OUTER JOIN TURNOVERGROUP TG2 ON TG2.TURNOVERGROUP_ID = NOTALLOCATABLETURNOVER_ID "+
			"WHERE COUNTRY.COUNTRY_ID = TAXGROUP.COUNTRY_ID ";


			// A null where text means no extra conditions; otherwise the criteria are appended
			// with AND after the country join.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);

			stmt = con.prepareStatement(sqlStatement);
			// The two language placeholders come first in the SQL text, one for each description
			// sub-select, so the criteria bindings start at index 3.
			int idx = 1;
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			stmt.setLong(idx++, getSession().getCurrentLanguage().getID());
			if (sqlWhere != null)
					doBindVariables(idx, stmt, sc);
			rs = stmt.executeQuery();

			// getFetchSize is only a driver hint and serves here as the initial capacity; the list
			// still grows as rows are added.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()){
				idx = 1;
				long id = rs.getLong(idx++);

				TaxGroup taxgroup = new TaxGroup(id);
				taxgroup.setTaxRate(rs.getDouble(idx++));
				taxgroup.setOldTaxRate(rs.getDouble(idx++));
				taxgroup.setStartDateTaxRate(rs.getDate(idx++));
				// ACTIVE and DEFINETAX hold 'Y' for true and any other text reads as false; the
				// columns must not be NULL, since equals is called on the fetched string.
				taxgroup.setActive(rs.getString(idx++).equals("Y"));
				taxgroup.setDescription(rs.getString(idx++));
				taxgroup.setCode(rs.getString(idx++));
				long countryID = rs.getLong(idx++);
				taxgroup.setCountry(new Country(countryID));
				taxgroup.setSystemUserID(rs.getLong(idx++));
				taxgroup.setTimestamp(rs.getTimestamp(idx++));
				taxgroup.setExportCode(rs.getString(idx++));
				taxgroup.getCountry().setCode(rs.getString(idx++));
				taxgroup.getCountry().setDescription(rs.getString(idx++));
				taxgroup.getCountry().setDefineTax(rs.getString(idx++).equals("Y"));

				// getLong returns 0 for SQL NULL, so wasNull is what detects a missing
				// outer-joined group. When it is missing, idx is advanced by getTableFieldsCount;
				// when it is present, the delegate's reader returns the next index and the
				// description sub-select column is read from there.
				long idTurnoverGroup = rs.getLong(idx++);
				if(rs.wasNull()){
					taxgroup.setTurnoverGroup(null);
					idx += pdTurnoverGroup.getTableFieldsCount();
				}else{
					taxgroup.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
					idx = pdTurnoverGroup.readDataIntoObject(rs, taxgroup.getTurnoverGroup(), idx);
					// The description is attached with type 'U' and the session language, the same
					// language bound to the sub-select.
					taxgroup.getTurnoverGroup().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
					taxgroup.getTurnoverGroup().setLedgerAccounts(pdLedgerAcctsPerTurnovergroup.loadAll(trans, idTurnoverGroup));
				}

				// The second group uses the same column layout as the first, so the same skip and
				// read rules apply.
				long idNotAllocatableTurnoverGroup = rs.getLong(idx++);
				if(rs.wasNull()){
					taxgroup.setNotAllocatableTurnoverGroup(null);
					idx += pdTurnoverGroup.getTableFieldsCount();
				}else{
					taxgroup.setNotAllocatableTurnoverGroup(new TurnoverGroup(idNotAllocatableTurnoverGroup));
					idx = pdTurnoverGroup.readDataIntoObject(rs, taxgroup.getNotAllocatableTurnoverGroup(), idx);
					taxgroup.getNotAllocatableTurnoverGroup().addDescription(new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(idx++)));
					taxgroup.getNotAllocatableTurnoverGroup().setLedgerAccounts(pdLedgerAcctsPerTurnovergroup.loadAll(trans, idNotAllocatableTurnoverGroup));
				}

				al.add(taxgroup);

			}

		}catch(RuntimeException e){
			// Runtime exceptions propagate unchanged instead of going through the handler below.
			throw e;
		}catch(Exception e){
			// If handle returns, the method returns the list as built so far, or null when the
			// failure came before the list was created.
			ExceptionHandlerServer.handle(e);
		}finally{
			// The result set is closed before its statement; a failure while closing also goes to
			// the handler.
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;

	}

	/**
	 * Reads one tax group by id with a statement that must have the id as its only placeholder and
	 * return columns in TABLE_FIELDS order, as LOAD does. No row is signalled as an SQLException
	 * carrying NO_DATA_FOUND as its vendor code, the same code updateRelatedTaxGroups checks for.
	 * Only the result set is closed here; the statement is left open.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, TaxGroup po) throws Exception {
		ResultSet rs = null;

		try {
			TaxGroup taxgroup = po;
			stmt.setLong(1, taxgroup.getID());
			rs = stmt.executeQuery();

			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);//does not exist any more
			readDataIntoObject(rs, taxgroup, 2);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				// Close failures go to handleWithLogOnly rather than handle.
				ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
			}
		}
	}


	/**
	 * Reads the twelve non-id columns of TABLE_FIELDS from idx on and returns the index after
	 * them, so a call at 2 returns 14 and the caller can read any further columns from there. The
	 * country and the turnover groups become objects holding only an id, which loadDetails can
	 * fill. Because getLong yields 0 for SQL NULL, wasNull decides whether a turnover group
	 * reference is set or cleared.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, TaxGroup po, int idx) throws SQLException {
		TaxGroup taxgroup = po;
		taxgroup.setStartDateTaxRate(rs.getDate(idx++));
		taxgroup.setOldTaxRate(rs.getDouble(idx++));
		taxgroup.setTaxRate(rs.getDouble(idx++));
		taxgroup.setActive(rs.getString(idx++).equals("Y"));
		taxgroup.setDescription(rs.getString(idx++));
		taxgroup.setCode(rs.getString(idx++));
		long countryID = rs.getLong(idx++);
		taxgroup.setCountry(new Country(countryID));
		long idTurnoverGroup = rs.getLong(idx++);
		if(rs.wasNull()){
			taxgroup.setTurnoverGroup(null);
		}else{
			taxgroup.setTurnoverGroup(new TurnoverGroup(idTurnoverGroup));
		}
		taxgroup.setSystemUserID(rs.getLong(idx++));
		taxgroup.setTimestamp(rs.getTimestamp(idx++));
		taxgroup.setExportCode(rs.getString(idx++));
		long idNotAllocatableTurnoverGroup = rs.getLong(idx++);
		if(rs.wasNull()){
			taxgroup.setNotAllocatableTurnoverGroup(null);
		}else{
			taxgroup.setNotAllocatableTurnoverGroup(new TurnoverGroup(idNotAllocatableTurnoverGroup));
		}
		return idx;
	}

	/**
	 * Fills the id-only country and turnover groups left by readDataIntoObject, with one delegate
	 * call each and skipping any that are null.
	 */
	@Override
	public void loadDetails(Transaction trans, TaxGroup po) throws ServerArchipelException {
		TaxGroup taxgroup = po;
		if(taxgroup.getCountry() != null) pdCountry.loadInfo(trans, taxgroup.getCountry());
		if(taxgroup.getTurnoverGroup() != null) pdTurnoverGroup.loadInfo(trans, taxgroup.getTurnoverGroup());
		if(taxgroup.getNotAllocatableTurnoverGroup() != null) pdTurnoverGroup.loadInfo(trans, taxgroup.getNotAllocatableTurnoverGroup());
	}

	/**
	 * Binds all 13 columns in CREATE/STORE order and runs the statement. On create it takes the
	 * next id for TAXGROUP, writes it into both the statement and the object, and returns it; on
	 * store it binds the existing id twice, as column 1 and as the where key at 14, and returns 0.
	 * The audit columns come from sysUserID and the current time, not from the object. A store
	 * that matches no row throws an SQLException with NO_DATA_FOUND; a create does not check the
	 * row count.
	 */
	public long createOrStore(Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;

		TaxGroup taxgroup = (TaxGroup)po;

		if (createOperation){
			id = getTableNextID(conn, "TAXGROUP");
			stmt.setLong(1, id);
			po.setID(id);
		}
		else
			stmt.setLong(1, taxgroup.getID());

		stmt.setDate(2, taxgroup.getStartDateTaxRate());
		stmt.setDouble(3, taxgroup.getOldTaxRate());
		stmt.setDouble(4, taxgroup.getTaxRate());
		// Encoded as 'Y' or 'N', the values the readers compare against.
		stmt.setString(5,(taxgroup.isActive() ? "Y" : "N"));
		stmt.setString(6, taxgroup.getDescription());
		stmt.setString(7, taxgroup.getCode());
		// Missing references are written as NUMERIC NULL instead of an id.
		if (taxgroup.getCountry() == null)
			stmt.setNull(8, java.sql.Types.NUMERIC);
		else
			stmt.setLong(8, taxgroup.getCountry().getID());
		if (taxgroup.getTurnoverGroup() == null)
			stmt.setNull(9, java.sql.Types.NUMERIC);
		else
			stmt.setLong(9, taxgroup.getTurnoverGroup().getID());
		stmt.setLong(10, sysUserID);
		stmt.setTimestamp(11, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(12, taxgroup.getExportCode());
		if (taxgroup.getNotAllocatableTurnoverGroup() == null)
			stmt.setNull(13, java.sql.Types.NUMERIC);
		else
			stmt.setLong(13, taxgroup.getNotAllocatableTurnoverGroup().getID());

		if (!createOperation)
			stmt.setLong(14, po.getID());

		int rows = stmt.executeUpdate();
		if (!createOperation && rows==0) throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	/**
	 * Insert path; returns the new id assigned in createOrStore.
	 */
	@Override
	public long create(Connection conn, PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception{
		return createOrStore(conn, stmt, po, sysUserID, true);
	}

	/**
	 * Update path; the 0 that createOrStore returns is dropped.
	 */
	@Override
	public void store(Connection conn, PreparedStatement stmt, TaxGroup po, long sysUserID) throws Exception {
		createOrStore(conn, stmt, po, sysUserID, false);
	}

	/**
	 * Builds one unsaved placeholder for each country with DEFINETAX = 'Y', ordered by country
	 * code. Each has id -1, which updateRelatedTaxGroups and updateORCreateRelatedTaxGroups write
	 * as a NULL tax group, an empty code and description, the session user, and a timestamp shared
	 * by all entries. All exceptions, runtime ones included, go to the handler.
	 */
	@Override
	public ArrayList loadDefaultTaxGroups(Transaction trans) throws ServerArchipelException{
		Connection con = trans.getConnection();
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			stmt = con.prepareStatement("SELECT COUNTRY_ID, CODE FROM COUNTRY where DEFINETAX = 'Y' ORDER BY CODE ");
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()){
				TaxGroup taxgroup = new TaxGroup(-1);
				taxgroup.setDescription("");
				taxgroup.setCode("");
				Country country = new Country(rs.getLong(1));
				country.setCode(rs.getString(2));
				taxgroup.setCountry(country);
				taxgroup.setSystemUserID(getSession().getSysUserProfile().getID());
				taxgroup.setTimestamp(sysDate);
				al.add(taxgroup);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/**
	 * Runs caller-supplied SQL with parentID as its only placeholder and maps each row to a
	 * TaxGroup with its country. Column 1 is not read; columns 2 to 9 must be country id, country
	 * code, tax group id, code, description, country DEFINETAX flag, system user and timestamp. A
	 * NULL tax group id becomes -1, the marker the update methods turn back into NULL, so a
	 * country without an assigned group still yields an entry.
	 */
	@Override
	public ArrayList loadRelatedTaxGroups(Transaction trans, String sqlStatement, long parentID) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		try
		{
			stmtLoadAll  = con.prepareStatement(sqlStatement);
			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();

			//-- Create objects
			ArrayList taxGroups = new ArrayList();

			int idx = 2;
			while (rs.next())
			{
				idx = 2;
				
				Country country = new Country(rs.getLong(idx++));
				country.setCode(rs.getString(idx++));

				long taxGroupID = rs.getLong(idx++);
				if( rs.wasNull() ) {
					taxGroupID = -1;
				}

				TaxGroup taxGroup = new TaxGroup(taxGroupID);
				taxGroup.setCode(rs.getString(idx++));
				taxGroup.setDescription(rs.getString(idx++));
				taxGroup.setCountry(country);
				taxGroup.getCountry().setDefineTax("Y".equals(rs.getString(idx++)));
				taxGroup.setSystemUserID(rs.getLong(idx++));
				taxGroup.setTimestamp(rs.getTimestamp(idx++));

				taxGroups.add(taxGroup);
			}

			return taxGroups;
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			// Reached only if the handler returns; callers then get null rather than an empty
			// list.
			return null;
		}
		finally
		{
			try{
				if (stmtLoadAll  != null)
					stmtLoadAll.close();
				if (rs  != null)
					rs.close();
			}catch(Exception ex){
	            ExceptionHandlerServer.handle(ex);
	        }
		}
	}

	/**
	 * Counts the TAXDEFINITION rows that match all three keys and reports whether there is at
	 * least one. Parameters bind in declaration order: statesID to STATES_ID, invoiceLineType to
	 * INVOICELINETYPE_ID and invLineTypeID to TAXGROUP_ID. A count query without grouping returns
	 * one row, so false comes from a zero count or from a failure the handler lets pass.
	 */
	@Override
	public boolean existsTaxGroupForStateAndInvLineType(Transaction trans, long statesID, long invoiceLineType, long invLineTypeID) throws ServerArchipelException
	{
		String sqlStatement =
			"select count(1) from TAXDEFINITION " +
			" where TAXDEFINITION.STATES_ID = ? " +
			" and TAXDEFINITION.INVOICELINETYPE_ID = ? " +
			" and TAXDEFINITION.TAXGROUP_ID = ? ";


		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = con.prepareStatement(sqlStatement);

			int idx = 1;
			stmt.setLong(idx++, statesID);
			stmt.setLong(idx++, invoiceLineType);
			stmt.setLong(idx++, invLineTypeID);
			rs = stmt.executeQuery();
			if( rs.next() )
			{
				return rs.getLong(1) > 0;
			}
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				if(stmt!=null) stmt.close();
				if(rs!=null) rs.close();
			}
			catch (Exception ex)
			{
	            ExceptionHandlerServer.handle(ex);
	        }
		}

		return false;
	}

	/**
	 * Returns the tax groups defined for a state and an invoice line type; statesID is bound,
	 * while invoiceLineType is written into the SQL text as a number. Each row takes the id from
	 * column 1 and the rest through readDataIntoObject from column 2, so getTableFields("TG") has
	 * to produce TABLE_FIELDS order. No match gives an empty list, and a handled failure gives
	 * null.
	 */
	@Override
	public ArrayList loadStatesTaxGroups(Transaction trans, long statesID, long invoiceLineType) throws ServerArchipelException
	{
		String sqlStatement =
			"select " + getTableFields("TG") +
			"  from TAXDEFINITION, TAXGROUP TG " +
			" where TAXDEFINITION.STATES_ID = ? " +
			"\t\tAND TG.TAXGROUP_ID = TAXDEFINITION.TAXGROUP_ID " +
			"   AND TAXDEFINITION.INVOICELINETYPE_ID = " + invoiceLineType ;

		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt  = con.prepareStatement(sqlStatement);
			stmt.setLong(1, statesID);
			rs = stmt.executeQuery();
			ArrayList taxGroups = new ArrayList();
			while (rs.next())
			{
				TaxGroup taxGroup = new TaxGroup(rs.getLong(1));
				readDataIntoObject(rs, taxGroup, 2);
				taxGroups.add(taxGroup);
			}
			return taxGroups;
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		finally
		{
			try{
				if (stmt  != null)
					stmt.close();
				if (rs  != null)
					rs.close();
			}catch(Exception ex){
	            ExceptionHandlerServer.handle(ex);
	        }
		}
	}

	/**
	* Update taxes for a product group or product or invoice or weighing category.
	* Processing stops at the first null entry in taxGroups.
	* @param trans transaction
	*/
	@Override
	public void updateRelatedTaxGroups(Transaction trans, String sqlStatement, long parentID, ArrayList taxGroups, boolean update) throws ServerArchipelException{
		// sqlStatement comes from the caller and must take parentID, country id, tax group id,
		// user and timestamp as placeholders 1 to 5; when update is true it also takes parentID
		// and country id at 6 and 7.
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		// One timestamp for the whole batch, so every row written by this call carries the same
		// value.
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		try{
			// A null list is a no-op, and the statement is not prepared at all.
			if(taxGroups == null) return;

			stmt = con.prepareStatement(sqlStatement);
			for (Iterator it = taxGroups.iterator(); it.hasNext();){
				TaxGroup taxGroup = (TaxGroup) it.next();
				if(taxGroup == null){break;}
				stmt.setLong(1, parentID);
				// Each entry needs a country; a null country raises NullPointerException, which
				// the SQLException handlers here do not catch.
				stmt.setLong(2, taxGroup.getCountry().getID());
				// -1 marks an entry with no tax group, as built by loadDefaultTaxGroups and
				// loadRelatedTaxGroups, and is written as NULL.
				if(taxGroup.getID() != -1){
					stmt.setLong(3, taxGroup.getID());
				}
				else{
					stmt.setNull(3, java.sql.Types.NUMERIC);
				}
				stmt.setLong(4, trans.getSysUserID());
				stmt.setTimestamp(5, sysDate);

				if(update){
					stmt.setLong(6, parentID);
					stmt.setLong(7, taxGroup.getCountry().getID());
				}

				// For a per-row error, the NO_DATA_FOUND vendor code becomes NoDataFoundException
				// and leaves the loop; any other SQLException goes to the handler and, if that
				// returns, the next entry is processed.
				try{
					stmt.executeUpdate();
				}catch(SQLException sqle){
					if(sqle.getErrorCode() == ExceptionHandlerServer.NO_DATA_FOUND) throw new NoDataFoundException("AA","BB");
					ExceptionHandlerServer.handle(sqle);
				}
			}

		}catch(SQLException sqle){
			ExceptionHandlerServer.handle(sqle);
		}finally{
			try{
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	* Update / create taxes for a product group or product or invoice or weighing category.
	* @param trans transaction
	*/
	@Override
	public void updateORCreateRelatedTaxGroups(Transaction trans, String updateStatement, String createStatement, long parentID, ArrayList taxGroups) throws ServerArchipelException{
		// Upserts one row per entry by running the update first and the insert only when the
		// update touched no row. updateStatement takes the five values plus parentID and country
		// id at 6 and 7, while createStatement takes only the five. For entries country 10 with
		// group 7 and country 20 with -1, where only country 10 already has a row, country 10 is
		// updated to 7 and country 20 is inserted with a NULL tax group.
		Connection con = trans.getConnection();
		PreparedStatement stmtUpdate = null;
		PreparedStatement stmtCreate = null;
		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		try{
			// A null list returns before either statement is prepared.
			if(taxGroups == null) return;

			// Both statements are prepared once and rebound for every entry.
			stmtUpdate = con.prepareStatement(updateStatement);
			stmtCreate = con.prepareStatement(createStatement);
			for (Iterator it = taxGroups.iterator(); it.hasNext();){
				TaxGroup taxGroup = (TaxGroup) it.next();

				// Unlike updateRelatedTaxGroups, a null entry or one without a country is skipped
				// and the loop goes on.
				if(taxGroup == null || taxGroup.getCountry() == null){continue;}

				// -- Try to update tax
				stmtUpdate.setLong(1, parentID);
				stmtUpdate.setLong(2, taxGroup.getCountry().getID());
				if(taxGroup.getID() != -1){
					stmtUpdate.setLong(3, taxGroup.getID());
				}
				else{
					stmtUpdate.setNull(3, java.sql.Types.NUMERIC);
				}
				stmtUpdate.setLong(4, trans.getSysUserID());
				stmtUpdate.setTimestamp(5, sysDate);

				stmtUpdate.setLong(6, parentID);
				stmtUpdate.setLong(7, taxGroup.getCountry().getID());

				// Zero updated rows is the only signal for inserting; any non-zero count skips the
				// insert.
				int noOfUpdatedRows = stmtUpdate.executeUpdate();
				if(noOfUpdatedRows == 0){
					// -- Create tax
					stmtCreate.setLong(1, parentID);
					stmtCreate.setLong(2, taxGroup.getCountry().getID());
					if(taxGroup.getID() != -1){
						stmtCreate.setLong(3, taxGroup.getID());
					}
					else{
						stmtCreate.setNull(3, java.sql.Types.NUMERIC);
					}
					stmtCreate.setLong(4, trans.getSysUserID());
					stmtCreate.setTimestamp(5, sysDate);

					stmtCreate.executeUpdate();

				}
			}
		}catch(SQLException sqle){
			// Any SQLException ends the whole loop, so entries after the failing one are not
			// written.
			ExceptionHandlerServer.handle(sqle);
		}finally{
			try{
				if (stmtCreate  != null)
					stmtCreate.close();
				if (stmtUpdate  != null)
					stmtUpdate.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Translates property names used in selection criteria into table-qualified columns;
	 * qualification matters because the query in getCollection joins COUNTRY and TAXGROUP, which
	 * both have CODE and DESCRIPTION. An unknown name throws IllegalArgumentException, and a null
	 * name throws NullPointerException on the first equals.
	 */
	public static String getDBColumnByPropertyName(String property){

		if(property.equals("code")) return "TAXGROUP.CODE";
		if(property.equals("country_id")) return "TAXGROUP.COUNTRY_ID";
		if(property.equals("active")) return "TAXGROUP.ACTIVE";
		if(property.equals("description")) return "TAXGROUP.DESCRIPTION";
		if(property.equals("country_code")) return "COUNTRY.CODE";
		if(property.equals("country_description")) return "COUNTRY.DESCRIPTION";

		throw new IllegalArgumentException("Wrong property : " + property) ;
	}

	/**
	 * Instance entry point for the same static mapping.
	 */
	@Override
	public String getDBColumnByProperty(String property){
		return getDBColumnByPropertyName(property);
	}


	/**
	 * Loads a related taxgroup for product group or product or invoice or weighing category
	 * @param type
	 * @param trans
	 * @param parentID
	 * @param countryID
	 */
	@Override
	public TaxGroup getRelatedTaxGroup(int type, Transaction trans, long parentID, long countryID) throws ServerArchipelException{
	   // -- Try to get the taxgroup from cache
		Object cacheKey = null;
	   // Cache slot 4 of the transaction's cache manager holds tax groups found by this method;
	   // any cache error is only logged and the lookup falls back to the database.
	   try{
		   // The key joins the three arguments with '#', for example type 2, parent 55 and country
		   // 3 give "#2#55#3", so lookups in different link tables never share a key.
		   cacheKey =  "#"+type+"#"+parentID+"#"+countryID;
		   //-- read from cache
		   if(trans.isCaching() && trans.getCacheManager().getCache(4).isCached(cacheKey)){
				TaxGroup cachedTaxGroup = (TaxGroup) trans.getCacheManager().getCache(4).get(cacheKey);
			  return cachedTaxGroup;
		   }
	   }catch(Exception ex){
		   ExceptionHandlerServer.addToLogOnly(ex.toString());
	   }
		 //-- Create database objects
		Connection con = trans.getConnection();

		String table = null;
		String column = null;
		// type selects the link table: 1 product group, 2 product, 3 weighing category, 4 invoice
		// line type, 5 special charge; type must be one of these, since any other value leaves
		// table and column null.
		switch(type){
			case 1:
				table = "PRODUCTGROUPTAX";
				column = "PRODUCTGROUP_ID";
				break;
			case 2:
				table = "PRODUCTTAX";
				column = "PRODUCT_ID";
				break;
			case 3:
				table = "WEIGHINGCATEGORYTAX";
				column = "WEIGHINGCATEGORY_ID";
				break;
			case 4:
				table = "INVOICELINETYPETAX";
				column = "INVOICELINETYPE_ID";
				break;
			case 5:
				table = "SPECIALCHARGETAX";
				column = "SPECIALCHARGE_ID";
				break;

		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The sub-select with = expects at most one link row per parent and country; the outer
			// query returns the full tax group row with the id first.
			stmt = con.prepareStatement(" select " + getTableFields() +"   from TAXGROUP " +
		                                "  where taxgroup_id  = (" +
		                                "select TAXGROUP_ID " +
		                                "  from "+table+" where "+column+" = ? "+
		                                "   and COUNTRY_ID = ?"+
		                                ")"
		   );
			stmt.setLong(1, parentID);
			stmt.setLong(2, countryID);
		    rs = stmt.executeQuery();
		    if(rs.next()) {
				// Column 1 is TAXGROUP_ID and the rest is read through readDataIntoObject from 2,
				// so getTableFields() must list TABLE_FIELDS order.
				long id = rs.getLong(1);
				//Check for null value
				if (rs.wasNull()){
					return null;
				}else{
					TaxGroup taxGroup = new TaxGroup(id);
					readDataIntoObject(rs, taxGroup, 2);

					// -- add to cache
					try{
						// Only found groups are cached; a miss returns null and queries the
						// database again on the next call.
						if(trans.isCaching()) trans.getCacheManager().getCache(4).addToCache(cacheKey, taxGroup);
					}catch(Exception ex){
						ExceptionHandlerServer.addToLogOnly(ex.toString());
					}
					return taxGroup;
				}
            }
		    return null;

		}catch(Exception ex){
		    ExceptionHandlerServer.handle(ex);
		    return null;
		}finally{
		    try{
		        if (rs  != null)
		            rs.close();
		        if (stmt  != null)
		            stmt.close();
		    }catch(Exception ex){
		        ExceptionHandlerServer.handle(ex);
		    }
		}
	}

	/**
	 * Looks up a COUNTRY_ID through HelperService.getIDByCode keyed by DEFINETAX 'Y' and returns
	 * that country's tax groups; a handled failure leaves the result null.
	 */
	public ArrayList loadTaxGroupsForDefaultCountry(Transaction trans) throws ServerArchipelException{
		trans.getConnection();
			ArrayList taxes = null;
			long defaultCountryID = 0;
			try{
				defaultCountryID = HelperService.getIDByCode(trans, "COUNTRY", "DEFINETAX", "COUNTRY_ID", "Y");
				taxes = loadTaxGroupsForCountry(trans,defaultCountryID);
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
			return taxes;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.billing.IPDTaxGroup#loadTaxGroupsForCountry(obvatia.dal.Transaction, long)
	 */
	@Override
	public ArrayList loadTaxGroupsForCountry(Transaction trans, long countryID) throws ServerArchipelException{
		// Reads the tax groups of one country ordered by code with its own column order, timestamp
		// and user right after the id, so the row is read inline rather than through
		// readDataIntoObject; country and turnover groups carry only ids.
		Connection con = trans.getConnection();

		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			stmt = con.prepareStatement("select t.taxgroup_id, t.timestamp, t.systemuser_id, t.startdatetaxrate, t.oldtaxrate, t.taxrate, t.active, t.description, t.code, t.country_id, t.turnovergroup_id, t.notallocatableturnover_id, t.exportcode from taxgroup t where t.country_id = ? order by t.code");
			stmt.setLong(1, countryID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			TaxGroup tg;
			// id is reused for both turnover group ids; wasNull right after each getLong tells a
			// NULL from a real 0.
			long id = -1;
			while (rs.next()){
				tg = new TaxGroup(rs.getLong(1));
				tg.setTimestamp(rs.getTimestamp(2));
				tg.setSystemUserID(rs.getLong(3));
				tg.setStartDateTaxRate(rs.getDate(4));
				tg.setOldTaxRate(rs.getDouble(5));
				tg.setTaxRate(rs.getDouble(6));
				tg.setActive(rs.getString(7).equals("Y"));
				tg.setDescription(rs.getString(8));
				tg.setCode(rs.getString(9));
				tg.setCountry(new Country(rs.getLong(10)));
				id = rs.getLong(11);
				if(rs.wasNull()){tg.setTurnoverGroup(null);}
				else {tg.setTurnoverGroup(new TurnoverGroup(id));}
				id = rs.getLong(12);
				if(rs.wasNull()){tg.setNotAllocatableTurnoverGroup(null);}
				else {tg.setNotAllocatableTurnoverGroup(new TurnoverGroup(id));}
				tg.setExportCode(rs.getString(13));
				al.add(tg);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}

	/* (non-Javadoc)
	 * @see obvatia.dal.billing.IPDTaxGroup#loadTaxGroupsForAllCountries(obvatia.dal.Transaction)
	 */
	@Override
	public ArrayList loadTaxGroupsForAllCountries(Transaction trans) throws ServerArchipelException{
		// Returns the tax groups of every country whose code also exists for a country with
		// DEFINETAX = 'Y', with the country code from column 14. If code V1 exists for a
		// tax-defining country and two others, all three rows come back, while a code defined only
		// for other countries yields none. The query has no ORDER BY, so rows come in no fixed
		// order.
		Connection con = trans.getConnection();

		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try{
			stmt = con.prepareStatement("select t.taxgroup_id, t.timestamp, t.systemuser_id, t.startdatetaxrate, t.oldtaxrate, t.taxrate, t.active, t.description, t.code, t.country_id, t.turnovergroup_id, t.notallocatableturnover_id, t.exportcode, cc.code from taxgroup t, country cc where t.country_id = cc.country_id and      exists (select tax.taxgroup_id                from taxgroup tax, country c                where tax.country_id = c.country_id and                      c.definetax = 'Y' and                      tax.code = t.code)");
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			TaxGroup tg;
			long id = -1;
			while (rs.next()){
				tg = new TaxGroup(rs.getLong(1));
				tg.setTimestamp(rs.getTimestamp(2));
				tg.setSystemUserID(rs.getLong(3));
				tg.setStartDateTaxRate(rs.getDate(4));
				tg.setOldTaxRate(rs.getDouble(5));
				tg.setTaxRate(rs.getDouble(6));
				tg.setActive(rs.getString(7).equals("Y"));
				tg.setDescription(rs.getString(8));
				tg.setCode(rs.getString(9));
				tg.setCountry(new Country(rs.getLong(10)));
				id = rs.getLong(11);
				if(rs.wasNull()){tg.setTurnoverGroup(null);}
				else {tg.setTurnoverGroup(new TurnoverGroup(id));}
				id = rs.getLong(12);
				if(rs.wasNull()){tg.setNotAllocatableTurnoverGroup(null);}
				else {tg.setNotAllocatableTurnoverGroup(new TurnoverGroup(id));}
				tg.setExportCode(rs.getString(13));
				tg.getCountry().setCode(rs.getString(14));
				al.add(tg);
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}

		return al;
	}


	/**
	 * Finds the tax group linked to the special charge with the given code, through countries with
	 * DEFINETAX = 'Y'. The turnover group column comes from SPECIALCHARGE, not from TAXGROUP, so
	 * the result carries the charge's turnover group. Each row overwrites tg, so with several
	 * matches the last one read is returned, and with none the result is null.
	 */
	public TaxGroup loadTaxGroupForSpecialCharge(Transaction trans, String code)
			throws ServerArchipelException{
		Connection con = trans.getConnection();

		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TaxGroup tg = null;
		try{
			stmt = con.prepareStatement("select t.taxgroup_id, t.timestamp, " +
					"t.systemuser_id, t.startdatetaxrate, t.oldtaxrate, t.taxrate, " +
					"t.active, t.description, t.code, t.country_id, sc.turnovergroup_id, " +
					"t.notallocatableturnover_id, t.exportcode " +
					"from specialchargetax s, taxgroup t, country c, specialcharge sc " +
					"where s.taxgroup_id = t.taxgroup_id and s.country_id = c.country_id " +
					"and c.definetax = 'Y' and s.specialcharge_id = sc.specialcharge_id " +
					"and sc.code = ? ");
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			long id = -1;
			while (rs.next()){
				tg = new TaxGroup(rs.getLong(1));
				tg.setTimestamp(rs.getTimestamp(2));
				tg.setSystemUserID(rs.getLong(3));
				tg.setStartDateTaxRate(rs.getDate(4));
				tg.setOldTaxRate(rs.getDouble(5));
				tg.setTaxRate(rs.getDouble(6));
				tg.setActive(rs.getString(7).equals("Y"));
				tg.setDescription(rs.getString(8));
				tg.setCode(rs.getString(9));
				tg.setCountry(new Country(rs.getLong(10)));
				id = rs.getLong(11);
				if(rs.wasNull()){tg.setTurnoverGroup(null);}
				else {tg.setTurnoverGroup(new TurnoverGroup(id));}
				id = rs.getLong(12);
				if(rs.wasNull()){tg.setNotAllocatableTurnoverGroup(null);}
				else {tg.setNotAllocatableTurnoverGroup(new TurnoverGroup(id));}
				tg.setExportCode(rs.getString(13));
				
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}

		return tg;
	}

	/**
	 * Removes every tax group with the given code that belongs to a country with DEFINETAX = 'N',
	 * leaving groups with that code on tax-defining countries in place. The row count is not
	 * checked, so a code with no such rows is not an error.
	 */
	@Override
	public void deleteTaxGroupsOfForeignCountries(Transaction trans, String taxGroupCode) throws ServerArchipelException{
		Connection con = trans.getConnection();

		java.sql.Timestamp sysDate = new java.sql.Timestamp(System.currentTimeMillis());
		PreparedStatement stmt = null;
		ArrayList al = null;
		try{
			//-- Delete all for the defined codes, related to all countries with DEFINETAX = 'N'
			stmt = con.prepareStatement("DELETE TAXGROUP WHERE TAXGROUP.CODE = ? AND TAXGROUP.COUNTRY_ID IN " +
					"(SELECT COUNTRY_ID FROM COUNTRY WHERE DEFINETAX = 'N') ");
			stmt.setString(1, taxGroupCode);
			stmt.executeUpdate();
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}finally{
			try{
				if (stmt  != null)
					stmt.close();
			}catch(Exception e){
				ExceptionHandlerServer.handle(e);
			}
		}

	}
	
	/**
	 * Returns the turnovergroup for the given taxcode or null
	 * @param taxes collection of TaxGroup-objects
	 * @param taxCode code of the tax
	 * @param notallocatabale flag to decide, if we have to return the notallocatable turnovergroup of the taxgroup
	 * @return TurnoverGroup or null 
	 */
	public TurnoverGroup getTurnoverForTax(ArrayList taxes, String taxCode, boolean notallocatabale) {
	    // Null or empty input gives null without scanning.
	    if (taxes == null || taxes.size() == 0 || taxCode == null) 
	        return null;
	    
	    // Returns on the first code match, so entries with a duplicate code further on are never
	    // seen; entries and their codes must be non-null, and a matching group whose requested
	    // turnover group is unset also yields null.
	    for (Iterator it = taxes.iterator(); it.hasNext(); ) {
	        TaxGroup tg = (TaxGroup) it.next();
	        if (tg.getCode().equals(taxCode)) { 
	            if (notallocatabale) {
	                return tg.getNotAllocatableTurnoverGroup();
	            } else {
	                return tg.getTurnoverGroup();
	            }
	        }
	    }
	    return null;
	}
	
	/* (non-Javadoc)
	 * @see obvatia.dal.billing.IPDTaxGroup#getTaxGroupForCode(obvatia.dal.Transaction, java.lang.String, long)
	 */
	@Override
	public TaxGroup getTaxGroupForCode(Transaction trans, String taxGroupCode, long countryID) throws ServerArchipelException{
		
		// Reuses getCollection with two criteria, code and country_id, so the result is fully
		// joined, including turnover groups and their ledger accounts; only the first row is
		// returned.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("code", 1, taxGroupCode, 9);
		sc.addCondition("country_id", 1, Long.valueOf(countryID), 9);

		try{
			ArrayList oneTaxGroup = getCollection(trans, sc);
			// Both an empty list and a null list after a handled failure in getCollection yield
			// null.
			if (oneTaxGroup !=null && oneTaxGroup.size()>0){
				return (TaxGroup)oneTaxGroup.get(0);
			}else{
				return null;
			}
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
		}
		
		return null;
	}

	/**
	 * Loads if possible a customer specific taxgroup related to a
	 * product or invoice line type or weighing category or special charge.
	 * @param type type of taxes (product, weighing category, invoice line type or special charge)
	 * @param trans
	 * @param parentID
	 * @param customerID
	 * @param taxType used for products
	 * @param endDate used for weighing categories
	 * @return TaxGroup
	 * @throws ServerArchipelException
	 */
	@Override
	public TaxGroup getRelatedTaxGroupPerCustomer(int type, Transaction trans, long parentID, long customerID,
			int taxType, java.sql.Date endDate)
	throws ServerArchipelException {

		Connection con = trans.getConnection();
		String sqlStatement = null;
		// Only types 2 to 5 have a customer table here, so type must be one of them; any other
		// value leaves sqlStatement null.
		switch(type){
			case 2:
				sqlStatement =
					"select TAXGROUP_ID from CUSTOMERPRODUCTTAXDEF " +
					"where CUSTOMER_ID = ? AND PRODUCT_ID = ? and TYPE = ? ";
				break;
			case 3:
				sqlStatement =
					"select TAXGROUP_ID from WEIGHINGCATEGPERCUSTOMER " +
					"where CUSTOMER_ID = ? AND WEIGHINGCATEGORY_ID = ? and DATEACTIVE <= ? and DATEINACTIVE >= ?";
				break;
			case 4:
				sqlStatement =
					"select TAXGROUP_ID from CUSTOMERINVLINETYPETAXDEF " +
					"where CUSTOMER_ID = ? AND INVOICELINETYPE_ID = ? ";
				break;

			case 5:
				sqlStatement =
					"select TAXGROUP_ID from CUSTOMERSPECIALCHARGE " +
					"where CUSTOMER_ID = ? AND SPECIALCHARGE_ID = ? ";
				break;

		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The customer query becomes a sub-select with =, so it must yield at most one
			// TAXGROUP_ID; customerID and parentID always take placeholders 1 and 2.
			stmt = con.prepareStatement(" select " + TABLE_FIELDS + "   from TAXGROUP " +
					"  where taxgroup_id  = (" + sqlStatement + ")");
			stmt.setLong(1, customerID);
			stmt.setLong(2, parentID);
			//Check for product taxtype
			if(type == 2){
				// Product definitions also filter on the tax type.
				stmt.setInt(3, taxType);
			}else if(type == 3){
				// endDate fills both bounds, so a weighing category row matches only when endDate
				// lies between DATEACTIVE and DATEINACTIVE, both ends included.
				stmt.setDate(3, endDate);
				stmt.setDate(4, endDate);
			}

			rs = stmt.executeQuery();
			if(rs.next()) {
				long id = rs.getLong(1);
				//Check for null value
				if (rs.wasNull()){
					return null;
				}else{
					TaxGroup taxGroup = new TaxGroup(id);
					// Unlike getRelatedTaxGroup, the result is not cached.
					readDataIntoObject(rs, taxGroup, 2);
					return taxGroup;
				}
			}
			return null;

		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			return null;
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Maps each invoice line subtype that has a tax group for the given country to that group. The
	 * key joins the invoice line type id and the subtype with '*', so type 12 with subtype 3 gives
	 * "12*3", and a later row with the same key replaces the earlier one. After the two key
	 * columns comes the tax group id at index 3, so readDataIntoObject starts at 4.
	 */
	@Override
	public Hashtable getTaxGroupPerInvoiceLineSubType(Transaction trans,
			long countryID) throws ServerArchipelException {
		Connection con = trans.getConnection();

		String sqlStatement = "select ils.invoicelinetype_id, ils.subtype, "+getTableFields("tg")+"from invoicelinesubtype ils, invoicelinesubtypetax ilst, taxgroup tg " +
				"where ilst.country_id = ? and " +
				"ils.invoicelinesubtype_id = ilst.invoicelinesubtype_id and " +
				"ilst.taxgroup_id = tg.taxgroup_id";

		PreparedStatement stmt = null;
		ResultSet rs = null;

		Hashtable taxGroupPerInvoiceLineSubtype = new Hashtable();

		try{
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, countryID);

			rs = stmt.executeQuery();

			while(rs.next()){
				int idx = 1;
				String key = ""+rs.getLong(idx++)+"*"+rs.getLong(idx++);
				// -- get tax
				TaxGroup taxGroup = new TaxGroup(rs.getLong(idx++));
				readDataIntoObject(rs, taxGroup, idx);
				taxGroupPerInvoiceLineSubtype.put(key, taxGroup);
			}
			return taxGroupPerInvoiceLineSubtype;
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			// A handled failure returns null, not an empty table.
			return null;
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Get the taxgroup of the first available definition related to given
	 * product and customer. <p>
	 * Order of taxgroup definitions : <p>
	 * <ul>
	 * <li>1st : customerproducttaxdef</li>
	 * <li>2nd : producttax according to the countryID</li>
	 * <li>3rd : invoicelinetypetax according to the countryID</li>
	 * </ul>
	 * @param trans
	 * @param customerID
	 * @param productID
	 * @param countryID
	 * @param invoiceLineTypeID
	 * @return the found taxgroup or null
	 * @throws ServerArchipelException
	 */
	public TaxGroup getRelatedTaxGroupForAutoReplacementInvoiceLineType(Transaction trans, long customerID, long productID, long countryID, long invoiceLineTypeID) throws ServerArchipelException  {
		//-- Create database objects
		Connection con = trans.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			// The constant a ranks each source (0 customer, 1 product, 2 invoice line type), and
			// ordering by it puts the most specific definition first. With no customer definition,
			// product tax 40 and invoice line type tax 41, the rows are (40,1) and (41,2), and 40
			// is used.
			stmt = con.prepareStatement("select *   from (select tax.taxgroup_id, 0 as a           from customerproducttaxdef tax          where tax.customer_id = ?            and tax.product_id = ?                 union                  select pt.taxgroup_id, 1 as a           from producttax pt          where pt.product_id = ?            and pt.country_id = ?                  union                  select ilt.taxgroup_id, 2 as a           from invoicelinetypetax ilt          where ilt.invoicelinetype_id = ?            and ilt.country_id = ? )  order by a"
			);
			// Bindings follow the three branches: customer and product, then product and country,
			// then invoice line type and country.
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, productID);
			stmt.setLong(4, countryID);
			stmt.setLong(5, invoiceLineTypeID);
			stmt.setLong(6, countryID);
			rs = stmt.executeQuery();
			if(rs.next()) {
				// Only the first row is considered; if its tax group id is NULL, null is returned
				// without trying the next source.
				long id = rs.getLong(1);
				//Check for null value
				if (!rs.wasNull()){
					TaxGroup taxGroup = new TaxGroup(id);
					// The group is filled through the inherited load rather than
					// readDataIntoObject, since this query returns only ids.
					load(trans, taxGroup);
					return taxGroup;

				}
			}
			return null;
		}catch(Exception ex){
			ExceptionHandlerServer.handle(ex);
			return null;
		}finally{
			try{
				if (rs  != null)
					rs.close();
				if (stmt  != null)
					stmt.close();
			}catch(Exception ex){
				ExceptionHandlerServer.handle(ex);
			}
		}
	}
}
