/*
 * Reads and writes rows of the LANGUAGES table and maps each row to a Language object, with Y/N
 * text columns turned into booleans. The constructor builds the insert, select-by-id, update and
 * delete SQL, and create and store bind their parameters in that column order. An unfiltered list
 * of all languages is loaded once and kept in a static list shared by every instance, guarded by
 * the PDLanguage class lock. load and loadInfo fill objects from that list, create, store and
 * remove keep it in step with the table, and reset drops it so the next unfiltered request reloads
 * from the database.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.exceptions.ExceptionHandlerServer;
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
public class PDLanguage extends PersistenceDelegate<Language> implements IPDLanguage {

	/**
	 * Static cache of the unfiltered, CODE-ordered language list; null means not loaded yet, and
	 * every instance shares it.
	 */
	private static ArrayList<Language> languages = null;
	

	public PDLanguage() {
		// Eight placeholders, bound by create in this column order: id, code, description, legacy
		// code, translate flag, system user, timestamp, use-for-system-user flag.
		CREATE = "insert into LANGUAGES (" + "language_id, "
				+ "code, " + "description, "
				+ "legacylanguagecode, " + "translatedescription, "
				+ "systemuser_id " + "	, timestamp, "
				+ "useforsystemuser) " + "values (" + getParams(8) + ")";
		
		LOAD = "select " +
				"language_id, " +
				"code, " +
				"description, " +
				"legacylanguagecode, " +
				"translatedescription, " +
				"systemuser_id " +
				"	, timestamp, " +
				"useforsystemuser " +
				"from LANGUAGES " +
				"where language_id = ? ";

		// Nine placeholders: the eight column values as in CREATE, then the id again for the WHERE
		// clause, which store binds as parameter 9.
		STORE = "update LANGUAGES set " +
				"language_id = ?, " +
				"code = ?, " +
				"description = ?, " +
				"legacylanguagecode = ?, " +
				"translatedescription = ?, " +
				"	systemuser_id = ?, " +
				"timestamp = ?, " +
				"useforsystemuser = ?   " +
				"where language_id = ? ";

		REMOVE = "delete from LANGUAGES where language_id = ? ";
	}

	/**
	 * Runs one query, filtered when the criteria yield a WHERE clause, and builds a new list in
	 * CODE order; it does not read or change the static cache.
	 */
	@Override
	public ArrayList<Language> loadCollection(final Transaction trans, final SelectionCriteria sc) throws ServerArchipelException {

		ArrayList<Language> languages = null;
		final Connection con = trans.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String sqlStatement = "select "
					+ "LANGUAGE_ID, CODE, DESCRIPTION "
					+ ",LEGACYLANGUAGECODE, TRANSLATEDESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, USEFORSYSTEMUSER from LANGUAGES ";

			// Bind variables are applied only when a WHERE fragment exists, so the placeholders in
			// the SQL and the bound values stay paired.
			final String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat("WHERE " + sqlWhere);
			}
			sqlStatement = sqlStatement.concat(" ORDER BY LANGUAGES.CODE");
			

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();

			// The fetch size only sets the list's starting capacity; the list grows as rows are
			// added.
			languages = new ArrayList<Language>(rs.getFetchSize());
			while (rs.next()) {
				final Language language = new Language();
				language.setID(rs.getLong(1));
				language.setCode(rs.getString(2));
				language.setDescription(rs.getString(3));
				language.setLegacyLanguageCode(rs.getString(4));
				// Any column value other than exactly "Y" maps to false, so "N" and lowercase "y"
				// both give false.
				language.setTranslateDescription(rs.getString(5).equals("Y"));
				language.setSystemUserID(rs.getLong(6));
				language.setTimestamp(rs.getTimestamp(7));
				language.setUseForSystemUser(rs.getString(8).equals("Y"));
				
				languages.add(language);
			}
		} catch(final Exception e) {
			// If the handler returns instead of throwing, the method returns whatever was built:
			// null if the failure came before the list was made, otherwise the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {

			try {
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
				}
			} catch (final Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return languages;
	}


	/**
	 * Filtered requests always hit the database; only the null-criteria case is served from, and
	 * fills, the static cache. Callers get the cached list itself, so changes they make to it show
	 * up for every later caller.
	 */
	@Override
	public ArrayList<Language> getCollection(final Transaction trans, final SelectionCriteria sc)
			throws ServerArchipelException {
		synchronized(PDLanguage.class) {
			if (sc != null) {
				return loadCollection(trans, sc);
			} else {
				if (languages != null) {
					return languages;
				} else {
					languages = loadCollection(trans, null);
					return languages;
				}
			}
		}
	}

	/**
	 * Looks up the cached entry equal to obj, with indexOf relying on Language.equals, and copies
	 * every field except the ID onto obj. The ID stays as the lookup key.
	 */
	@Override
	public void load(final Language obj) throws ServerArchipelException {
		if(languages == null) {
			getCollection(null);
		}
		synchronized(PDLanguage.class) {
			final int index = languages.indexOf(obj);
			final Language lang = obj;
			lang.setCode(languages.get(index).getCode());
			lang.setDescription(languages.get(index).getDescription());
			lang.setLegacyLanguageCode(languages.get(index).getLegacyLanguageCode());
			lang.setTranslateDescription(languages.get(index).isTranslateDescription());
			lang.setSystemUserID(languages.get(index).getSystemUserID());
			lang.setTimestamp(languages.get(index).getTimestamp());
			lang.setUseForSystemUser(languages.get(index).isUseForSystemUser());
		}
	}

	/**
	 * Same copy as load, from the cache rather than the database; the connection and statement
	 * parameters are not used.
	 */
	@Override
	public void loadInfo(final Connection conn, final PreparedStatement stmt, final Language obj) throws Exception {
		if(languages == null) {
			getCollection(null);
		}
		synchronized(PDLanguage.class) {
			final int index = languages.indexOf(obj);
			final Language lang = obj;
			lang.setCode(languages.get(index).getCode());
			lang.setDescription(languages.get(index).getDescription());
			lang.setLegacyLanguageCode(languages.get(index).getLegacyLanguageCode());
			lang.setTranslateDescription(languages.get(index).isTranslateDescription());
			lang.setSystemUserID(languages.get(index).getSystemUserID());
			lang.setTimestamp(languages.get(index).getTimestamp());
			lang.setUseForSystemUser(languages.get(index).isUseForSystemUser());
		}
	}

	/**
	 * Takes the next ID for LANGUAGES, writes it to both the statement and obj, and stamps the row
	 * with the current time rather than obj's timestamp.
	 */
	@Override
	public long create(final Connection conn, final PreparedStatement stmt, final Language obj, final long sysUserID)
			throws Exception {
		final Language lang = obj;
		long id = 0;
		id = getTableNextID(conn, "LANGUAGES");
		stmt.setLong(1, id);
		obj.setID(id);
		stmt.setString(2, lang.getCode());
		stmt.setString(3, lang.getDescription());
		stmt.setString(4, lang.getLegacyLanguageCode());
		stmt.setString(5, lang.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.setString(8, lang.isUseForSystemUser() ? "Y" : "N");

		stmt.execute();

		// The cache is extended only if it is already loaded, and the new entry goes at the end,
		// outside the CODE order.
		synchronized(PDLanguage.class) {
			if (languages != null) {
				languages.add(lang);
			}
		}

		return id;
	}

	/**
	 * Binds the same values as create, with the object's existing ID in both the SET list and the
	 * WHERE clause.
	 */
	@Override
	public void store(final Connection conn, final PreparedStatement stmt, final Language obj, final long sysUserID)
			throws Exception {
		final Language lang = obj;

		stmt.setLong(1, lang.getID());
		stmt.setString(2, lang.getCode());
		stmt.setString(3, lang.getDescription());
		stmt.setString(4, lang.getLegacyLanguageCode());
		stmt.setString(5, lang.isTranslateDescription() ? "Y" : "N");
		stmt.setLong(6, sysUserID);
		stmt.setTimestamp(7, new Timestamp(System.currentTimeMillis()));
		stmt.setString(8, lang.isUseForSystemUser() ? "Y" : "N");
		stmt.setLong(9, obj.getID());

		final int rows = stmt.executeUpdate();

		// Zero updated rows means no row has this ID; the NO_DATA_FOUND code in the SQLException
		// reports this to callers, and the cache is left as it was.
		if (rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		synchronized(PDLanguage.class) {
			if (languages != null) {
				// Removing before adding replaces the entry equal to lang with the updated object
				// rather than keeping both. The replacement goes to the end of the list.
				languages.remove(lang);
				languages.add(lang);
			}
		}
	}

	@Override
	public void remove(final Transaction trans, final long id) throws ServerArchipelException {
		super.remove(trans, id);
		
		// A Language built from the id alone serves as the key, dropping any cached entry equal to
		// it.
		final Language lang = new Language ( id);
		synchronized(PDLanguage.class) {
			if (languages != null) {
				languages.remove(lang);
			}
		}
	}

	/**
	 * Maps a property name used in selection criteria to its qualified column. For example, "name"
	 * gives LANGUAGES.DESCRIPTION. Unknown names throw IllegalArgumentException, and a null name
	 * throws NullPointerException from the equals call.
	 */
	public static String getDBColumnByPropertyName(final String property) {
		if (property.equals("code")) {
			return "LANGUAGES.CODE";

		} else if (property.equals("name")) {
			return "LANGUAGES.DESCRIPTION";

		} else if (property.equals("legacycode")) {
			return "LANGUAGES.LEGACYLANGUAGECODE";

		} else if (property.equals("translatedescription")) {
			return "LANGUAGES.TRANSLATEDESCRIPTION";

		} else if (property.equals("useforsystemuser")) {
			return "LANGUAGES.USEFORSYSTEMUSER";

		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public String getDBColumnByProperty(final String property) {
		return getDBColumnByPropertyName(property);
	}
	
	@Override
	public void reset() {
		synchronized(PDLanguage.class) {
			languages = null;
		}
	}
	
	  /**
	   * Joins CUSTOMER to LANGUAGES on LANGUAGE_ID to get the customer's language. The column
	   * order here differs from loadCollection, with the legacy code in position 6.
	   */
	  @Override
	  public Language getLanguageForCustomer(final Transaction trans, final long customerID)
	  throws ServerArchipelException {
	    final Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Language language = null;
	    try {
	      String sqlStatement = "SELECT LANGUAGES.LANGUAGE_ID, LANGUAGES.CODE, "
	        + "LANGUAGES.DESCRIPTION, LANGUAGES.TRANSLATEDESCRIPTION, LANGUAGES.SYSTEMUSER_ID, LANGUAGES.LEGACYLANGUAGECODE, LANGUAGES.TIMESTAMP, LANGUAGES.USEFORSYSTEMUSER "
	        + "FROM LANGUAGES, CUSTOMER "
	        + "WHERE CUSTOMER.CUSTOMER_ID = ? "
	        + "AND LANGUAGES.LANGUAGE_ID = CUSTOMER.LANGUAGE_ID";

	      stmt = con.prepareStatement(sqlStatement);
	      stmt.setLong(1, customerID);
	      rs = stmt.executeQuery();
	      // The object is created before any row is read, so an unknown customer gives a Language
	      // with default field values rather than null; with several rows, the last one wins.
	      language = new Language();
	      while (rs.next()) {
	        language.setID(rs.getLong(1));
	        language.setCode(rs.getString(2));
	        language.setDescription(rs.getString(3));
	        language.setTranslateDescription(rs.getString(4).equals("Y"));
	        language.setSystemUserID(rs.getLong(5));
	        language.setLegacyLanguageCode(rs.getString(6));
	        language.setTimestamp(rs.getTimestamp(7));        
	        language.setUseForSystemUser(rs.getString(8).equals("Y"));
	      }
	    } catch(final Exception e) {
	      ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();
	      } catch (final Exception e) {
	        ExceptionHandlerServer.handle(e);
	      }
	    }
	    return language;
	  }

	  /**
	   * Gets a transaction for this object's session, runs the lookup with it, and releases it in
	   * the finally block on both return and exception.
	   */
	  @Override
	  public Language getDefaultLanguageForMenu(final String code) throws ServerArchipelException {
		  Transaction trans = null;
		  try { 
              trans = TransactionManager.getInstance().getTransaction(this.getSession());
		      return getDefaultLanguageForMenu(trans, code);
		  } finally {
              TransactionManager.getInstance().releaseTransaction(trans);
          }
	  }
	  
	  /**
	   * Picks the lowest LANGUAGE_ID whose code starts with the given prefix and falls back to the
	   * lowest ID in the table. For example, "de" matches codes such as "de" and "de_CH" and takes
	   * the smaller ID; if none start with "de", it takes the lowest ID of all.
	   */
	  @Override
	  public Language getDefaultLanguageForMenu(final Transaction trans, final String code) throws ServerArchipelException {
	    final Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Language language = null;
	    try {
	      String sqlStatement = "SELECT MIN(LANGUAGE_ID) FROM LANGUAGES "
	        + "WHERE CODE LIKE ? ";

	      stmt = con.prepareStatement(sqlStatement);      
	      stmt.setString(1, code + "%");
	      rs = stmt.executeQuery();
	      // MIN() always yields one row; a NULL value means nothing matched
	      if (rs.next() && rs.getObject(1) != null) {
	        language = new Language();
	        language.setID(rs.getLong(1));
	        loadInfo(trans, language);
	      } else {
	        // The first result set and statement are closed before the variables are reused,
	        // because the finally block only closes the second pair.
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();

	        sqlStatement = "SELECT MIN(LANGUAGE_ID) FROM LANGUAGES ";
	        stmt = con.prepareStatement(sqlStatement);          
	        rs = stmt.executeQuery();
	        if (rs.next() && rs.getObject(1) != null) {
	          language = new Language();
	          language.setID(rs.getLong(1));
	          loadInfo(trans, language);
	        } else {
	          // This is reached only when the table is empty; language then stays null.
	          final Exception e = new Exception("No languages found !");
	          ExceptionHandlerServer.handle(e);
	        }
	      }
	    } catch(final Exception e) {
	      ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();
	      } catch (final Exception e) {
	        ExceptionHandlerServer.handle(e);
	      }
	    }
	    return language;
	  }

	  /**
	   * Returns every language whose code starts with languageCode, with an exact match on
	   * languageCode_country sorted first. For example, "en" and "GB" match "en%", and "en_GB"
	   * gets sort key 0 while the others get 1. The order among the others is left to the
	   * database. Only the ID, code, description and translate flag are filled.
	   */
	  @Override
	  public ArrayList<Language> getAllLanguagesForCode(final Transaction trans, final String languageCode, final String firstCountryToCheckOn)
	  throws ServerArchipelException {
	    final Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    ArrayList<Language> languages = null;
	    try {
	      String sqlStatement = "SELECT l.language_id, l.code, l.description, l.translatedescription \n"
	    		+ "FROM LANGUAGES l \nWHERE l.code LIKE ? \n"
	    		+ "ORDER BY (CASE WHEN l.code = ? THEN 0 ELSE 1 END) ";

	      stmt = con.prepareStatement(sqlStatement);
	      int idx = 1;
	      stmt.setString(idx++, languageCode + "%");
	      // This parameter is compared with =, so the underscore is a literal character here, not
	      // a LIKE wildcard.
	      stmt.setString(idx++, languageCode + "_" + firstCountryToCheckOn);
	      
	      rs = stmt.executeQuery();
	      languages = new ArrayList<Language>(rs.getFetchSize());
	      Language language = null;
	      while (rs.next()) {
	    	  idx = 1;
	    	  language = new Language(rs.getLong(idx++));
	          language.setCode(rs.getString(idx++));
	          language.setDescription(rs.getString(idx++));
	          // Unlike the other readers, this one compares ignoring case, and a null column gives
	          // false instead of failing.
	          language.setTranslateDescription("Y".equalsIgnoreCase(rs.getString(idx++)));
	          languages.add(language);
	      }
	    } catch(final Exception e) {
	      ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();
	      } catch (final Exception e) {
	        ExceptionHandlerServer.handle(e);
	      }
	    }
	    return languages;
	  }

	  /**
	   * The code goes to LIKE unchanged, so any % or _ in it acts as a wildcard; only the first
	   * returned row is used, and with no match the method returns null.
	   */
	  @Override
	  public Language getLanguageForCode(final Transaction trans, final String code) throws ServerArchipelException {
	    final Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Language language = null;
	    try {
	      String sqlStatement = "SELECT LANGUAGE_ID FROM LANGUAGES "
	        + "WHERE CODE LIKE ? ";

	      stmt = con.prepareStatement(sqlStatement);      
	      stmt.setString(1, code);
	      rs = stmt.executeQuery();
	      if (rs.next()) {
	        language = new Language();
	        language.setID(rs.getLong(1));
	        loadInfo(trans, language);
	      } 
	    } catch(final Exception e) {
	      ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();
	      } catch (final Exception e) {
	        ExceptionHandlerServer.handle(e);
	      }
	    }
	    return language;
	  }

	  /**
	   * A light lookup that fills only the ID and code; it returns null when no row has this ID.
	   */
	  @Override
	  public Language getLanguageCode(final Transaction trans, final long languageID) throws ServerArchipelException {
	    final Connection con = trans.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    Language language = null;
	    try {
	      String sqlStatement = "SELECT LANGUAGE_ID, CODE FROM LANGUAGES "
	        + "WHERE LANGUAGE_ID = ? ";

	      stmt = con.prepareStatement(sqlStatement);      
	      stmt.setLong(1, languageID);
	      rs = stmt.executeQuery();
	      if (rs.next()) {
	        language = new Language();
		    language.setID(rs.getLong(1));
		    language.setCode(rs.getString(2));
	      } 
	    } catch(final Exception e) {
	      ExceptionHandlerServer.handle(e);
	    } finally {
	      try {
	        if (rs != null) rs.close();
	        if (stmt != null) stmt.close();
	      } catch (final Exception e) {
	        ExceptionHandlerServer.handle(e);
	      }
	    }
	    return language;
	  }

}
