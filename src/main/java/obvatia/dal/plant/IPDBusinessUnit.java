/*
 * Declares the business-unit persistence contract. It adds lookups by plant, stop, route control,
 * distribution point and customer activities to the generic operations inherited for BusinessUnit,
 * along with sequence handling and SFTP password changes. Nearly every method takes a Transaction
 * first, so callers run it inside work they already opened. The exception is
 * getAllAvailableBusinessUnitsForColor, which takes a plain Connection. Failures surface as
 * ServerArchipelException, except in existsSequence, which throws SQLException directly.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Typed to BusinessUnit, so the inherited generic operations read and write BusinessUnit objects
 * without casts.
 */
public interface IPDBusinessUnit extends IPersistenceDelegate<BusinessUnit> 
{
   /**
    * The result is a primitive long, so there is no null result. How an unknown business unit is
    * reported is left to the implementation.
    */
   public long getPlantIdForBusinessUnitId( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   /**
    * The overload that takes checkForOR adds one flag to this same lookup. Keep both in step when
    * the selection changes.
    */
   public ArrayList<BusinessUnit> getCollectionPerSystemUser( Transaction trans ) throws ServerArchipelException;

   /**
    * Returns a raw ArrayList, so the signature does not fix the element type and callers must cast
    * each element.
    */
   public ArrayList getCollectionPerSystemUserForSelectionField( Transaction trans ) throws ServerArchipelException;

   /**
    * The same per-user kind of lookup, narrowed to the plant given by plantID.
    */
   public ArrayList getCollectionPerSystemUserAndPlant( Transaction trans, long plantID ) throws ServerArchipelException;

   /**
    * Returns nothing; any loaded values must land on the BusinessUnit object passed in.
    */
   public void loadInfoForPrintQueue( Transaction trans, BusinessUnit businessUnit ) throws ServerArchipelException;

   /**
    * Takes two independent string ranges, one on plant code and one on business unit code, each
    * given by a minimum and a maximum.
    */
   public ArrayList getAllBUPerSystemUser( Transaction trans, String minPlantCode, String maxPlantCode, String minBUCode, String maxBUCode ) throws ServerArchipelException;

   public void removeBusinessUnitActivities( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   /**
    * The buCode is passed as a String, while minSeqValue and maxSeqValue are numbers.
    */
   public void createSequence( Transaction trans, String sequenceName, String buCode, long minSeqValue, long maxSeqValue ) throws ServerArchipelException;

   /**
    * Returns a single BusinessUnit, not a list.
    */
   public BusinessUnit getFirstBusinessUnitOfPlant( Transaction trans, long plantID ) throws ServerArchipelException;

   public boolean hasSequences( Transaction trans, String buCode ) throws ServerArchipelException;

   /**
    * The batch number comes back as a String.
    */
   public String getNextBatchNrInscan( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public BusinessUnit getMinBusinessUnitForPlantCode( Transaction trans, String buCode ) throws ServerArchipelException;

   public BusinessUnit getBusinessUnitOfStop( Transaction trans, long stopID ) throws ServerArchipelException;

   public BusinessUnit getBusinessUnitOfRouteControl( Transaction trans, long routeControlID ) throws ServerArchipelException;

   public ArrayList getAllBUDefinedAsInvoiceForPlant( Transaction trans, long plantID ) throws ServerArchipelException;

   public ArrayList getAllBusinessUnits( Transaction trans ) throws ServerArchipelException;

   public boolean isDeliverToBU( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public ArrayList getAllORDeliverToBU( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   /**
    * Both IDs are business unit IDs of the same type, so swapping the own and deliver-to arguments
    * still compiles but names a different pair.
    */
   public void removeORDeliverToBU( Transaction trans, long Own_Businessunit_ID, long Deliver_To_Businessunit_ID ) throws ServerArchipelException;

   public ArrayList getAllBusinessUnitsOfPlant( Transaction trans, long plantID ) throws ServerArchipelException;

   /**
    * Reports its outcome as a boolean and needs the master password, the old password and a
    * timestamp together.
    */
   public boolean changePasswordForSFTPAccount( Transaction trans, long businessUnitID, String masterPassword, String oldPassword, Timestamp timestamp ) throws ServerArchipelException;

   public BusinessUnit getBusinessUnitOfDistrPoint( Transaction trans, long distrPointID ) throws ServerArchipelException;

   public ArrayList getBUWithSFTPSettingsFilled( Transaction trans, long plant_id ) throws ServerArchipelException;

   public BusinessUnit getBusinessUnitCodeAndDesc( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public BusinessUnit loadBUforCreditCard( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public boolean isInquiryAllowed( Transaction trans, long buID ) throws ServerArchipelException;

   public ArrayList getAllBUDefinedForActivity( Transaction trans, long buID ) throws ServerArchipelException;

   public ArrayList getAllBUsManagingStockForSysUser( Transaction trans ) throws ServerArchipelException;

   public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl( Transaction trans, long routeControlID ) throws ServerArchipelException;

   public BusinessUnit loadMinimalInfo( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public BusinessUnit loadMinimalInfoWithDescription( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   /**
    * Takes a Connection instead of a Transaction, so it can run on any open connection a caller
    * holds.
    */
   public ArrayList getAllAvailableBusinessUnitsForColor( Connection conn, long colorID ) throws ServerArchipelException;

   public ArrayList getAllScrutinyMinNominal( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public boolean checkBUForUserGroup( Transaction trans, long processBU, long internalBU ) throws ServerArchipelException;

   public boolean updateSFTPPasswordWithOldPassword( Transaction trans, long businessUnitID, String oldPassword ) throws ServerArchipelException;

   public ArrayList getBUsFromCustomerActivities( Transaction trans, long customerID ) throws ServerArchipelException;

   public ArrayList getBUsForResidentialRent( Transaction trans, long customerID, long productID ) throws ServerArchipelException;

   public boolean isBusinessUnitForCustomer( Transaction trans, long businessUnitID, long customerID ) throws ServerArchipelException;

   /**
    * This method and the next two share the customer and checkDefaultBU parameters; each adds the
    * other business unit IDs that narrow its result.
    */
   public ArrayList getProcessingBUsFromCustomerActivities( Transaction trans, long customerID, long internalBUID, boolean checkDefaultBU ) throws ServerArchipelException;

   public ArrayList getInternalBUsFromCustomerActivities( Transaction trans, long customerID, long processingBUID, boolean checkDefaultBU ) throws ServerArchipelException;

   public ArrayList getInvoiceBUsFromCustomerActivities( Transaction trans, long customerID, long processingBUID, long internalBUID, boolean checkDefaultBU ) throws ServerArchipelException;

   /**
    * The same lookup as the one-argument getCollectionPerSystemUser, plus the checkForOR flag.
    */
   public ArrayList<BusinessUnit> getCollectionPerSystemUser( Transaction trans, boolean checkForOR ) throws ServerArchipelException;

   public String getDepositStockLocationForBU( Transaction trans, long businessUnitID ) throws ServerArchipelException;

   public ArrayList<BusinessUnit> getCollectionForComboSubcontractor( Transaction trans, int subcontractorValue ) throws ServerArchipelException;

   /**
    * Answers with an int for one business unit and one dayID.
    */
   public int getPrewashDays( Transaction trans, long businessUnitID, int dayID ) throws ServerArchipelException;


   /**
    * Unlike the other methods, it declares java.sql.SQLException, so callers must handle the JDBC
    * exception themselves.
    */
   public boolean existsSequence( Transaction trans, String seqName ) throws java.sql.SQLException;
}
