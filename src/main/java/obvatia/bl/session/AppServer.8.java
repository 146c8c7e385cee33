package obvatia.bl.session;
import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.TransactionManager;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.proxy.IAppServerMgr;
import obvatia.proxy.IRemoteBridge;
import obvatia.rmi.ABSUnicastRemoteObject;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.Dialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import javax.swing.JOptionPane;

public class AppServer extends ABSUnicastRemoteObject implements IAppServer, IAppServerCommon, IRemoteBridge, IAppServerMgr {

    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private transient IPDDialogs pdDlg;
    private transient IPDLanguage pdLanguage;
    private transient IPDPlant pdPlant;

    /**
     * Brings the database in line with a license. It adds a missing language, plants and dialogs,
     * logs what was added, and runs the system settings script when a plant was created. It
     * returns at once if the license or its database code is null.
     */
    public void storeAllFromLicFile(LicInfo licInfo) throws Exception {
        if (licInfo == null || licInfo.getDatabaseCode() == null) {
            return;
        }
        Transaction trans = null;
        try {
            trans = TransactionManager.getInstance().getServerTransaction();
            // Outside debug mode the language, the deactivation steps and plant inserts or updates
            // run. Dialogs are created and stored in both modes.
            boolean release = !ExceptionHandlerBase.isDebugWorkingMode();
            boolean newPlantExist = false;
            String fileSystemSettings = null;
            ArrayList addedObjectList = new ArrayList();
            SysUserProfile firstUserProfile = null;
            long firstUserID = 0;
            try {
                firstUserProfile = getFirstSysUserID(trans);
                firstUserID = firstUserProfile.getID();
                Language langLic = new Language(0L);
                langLic.fillDefaultValues();
                // The license language code becomes the locale code. For example, "EN" gives
                // "EN_US", "DE" gives "DE_DE", and a null code gives "".
                if (licInfo.getLanguageCode() == null) {
                    langLic.setCode("");
                } else if (licInfo.getLanguageCode().equals("EN")) {
                    langLic.setCode(licInfo.getLanguageCode() + "_US");
                } else {
                    langLic.setCode(licInfo.getLanguageCode() + "_" + licInfo.getLanguageCode());
                }//end-else
                if (release) {
                    langLic.setDescription(licInfo.getLanguageCode());
                    langLic.setTranslateDescription(true);
                    try {
                        // The server transaction is released and a new one is taken for the first
                        // system user. The later writes run under that user, and the finally block
                        // releases whichever transaction is current.
                        TransactionManager.getInstance().releaseTransaction(trans);
                        trans = TransactionManager.getInstance().getServerTransactionForSysUserID(firstUserID);
                        Language lang = getLanguage(trans, langLic.getCode());
                        if (lang != null) {
                            langLic.setID(lang.getID());
                        } else {
                            langLic.setID(pdLanguage.createInfo(trans, langLic));
                            trans.commit();
                            addedObjectList.add(langLic);
                        }//end-else
                    } catch (Exception exc) {
                        // If lookup or creation fails, the language with the lowest ID is used
                        // instead.
                        langLic = getLanguage(trans, null);
                    }//end_catch
                }//end-if(release)
                // Deactivation runs before the plant and dialog loop, so the entries listed in the
                // license are written after it. Each step commits on its own.
                if (release) {
                    setInactivePlants(trans, licInfo);
                    trans.commit();
                }//end-if(release)
                if (release) {
                    setInactiveDialogs(trans, licInfo);
                    trans.commit();
                }//end-if(release)
                ArrayList allDlgs = getAllDialogs(trans, pdDlg);
                ArrayList allDlgsSaved = new ArrayList(allDlgs.size());
                // This list is loaded once, before the loop. Plants created later in this loop are
                // not in it.
                ArrayList plants = pdPlant.getCollection(null);
                for (int i = 0; i < licInfo.getPlants().size(); i++) {
                    //save plants and set plant ID
                    PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
                    Plant blPlant = new Plant(0);
                    blPlant.fillDefaultValues();
                    blPlant.setCode(plantInfo.getCode());
                    blPlant.setName(plantInfo.getName());
                    try {
                        // In debug mode this throw sends every plant into the catch block. There
                        // its ID is taken from the preloaded list, and nothing is written to the
                        // database.
                        if (!release) {
                            throw new Exception("exc disable insert/update Plant");
                        }
                        Plant plant = getPlant(trans, blPlant.getCode());
                        // Only an ID above zero counts as found. Any other ID leads to the
                        // add-plant prompt.
                        if (plant.getID() > 0) {
                            blPlant.setID(plant.getID());
                            plantInfo.setID(blPlant.getID());
                        } else {
                            // A value of 0 is JOptionPane.YES_OPTION, so a plant is only added on
                            // a Yes answer. One prompt is shown for each plant code that is not
                            // found.
                            if (0 == JOptionPane.showConfirmDialog(null, res.getString("msgAddPlant1") + " " + blPlant.getCode() + " " + res.getString("msgAddPlant2") + ",\n" + res.getString("msgAddPlant3") + "?", res.getString("titleAddPlant4"), JOptionPane.YES_NO_OPTION)) {
                                // The settings script is looked up once, on the first accepted
                                // plant. From then on newPlantExist stays true and triggers the
                                // script run after logging.
                                if (!newPlantExist) {
                                    File dirSqlScripts = getDirectoryName(false);
                                    File dirCreateDatabase = getDirectoryName(true);
                                    String filename = "System_Settings";
                                    try {
                                        // The create-database folder is tried first, then the
                                        // general SQL scripts folder.
                                        fileSystemSettings = getFileName(dirCreateDatabase, filename);
                                        newPlantExist = true;
                                    } catch (Exception ex) {
                                        try {
                                            fileSystemSettings = getFileName(dirSqlScripts, filename);
                                            newPlantExist = true;
                                        } catch (Exception e) {
                                            JOptionPane.showMessageDialog(null, "System_Settings.sql script not found in emptydatabase folder.\nPlant can not be added in database.", "", JOptionPane.ERROR_MESSAGE);
                                        }//end_second_catch
                                    }//end_first_catch
                                }//end-if(exist)
                                if (newPlantExist) {
                                    blPlant.setID(pdPlant.createPlantFromLicense(trans, blPlant, firstUserProfile));
                                    plantInfo.setID(blPlant.getID());
                                    trans.commit();
                                    addedObjectList.add(blPlant);
                                }//end-if(exist)
                            }//end-if(showConfirmDialog)
                        }//end-else
                    } catch (Exception ex) {
                        // Only this plant's uncommitted work is rolled back. Earlier steps
                        // committed separately and stay.
                        if (release) {
                            trans.rollback();
                        }//end-if(release)
                        //plant code should be unique!
                        for (int p = 0; p < plants.size(); p++) {
                            Plant plant = (Plant) plants.get(p);
                            if (plant.getCode().equals(blPlant.getCode())) {
                                plantInfo.setID(plant.getID());
                                break;
                            }//end-if
                        }//end-for(p)
                        // An ID of 0 here means the code was found neither in the database nor in
                        // the preloaded list. That plant's modules and dialogs are skipped.
                        if (plantInfo.getID() == 0) {
                            ExceptionHandlerServer.addToLogOnly("License module internal error or you run in DEBUG mode! Plant Code "
                                    + plantInfo.getCode() + " cannot be inserted. Retrieving existing ID failed.");
                            continue;
                        }//end-if
                        // The existing plant is set active again and given the name from the
                        // license.
                        if (release) {
                            Plant oldPlant = new Plant(plantInfo.getID());
                            pdPlant.loadInfo(trans, oldPlant);
                            oldPlant.setActive(true);
                            oldPlant.setName(plantInfo.getName());
                            pdPlant.storeInfo(trans, oldPlant);
                            trans.commit();
                        }//end-if(release)
                    }//end_catch
                    for (int j = 0; j < plantInfo.getModuleList().size(); j++) {
                        Module module = plantInfo.getModule(j);
                        for (int k = 0; k < module.getDialogList().size(); k++) {
                            Dialogs dlg = module.getDialog(k);
                            Dialogs oldDlg = findDialogByCode(allDlgs, dlg.getCode());
                            if (oldDlg == null) {
                                dlg.setID(pdDlg.createInfo(trans, dlg));
                                trans.commit();
                                addedObjectList.add(dlg);
                                //update in memory allDlgs
                                allDlgsSaved.add(dlg.getCode());
                                // New dialogs are appended to allDlgs so that a code repeated in a
                                // later module or plant is found here instead of being inserted a
                                // second time.
                                allDlgs.add(dlg);
                            } else {
                                dlg.setID(oldDlg.getID());
                                // The stored report server cluster is carried over so that
                                // storeInfo keeps it rather than taking the value from the license
                                // dialog.
                                dlg.setReportServerCluster(oldDlg.getReportServerCluster());
                                //avoid double update for dialogs for same module
                                if (!allDlgsSaved.contains(dlg.getCode())) {
                                    pdDlg.storeInfo(trans, dlg);
                                    trans.commit();
                                    allDlgsSaved.add(dlg.getCode());
                                }//end-if
                            }//end-else
                        }//end-for(k)
                    }//end-for(j)
                }//end-for(i)
            } catch (Exception ex) {
                // A failure at any step ends the license loop, but logging and the script run
                // below still happen. Everything committed before the failure is kept.
                ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
            }//end_catch
            ExceptionHandlerServer.addToLog(res.getString("msgServerLocale") + ": " + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
            // A committed new plant is always added to addedObjectList, so returning here never
            // skips the script for a plant that was created.
            if (addedObjectList.size() == 0) {
                addedObjectList = null;
                return ;
            }
            StringBuilder msgLanguage = new StringBuilder();
            StringBuilder msgPlants = new StringBuilder();
            StringBuilder msgDialogs = new StringBuilder();
            // Each list gets a leading space per entry and a comma between entries. For example,
            // plants A and B log as "Added Plants:  A, B".
            for (int i = 0; i < addedObjectList.size(); i++) {
                Object obj = addedObjectList.get(i);
                if (obj instanceof Language) {
                    if (msgLanguage.length() > 0) {
                        ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{","});
                    }
                    ABSUtil.concatenateStringsToStringBuilder(msgLanguage, new String[]{" " + ((Language) obj).getCode()});
                } else if (obj instanceof Plant) {
                    if (msgPlants.length() > 0) {
                        ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{","});
                    }
                    ABSUtil.concatenateStringsToStringBuilder(msgPlants, new String[]{" " + ((Plant) obj).getCode()});
                } else if (obj instanceof Dialogs) {
                    if (msgDialogs.length() > 0) {
                        ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{","});
                    }
                    ABSUtil.concatenateStringsToStringBuilder(msgDialogs, new String[]{" " + ((Dialogs) obj).getCode()});
                }//end_else
            }//end-for(i)
            if (msgLanguage.length() > 0) {
                ExceptionHandlerServer.addToLog("Added Language: " + msgLanguage.toString());
            }//end-if
            if (msgPlants.length() > 0) {
                ExceptionHandlerServer.addToLog("Added Plants: " + msgPlants.toString());
            }//end-if
            if (msgDialogs.length() > 0) {
                ExceptionHandlerServer.addToLog("Added Dialogs: " + msgDialogs.toString());
            }//end-if
            addedObjectList.clear();
            addedObjectList = null;
            if (newPlantExist) {
                updateSystemSettingsForNewPlants(getDirectoryName(true).getAbsolutePath(), fileSystemSettings);
            }//end-if(exist)
        } finally {
            if (trans != null) {
                TransactionManager.getInstance().releaseTransaction(trans);
            }//end-if
        }//end_finally
    }

    /**
     * Writes an SQL*Plus command file into the given folder that spools to
     * insertnewplantsfromlicense.log and runs the settings script. It then starts sqlplus with the
     * database login from ServerMgr. A failure is shown in a dialog and not thrown.
     */
    private void updateSystemSettingsForNewPlants(String dirCreateDatabase, String fileSystemSettings) {
        File f = null;
        OutputStreamWriter fileOutput = null;
        try {
            // The array size must match the number of lines written below. One more line without a
            // larger array throws ArrayIndexOutOfBoundsException.
            String[] line = new String[11];
            String logName = dirCreateDatabase + File.separatorChar + "insertnewplantsfromlicense.log";
            int i = 0;
            // SQL*Plus stops at the first SQL error, and with define off a "&" in the script is
            // not treated as a substitution variable.
            line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
            line[i++] = "set echo on\r\n";
            line[i++] = "set define off\r\n";
            line[i++] = "spool " + logName + "\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "@" + fileSystemSettings + "\r\n";
            line[i++] = "clear sql;\r\n";
            line[i++] = "set define on\r\n";
            line[i++] = "set echo off\r\n";
            line[i++] = "spool off\r\n";
            line[i++] = "exit\r\n";
            //create the files and delete if already exit
            String commandFileName = "command.file";
            f = new File(dirCreateDatabase + File.separator + commandFileName);
            // The old command file is removed so the file holds only the lines written here.
            boolean deleted = f.delete();
            boolean created = f.createNewFile();
            fileOutput = new OutputStreamWriter((new FileOutputStream(f)));
            for (i = 0; i < line.length; i++) {
                fileOutput.write(line[i]);
            }//end-for(i)
            fileOutput.flush();
            //run sqlplus with the command file
            String dbName = ServerMgr.getInstance().getDBSid();
            String selectedUserName = ServerMgr.getInstance().getDBUser();
            String selectedUserPassword = ServerMgr.getInstance().getDBPassword();
            // The command has the form "<db home>/bin/sqlplus user/password@sid @command.file".
            String command = ServerMgr.getInstance().getDatabaseHomeDir() + File.separator + "bin" + File.separator + "sqlplus " + selectedUserName + "/" + selectedUserPassword + "@" + dbName + " @" + commandFileName;
            ABSUtil.executeCommand(ExceptionHandlerServer.getErrorLog(), command);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithDialog((Dialog) null, ex, "Failed to run System Settings script on new plants!");
        }//end_catch
        finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                    fileOutput = null;
                }
                f = null;
            } catch (IOException ex) {
            }
        }//end_finally        
    }

    /**
     * Returns the SQL scripts folder, or the create-database folder when the flag is true. If the
     * name is not a directory, the error is passed to ExceptionHandlerServer.handle.
     */
    private File getDirectoryName(boolean forCreateDatabase) throws ServerArchipelException {
        String dirName;
        File dir = new File("");
        try {
            dirName = ABSFolders.getInstance().getSQLScriptsFolder();
            if (forCreateDatabase) {
                dirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
            }//end-if(forCreateDatabase)
            dir = new File(dirName);
            if (!dir.isDirectory()) {
                throw new ServerArchipelException("Directory " + dirName + " " + "not found.", "");
            }//end-if
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        }//end_catch
        return dir;
    }

    /**
     * Returns the full path of a file in dir whose name starts with the template. When several
     * match, the last one in dir.list order is used, and File.list gives no ordering guarantee.
     */
    private String getFileName(File dir, String templateFileName) throws ServerArchipelException {
        String fileName = null;
        String template = templateFileName;
        try {
            //accept files whose name starts with the template
            FilenameFilter ff = new FilenameFilter() {
                public boolean accept(File directory, String name) {
                    return name.startsWith(template);
                }
            };
            String[] files = dir.list(ff);

            if (files == null || files.length <= 0) {
                throw new ServerArchipelException("No file starting with " + templateFileName + " " + "found.", "");
            }//end-if
            // For example, a template of System_Settings matches both "System_Settings.sql" and
            // "System_Settings_old.sql".
            fileName = dir + String.valueOf(File.separatorChar) + files[files.length - 1];
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
        }//end_catch
        return fileName;
    }

    /**
     * Returns the lowest systemuser_id and the lowest usergroup_id among users other than ABSADM.
     * Both minima are taken on their own, so they may come from different rows. On an error the
     * profile keeps ID -1.
     */
    private SysUserProfile getFirstSysUserID(Transaction trans) throws ServerArchipelException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        SysUserProfile sysUserProfile = new SysUserProfile(-1L);
        try {
            conn = trans.getConnection();
            stmt = conn.createStatement();
            //get first sysUserID in database
            rs = stmt.executeQuery("select min(systemuser_id), min(usergroup_id) from systemuser where username != 'ABSADM' ");
            // An aggregate query always returns one row. With no matching users both values are
            // NULL, and getLong reads them as 0.
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No sysuser found !");
            }//end-if(!next()
            sysUserProfile.setID(rs.getLong(1));
            sysUserProfile.setUserGroup(new UserGroup(rs.getLong(2)));
            return sysUserProfile;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return sysUserProfile;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    /**
     * A null code gives the language with the lowest ID. Otherwise the language with that exact
     * code is returned. On failure the ID set by fillDefaultValues is kept.
     */
    private Language getLanguage(Transaction trans, String code) throws ServerArchipelException {
        Language lang = new Language();
        lang.fillDefaultValues();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = null;
            if (code == null) {
                sqlStatement = "select min(language_id) from languages";
            } else {
                sqlStatement = "select language_id from languages where code=?";
            }
            stmt = conn.prepareStatement(sqlStatement);
            if (code != null) {
                stmt.setString(1, code);
            }
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No language found !");
            }//end-if(!next()
            lang.setID(rs.getLong(1));
            return lang;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return lang;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    /**
     * Looks up a plant ID by code. An unknown code leaves the ID set by fillDefaultValues.
     */
    private Plant getPlant(Transaction trans, String code) throws ServerArchipelException {
        Plant plant = new Plant();
        plant.fillDefaultValues();
        plant.setCode(code);
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            String sqlStatement = null;
            sqlStatement = "select PLANT_ID from PLANT where CODE=?";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, code);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No plant " + code + " found !");
            }//end-if(!next()
            plant.setID(rs.getLong(1));
            return plant;
        } catch (Exception e) {
            try {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            } catch (ExhaustedResultSetException ex) {
            }//end_catch
            return plant;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    /**
     * Returns the address with the lowest ID. An empty table gives a NULL minimum, which getLong
     * reads as 0.
     */
    private Address getFirstAddress(Transaction trans) throws ServerArchipelException {
        Address firstAddress = new Address(0L);
        firstAddress.fillDefaultValues();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            stmt = conn.prepareStatement("select min(address_id) from address");
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No address found !");
            }//end-if(!next()
            firstAddress.setID(rs.getLong(1));
            return firstAddress;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return firstAddress;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }

    /**
     * Returns the country with the lowest ID. An empty table gives a NULL minimum, which getLong
     * reads as 0.
     */
    private Country getFirstCountry(Transaction trans) throws ServerArchipelException {
        Country firstCountry = new Country(0L);
        firstCountry.fillDefaultValues();

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = trans.getConnection();
            stmt = conn.prepareStatement("select min(country_id) from country");
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new ExhaustedResultSetException("No country found !");
            }//end-if(!next()
            firstCountry.setID(rs.getLong(1));
            return firstCountry;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            return firstCountry;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e, " ", null, Locale.getDefault());
            }//end_catch
        }//end_finally
    }
}
