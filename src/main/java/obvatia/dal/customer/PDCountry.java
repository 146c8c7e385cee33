/*
 * Reads and writes COUNTRY rows over JDBC for the generic PersistenceDelegate base, which runs the
 * SQL strings set in the constructor through create, loadInfo and store and calls the
 * actionsBefore and actionsAfter hooks around them. Whether the PHONEFAXVALIDATION and POSTALCODE
 * modules are active decides if list queries join and read comm and postal data, and if saves
 * write those child records through the other delegates. When the EU tax setting is on, saving a
 * country that defines tax first clears the tax flag on every country. Further queries find
 * taxable countries, a customer's country or a plant's country, giving null or -1 when nothing
 * matches.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Country;
import obvatia.bl.customer.CountryCommInfo;
import obvatia.bl.customer.CountryPostalInfo;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.PostalCodeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCountry extends PersistenceDelegate<Country> implements IPDCountry
{
	/**
	 * Used by loadDetails to fill the default currency; getCollection does not use it because it
	 * reads the currency columns from its own join.
	 */
	private IPDCurrency pdCurrency;

	/**
	 * Supplies the country's postal code definition in loadDetails, only when the POSTALCODE
	 * module is active.
	 */
	private IPDPostalCodeDefinition pdPostalCodeDef;

	/**
	 * Loads and upserts the CountryCommInfo child record keyed by the country ID, only when
	 * PHONEFAXVALIDATION is active.
	 */
	private IPDCountryCommInfo pdCountryCommInfo;

	/**
	 * Loads and upserts the CountryPostalInfo child record keyed by the country ID, only when
	 * POSTALCODE is active.
	 */
	private IPDCountryPostalInfo pdCountryPostalInfo;

	public PDCountry()
	{
		super();
		// getParams(8) builds the placeholder list for the eight columns; create binds them in
		// this same column order.
		CREATE = "insert into COUNTRY (country_id, code, description, defaultcurrency_id, systemuser_id, timestamp, definetax, journalcode) values ("
				+ getParams(8) + ")";
		LOAD = "select country_id, code, description, defaultcurrency_id, systemuser_id, timestamp, definetax, journalcode from COUNTRY where country_id = ? ";
		// STORE takes nine parameters: the eight column values, with country_id set to itself, and
		// the key for the WHERE clause as the ninth.
		STORE = "update COUNTRY set country_id = ?, code = ?, description = ?, defaultcurrency_id = ?, systemuser_id = ?, timestamp = ?, definetax = ?, journalcode = ? where country_id = ? ";
		REMOVE = "delete from COUNTRY where country_id = ? ";

	}

	/**
	 * Only a NullPointerException from the module lookup is turned into false; any other exception
	 * propagates to the caller.
	 */
	protected boolean hasPOSTALCODE() throws ServerArchipelException 
	{
		boolean hasPostal = false;
		try 
		{
			hasPostal = AppServer.getInstance().hasModule("POSTALCODE");
		} 
		catch (NullPointerException n)
		{
			hasPostal = false;
		}
		return hasPostal;
	}

	protected boolean hasTaxDefinitionEU() throws ServerArchipelException
	{
		// Calling equals on the literal keeps a null setting value from throwing and counts it as
		// not EU.
		boolean hasTaxDefinitionEU = "EU".equals(AppServer.getStringSettingValue("TAXDEFINITION"));
		return hasTaxDefinitionEU;

	}

	/**
	 * Unlike hasPOSTALCODE, any exception from the module lookup yields false here.
	 */
	protected boolean hasPhoneFaxValidation() throws ServerArchipelException
	{
		boolean hasPhoneFaxValidation = false;
		try 
		{
			hasPhoneFaxValidation = AppServer.getInstance().hasModule("PHONEFAXVALIDATION");
		} 
		catch (Exception e)
		{
			hasPhoneFaxValidation = false;
		}
		return hasPhoneFaxValidation;
	}

	@Override
	public void store(Connection conn, PreparedStatement stmt, Country obj, long sysUserID) throws Exception
	{
		Country country = (Country) obj;
		int rows;

		stmt.setLong(1, country.getID());
		stmt.setString(2, country.getCode());
		stmt.setString(3, country.getDescription());
		stmt.setLong(4, country.getDefaultCurrency().getID());
		stmt.setLong(5, sysUserID);
		// The timestamp is always the current server time, not the value held by the object;
		// create does the same.
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setString(7, country.isDefineTax() ? "Y" : "N");
		stmt.setString(8, country.getJournalCode());
		// The WHERE key comes from the same object as parameter 1, so the row keeps its ID.
		stmt.setLong(9, obj.getID());

		rows = stmt.executeUpdate();
		// Zero updated rows means no row had this ID; it is raised as an SQLException carrying
		// ExceptionHandlerServer's NO_DATA_FOUND code instead of a message.
		if (rows == 0) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }
	}

	/**
	 * Builds one SELECT whose column list grows with the active modules, then reads each row by a
	 * running index i, so the read order must match the SELECT order exactly. Columns 1-8 are the
	 * country and 9-15 the currency; phone validation adds 16-20, and the postal definition
	 * columns follow at 16 or at 21.
	 */
	@Override
	public ArrayList getCollection(Transaction trans, SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{

			// The module flags are read once so the column list, the joins and the reading loop
			// all agree on one layout.
			boolean hasPhoneValid = hasPhoneFaxValidation();
			boolean hasPostalCode = hasPOSTALCODE();
			String sqlStatement = "SELECT COUNTRY.COUNTRY_ID, COUNTRY.DEFAULTCURRENCY_ID, COUNTRY.CODE, COUNTRY.DESCRIPTION "
					+ ",COUNTRY.SYSTEMUSER_ID, COUNTRY.TIMESTAMP,  COUNTRY.DEFINETAX, COUNTRY.JOURNALCODE ";
			sqlStatement += ", A.CODE, A.DESCRIPTION, A.EXCHANGERATE, A.DECIMALS, A.INVOICEAMOUNTDECIMALS " // A. - Currency
					+ "  , A.SYSTEMUSER_ID, A.TIMESTAMP "; // A. - Currency

			if (hasPhoneValid)
			{
				sqlStatement += " , B.NATIONALPREFIX, B.NATIONALPREFIXMASK, B.NATIONALPHONENOLENGTH, " // B. - CountryCommInfo
						+ " B.SYSTEMUSER_ID, B.TIMESTAMP "; // B. - CountryCommInfo

			}

			if (hasPostalCode)
			{
				sqlStatement += ", PCD.POSTALCODEDEFINITION_ID, PCD.DEFINITION_ID, PCD.COUNTRY_ID, PCD.DEFAULTMASK, " // PCD. - PostalCodeDefinition
						+ "PCD.PCLENGTH, PCD.PCMASK, PCD.CODE, PCD.DESCRIPTION, PCD.SYSTEMUSER_ID, PCD.TIMESTAMP "; // PCD. - PostalCodeDefinition
			}

			// An inner join, so a country whose default currency row is missing is left out of the
			// result.
			sqlStatement += " FROM COUNTRY JOIN CURRENCY A ON A.CURRENCY_ID = COUNTRY.DEFAULTCURRENCY_ID\t"; // A. - Currency

			if (hasPhoneValid)
			{
				// The outer join keeps countries with no comm info row; their comm columns come
				// back NULL.
				sqlStatement += " LEFT OUTER JOIN COUNTRYCOMMINFO B ON B.COUNTRY_ID = COUNTRY.COUNTRY_ID "; // B. - CountryCommInfo
			}

			if (hasPostalCode)
			{
				// Only definitions with DEFAULTMASK='Y' are joined; more than one such row for a
				// country would repeat that country in the list.
				sqlStatement += " LEFT OUTER JOIN POSTALCODEDEFINITION PCD ON PCD.COUNTRY_ID = COUNTRY.COUNTRY_ID AND PCD.DEFAULTMASK = 'Y'"; // PCD. - PostalCodeDefinition
			}

			// getSQLWhere turns the selection criteria into a WHERE fragment; null means no
			// filter, and then no variables are bound.
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
			{
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null)
			{
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size only sets the list's starting capacity; it may be zero without
			// changing the result.
			al = new ArrayList(rs.getFetchSize());
			while (rs.next())
			{
				int i = 1;
				Country country = new Country(rs.getLong(i++));

				// The currency is built from the joined A columns here rather than loaded
				// separately.
				Currency currency = new Currency();
				currency.setID(rs.getLong(i++));
				country.setDefaultCurrency(currency);

				country.setCode(rs.getString(i++));
				country.setDescription(rs.getString(i++));
				country.setSystemUserID(rs.getLong(i++));
				country.setTimestamp(rs.getTimestamp(i++));
				country.setDefineTax(rs.getString(i++).equals("Y"));
				country.setJournalCode(rs.getString(i++));

				country.getDefaultCurrency().setCode(rs.getString(i++));
				country.getDefaultCurrency().setDescription(rs.getString(i++));
				country.getDefaultCurrency().setExchangeRate(rs.getDouble(i++));
				country.getDefaultCurrency().setDecimals(rs.getInt(i++));
				country.getDefaultCurrency().setInvoiceAmountDecimals(rs.getInt(i++));
				country.getDefaultCurrency().setSystemUserID(rs.getLong(i++));
				country.getDefaultCurrency().setTimestamp(rs.getTimestamp(i++));

				// The comm info is attached even when no row exists, then holding only the country
				// ID, so a caller always finds an object while phone validation is on.
				if (hasPhoneValid)
				{
					CountryCommInfo countryCommInfo = new CountryCommInfo();
					countryCommInfo.setID(country.getID());
					String prefix;
					prefix = rs.getString(i++);
					// A NULL national prefix is taken to mean that no comm info row was joined.
					if (!rs.wasNull())
					{
						countryCommInfo.setNationalPrefix(prefix);
						countryCommInfo.setNationalPrefixMask(rs.getString(i++));
						countryCommInfo.setNationalPhoneLength(rs.getByte(i++));
						countryCommInfo.setSystemUserID(rs.getLong(i++));
						countryCommInfo.setTimestamp(rs.getTimestamp(i++));
					}
					else
					{
						// skip the remaining CountryCommInfo columns
						i++;
						// These four increments plus the one in the prefix read step past all five
						// comm info columns, keeping the postal columns at their expected index.
						i++;
						i++;
						i++;
					}
					country.setCountryCommInfo(countryCommInfo);
				}

				if (hasPostalCode)
				{
					long idPC;
					idPC = rs.getLong(i++);
					// A NULL ID means no default definition was joined; nothing needs skipping
					// because these are the last columns, and the country's postal definition
					// stays unset.
					if (!rs.wasNull())
					{
						PostalCodeDefinition postalcodedefinition = new PostalCodeDefinition(idPC);
						postalcodedefinition.setDefinitionID(rs.getLong(i++));
						postalcodedefinition.setCountryID(rs.getLong(i++));
						postalcodedefinition.setDefaultMask(rs.getString(i++).equals("Y"));
						postalcodedefinition.setPcLength(rs.getByte(i++));
						postalcodedefinition.setPcMask(rs.getString(i++));
						postalcodedefinition.setCode(rs.getString(i++));
						postalcodedefinition.setDescription(rs.getString(i++));
						postalcodedefinition.setSystemUserID(rs.getLong(i++));
						postalcodedefinition.setTimestamp(rs.getTimestamp(i++));
						country.setPostalCodeDef(postalcodedefinition);

					}
				}

				al.add(country);
			}
		}
		catch (Exception e)
		{
			// Errors go to ExceptionHandlerServer.handle; if it returns, the list built so far is
			// returned, possibly null or partly filled.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
		return al;
	}

	@Override
	public Country getTaxableCountry(Transaction trans) throws ServerArchipelException
	{
		// -1 fails the countryID > 0 test, so no ID filter is added and the first taxable country
		// found is returned.
		return getTaxableCountry(trans, -1);
	}

	@Override
	public Country getTaxableCountry(Transaction trans, long countryID) throws ServerArchipelException
	{
		// Defaults to exclude, so this finds a taxable country other than countryID.
		return getTaxableCountry(trans, countryID, true);
	}

	@Override
	public Country getTaxableCountry(Transaction trans, long countryID, boolean exclude) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			String sqlStatement = "SELECT COUNTRY_ID, DEFAULTCURRENCY_ID, CODE, DESCRIPTION "
					+ ",SYSTEMUSER_ID, TIMESTAMP,  DEFINETAX, JOURNALCODE FROM COUNTRY WHERE DEFINETAX = 'Y' ";

			// With countryID > 0, exclude=true asks for any other taxable country and
			// exclude=false checks the given one; for example (trans, 5, false) returns country 5
			// only if its DEFINETAX is 'Y', and null otherwise.
			if (countryID > 0 && exclude)
			{
				sqlStatement += " AND COUNTRY_ID <> ? ";
			}
			if (countryID > 0 && !exclude)
			{
				sqlStatement += " AND COUNTRY_ID = ? ";
			}

			stmt = con.prepareStatement(sqlStatement);
			// Exactly one of the two filters was added when countryID > 0, so there is a single
			// parameter to bind.
			if (countryID > 0) stmt.setLong(1, countryID);

			rs = stmt.executeQuery();

			// Only the first row is used; with no ORDER BY, which of several taxable countries
			// comes first is left to the database.
			if (rs.next())
			{
				int i = 1;
				Country country = new Country(rs.getLong(i++));
				// The currency holds only its ID here; loadDetails fills in the rest of it.
				country.setDefaultCurrency(new Currency(rs.getLong(i++)));
				country.setCode(rs.getString(i++));
				country.setDescription(rs.getString(i++));
				country.setSystemUserID(rs.getLong(i++));
				country.setTimestamp(rs.getTimestamp(i++));
				country.setDefineTax(rs.getString(i++).equals("Y"));
				country.setJournalCode(rs.getString(i++));
				return country;
			}
			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			// If the handler returns instead of throwing, null comes back, the same as no match.
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/**
	 * Runs the LOAD statement the base class prepared; the object must already carry its ID, which
	 * is why column 1 is not read back.
	 */
	@Override
	public void loadInfo(Connection conn, PreparedStatement stmt, Country obj) throws Exception
	{
		ResultSet rs = null;
		try
		{
			Country country = (Country) obj;

			stmt.setLong(1, country.getID());
			rs = stmt.executeQuery();

			// No row becomes an SQLException with the NO_DATA_FOUND code, the same signal store
			// uses.
			if (!rs.next()) { throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND); }

			country.setCode(rs.getString(2));
			country.setDescription(rs.getString(3));
			Currency currency = new Currency();
			currency.setID(rs.getLong(4));
			country.setDefaultCurrency(currency);
			country.setSystemUserID(rs.getLong(5));
			country.setTimestamp(rs.getTimestamp(6));
			country.setDefineTax(rs.getString(7).equals("Y"));
			country.setJournalCode(rs.getString(8));
		}
		finally
		{
			if (rs != null) rs.close();

		}
	}

	@Override
	public void loadDetails(Transaction trans, Country obj) throws ServerArchipelException
	{
		Country c = (Country) obj;
		// The default currency must already hold its ID, as loadInfo or the list queries set it.
		pdCurrency.loadInfo(trans, c.getDefaultCurrency());
		if (hasPhoneFaxValidation())
		{
			CountryCommInfo countryCommInfo = new CountryCommInfo();
			countryCommInfo.setID(c.getID());
			// The comm info is attached before loading, so it stays on the country, holding just
			// the ID, when no row exists.
			c.setCountryCommInfo(countryCommInfo);
			try
			{
				pdCountryCommInfo.loadInfo(trans, countryCommInfo, false);
			}
			catch (NoDataFoundException e)
			{
				// does not exist yet
			}
			catch (Exception e2)
			{
				ExceptionHandlerServer.handle(e2);
			}
		}
		if (hasPOSTALCODE())
		{
			// The postal code definition is fetched by country ID, separately from the postal info
			// record loaded next.
			c.setPostalCodeDef(pdPostalCodeDef.loadPostalCodeDef(trans, c.getID()));
			CountryPostalInfo countryPostalInfo = new CountryPostalInfo();
			countryPostalInfo.setID(c.getID());
			c.setCountryPostalInfo(countryPostalInfo);
			try
			{
				pdCountryPostalInfo.loadInfo(trans, countryPostalInfo, false);
			}
			catch (NoDataFoundException e)
			{
				// does not exist yet
			}
			catch (Exception e2)
			{
				ExceptionHandlerServer.handle(e2);
			}
		}
	}

	@Override
	protected void actionsBeforeCreatePO(Transaction trans, Country obj) throws ServerArchipelException
	{
		Country country = (Country) obj;
		// A country that defines tax, saved under the EU setting, first has every country's flag
		// cleared; the insert that follows then writes 'Y' for this one, leaving it the only
		// taxable country.
		if (country.isDefineTax() && hasTaxDefinitionEU())
		{
			updateTaxableAllCountries(trans);
		}
	}

	@Override
	protected void actionsBeforeStorePO(Transaction trans, Country obj) throws ServerArchipelException
	{
		Country country = (Country) obj;
		// Same rule as on create, since a store can switch a country to taxable.
		if (country.isDefineTax() && hasTaxDefinitionEU())
		{
			updateTaxableAllCountries(trans);
		}
	}

	@Override
	public long create(Connection conn, PreparedStatement stmt, Country obj, long sysUserID) throws Exception
	{
		Country country = (Country) obj;
		long id = 0;

		// The new ID is written to the object before the insert so that actionsAfterCreatePO can
		// key the child records by it.
		id = getTableNextID(conn, "COUNTRY");

		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, country.getCode());
		stmt.setString(3, country.getDescription());
		stmt.setLong(4, country.getDefaultCurrency().getID());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.setString(7, country.isDefineTax() ? "Y" : "N");
		stmt.setString(8, country.getJournalCode());

		stmt.execute();

		return id;
	}

	@Override
	protected void actionsAfterCreatePO(Transaction trans, Country obj) throws ServerArchipelException
	{
		// Create and store share the same child record handling.
		actionsAfterStorePO(trans, obj);
	}

	@Override
	protected void actionsAfterStorePO(Transaction trans, Country obj) throws ServerArchipelException
	{

		Country country = (Country) obj;
		// Child records are saved only for active modules and only when the country carries them.
		if (hasPhoneFaxValidation())
		{
			CountryCommInfo countryCommInfo = country.getCountryCommInfo();
			if (countryCommInfo != null)
			{
				try
				{
					countryCommInfo.setID(country.getID());
					// Store is tried first; a NoDataFoundException from it means no row exists
					// yet, so the record is created instead.
					pdCountryCommInfo.store(trans, countryCommInfo);
				}
				catch (NoDataFoundException e)
				{
					// does not exist yet
					pdCountryCommInfo.create(trans, countryCommInfo);
				}
			}
		}

		if (hasPOSTALCODE())
		{
			CountryPostalInfo countryPostalInfo = country.getCountryPostalInfo();
			if (countryPostalInfo != null)
			{
				try
				{
					countryPostalInfo.setID(country.getID());
					pdCountryPostalInfo.store(trans, countryPostalInfo);
				}
				catch (NoDataFoundException e)
				{
					// does not exist yet
					pdCountryPostalInfo.create(trans, countryPostalInfo);
				}
			}
		}
	}

	protected void updateTaxableAllCountries(Transaction trans) throws ServerArchipelException
	{

		PreparedStatement stmt = null;
		java.sql.Connection conn = null;
		long sysUserID = 0;
		long id = -1;
		try
		{
			sysUserID = trans.getSysUserID();
			conn = trans.getConnection();

			// With no WHERE clause, this clears DEFINETAX on every country, the one being saved
			// included, and stamps each row with the current user and time.
			String sqlStatement = "update country set DEFINETAX='N', systemuser_id=?, timestamp=? ";
			stmt = conn.prepareStatement(sqlStatement);
			stmt.setObject(1, trans.getSysUserID());
			stmt.setObject(2, new Timestamp(System.currentTimeMillis()));
			stmt.executeUpdate();
		}
		catch (Exception ex)
		{
			ExceptionHandlerServer.handle(ex);
		}
		finally
		{
			try
			{
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	public static String getDBColumnByPropertyName(String propertyName)
	{
		// Maps three property names to qualified columns; any other name throws
		// IllegalArgumentException, and a null name throws NullPointerException from equals.
		if (propertyName.equals("code"))
		{
			return "COUNTRY.CODE";
		}
		else if (propertyName.equals("description"))
		{
			return "COUNTRY.DESCRIPTION";
		}
		else if (propertyName.equals("definetax"))
		{
			return "COUNTRY.definetax";
		}
		else
		{
			throw new IllegalArgumentException("Wrong property : " + propertyName);
		}
	}

	@Override
	public String getDBColumnByProperty(String propertyName)
	{
		// Instance entry point for the base class, delegating to the static mapping.
		return getDBColumnByPropertyName(propertyName);
	}

	/**
	 * Counts countries with DEFINETAX='Y'; errors go to handleWithLogOnly, and if that returns, 0
	 * comes back, the same as when no country is taxable.
	 */
	public static int getNumberOfTaxableCountries(Transaction trans) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			String sqlStatement = "SELECT count(1) FROM COUNTRY WHERE DEFINETAX = 'Y' ";

			stmt = con.prepareStatement(sqlStatement);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				return rs.getInt(1);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "taxable Country not found");
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "rs could not be closed");
			}
		}
		return 0;
	}
    
	@Override
	public Country getTaxableCountryOfCustomer(Transaction trans, long customer_id) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// Returns the customer's country only if it defines tax; a customer in a non-taxable
			// country, or an unknown customer ID, gives null.
			String sqlStatement = "SELECT CT.COUNTRY_ID, CT.DEFAULTCURRENCY_ID, CT.CODE, CT.DESCRIPTION "
					+ ", CT.SYSTEMUSER_ID, CT.TIMESTAMP,   CT.DEFINETAX, CT.JOURNALCODE "
					+ "FROM COUNTRY CT , CUSTOMER C " + "WHERE CT.DEFINETAX = 'Y'   AND CT.COUNTRY_ID = C.COUNTRY_ID "
					+ "AND C.CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer_id);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				int i = 1;
				Country country = new Country(rs.getLong(i++));
				country.setDefaultCurrency(new Currency(rs.getLong(i++)));
				country.setCode(rs.getString(i++));
				country.setDescription(rs.getString(i++));
				country.setSystemUserID(rs.getLong(i++));
				country.setTimestamp(rs.getTimestamp(i++));
				country.setDefineTax(rs.getString(i++).equals("Y"));
				country.setJournalCode(rs.getString(i++));
				return country;
			}
			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public Country getCountryForCustomerBU(Transaction trans, long customerID) throws ServerArchipelException
	{
		long countryID = -1; 
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// Follows customer, then default business unit, then plant, then country, so the
			// result is the country of that plant, not the country stored on the customer.
			String sqlStatement = " SELECT CY.COUNTRY_ID, CY.DEFAULTCURRENCY_ID, CY.CODE, CY.DESCRIPTION "
					+ ", CY.SYSTEMUSER_ID, CY.TIMESTAMP,   CY.DEFINETAX, CY.JOURNALCODE "
					+ " FROM CUSTOMER C, BUSINESSUNIT BU, PLANT P, COUNTRY CY "
					+ "WHERE C.DEFAULTBUSINESSUNIT_ID=BU.BUSINESSUNIT_ID AND BU.PLANT_ID=P.PLANT_ID "
					+ " AND P.COUNTRY_ID=CY.COUNTRY_ID "
					+ "AND C.CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				int i = 1;
				Country country = new Country(rs.getLong(i++));
				country.setDefaultCurrency(new Currency(rs.getLong(i++)));
				country.setCode(rs.getString(i++));
				country.setDescription(rs.getString(i++));
				country.setSystemUserID(rs.getLong(i++));
				country.setTimestamp(rs.getTimestamp(i++));
				country.setDefineTax(rs.getString(i++).equals("Y"));
				country.setJournalCode(rs.getString(i++));
				return country;
			}
			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	@Override
	public long getCountryIdForPlant (Transaction trans, long plantId) throws ServerArchipelException
	{
		// Stays -1 when no plant has this ID.
		long countryId = -1; 
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try
		{
			String sqlStatement = "SELECT p.country_id\n"
									+ " FROM plant p\n"
									+ " WHERE p.plant_id = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantId);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				int i = 1;
				countryId = rs.getLong(i++);
			}
		}

		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
		
		return countryId;
	}


	@Override
	public Country getCountryOfCustomer(Transaction trans, long customer_id) throws ServerArchipelException
	{
		Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;

		try
		{
			// Only the ID and code are read; the currency and other fields are not set here.
			String sqlStatement = "SELECT CT.COUNTRY_ID, CT.CODE " + 
			"FROM COUNTRY CT , CUSTOMER C  " + 
			" WHERE CT.COUNTRY_ID = C.COUNTRY_ID " + 
			"AND C.CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customer_id);

			rs = stmt.executeQuery();

			if (rs.next())
			{
				int i = 1;
				Country country = new Country(rs.getLong(i++));
				country.setCode(rs.getString(i++));
				return country;
			}
			else
			{
				return null;
			}
		}

		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			return null;
		}
		finally
		{
			try
			{
				if (rs != null) rs.close();
				if (stmt != null) stmt.close();
			}
			catch (Exception ex)
			{
				ExceptionHandlerServer.handle(ex);
			}
		}
	}


}
