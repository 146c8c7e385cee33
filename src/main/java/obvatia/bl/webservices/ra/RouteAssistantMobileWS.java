package obvatia.bl.webservices.ra;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dto.ra.BusinessHoursDTO;
import obvatia.dto.ra.ContactDTO;
import obvatia.dto.ra.ContactPersonDTO;
import obvatia.dto.ra.DistributionPointDTO;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDTO;
import obvatia.dto.ra.SafetyDTO;
import obvatia.dto.ra.StopDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class RouteAssistantMobileWS extends RouteAssistantMobileBasicWS {

    public static String MIN_ANDROID_RA_SUPPORTED_VERSION = "1.00";
    public int noOfInv;
    protected boolean updateSTRAIGHTEVENRETURNSTATUS;

    private int settledStops;
    private int undeliveredStops;

    private List<RouteControl> routeControlList;
    /**
     * This starts at the latest date ABSUtil knows, so the first route's driving date always
     * replaces it. A later route replaces it only when strictly earlier, and equal dates keep the
     * current value.
     */
    private Date minRouteDate = ABSUtil.getABSMaxDate();
    private List<Stop> allStopsForAllRoutes = new ArrayList<Stop>();

    public RouteAssistantMobileWS(Session session) throws ServerArchipelException {
        super(session);
    }

    public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser, String plantCode,
            String mobileDeviceCode) throws ServerArchipelException, WebServicesException, Exception {
        Transaction trans = null;
        MobileDeviceDataDTO mobileDeviceDataResponse = new MobileDeviceDataDTO();
        List<Customer> custFromAllRoutesToDownload = null;
        try {
            trans = TransactionManager.getInstance().getTransaction(session);
            this.mobileDeviceCode = mobileDeviceCode;
            validateRequest(trans, plantCode, mobileDeviceCode, mobileUser, operationName);
            this.versionPDA = appVersion;

            // Current plant name and address shown in the RA application
            if (plant != null && plant.getAddress() != null) {
                mobileDeviceDataResponse.setPlantName(plant.getName());
                mobileDeviceDataResponse.setPlantAddress(plant.getAddress().getStreet());
                mobileDeviceDataResponse.setPlantCity(plant.getAddress().getCity());
                mobileDeviceDataResponse.setPlantState(plant.getAddress().getState());
            }

            mobileDeviceDataResponse.setMobileDeviceID(mobileDevice.getID());
            mobileDeviceDataResponse.setAbssoluteVersion(Version.getServerVersion());

            SysUserProfile sysUserProfile = pdSYSUser.findSysUser(trans, mobileUser);
            // The user must exist, because its ID is read without a null check.
            mobileDeviceDataResponse.setSystemUserID(sysUserProfile.getID());

            writeMessage("");
            writeMessage("START " + "downloadAllRouteData for user " + mobileUser + " from plant " + plantCode + " "
                    + "mobile device " + mobileDeviceCode);
            writeMessage("RA version: " + versionPDA);
            writeMessage("Start loading routes, stops, invoices", 2);
            // This must run before the customer, garment ID and delivery steps below. It fills
            // routeControlList and allStopsForAllRoutes, which those steps read. It also throws
            // ERR_ROUTE_002 when the employee has no route controls, which ends the download
            // before any other data is built.
            List<RouteDTO> routeControlDTOList = exportAllRoutesData(trans, mobileDeviceDataResponse);
            mobileDeviceDataResponse.setRouteList(routeControlDTOList);

            writeMessage("End loading routes", 2);

            // RA configuration

            writeMessage("Start loading configs", 2);
            RAMobileExportConfiguration raConfig = new RAMobileExportConfiguration(session, getPlant(), getRaLog());
            mobileDeviceDataResponse.setConfigurationList(raConfig.exportConfigurationInfoForMobileUser(trans));

            writeMessage("End loading configs", 2);

            // List of all reasons
            writeMessage("Start loading reason codes", 2);
            mobileDeviceDataResponse.setReasonCodesList(exportAllReasonCodesData(trans));

            writeMessage("End loading reason codes", 2);
            // Container types and containers are sent only when the KNT module, the RA container
            // module and container recording are all on.
            if (this.hasKNTModuleActive && this.hasRAContainerModule && this.containerRecordingActive) {
                // Container Types
                writeMessage("Start loading container types", 2);

                mobileDeviceDataResponse.setContainerTypeList(exportAllContainerTypesData(trans));
                // Containers
                mobileDeviceDataResponse.setContainerList(exportAllContainerData(trans));

                writeMessage("End loading container types", 2);
            }

            // Contact_Categories and Causes
            writeMessage("Start loading Contact Categories, Causes, Resolutions and Phrases", 2);
            mobileDeviceDataResponse.setContactResolutionsList(exportAllContactResolutionsData(trans));
            mobileDeviceDataResponse.setContactCategoriesList(exportAllContactCategoriesData(trans));
            mobileDeviceDataResponse.setContactCausesList(exportAllContactCausesData(trans));
            // Phrases
            mobileDeviceDataResponse.setContactPhrasesList(exportAllContactPhrasesData(trans));
            writeMessage("End loading Contact Categories, Causes, Resolutions and Phrases", 2);

            // Contact Person Functions
            writeMessage("Start loading Contact Person Functions", 2);
            mobileDeviceDataResponse.setContactPersonFunctionsList(exportAllContactPersonFunctionsData(trans));
            writeMessage("End loading Contact Person Functions", 2);

            // Get the list of all customer for all the routes
            custFromAllRoutesToDownload = pdRouteControl.getAllCustomerForRC(trans, routeControlList);
            // Contact persons
            writeMessage("Start loading Contacts and Contact Persons", 2);

            List<ContactPersonDTO> contactPersonsList =
                    exportAllContactPersonsData(trans, custFromAllRoutesToDownload);
            // The export methods return null instead of an empty list, so the setter is skipped
            // and the response keeps its default when a customer set has no rows.
            if (contactPersonsList != null && contactPersonsList.size() > 0)
                mobileDeviceDataResponse.setContactPersonList(contactPersonsList);

            // Contacts
            List<ContactDTO> contactsDTOList = exportAllContactsData(trans, custFromAllRoutesToDownload);
            if (contactsDTOList != null && contactsDTOList.size() > 0)
                mobileDeviceDataResponse.setContactList(contactsDTOList);

            writeMessage("End loading Contacts and Contact Persons", 2);

            writeMessage("Start loading Consumption Points per Customer", 2);

            List<DistributionPointDTO> distributionPointList =
                    exportAllDistributionPointData(trans, custFromAllRoutesToDownload);
            if (distributionPointList != null && distributionPointList.size() > 0)
                mobileDeviceDataResponse.setDistributionPointList(distributionPointList);

            writeMessage("End loading Consumption Points per Customer", 2);

            writeMessage("Start loading Delivery Points per Customer", 2);
            mobileDeviceDataResponse.setDeliveryPointList(pdDeliveryPoint.getAllDeliveryPointsForRA(trans, custFromAllRoutesToDownload));

            writeMessage("End loading Delivery Points per Customer", 2);

            writeMessage("Start loading garment part", 2);

            // Transaction Type Reasons
            mobileDeviceDataResponse.setTransTypeReasonList(pdRouteTransactionTypeReasonCode.getAllTransTypeReasonCodesForRA(trans));

            // Department
            mobileDeviceDataResponse.setDepartmentList(pdDepartment.getAllDepartmentsForRA(trans, custFromAllRoutesToDownload));

            // Products
            mobileDeviceDataResponse.setProductList(pdProduct.getAllProductsPerForRA(trans, custFromAllRoutesToDownload));

            // Finishing Method
            mobileDeviceDataResponse.setFinishingMethodList(pdFinishingMethod.getAllFinishingMethodsForRA(trans));

            // Size Definition
            mobileDeviceDataResponse.setSizeDefitionList(pdSizeDefinition.getAllSizesForRA(trans,
                    custFromAllRoutesToDownload));

            // Product size
            mobileDeviceDataResponse.setProductSizeList(pdProductSize.getAllProductSizesForRA(trans,
                    custFromAllRoutesToDownload));

            // PLPC Info
            mobileDeviceDataResponse.setCustomerProductList(pdProductListPerCustomer.getAllCustomerPlpcForRA(trans,
                    custFromAllRoutesToDownload, this.plant));

            // Emblem Template
            mobileDeviceDataResponse.setEmblemTemplateList(pdEmblemTemplate.getAllEmblemTemplatesForRA(trans,
                    custFromAllRoutesToDownload));

            // Garment Ordering: wearer, locker and inventory
            if (garmentOrdering) {
                // Wearer function
                mobileDeviceDataResponse.setWearerFunctionList(pdWearerFunction.getAllWearerFunctionsForRA(trans,
                        custFromAllRoutesToDownload));

                // Locker
                mobileDeviceDataResponse.setLockerList(pdLocker.getAllLockersForRA(trans, custFromAllRoutesToDownload));

                // Standard inventory
                mobileDeviceDataResponse.setStandardInventoryList(pdStandardInventory.getAllStandardInventoryForRA(trans,
                        custFromAllRoutesToDownload));

                // Export all wearers for all customers from all the routes
                mobileDeviceDataResponse.setWearersList(exportWearersAndWearerInvForRA(trans,
                        custFromAllRoutesToDownload));

                // Garment ID
                mobileDeviceDataResponse.setGarmentIDList(pdUniqueItem.getAllGartmentIDsForRA(trans, routeControlList));

                // Flag
                mobileDeviceDataResponse.setFlagList(pdFlag.getAllFlagsForRA(trans));
            }

            writeMessage("End loading garment part", 2);

            // Delivery PickUp
            writeMessage("Start loading delivery part", 6);

            RAMobileDelivery raDeliv = new RAMobileDelivery(session, getPlant(), getRaLog());
            // The delivery and pick-up export covers the stops of all routes in one call, built
            // from the list gathered by exportAllRoutesData.
            String stopsPerRouteString = getStopListStringFromAllRoutesToDownload(this.allStopsForAllRoutes);
            mobileDeviceDataResponse.setDeliveryPickUpList(raDeliv.exportDelPickUpInfo(trans, stopsPerRouteString));

            writeMessage("End loading delivery part", 6);

            // Route controls status is updated here only for RA versions below 4
            double raVersion = 1.0;
            try {
                raVersion = Double.parseDouble(this.versionPDA);
            }

            catch (NumberFormatException nf) {
                writeError("Wrong format of RA version:" + this.versionPDA);
            }
            // Only RA versions below 4 have their route control status set at download. An
            // unparseable version keeps the 1.0 default and is treated as old. For example, "3.5"
            // gets the update, "4.10" parses as 4.1 and skips it, and "4.1.2" fails to parse and
            // gets it.
            if (raVersion < 4)
                updateRouteControlsStatus(trans, routeControlDTOList);

            updateMobileDevice(trans, this.versionPDA);

            // Commit happens only after every export and both updates have succeeded. The "OK"
            // error code is set only once the commit has returned.
            trans.commit();
            mobileDeviceDataResponse.setErrorCode("OK");

            return mobileDeviceDataResponse;
        }
        catch (WebServicesException webSrvEx) {
            // Web service errors such as ERR_ROUTE_002 reach the caller unchanged. They skip the
            // error log and the explicit rollback below, but the finally block still releases the
            // transaction.
            throw webSrvEx;
        }
        catch (Exception ex) {
            writeError("Error " + "downloadAllRouteData from ABSSolute ! " + ex.getMessage(), ex);
            if (trans != null) {
                trans.rollback();
            }
            throw ex;
        }
        finally {
            // The transaction is released and the end time is logged on success and on failure
            // alike. raLog is closed at the end of every call.
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }
            java.sql.Timestamp today = new java.sql.Timestamp(System.currentTimeMillis());
            writeMessage("END " + "downloadAllRouteData " + sdftLogUS.format(today));
            if (raLog != null) {
                raLog.close();
            }
        }
    }

    public List<RouteDTO> exportAllRoutesData(Transaction trans, MobileDeviceDataDTO mobileDeviceDataDTO)
            throws WebServicesException, Exception {
        List<RouteDTO> routeDTOList = null;

        // Select route controls
        routeControlList = pdRouteControl.getRouteControlforPDA(trans, this.emp.getEmployeeNumber(),
                this.plant.getID());

        if (routeControlList == null || routeControlList.size() == 0) {
            // -1 stands in the log when no mobile device is set.
            writeMessage("No new information to download to PDA with code "
                    + (this.mobileDevice != null ? this.mobileDevice.getCode() : -1) + " for employee number "
                    + this.emp.getEmployeeNumber());
            throw new WebServicesException("ERR_ROUTE_002");
        }

        ListIterator<RouteControl> routeIt = routeControlList.listIterator();
        RouteControl rc = null;
        RouteDTO routeDTO = null;
        routeDTOList = new ArrayList<RouteDTO>();
        List<Stop> stopsPerRoute = null;

        while (routeIt.hasNext()) {
            rc = (RouteControl) routeIt.next();

            // BEGIN CNT
            // reset 'email status' for route stops
            if (this.hasKNTModuleActive) {
                // The email status is reset first, and then the route's flag is set to 1 or 0 from
                // whether any stop still needs a PDF. Swapping the two calls would set the flag
                // from the status before the reset.
                pdStop.updateEmailStatusForStops(trans, rc.getID());
                boolean b = pdStop.hasRCStopsWithEmailStatusNeedsToCreatePDF(trans, rc.getID());
                pdRouteControl.updateRouteControlEmailCNTUsageRpt(trans, rc.getID(), b ? 1 : 0);
            }
            // END CNT

            routeDTO = new RouteDTO();
            // The invoice count is reset at the start of each route.
            noOfInv = 0;

            routeDTO.setOriginalRouteID(rc.getID());
            routeDTO.setDrivingDate(ABSUtil.fromDateToLong(rc.getDrivingDate()));

            // Calculate the min driving date
            if (rc.getDrivingDate().compareTo(this.minRouteDate) == -1) {
                this.minRouteDate = rc.getDrivingDate();
            }

            routeDTO.setRouteNumber(rc.getRoute().getRouteNumber());
            routeDTO.setRouteDescription(rc.getRoute().getDescription());
            routeDTO.setRouteManNumber(rc.getDriver().getEmployeeNumber());
            routeDTO.setRouteManName(rc.getDriver().getName());
            routeDTO.setTruckCode(rc.getTruck().getCode());
            routeDTO.setTruckDescription(rc.getTruck().getDescription());
            // Each route total is the sum of its charge and COD parts. For example, COD pre-billed
            // 120.00 plus charge pre-billed 80.00 gives a pre-bill amount of 200.00. The
            // adjustments total adds both plus and both minus parts as they are stored.
            routeDTO.setPreBillAmount(rc.getTotalCodPreBilled() + rc.getTotalChargePreBilled());
            routeDTO.setTotalAdjustments(rc.getTotalChargePlusAdj() + rc.getTotalCodPlusAdj()
                    + rc.getTotalChargeMinusAdj() + rc.getTotalCodMinusAdj());
            routeDTO.setTotalUndelivered(rc.getTotalChargeUndelivered() + rc.getTotalCodUndelivered());
            routeDTO.setPayThisAmount(rc.getTotalChargePayThisAmnt() + rc.getTotalCodPayThisAmnt());
            routeDTO.setTotalCollectionsCharge(rc.getTotalChargeCollections() + rc.getTotalCashCollected());
            routeDTO.setVoucherAmount(rc.getVoucherAmount());

            // Route expenses
            routeDTO.setParking(rc.getExpenseparking());
            routeDTO.setTolls(rc.getExpensetolls());
            routeDTO.setFuel(rc.getExpensefuel());
            routeDTO.setRepair(rc.getExpenserepair());
            routeDTO.setFood(rc.getExpensefood());
            routeDTO.setLodging(rc.getExpenselodging());
            // Start mileage comes from the truck's previous driving day, not from this route
            // control.
            routeDTO.setStartMileage(pdRouteControl.getMileagePrevDay(trans, rc.getTruck().getCode(),
                    rc.getDrivingDate()));

            // Stop count
            stopsPerRoute = pdStop.loadStopInfoForHHT(trans, rc, true, this.getModuleNav());

            // stopsPerRoute must be non-null here, because addAll and
            // determineSettledAndUndeliveredStops both dereference it. The list keeps growing
            // across every route of this instance and is never cleared in this class.
            this.allStopsForAllRoutes.addAll(stopsPerRoute);
            routeDTO.setTotalStops((stopsPerRoute != null)
                    && (stopsPerRoute.size() != 0) ? stopsPerRoute.size() : 0);

            // The counters are fields that determineSettledAndUndeliveredStops only adds to, so
            // they are zeroed before each route. Otherwise route 2 would report route 1's counts
            // plus its own.
            this.settledStops = 0;
            this.undeliveredStops = 0;
            determineSettledAndUndeliveredStops(stopsPerRoute);
            routeDTO.setSettledStops(this.settledStops);
            routeDTO.setUndeliveredStops(this.undeliveredStops);

            // add the route to the list of routes
            routeDTOList.add(routeDTO);

            writeMessage(
                    "Export Route " + rc.getRoute().getRouteNumber() + " " + sdftLogUS.format(rc.getDrivingDate()));
            writeMessage("Route has " + (stopsPerRoute != null ? stopsPerRoute.size() : 0) + " stops ");

            writeMessage("Start loading stops", 6);
            // add the stops for the current route
            List<StopDTO> stopDTOList = exportAllStopsPerRoute(trans, stopsPerRoute, rc);
            if (stopDTOList != null && stopDTOList.size() > 0)
                routeDTO.setStopList(stopDTOList);
            writeMessage("End loading stops", 6);

            writeMessage("Start loading safetys", 6);
            // add the safety check list
            List<SafetyDTO> safetyDTOList = exportSafetyChecksPerRoute(trans, rc);
            if (safetyDTOList != null && safetyDTOList.size() > 0)
                routeDTO.setSafetyList(safetyDTOList);
            writeMessage("End loading safetys", 6);

            // KNT soil count submodule activated for current company
            if (this.isSOILCOUNTINSTREVENEXCH) {
                writeMessage("Start creating soilcounts for route " + rc.getRoute().getRouteNumber() + " "
                        + sdftLogUS.format(rc.getDrivingDate()), 6);
                boolean isLST = AppServer.getInstance().getCompanyShortName().equalsIgnoreCase("LST");
                // Soil counts are created under the first business unit of the route control's
                // plant. The session's unit is switched for this call only and put back right
                // after, so later routes and exports see the original unit.
                BusinessUnit originalBU = this.session.getCurrentBusinessUnit();
                this.session.setBusinessUnit(this.pdBusinessUnit.getFirstBusinessUnitOfPlantOfRouteControl(trans, rc.getID()));
                // Create soil counts
                settlementAndSoilCountProcessing.getSoilCounts(trans, rc, false, isLST || this.isSOILCOUNTINSTREVENEXCH, -1L, true);
                this.session.setBusinessUnit(originalBU);
                writeMessage("End creating soilcounts for route " + rc.getRoute().getRouteNumber() + " "
                        + sdftLogUS.format(rc.getDrivingDate()), 6);
            }
        }

        return routeDTOList;
    }

    /**
     * A stop counts as settled when it has a departure time and no reason code. It counts as
     * undelivered when it has a departure time and a reason code. Stops without a departure time,
     * and null entries, count as neither. For example, 3 departed without a reason, 1 departed
     * with one and 1 not departed gives settled 3, undelivered 1 and total stops 5. The list must
     * not be null.
     */
    private void determineSettledAndUndeliveredStops(List stopsPerRoute) {
        Iterator it = stopsPerRoute.iterator();
        Stop stop = null;
        while (it.hasNext()) {
            stop = (Stop) it.next();
            if (stop != null && stop.getDepartureTime() != null && stop.getReasonCode() == null) {
                this.settledStops++;
            }

            else if (stop != null && stop.getDepartureTime() != null && stop.getReasonCode() != null) {
                this.undeliveredStops++;
            }
        }
    }

    public ArrayList<BusinessHoursDTO> exportAllBusinessHoursData(Transaction trans, Stop stopDetails)
            throws WebServicesException, Exception {
        ArrayList<BusinessHoursDTO> businessHoursDTOList = new ArrayList<BusinessHoursDTO>();
        DeliveryPoint dp = pdRouteStop.getBussHrsPerStop(trans, stopDetails);
        BusinessHoursDTO businessHoursDTO = null;

        // Break times go first in the list
        if ((dp.getBreakStartTime() != null) && (dp.getBreakEndTime() != null)) {
            // create new BusinessHoursDTO object
            businessHoursDTO = new BusinessHoursDTO();

            // Mandatory attributes:
            businessHoursDTO.setBreakStart(dp.getBreakStartTime() != null ? tf.format(dp.getBreakStartTime())
                    : "");

            businessHoursDTO.setBreakEnd(dp.getBreakEndTime() != null ? tf.format(dp.getBreakEndTime())
                    : "");
            businessHoursDTOList.add(businessHoursDTO);
        }

        // Each opening hour gives one entry with its day number, and a missing start or end time
        // is sent as an empty string. dp must not be null, and neither may its list of opening
        // hours.
        for (DeliveryPointOpeningHour dpoh : dp.getOpeningHours()) {
            // create new BusinessHoursDTO object
            businessHoursDTO = new BusinessHoursDTO();

            // Mandatory attributes:
            businessHoursDTO.setDayNumber(dpoh.getDay().getDayNumber());
            // Optional attributes
            businessHoursDTO.setStartTime(dpoh.getStartTime() != null ? tf.format(dpoh.getStartTime())
                    : "");
            businessHoursDTO.setEndTime(dpoh.getEndTime() != null ? tf.format(dpoh.getEndTime())
                    : "");
            businessHoursDTOList.add(businessHoursDTO);
        }

        // This returns null, never an empty list, when there is neither a break nor an opening
        // hour.
        return ((businessHoursDTOList.size() >= 1) ? businessHoursDTOList : null);
    }

    public ArrayList<ContactPersonDTO> exportAllContactPersonsData(Transaction trans, List<Customer> customerList)
            throws WebServicesException, Exception {

        ArrayList<ContactPersonDTO> contactPersonsDTOList = new ArrayList<ContactPersonDTO>();
        ContactPersonDTO cpDTO = null;

        // This builds one DTO per contact person of each customer, in customer order. customerList
        // must not be null, and each contact person needs a customer and a function, since both
        // are dereferenced.
        for (Customer customer : customerList) {
            ArrayList contactPersons = pdContactPerson.getContactPersons(trans, customer.getID());
            for (ContactPerson cp : (ArrayList<ContactPerson>) contactPersons) {
                cpDTO = new ContactPersonDTO();
                cpDTO.setNumber(cp.getContactPersonNumber());
                cpDTO.setCustomerID(cp.getCustomer().getID());
                cpDTO.setName(cp.getName());
                cpDTO.setPhoneNumber(cp.getPhone());
                cpDTO.setMobileNumber(cp.getMobilePhone());
                cpDTO.setEmail(cp.getEMail());
                cpDTO.setContactPersonFunctionID(cp.getContactPersonFunction().getID());
                cpDTO.setOriginalID(cp.getID());
                cpDTO.setActive(cp.isActive());

                contactPersonsDTOList.add(cpDTO);
            }
        }

        // This returns null, never an empty list, when no customer has contact persons.
        return ((contactPersonsDTOList.size() >= 1) ? contactPersonsDTOList : null);
    }

    public ArrayList<ContactDTO> exportAllContactsData(Transaction trans, List<Customer> customerList)
            throws WebServicesException, Exception {
        ArrayList<ContactDTO> contactsDTOList = new ArrayList<ContactDTO>();
        ContactDTO contactDTO = null;

        // Every contact must link to a customer, contact person, category, cause and resolution,
        // since all five are dereferenced.
        for (Customer customer : customerList) {
            ArrayList contacts = pdContact.getContacts(trans, customer.getID());
            for (Contact contact : (ArrayList<Contact>) contacts) {
                contactDTO = new ContactDTO();
                contactDTO.setCustomerID(contact.getCustomerLink().getID());
                contactDTO.setOriginalID(contact.getID());
                contactDTO.setNumber(contact.getCallNumber());
                contactDTO.setNewDate(ABSUtil.fromDateToLong(contact.getNewDate()));

                contactDTO.setContactPerson_ID(contact.getContactPerson().getID());
                contactDTO.setCategory_ID(contact.getContactCategory().getID());
                contactDTO.setCause_ID(contact.getContactCause().getID());
                contactDTO.setResolution_ID(contact.getContactResolution().getID());

                contactDTO.setContactNotes(contact.getContactNotes());
                contactDTO.setFollowUpNotes(contact.getFollowUpNotes());
                contactDTO.setStatus(contact.getStatus());
                contactDTO.setPrioriy(contact.getPriority());
                // Every exported contact starts as not replied, whatever its stored state.
                contactDTO.setReplied(false);

                contactsDTOList.add(contactDTO);
            }
        }

        // This returns null, never an empty list, when no customer has contacts.
        return ((contactsDTOList.size() >= 1) ? contactsDTOList : null);
    }

}
