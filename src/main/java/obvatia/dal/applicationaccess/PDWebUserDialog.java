/*
 * Reads and writes WEBUSERDIALOG rows, each of which links a web user to a web menu dialog and
 * holds a report layout parameter. The constructor builds the insert, update, delete, single-row
 * select and row-lock statements and hands them to the inherited PersistenceDelegate fields;
 * create and store bind their values through createOrStore. The query methods join these rows with
 * menu dialogs, menu groups, dialogs, plants and localized description tables, usually ordered by
 * group sequence and then dialog sequence, and return entities, DTOs or menu groups holding their
 * dialogs. Other injected delegates fill in the referenced web users, menu dialogs, menu groups
 * and plants. License checks compare dialog codes with the per-plant list that ServerMgr returns.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuDialog;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.applicationaccess.WebUserDialog;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.customer.DTOWebUserDialog;
import obvatia.dto.customer.DTOWebUserPerDialog;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for WebUserDialog that Spring registers as a repository bean; it keeps no
 * per-call state, and each method works on the connection of the Transaction or Connection it is
 * given.
 */
@Repository
public final class PDWebUserDialog extends PersistenceDelegate<WebUserDialog> implements IPDWebUserDialog
{
    /**
     * Delegates for the referenced objects: menu dialogs and groups supply descriptions and the
     * dialog's group, web users supply language and plant, and plants supply the plant language
     * used as the second description language.
     */
    private IPDWebMenuDialog pdWebMenuDialog;
    private IPDWebMenuGroup  pdWebMenuGroup;
    private IPDPlant         pdPlant;
    private IPDWEBUserCustomer pdWEBUserCustomer;
    private IPDWEBUser       pdWebUser;

    /**
     * The inherited statement fields must be set before the base class runs any create, store,
     * remove, load or lock, so they are filled here once per instance.
     */
    public PDWebUserDialog()
    {
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }

    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#getCollection(obvatia.dal.Transaction, SelectionCriteria)
     */
    @SuppressWarnings("unchecked")
    public ArrayList getCollection( Transaction trans, SelectionCriteria sc )
            throws ServerArchipelException
    {
        // Builds the shared select from getSQLSelectAll, appends the caller's conditions, runs it,
        // and for each row creates a WebUserDialog whose web user, menu dialog and menu group are
        // then filled by the other delegates.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;

        try
        {
            String sqlStatement = getSQLSelectAll();

            // onlyDTO is a switch carried inside the criteria, not a real column, so it is read
            // and removed from sc before the WHERE text is built; the caller's SelectionCriteria
            // object is changed by this removal.
            boolean onlyDTO = false;
            if ( sc != null )
            {
                SelectionCriteria.ConditionObject co = sc.getConditionForField( "onlyDTO" );
                if ( co != null )
                {
                    onlyDTO = ( (Boolean)co.value ).booleanValue();
                    sc.removeCondition( co );
                }
            }

            String sqlWhere;
            // The base select ends in "where 0=0", so any generated condition can simply be joined
            // with " AND ", and with no criteria the statement stays valid.
            sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND "+sqlWhere);

            // Rows come back in menu order: first by the group's sequence number, then by the
            // dialog's sequence number within the group.
            sqlStatement = sqlStatement.concat(" order by wmg.sequencenumber, wmd.sequencenumber");
            stmt = con.prepareStatement( sqlStatement );
            // Variables are bound only when a WHERE clause was produced, because a statement
            // without conditions has no placeholders to fill.
            if ( sqlWhere != null )
                doBindVariables( stmt, sc );

            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            WebUserDialog webUserDialog;
            while ( rs.next() )
            {
                // Column 1 is the id; index starts at 1 and is pre-incremented, so the reads below
                // take columns 2 to 6 in the order web user, menu dialog, layout parameter, system
                // user, timestamp. Columns 7 and 8 exist only for the ORDER BY.
                long id = rs.getLong( 1 );
                int index = 1;
                webUserDialog = new WebUserDialog( id );
                long webUserID = rs.getLong(++index);
                // wasNull must be checked right after getLong, because a SQL NULL comes back as 0
                // and only wasNull tells the two apart.
                if (rs.wasNull())
                    webUserDialog.setWebUser(null);
                else
                    webUserDialog.setWebUser(new WEBUser(webUserID));

                // Each row triggers its own loads of the web user, menu dialog and menu group, so
                // a result of N rows costs up to 3N further lookups on the same transaction.
                pdWebUser.loadInfo(trans, webUserDialog.getWebUser());

                long webMenuDialogID = rs.getLong(++index);
                if (rs.wasNull())
                    webUserDialog.setWebMenuDialog(null);
                else
                    webUserDialog.setWebMenuDialog(new WebMenuDialog(webMenuDialogID));

                pdWebMenuDialog.loadInfo( trans, webUserDialog.getWebMenuDialog() );
                // The menu group passed here is taken from the menu dialog that the previous line
                // loaded, so these two calls must stay in this order.
                pdWebMenuGroup.loadInfo( trans, webUserDialog.getWebMenuDialog().getWebMenuGroup() );              

                webUserDialog.setReportLayoutParameter(rs.getString(++index));
                webUserDialog.setSystemUserID(rs.getLong(++index));
                webUserDialog.setTimestamp(rs.getTimestamp(++index));
                
                // With onlyDTO the list holds DTOWebUserDialog objects built from the entity;
                // otherwise it holds the WebUserDialog entities themselves, so the element type
                // depends on the criteria.
                if ( onlyDTO )
                    al.add( DTOWebUserDialog.createDTOWebUserDialog( webUserDialog ) );
                else
                    al.add( webUserDialog );
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.close();
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }

        return al;
    }

    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#getAllWebDialogs(Transaction, long)
     */
    @SuppressWarnings("unchecked")
    public ArrayList getAllWebDialogs(Transaction trans, long webUserID)
            throws ServerArchipelException
    {
        // Returns one DTO for each dialog assigned to the given web user, with group and dialog
        // descriptions in the user's language and a second group description in the plant's
        // language.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        DTOWebUserDialog dtoWebUserDialog;
        WEBUser webUser = new WEBUser(webUserID);
        // The web user is loaded first because the query parameters need both its language and its
        // plant's language.
        pdWebUser.load(webUser);
        
        try
        {
            // The inner join to plant drops any web user with no matching plant row, so such a
            // user gets an empty list.
            String sqlStatement = "select wud.WEBUSERDIALOG_ID,\n"+
                   "       (select wmgd.description\n"+
                   "          from webmenugroup_desc wmgd\n"+
                   "         where wmgd.webmenugroup_id = wmg.webmenugroup_id\n"+
                   "           and wmgd.language_id = ?),\n"+
                   "       (select wmgd.description\n"+
                   "          from webmenugroup_desc wmgd\n"+
                   "         where wmgd.webmenugroup_id = wmg.webmenugroup_id\n"+
                   "           and wmgd.language_id = ?),\n"+
                   "       wmg.factorydescription,\n"+
                   "       (select wmdd.description\n"+
                   "          from webmenudialog_desc wmdd\n"+
                   "         where wmdd.webmenudialog_id = wmd.webmenudialog_id\n"+
                   "           and wmdd.language_id = ?),\n"+
                   "       d.code,\n"+
                   "       d.endescription,\n"+
                   "       wmd.active,\n"+
                   "       wud.WEBMENUDIALOG_ID,\n"+
                   "       wud.SYSTEMUSER_ID,\n"+
                   "       wud.TIMESTAMP\n"+
                   "  from WEBUSERDIALOG wud\n"+
                   "  join(webmenudialog wmd\n"+
                   "  join webmenugroup wmg\n"+
                   "    on wmd.webmenugroup_id = wmg.webmenugroup_id) on wud.webmenudialog_id = wmd.webmenudialog_id\n"+
                   "  join dialogs d on wmd.dialog_id = d.dialog_id  \n"+
                   "  join(webuser wu\n"+
                   "  join plant p\n"+
                   "    on wu.plant_id = p.plant_id) on wud.webuser_id = wu.webuser_id\n"+
                   " where wu.webuser_id = ?\n"+
                   " order by wmg.sequencenumber, wmd.sequencenumber";

            stmt = con.prepareStatement( sqlStatement );
            // Parameter order follows the SQL: 1 is the user language for the group text, 2 the
            // plant language for the second group text, 3 the user language for the dialog text, 4
            // the web user id.
            stmt.setLong(1, webUser.getLanguage().getID());
            stmt.setLong(2, webUser.getPlant().getLanguage().getID());
            stmt.setLong(3, webUser.getLanguage().getID());
            stmt.setLong(4, webUserID);

            rs = stmt.executeQuery();
            al = new ArrayList( rs.getFetchSize() );
            while ( rs.next() )
            {
                int index = 1;
                // index is post-incremented, so the reads run over columns 1 to 11 in select
                // order: id, group text, group text in the plant language, group factory text,
                // dialog text, code, English text, active flag, menu dialog id, system user,
                // timestamp.
                dtoWebUserDialog = new DTOWebUserDialog(rs.getLong(index++));
                String desc1 = null;

                // Set web menu group description
                desc1 = rs.getString(index++);
                // A group with no description in a language leaves the matching DTO field unset
                // instead of writing null.
                if ( !rs.wasNull() )
                    dtoWebUserDialog.setMenuGroup(desc1); 

                String desc2 = null;
                desc2 = rs.getString(index++);
                if ( !rs.wasNull() )
                    dtoWebUserDialog.setMenuGroup2(desc2); 

                // Get factory description of web menu group
                String webMenuGroupFactDesc = rs.getString( index++ );
                if ( !rs.wasNull() )
                    dtoWebUserDialog.setFactoryDescription( webMenuGroupFactDesc );

                // Set web menu dialog description
                String wmdDesc = null;          
                wmdDesc = rs.getString(index++); //dialog
                // The dialog description has no null check, so a missing translation is stored as
                // null.
                dtoWebUserDialog.setDialog(wmdDesc);
                    dtoWebUserDialog.setDialogCode(rs.getString(index++)); //dialog code
                dtoWebUserDialog.setDialogFactoryDescription(rs.getString(index++));

                // The active flag counts as true only for the exact string "Y"; any other value,
                // such as "N", gives false.
                dtoWebUserDialog.setActive(rs.getString( index++ ).equals( "Y" ));
                
                dtoWebUserDialog.setWebMenuDialogID(rs.getLong(index++));
                // Every DTO shares the same language objects taken from the loaded web user rather
                // than values read from the row.
                dtoWebUserDialog.setWebUserLanguage( webUser.getLanguage() );
                dtoWebUserDialog.setWebUserPlantLanguage( webUser.getPlant().getLanguage() );
                dtoWebUserDialog.setSystemUserID(rs.getLong(index++));
                dtoWebUserDialog.setTimestamp(rs.getTimestamp(index++));

                al.add( dtoWebUserDialog );
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.close();
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }
        
        return al;
    }
    
    /**
     * @see obvatia.dal.PersistenceDelegate#loadInfo(Connection, PreparedStatement, PersistentObject)
     */
    public void loadInfo( Connection conn, PreparedStatement stmt, WebUserDialog po )
            throws Exception
    {
        // Fills an existing WebUserDialog from a statement prepared with the single-record select;
        // the object's id is bound as the only parameter.
        int index = 1;
        WebUserDialog webUserDialog = po;
        stmt.setLong( 1, webUserDialog.getID() );
        
        ResultSet rs = null;

        try
        {
            rs = stmt.executeQuery();
            // A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, so
            // callers can tell it apart from other database errors.
            if ( !rs.next() )
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );
            // Column 1 is the id the object already holds, so reading starts at column 2.
            index = 2;
            long webUserID = rs.getLong(index++);
            // NULL foreign keys become null references, not objects with id 0.
            if (rs.wasNull())
                webUserDialog.setWebUser(null);
            else
                webUserDialog.setWebUser(new WEBUser(webUserID));

            long webMenuDialogID = rs.getLong(index++);
            if (rs.wasNull())
                webUserDialog.setWebMenuDialog(null);
            else
                webUserDialog.setWebMenuDialog(new WebMenuDialog(webMenuDialogID));
                          
            webUserDialog.setReportLayoutParameter(rs.getString(index++));
            webUserDialog.setSystemUserID(rs.getLong(index++));
            webUserDialog.setTimestamp(rs.getTimestamp(index++));
        }
        finally
        {
            // Only the result set is closed here; the statement belongs to the caller.
            if ( rs != null )
                rs.close();
        }
    }
    

    /**
     * @see obvatia.dal.PersistenceDelegate#loadDetails(Transaction, PersistentObject)
     */
    public void loadDetails( Transaction trans, WebUserDialog po ) 
    	throws ServerArchipelException
    {
    	WebUserDialog webUserDialog = po;
    	
    	// Fills the referenced menu dialog, then the group taken from it; the second call depends
    	// on the first having set the group.
    	pdWebMenuDialog.loadInfo( trans, webUserDialog.getWebMenuDialog() );
        pdWebMenuGroup.loadInfo( trans, webUserDialog.getWebMenuDialog().getWebMenuGroup() );        
    }
    
    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#updateWebUserDialog(Transaction, WebUserDialog)
     */
    public void updateWebUserDialog(Transaction trans, WebUserDialog wud )
            throws ServerArchipelException
    {
        // Changes only the report layout parameter, finding the row by the web user and menu
        // dialog pair instead of by WEBUSERDIALOG_ID.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;

        try
        {
            String sqlStatement = "update webuserdialog " +
                                  " set reportlayoutparameter = ? " +
                                  "where webuser_id = ? and webmenudialog_id = ?";

            stmt = con.prepareStatement( sqlStatement );
            stmt.setString( 1, wud.getReportLayoutParameter() );
            stmt.setLong( 2, wud.getWebUser().getID() );
            stmt.setLong( 3, wud.getWebMenuDialog().getID() );
        
            // The row count is not checked, so when no row matches the pair nothing changes and no
            // error is raised; the system user and timestamp columns are left as they were.
            stmt.executeUpdate();               
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }       
    }
    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#addDialogToWebUsers(Transaction, long, long, boolean)
     */
    public void addDialogToWebUsers(Transaction trans, long webMenuGroupID, long webMenuDialogID, boolean allWebUsers)
            throws ServerArchipelException
    {
        // Creates a WEBUSERDIALOG row for the given menu dialog for each web user that lacks one,
        // either for all such users or only for those who already have another dialog of the same
        // menu group.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        
        try
        {
           // The NOT EXISTS condition skips users who already hold the dialog, so a repeated call
           // adds no duplicate rows.
           String sqlStatement = 
              "select wu.webuser_id\n"+
              "  from webuser wu\n"+
              "   where not exists (select 1\n"+
              "                     from webuserdialog wud\n"+
              "                    where wud.webuser_id = wu.webuser_id\n"+
              "                      and wud.webmenudialog_id = ?)";

           // Example: group 5 holds dialogs 10 and 11; adding dialog 11 with allWebUsers false
           // gives it to a user who has dialog 10, but not to a user who has no dialog of group 5.
           if (!allWebUsers)
           {
              sqlStatement = sqlStatement +
                             " and exists (select 1\n"+
                             "                 from webuserdialog wud, webmenudialog wmd\n"+
                             "                where wmd.webmenudialog_id = wud.webmenudialog_id\n"+
                             "                  and wud.webuser_id = wu.webuser_id\n"+
                             "                  and wmd.webmenudialog_id != ?\n"+                        
                             "                  and wmd.webmenugroup_id = ?)\n";
           }
            stmt = con.prepareStatement( sqlStatement );
            // Parameters 2 and 3 exist only in the restricted variant, so they are bound only when
            // that text was appended.
            stmt.setLong(1, webMenuDialogID);
            if (!allWebUsers)
            {
                stmt.setLong(2, webMenuDialogID);
                stmt.setLong(3, webMenuGroupID);
            }
            rs = stmt.executeQuery();
            al = new ArrayList( rs.getFetchSize() );
            while ( rs.next() )
            {
            	// Each missing pair is inserted through the inherited create on the same
            	// transaction, so the new rows commit or roll back together with the caller's
            	// work.
            	create(trans, new WebUserDialog(rs.getLong(1), webMenuDialogID));
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( stmt != null )
                    stmt.close();
                if ( rs != null )
                    rs.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }   
    }
    
    /**
     * Binds one WebUserDialog into either the insert or the update statement; the two share the
     * value order and differ only in the leading id on insert and the trailing WHERE id on update.
     */
    public long createOrStore( Connection conn, PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation )
            throws Exception
    {
        // id stays 0 for an update, so store callers get 0 back and only create returns the new
        // key.
        long id = 0;
        int index = 1;
        int rows;
        WebUserDialog webUserDialog = (WebUserDialog)po;
        if ( createOperation )
        {
            try
            {
                // On create the key comes from getTableNextID for WEBUSERDIALOG and is written
                // back to the object before binding, so the caller's object carries its new id
                // afterwards.
                id = getTableNextID( conn, "WEBUSERDIALOG" );
            }
            catch ( Exception ex )
            {
                // Any failure to get the next id is turned into an SQLException with a localized
                // message; the original exception is not attached.
                throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID" ) );
            }
            webUserDialog.setID(id);
            stmt.setLong( index, webUserDialog.getID() );
            index++;            
        }
       // Example of index: on create the id uses parameter 1, so web user is 2 and timestamp 6; on
       // update web user is 1, timestamp 5, and the WHERE id falls on 6.
       if (webUserDialog.getWebUser() == null)
            stmt.setNull( index, Types.NUMERIC );
        else
            stmt.setLong( index, webUserDialog.getWebUser().getID() );
        index++;
        
        if (webUserDialog.getWebMenuDialog() == null)
            stmt.setNull( index, Types.NUMERIC );
        else
            stmt.setLong( index, webUserDialog.getWebMenuDialog().getID() );        
        index++;
        
        stmt.setString( index, webUserDialog.getReportLayoutParameter() );
        index++;            

        // The system user passed in and the current server time are written on every create and
        // store; these are the same columns the row-lock statement reads back.
        stmt.setLong( index, sysUserID );
        index++;            
        
        stmt.setTimestamp( index, new java.sql.Timestamp( System.currentTimeMillis() ) );
        index++;            
              
        // WHERE - Clause
        if ( !createOperation )
        {
            // For an update, the id read from the object fills the last placeholder, the WHERE
            // clause.
            stmt.setLong( index, po.getID() );
        }

        rows = stmt.executeUpdate();

        // An update that matches no row raises NO_DATA_FOUND; an insert's count is not checked.
        if ( !createOperation && rows == 0 )
            throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND );

        return id;
    }

    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#getAllLicensedWebDialogs(Transaction, WEBUser)
     */
    @SuppressWarnings("unchecked")
    public ArrayList getAllLicensedWebDialogs(Transaction trans, WEBUser webUser)
            throws ServerArchipelException
    {
        // Lists every menu dialog with its group and descriptions, keeping only the dialogs whose
        // code appears in the license list for the web user's plant.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        WebMenuDialog webmenudialog;
       
        try
        {
           String sqlStatement = 
              "select wmd.webmenudialog_id,\n"+
              "       wmg.webmenugroup_id,\n"+
              "       wmg.remark, \n"+
              "       (select wmgd.description\n"+
              "          from webmenugroup_desc wmgd\n"+
              "         where wmgd.webmenugroup_id = wmg.webmenugroup_id\n"+
              "           and wmgd.language_id = ?),\n"+
              "       (select wmgd.description\n"+
              "          from webmenugroup_desc wmgd\n"+
              "         where wmgd.webmenugroup_id = wmg.webmenugroup_id\n"+
              "           and wmgd.language_id = ?),\n"+
              "       wmg.factorydescription,\n"+
              "       (select wmdd.description\n"+
              "          from webmenudialog_desc wmdd\n"+
              "         where wmdd.webmenudialog_id = wmd.webmenudialog_id\n"+
              "           and wmdd.language_id = ?),\n"+
              "       d.endescription,\n"+
              "       d.code\n"+
              "  from webmenudialog wmd\n"+
              "  join webmenugroup wmg on wmd.webmenugroup_id = wmg.webmenugroup_id\n"+
              "  join dialogs d on wmd.dialog_id = d.dialog_id\n"+
              " order by wmg.sequencenumber, wmd.sequencenumber";

           // The license list needs only the plant id, which is why it can be fetched before the
           // plant is loaded.
           ArrayList licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(webUser.getPlant().getID());
           // The plant is loaded so that its language is available for parameter 2 below.
           pdPlant.load(trans, webUser.getPlant());
           boolean bIsLicensed = false;
           
           stmt = con.prepareStatement( sqlStatement );
           // Parameters 1 and 3 bind the web user's language and parameter 2 the plant's language,
           // in the same order as the three description subqueries.
           stmt.setLong(1, webUser.getLanguage().getID());
           stmt.setLong(2, webUser.getPlant().getLanguage().getID());
           stmt.setLong(3, webUser.getLanguage().getID());
           rs = stmt.executeQuery();
           al = new ArrayList( rs.getFetchSize() );
           while ( rs.next() )
           {
              int index = 1;
              bIsLicensed = false;
              // Columns are read in select order: menu dialog id, group id, group remark, group
              // text in the user language, group text in the plant language, group factory text,
              // dialog text, English dialog text, code.
              webmenudialog = new WebMenuDialog(rs.getLong(index++));
              webmenudialog.setWebMenuGroup(new WebMenuGroup(rs.getLong(index++)));
              webmenudialog.getWebMenuGroup().setRemark(rs.getString(index++));
              String desc1 = null;

              // Set web menu group description of web user language
              desc1 = rs.getString(index++);
              // Group descriptions are added only for languages that have a text, so a group may
              // end up with zero, one or two descriptions.
              if ( !rs.wasNull() )
                 webmenudialog.getWebMenuGroup().addDescription(new DescriptionObject('X', webUser.getLanguage(), desc1)); 

              String desc2 = null;

              // Set web menu group description of web user plant language
              desc2 = rs.getString(index++);
              if ( !rs.wasNull() )
                 webmenudialog.getWebMenuGroup().addDescription(new DescriptionObject('X', webUser.getPlant().getLanguage(), desc2)); 

              // Get factory description of web menu group
              String webMenuGroupFactDesc = rs.getString( index++ );
              if ( !rs.wasNull() )
                  webmenudialog.getWebMenuGroup().setFactoryDescription( webMenuGroupFactDesc );

              // Set web menu dialog description of web user language
              String wmdDesc = null;
              wmdDesc = rs.getString(index++);
              if ( !rs.wasNull() )
                 webmenudialog.addDescription(new DescriptionObject( 'X', webUser.getLanguage(), wmdDesc));
              
              // Set dialog        
              webmenudialog.setDialog(new Dialogs());
              webmenudialog.getDialog().setDescription(rs.getString(index++)); //dialog english description
              webmenudialog.getDialog().setCode(rs.getString(index++)); //dialog code
              
              // A linear search over the license list for each row; a row whose code is null never
              // matches, so it is left out.
              Iterator it = licensedDialogs.iterator();
              while (it.hasNext())
              {
            	  Dialogs dLic = (Dialogs)it.next();
            	  if ( dLic.getCode().equals(webmenudialog.getDialog().getCode()) )
            	  {
            		  bIsLicensed = true;
            		  break;
            	  }
              }
              
              // Unlicensed dialogs are skipped, but their rows have already been read and built,
              // so every menu dialog is fetched whatever the license.
              if (bIsLicensed)
                  al.add(webmenudialog);
           }           
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.close();
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }        
        return al;
    }

    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#getWebUsersPerWebDialog(Transaction, long, boolean)
     */
    @SuppressWarnings("unchecked")
    public ArrayList<DTOWebUserPerDialog> getWebUsersPerWebDialog(Transaction trans, long webMenuDialogID, boolean onlyActive)
            throws ServerArchipelException
    {
        // Lists the web users that hold a given menu dialog, with login, active flag, a customer
        // name summary, the name of the user's system user, and the web user's timestamp.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<DTOWebUserPerDialog> al = null;
        DTOWebUserPerDialog dtoWebUserDlg = null;
       
        
        try
        {
           // The customer subquery uses ROWNUM = 1, so it returns one arbitrary customer name; the
           // code below uses it only when the count is exactly 1.
           String sqlStatement = "SELECT wu.loginname,\n"+
                                 "       wu.active,\n"+
                                 "       (SELECT COUNT(c.customer_id)\n"+
                                 "          FROM WEBUSERCUSTOMER WC, CUSTOMER C\n"+
                                 "         WHERE WC.WEBUSER_ID = wud.webuser_id\n"+
                                 "           AND WC.CUSTOMER_ID = C.CUSTOMER_ID) AS nrCustomers,\n"+
                                 "       (SELECT C.NAME\n"+
                                 "          FROM WEBUSERCUSTOMER WC, CUSTOMER C\n"+
                                 "         WHERE WC.WEBUSER_ID = wud.webuser_id\n"+
                                 "           AND WC.CUSTOMER_ID = C.CUSTOMER_ID\n"+
                                 "           AND ROWNUM = 1) AS CustName,\n"+
                                 "       su.username,\n"+
                                 "       wu.timestamp\n"+
                                 "  FROM webuserdialog wud, webuser wu, systemuser su\n"+
                                 " WHERE wud.webmenudialog_id = ?\n"+
                                 "   AND wud.webuser_id = wu.webuser_id\n"+
                                 "   and wu.systemuser_id = su.systemuser_id";
           
           // With onlyActive, only web users whose active flag is 'Y' are returned.
           if (onlyActive)
              sqlStatement += " AND wu.active = 'Y'";

           stmt = con.prepareStatement( sqlStatement );
           stmt.setLong(1, webMenuDialogID);
           rs = stmt.executeQuery();
           al = new ArrayList<DTOWebUserPerDialog>( rs.getFetchSize() );
           while ( rs.next() )
           {  
              dtoWebUserDlg = new DTOWebUserPerDialog();
              dtoWebUserDlg.setWebUserLoginName(rs.getString(1));
              dtoWebUserDlg.setActive( rs.getString( 2 ).equals( "Y" ));
              int nrOfCustomers = rs.getInt(3);
              // Customer summary: with 0 customers the name stays unset, with 1 the single name is
              // used, and with more than one the fixed marker "ABSMultipleCustomers" is stored
              // instead of a name.
              if ( nrOfCustomers == 1 )
                 dtoWebUserDlg.setCustomerName(rs.getString(4));
              else if ( nrOfCustomers > 1 )
                 dtoWebUserDlg.setCustomerName("ABSMultipleCustomers");
              dtoWebUserDlg.setSysUserName(rs.getString(5));
              
              dtoWebUserDlg.setTimestamp(rs.getTimestamp(6));
              
              al.add(dtoWebUserDlg);
           }           
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.close();
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }        
        return al;
    }

    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#getWebMenuDialogs(Transaction, long)
     */
    @SuppressWarnings("unchecked")
    public ArrayList<WebMenuGroup> getWebMenuDialogs(Transaction trans, long webUserID)
            throws ServerArchipelException
    {
        // Builds the menu tree for a web user: active dialogs in active groups, each grouped under
        // a WebMenuGroup that is created the first time its label appears.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<WebMenuGroup> al = null;
        Dialogs dialog;
        WebMenuGroup wmg = null;
        WebMenuGroup currentWebMenuGroup = null;
        WebMenuDialog webMenuDialog;
        boolean found = false;
       
        try
        {
           // nvl gives the user-language text when one exists and otherwise the factory or English
           // text; the WHERE repeats both nvl expressions so rows with neither text are left out.
           String sqlStatement = "select d.dialog_id, d.code dialogcode,\n"+
                                 "       wmg.factorydescription,\n"+
                                 "       nvl((select wmgd.description\n"+
                                 "             from webmenugroup_desc wmgd\n"+
                                 "            where wmgd.webmenugroup_id = wmg.webmenugroup_id\n"+
                                 "              and wmgd.language_id = wu.language_id),\n"+
                                 "           wmg.factorydescription) menu_group,\n"+
                                 "       nvl((select wmdd.description\n"+
                                 "             from webmenudialog_desc wmdd\n"+
                                 "            where wmdd.webmenudialog_id = wmd.webmenudialog_id\n"+
                                 "              and wmdd.language_id = wu.language_id),\n"+
                                 "           d.endescription) menu_item\n"+
                                 "       , wmd.webmenudialog_id, wmd.bianalysis \n"+
                                 "  from webuserdialog wud,\n"+
                                 "       webmenudialog wmd,\n"+
                                 "       webmenugroup  wmg,\n"+
                                 "       dialogs       d,\n"+
                                 "       webuser       wu\n"+
                                 " where wud.webuser_id = wu.webuser_id\n"+
                                 "   and wu.webuser_id = ?\n"+
                                 "   and wmd.webmenudialog_id = wud.webmenudialog_id\n"+
                                 "   and wmg.webmenugroup_id = wmd.webmenugroup_id\n"+
                                 "   and d.dialog_id = wmd.dialog_id\n"+
                                 "   and wmd.active = 'Y'\n"+
                                 "   and wmg.active = 'Y'\n"+
                                 "   and nvl((select wmgd.description\n"+
                                 "             from webmenugroup_desc wmgd\n"+
                                 "            where wmgd.webmenugroup_id = wmg.webmenugroup_id\n"+
                                 "              and wmgd.language_id = wu.language_id),\n"+
                                 "           wmg.factorydescription) is not null\n"+
                                 "   and nvl((select wmdd.description\n"+
                                 "             from webmenudialog_desc wmdd\n"+
                                 "            where wmdd.webmenudialog_id = wmd.webmenudialog_id\n"+
                                 "              and wmdd.language_id = wu.language_id),\n"+
                                 "           d.endescription) is not null\n"+
                                 " order by wmg.sequencenumber, wmd.sequencenumber";

           stmt = con.prepareStatement( sqlStatement );
           stmt.setLong(1, webUserID);
           rs = stmt.executeQuery();
           al = new ArrayList<WebMenuGroup>( rs.getFetchSize() );
           while ( rs.next() )
           {
              int idx = 1;
              // Select order: dialog id, code, group factory text (desc2), group label with nvl
              // applied (desc3), dialog label, menu dialog id, bi analysis.
              dialog = new Dialogs(rs.getLong(idx++));
              dialog.setCode(rs.getString(idx++));
              String desc2 = rs.getString(idx++);
              String desc3 = rs.getString(idx++);
              dialog.setDescription(rs.getString(idx++));

              String wmgFactoryDescription;
              // The grouping key is the label, then the factory text, then "-". Example: label
              // "Reports" with factory "REP" gives "Reports"; both null gives "-".
              wmgFactoryDescription = desc3 == null ? (desc2 == null ? "-" : desc2) : desc3;
              found = false;                            
              
              // Groups are found by comparing the description of each group already built with the
              // key, so two groups with the same label end up merged into one entry.
              Iterator<WebMenuGroup> it = al.iterator();
              while (it.hasNext())
              {
                 currentWebMenuGroup = (WebMenuGroup)it.next();
                 if ( currentWebMenuGroup.getStrDescription().equals(wmgFactoryDescription) )
                 {
                    found = true;
                    break;
                 }
              }
              
              // The menu dialog is built before the group decision because it is added to either
              // the found group or a new one.
              webMenuDialog = new WebMenuDialog(rs.getLong(idx++));
              webMenuDialog.setBiAnalysis(rs.getString(idx++));
              webMenuDialog.setDialog(dialog);
              
              if (found)
              {
                 // Any group found in al was created in the else branch below, which always gives
                 // it a dialog list, so the list here is not null.
                 currentWebMenuGroup.getAllMenuDialogs().add(webMenuDialog);
              }                 
              else
              {
                 // A new group gets the factory text or "-" as its factory description, and the
                 // same fallback label as its single description, with a null language, so later
                 // rows can match it.
                 wmg = new WebMenuGroup();

                 if (desc2 != null)
                    wmg.setFactoryDescription(desc2);
                 else
                    wmg.setFactoryDescription("-");

                 wmg.addDescription(new DescriptionObject( 'X', null, desc3 != null ? desc3 : desc2 == null ? "-" : desc2));
                 if ( wmg.getAllMenuDialogs() == null )
                    wmg.setAllMenuDialogs( new ArrayList<WebMenuDialog>() );

                 wmg.getAllMenuDialogs().add(webMenuDialog);
                 
                 al.add(wmg);
              }
           }           
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.close();
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }        
        return al;
    }
    
    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#loadWebUserDialog(Transaction, WebUserDialog)
     */
    @SuppressWarnings("unchecked")
    public WebUserDialog loadWebUserDialog(Transaction trans, WebUserDialog wud)
            throws ServerArchipelException
    {
        // Looks up the id of the row for the given web user and menu dialog pair and, when found,
        // loads the menu dialog, its group and the web user into the passed object.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        // pdWebUser is replaced here by a new PDWEBUser, and the instance field keeps this object
        // after the method returns.
        pdWebUser = new PDWEBUser();
        
        try
        {
            String sqlStatement = "select WEBUSERDIALOG_ID from WEBUSERDIALOG where WEBUSER_ID = ? AND WEBMENUDIALOG_ID = ? ";

            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, wud.getWebUser().getID());
            stmt.setLong(2, wud.getWebMenuDialog().getID());
            rs = stmt.executeQuery();
            al = new ArrayList( rs.getFetchSize() );
            // If no row matches, the object comes back unchanged; if several match, each is loaded
            // in turn and the last id is kept.
            while ( rs.next() )
            {
            	wud.setID(rs.getLong(1));
            	pdWebMenuDialog.load(trans, wud.getWebMenuDialog());
            	pdWebMenuGroup.load(trans, wud.getWebMenuDialog().getWebMenuGroup());
            	pdWebUser.load(trans, wud.getWebUser());
            }
        }
        catch ( Exception e )
        {
            ExceptionHandlerServer.handle( e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                    rs.close();
                if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }        
        return wud;
    }
    
    /**
     * @see obvatia.dal.applicationaccess.IPDWebUserDialog#deleteWebUserDialog(Transaction, long, long)
     */
    public void deleteWebUserDialog(Transaction trans, long webUserID, long webMenuDialogID)
            throws ServerArchipelException
    {
        // Removes the row for one web user and menu dialog pair; deleting a pair that does not
        // exist affects no rows and raises nothing.
        Connection con = trans.getConnection();
        PreparedStatement stmt = null;

        try
        {
           String sqlStatement = "delete from webuserdialog wud where wud.webuser_id = ? and wud.webmenudialog_id = ?";

            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, webUserID);
            stmt.setLong(2, webMenuDialogID);
            stmt.executeUpdate();
           
        }
        catch ( Exception e )
        {
            // Unlike the other methods, failures here go to handleWithLogOnly instead of handle.
            ExceptionHandlerServer.handleWithLogOnly( e, null );
        }
        finally
        {
            try
            {
               if ( stmt != null )
                    stmt.close();
            }
            catch ( Exception e )
            {
                ExceptionHandlerServer.handle( e );
            }
        }        
    }
    
    /**
     * @see obvatia.dal.PersistenceDelegate#create(Connection, PreparedStatement, PersistentObject, long)
     */
    public long create( Connection conn, PreparedStatement stmt, WebUserDialog po, long sysUserID )
            throws Exception
    {
        // create and store only pick the mode of createOrStore; the statement passed in must match
        // that mode.
        return createOrStore( conn, stmt, po, sysUserID, true );    
   }

    /**
     * @see obvatia.dal.PersistenceDelegate#store(Connection, PreparedStatement, PersistentObject, long)
     */
    public void store( Connection conn, PreparedStatement stmt, WebUserDialog po, long sysUserID )
            throws Exception
    {
        createOrStore( conn, stmt, po, sysUserID, false );
    }

   /**
     * @see obvatia.dal.PersistenceDelegate#getSQLSelectAll()
     */
    private static String getSQLSelectAll()
    {
        // Selects the six entity columns plus both sequence numbers for ordering; the trailing
        // "where 0=0" lets getCollection append conditions with AND.
        return "select wud.WEBUSERDIALOG_ID,\n"+
               "       wud.WEBUSER_ID,\n"+
               "       wud.WEBMENUDIALOG_ID,\n"+
               "       wud.REPORTLAYOUTPARAMETER,\n"+
               "       wud.SYSTEMUSER_ID,\n"+
               "       wud.TIMESTAMP,\n"+
               "       wmg.sequencenumber,\n"+
               "       wmd.sequencenumber\n"+
               "  from WEBUSERDIALOG wud\n"+
               "  join(webmenudialog wmd\n"+
               "  join webmenugroup wmg\n"+
               "    on wmd.webmenugroup_id = wmg.webmenugroup_id) on wud.webmenudialog_id = wmd.webmenudialog_id where 0=0 \n";
    }
    /**
     * @see obvatia.dal.PersistenceDelegate#getSQLSelectOneRecord()
     */
    private static String getSQLSelectOneRecord()
    {
        // Column order here fixes the indexes that loadInfo reads, with the id first and skipped.
        return "select WEBUSERDIALOG_ID, WEBUSER_ID, WEBMENUDIALOG_ID, REPORTLAYOUTPARAMETER, SYSTEMUSER_ID, TIMESTAMP from WEBUSERDIALOG where WEBUSERDIALOG_ID = ?" ;
    }
    
    /**
     * @see obvatia.dal.PersistenceDelegate#getSQLInsert()
     */
    private static String getSQLInsert()
    {
        // Six columns, matching the six values createOrStore binds when creating.
        return "insert into WEBUSERDIALOG (WEBUSERDIALOG_ID, WEBUSER_ID, WEBMENUDIALOG_ID, REPORTLAYOUTPARAMETER, SYSTEMUSER_ID, TIMESTAMP )" +
               " values ( " + getParams(6) + " )";
    }

    /**
     * @see obvatia.dal.PersistenceDelegate#getSQLUpdate()
     */
    private static String getSQLUpdate()
    {
        // The WHERE id is the sixth placeholder, which createOrStore fills last when storing.
        return "update WEBUSERDIALOG set WEBUSER_ID = ?, WEBMENUDIALOG_ID = ?, REPORTLAYOUTPARAMETER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where WEBUSERDIALOG_ID = ? ";
    }

    /**
     * @see obvatia.dal.PersistenceDelegate#getSQLDelete()
     */
    private static String getSQLDelete()
    {
        return "delete from WEBUSERDIALOG where WEBUSERDIALOG_ID = ? ";
    }

    /**
     * @see obvatia.dal.PersistenceDelegate#getLockAndGetUpdateInfo()
     */
    private static String getLockAndGetUpdateInfo()
    {
        // Both variants lock the selected row until the transaction ends. Oracle uses FOR UPDATE,
        // and other servers use the updlock/holdlock/rowlock table hint.
        if ( isOracleServer() )
            return "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERDIALOG where WEBUSERDIALOG_ID = ? for update ";
        return "select SYSTEMUSER_ID, TIMESTAMP from WEBUSERDIALOG with (updlock,holdlock,rowlock) where WEBUSERDIALOG_ID = ? ";
    }


    /**
     * @see obvatia.dal.PersistenceDelegate#getDBColumnByProperty(String)
     */
    public String getDBColumnByProperty( String property )
    {
        // Only "webUser" maps to a column; any other property name, such as "webMenuDialog",
        // throws IllegalArgumentException.
        if ( property.equals( "webUser" ) )
        {
            return "webuser_id";
        }
        throw new IllegalArgumentException( "Wrong property : " + property );
    }
    
    @SuppressWarnings("unchecked")
    public boolean existsNotLicensedDialogsForPlant(Transaction trans, WEBUser webUser)
        throws ServerArchipelException
    {
         // Reports whether the web user holds at least one dialog whose code is not in the license
         // list for the user's plant.
         Connection con = trans.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         boolean exists = false;
        
         try
         {
            // The dialog code comes from a subquery, so a dialog with no dialogs row yields a null
            // code, which counts as unlicensed below.
            String sqlStatement = "select wmd.dialog_id,(select d.code from dialogs d where d.dialog_id = wmd.dialog_id)\n"+ 
                                  "from webuserdialog wud, webmenudialog wmd\n"+
                                  "where wud.webuser_id = ?\n"+
                                  "and wud.webmenudialog_id = wmd.webmenudialog_id";
 
            ArrayList licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(webUser.getPlant().getID());
            // The plant is loaded here, but the query and checks below use only the plant id and
            // the license list.
            pdPlant.load(trans, webUser.getPlant());
            boolean bIsLicensed = false;

            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, webUser.getID());
            rs = stmt.executeQuery();
            String code = null;
            while ( rs.next() )
            {
               int index = 1;
               bIsLicensed = false;
               code = rs.getString(2);
               Iterator it = licensedDialogs.iterator();
               while (it.hasNext())
               {
             	  Dialogs dLic = (Dialogs)it.next();
             	  if ( dLic.getCode().equals(code) )
             	  {
             		  bIsLicensed = true;
             		  break;
             	  }
               }

               // The loop stops at the first unlicensed dialog, since one is enough to answer
               // true; with no rows the result stays false.
               if (!bIsLicensed)
               {
                 exists = true;
                 break;
               }
            }           
         }
         catch ( Exception e )
         {
            ExceptionHandlerServer.handle( e );
         }
         finally
         {
            try
            {
               if ( rs != null )
                  rs.close();
               if ( stmt != null )
                  stmt.close();
            }
            catch ( Exception e )
            {
               ExceptionHandlerServer.handle( e );
            }
         }        
         return exists;        
    }
    
    @SuppressWarnings("unchecked")
    public void deleteNotLicensedDialogsForPlant(Transaction trans, WEBUser webUser)
        throws ServerArchipelException
    {
         // Deletes the web user's rows whose dialog code is not licensed for the user's plant,
         // first collecting the dialog ids with the same check as existsNotLicensedDialogsForPlant
         // and then running one delete.
         Connection con = trans.getConnection();
         PreparedStatement stmt = null;
         ResultSet rs = null;
         // Collects unlicensed dialog ids as a comma-separated list; values are longs, so only
         // digits and commas go into the SQL text.
         StringBuilder dialogs = new StringBuilder("");

         try
         {
            String sqlStatement = "select wmd.dialog_id,(select d.code from dialogs d where d.dialog_id = wmd.dialog_id)\n"+ 
                                  "from webuserdialog wud, webmenudialog wmd\n"+
                                  "where wud.webuser_id = ?\n"+
                                  "and wud.webmenudialog_id = wmd.webmenudialog_id";
 
            ArrayList licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(webUser.getPlant().getID());
            pdPlant.load(trans, webUser.getPlant());
            boolean bIsLicensed = false;

            stmt = con.prepareStatement( sqlStatement );
            stmt.setLong(1, webUser.getID());
            rs = stmt.executeQuery();
            String code = null;
            long id = 0;
            while ( rs.next() )
            {
               int index = 1;
               bIsLicensed = false;
               id =  rs.getLong(1);
               code = rs.getString(2);
               Iterator it = licensedDialogs.iterator();
               while (it.hasNext())
               {
             	  Dialogs dLic = (Dialogs)it.next();
             	  if ( dLic.getCode().equals(code) )
             	  {
             		  bIsLicensed = true;
             		  break;
             	  }
               }

               if (!bIsLicensed)
               {
                    // A dialog id can repeat if the user holds several menu dialogs for it;
                    // repeats are harmless inside the IN list.
                    dialogs.append(id + ",");
               }
           }
           // Closing the select statement also closes its result set, per JDBC; the finally block
           // then closes whichever statement stmt holds last, and closing an already closed one
           // has no effect.
           stmt.close();

           // With no unlicensed dialogs no delete is run. Example: ids 12 and 15 build "12,15,",
           // and the trailing comma is removed to give "in ( 12,15 )".
           if (dialogs.length() > 0)
           {
               // The delete matches every menu dialog that uses one of the listed dialog ids,
               // restricted to this web user only.
               sqlStatement = "delete from webuserdialog wud \n"+
                              "where wud.webmenudialog_id in \n"+
                              "(select wmd.webmenudialog_id from webmenudialog wmd where wmd.dialog_id in ( \n"+
                              dialogs.delete(dialogs.length() - 1, dialogs.length()) +
                              "))\n"+
                              "and wud.webuser_id = ?";
           
               stmt = con.prepareStatement(sqlStatement);
               stmt.setLong(1, webUser.getID());
               stmt.executeUpdate();
           }
         }
         catch ( Exception e )
         {
            ExceptionHandlerServer.handle( e );
         }
         finally
         {
            try
            {
               if ( rs != null )
                  rs.close();
               if ( stmt != null )
                  stmt.close();
            }
            catch ( Exception e )
            {
               ExceptionHandlerServer.handle( e );
            }
         }        
    }
}
