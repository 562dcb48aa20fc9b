/*
 * Builds an SNMP agent module of four counter scalars and four read-only tables (user accounts,
 * user groups, user types and authentication servers) under the OID subtree
 * 1.3.6.1.4.1.21317.1.2.1.3. createMO first makes the scalars and then, for each table, a
 * one-integer index, its columns, a mutable model with a typed row factory, and the table itself.
 * registerMOs and unregisterMOs then attach or detach all eight objects for one context. The
 * account and group number scalars are tied to their tables: each read appends a row of fixed
 * defaults, indexed by the current row count, and reports that count. Typed row classes map
 * zero-based column positions to getters and setters, and the class also keeps persistence
 * providers and a community MIB reference for callers.
 */
package jcc.manager.snmpagent;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.MOServer;
import org.snmp4j.agent.io.MOInput;
import org.snmp4j.agent.io.MOOutput;
import org.snmp4j.agent.io.MOPersistenceProvider;
import org.snmp4j.agent.mo.DefaultMOFactory;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PC;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PCFactory;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOColumn;
import org.snmp4j.agent.mo.MOFactory;
import org.snmp4j.agent.mo.MOMutableTableModel;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.MOTable;
import org.snmp4j.agent.mo.MOTableIndex;
import org.snmp4j.agent.mo.MOTableIndexValidator;
import org.snmp4j.agent.mo.MOTableModel;
import org.snmp4j.agent.mo.MOTableSubIndex;
import org.snmp4j.agent.mo.MOValueValidationEvent;
import org.snmp4j.agent.mo.MOValueValidationListener;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.request.SubRequest;
import org.snmp4j.log.LogAdapter;
import org.snmp4j.log.LogFactory;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.SMIConstants;
import org.snmp4j.smi.Variable;

/**
 * UserAccountNumber and UserGroupNumber must be inner classes, since they read this instance's
 * table models, tables and counter fields. The row and factory classes are also inner, so creating
 * them from outside needs an enclosing instance, while the two validators are static and use only
 * the event passed in.
 */
public class Cc2kUsermgmtMib implements MOGroup {

  private static final LogAdapter LOGGER = 
      LogFactory.getLogger(Cc2kUsermgmtMib.class);

  /**
   * Not used by createMO or the create...Entry methods: their parameter of the same name shadows
   * this field, so the factory passed to the public constructor is the one that builds every
   * object.
   */
  private MOFactory moFactory =
      DefaultMOFactory.getInstance();

  // Scalar OIDs
  public static final OID oidUserAccountNumber
      = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,1,1,0});
  /**
   * Each scalar OID ends in sub-identifier 0, the SNMP instance suffix for scalars. The number
   * before .1.0 selects the account, group, type or server subtree, and that same subtree holds
   * the matching table entry at .2.1.
   */
  public static final OID oidUserGroupNumber
      = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,2,1,0});
  public static final OID oidUserTypeNumber
      = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,3,1,0});
  public static final OID oidAuthServerNumber
      = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,4,1,0});

  // TC module imports
  private static final String TC_MODULE_SNMPV2_TC = "SNMPv2-TC";

  // Textual Conventions
  private static final String TC_DISPLAYSTRING = "DisplayString";

  // Scalars
  private MOScalar userAccountNumber;
  /**
   * Like userAccountNumber, this field holds a subclass whose reads append a table row;
   * userTypeNumber and authServerNumber below are plain factory scalars that start at Integer32 0
   * and change only when set.
   */
  private MOScalar userGroupNumber;
  private MOScalar userTypeNumber;
  private MOScalar authServerNumber;

  // Tables
  public static final OID oidUserAccountEntry =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,1,2,1});

  // Index OID definitions
  public static final OID oidUserIndex =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,1,2,1,1});

  // Textual Convention Module ID definitions
  public static final String tcModuleSNMPv2Tc = "SNMPv2-TC";

  // Textual Convention definitions
  public static final String tcDefDisplayString = "DisplayString";

  // Column TC definitions for userAccountEntry:
  public static final int colUserIndex = 1;
  /**
   * Each col value is the column sub-identifier under oidUserAccountEntry, so the user name cell
   * of row 5 has OID oidUserAccountEntry.3.5; each idx value below is the zero-based slot of that
   * column, always col minus 1.
   */
  public static final int colUserType = 2;
  public static final int colUserName = 3;
  public static final int colUserAuthServer = 4;
  public static final int colUserTimeout = 5;
  public static final int colUserUnexpTimeout = 6;
  public static final int colUserStatus = 7;
  public static final int colUserDescription = 8;

  // Column index definitions for userAccountEntry:
  public static final int idxUserIndex = 0;
  /**
   * Column array slots, row value slots and the switch cases in UserAccountEntryRow all use these
   * positions, so reordering columns means changing all three together.
   */
  public static final int idxUserType = 1;
  public static final int idxUserName = 2;
  public static final int idxUserAuthServer = 3;
  public static final int idxUserTimeout = 4;
  public static final int idxUserUnexpTimeout = 5;
  public static final int idxUserStatus = 6;
  public static final int idxUserDescription = 7;

  /**
   * Set once in createUserAccountEntry and then only read; the array holds the single integer
   * sub-index from which userAccountEntryIndex is built.
   */
  private MOTableSubIndex[] userAccountEntryIndexes;
  private MOTableIndex userAccountEntryIndex;

  private MOTable userAccountEntry;
  /**
   * Same model object that backs userAccountEntry; UserAccountNumber.getValue reads its row count
   * to choose the next row index, so both must refer to one model.
   */
  private MOTableModel userAccountEntryModel;
  // Tables
  public static final OID oidUserGroupEntry =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,2,2,1});

  // Index OID definitions
  public static final OID oidGrupIndex =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,2,2,1,1});

  // Column TC definitions for userGroupEntry:
  public static final int colGrupIndex = 1;
  /**
   * Columns 1 to 3 under oidUserGroupEntry; each matching idx value below is one less.
   */
  public static final int colGrupName = 2;
  public static final int colGrupDescription = 3;

  // Column index definitions for userGroupEntry:
  public static final int idxGrupIndex = 0;
  public static final int idxGrupName = 1;
  public static final int idxGrupDescription = 2;

  /**
   * Built by createUserGroupEntry like the account index: one integer sub-index and a validator
   * that accepts every index.
   */
  private MOTableSubIndex[] userGroupEntryIndexes;
  private MOTableIndex userGroupEntryIndex;

  private MOTable userGroupEntry;
  /**
   * Model whose row count UserGroupNumber.getValue reads to pick the next group row index.
   */
  private MOTableModel userGroupEntryModel;
  // Tables
  public static final OID oidUserTypeEntry =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,3,2,1});

  // Index OID definitions
  public static final OID oidTypeIndex =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,3,2,1,1});

  // Column TC definitions for userTypeEntry:
  public static final int colTypeIndex = 1;
  /**
   * Columns 1 to 4 under oidUserTypeEntry; each matching idx value below is one less.
   */
  public static final int colTypeName = 2;
  public static final int colTypeCategory = 3;
  public static final int colTypeDescription = 4;

  // Column index definitions for userTypeEntry:
  public static final int idxTypeIndex = 0;
  public static final int idxTypeName = 1;
  public static final int idxTypeCategory = 2;
  public static final int idxTypeDescription = 3;

  /**
   * Filled by createUserTypeEntry; nothing in this class adds rows to this table, and
   * userTypeNumber keeps its own value apart from the row count.
   */
  private MOTableSubIndex[] userTypeEntryIndexes;
  private MOTableIndex userTypeEntryIndex;

  private MOTable userTypeEntry;
  private MOTableModel userTypeEntryModel;
  // Tables
  public static final OID oidAuthServerEntry =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,4,2,1});

  // Index OID definitions
  public static final OID oidServerIndex =
      new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,3,4,2,1,1});

  // Column TC definitions for authServerEntry:
  public static final int colServerIndex = 1;
  /**
   * Columns 1 to 5 under oidAuthServerEntry; the address column colServerIP is declared as a
   * DisplayString octet string, not as an address type.
   */
  public static final int colServerName = 2;
  public static final int colServerType = 3;
  public static final int colServerIP = 4;
  public static final int colServerDescription = 5;

  // Column index definitions for authServerEntry:
  public static final int idxServerIndex = 0;
  public static final int idxServerName = 1;
  public static final int idxServerType = 2;
  public static final int idxServerIP = 3;
  public static final int idxServerDescription = 4;

  /**
   * Filled by createAuthServerEntry; as with the type table, authServerNumber keeps its own value
   * apart from this table's row count.
   */
  private MOTableSubIndex[] authServerEntryIndexes;
  private MOTableIndex authServerEntryIndex;

  private MOTable authServerEntry;
  private MOTableModel authServerEntryModel;

  /**
   * Only load and save of the two number scalars touch these counters; they are stored and
   * restored apart from the scalar values that getValue sets, so a restored count does not change
   * what the scalars report.
   */
  private int accountNumbers = 0;
  private int groupNumbers = 0;

  // Highest account and group number accepted by the number validators
  private static final int MAX_ENTRY_NUMBER = 1024;

  // Tabellendaten für userAccountEntry
  private Map users = new HashMap();
  /**
   * A WeakHashMap drops an entry once its key is no longer strongly reachable elsewhere.
   */
  private Map usererNames2Index = new WeakHashMap();
  private int nextuserIndex = 1;

  /**
   * Non-implied conversion prefixes the sub-index with the string length, so this OID is 7
   * followed by one sub-identifier per character of primary.
   */
  public static final OID PRIMARY_INDEX = new OctetString("primary").toSubIndex(false);

  /**
   * Set only through setSnmpCommunityMIB and returned by getCoexistenceInfoProvider; nothing else
   * in this class reads it.
   */
  protected SnmpCommunityMIB snmpCommunityMIB;
  /**
   * Keyed by each provider's getPersistenceProviderID. LinkedHashMap keeps providers in
   * first-insertion order, and adding a provider with an existing ID replaces the earlier one in
   * its original position.
   */
  protected Map persistenceProvider =
      new LinkedHashMap();
  /**
   * Held apart from the map: setPrimaryProvider does not add it there, so getPersistenceProvider
   * finds it only if it was also passed to addPersistenceProvider.
   */
  protected MOPersistenceProvider primaryPersistence;

  /**
   * Creates no managed objects. A subclass using it must call createMO with a factory before
   * registerMOs, since until then all scalar and table fields are null.
   */
  protected Cc2kUsermgmtMib() {
  }

  /**
   * Builds every scalar and table right away with the given factory, not with the moFactory field.
   */
  public Cc2kUsermgmtMib(MOFactory moFactory) {
      createMO(moFactory);
  }

  /**
   * addTCsToFactory runs before any object is built, so textual conventions a subclass adds there
   * are known to the factory when the DisplayString columns are created; the four tables are built
   * independently of one another.
   */
  protected void createMO(MOFactory moFactory) {
    addTCsToFactory(moFactory);
    // Built directly rather than through the factory, so this scalar gets the overridden
    // isValueOK, getValue, load and save of UserAccountNumber; it starts at Integer32 0.
    userAccountNumber = new UserAccountNumber(
        oidUserAccountNumber,
        MOAccessImpl.ACCESS_READ_ONLY
      );
    // Attached listener marks new values outside 1 to 1024 as wrongValue.
    userAccountNumber.addMOValueValidationListener(
        new UserAccountNumberValidator()
      );
    userGroupNumber = new UserGroupNumber(
        oidUserGroupNumber,
        MOAccessImpl.ACCESS_READ_ONLY
      );
    userGroupNumber.addMOValueValidationListener(
        new UserGroupNumberValidator()
      );
    // Plain factory scalar holding Integer32 0; unlike the account and group scalars, reading it
    // has no side effect on any table.
    userTypeNumber = moFactory.createScalar(
        oidUserTypeNumber,
        moFactory.createAccess(
            MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
        new Integer32());
    authServerNumber = moFactory.createScalar(
        oidAuthServerNumber,
        moFactory.createAccess(
            MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
        new Integer32());
    // Each builder sets both its table and model fields. The number scalars use those fields only
    // when read, so building the tables after the scalars works.
    createUserAccountEntry(moFactory);
    createUserGroupEntry(moFactory);
    createUserTypeEntry(moFactory);
    createAuthServerEntry(moFactory);
  }

  /**
   * These getters return the fields built by createMO, or null before it has run.
   */
  public MOScalar getUserAccountNumber(){
      return userAccountNumber;
  }
  public MOScalar getUserGroupNumber(){
      return userGroupNumber;
  }
  public MOScalar getUserTypeNumber(){
      return userTypeNumber;
  }
  public MOScalar getAuthServerNumber(){
      return authServerNumber;
  }
  public MOTable getUserAccountEntry(){
    return userAccountEntry;
  }

  /**
   * Builds the account table in a fixed order: index, columns, model, row factory, table. The
   * model must exist before createTable because the table is handed that model.
   */
  private void createUserAccountEntry(MOFactory moFactory) {
    // Index definition:
    userAccountEntryIndexes = new MOTableSubIndex[] {
      moFactory.createSubIndex(oidUserIndex, 2, 1, 1)
    };
    // Sub-index syntax 2 is the SMI INTEGER type, with exactly one sub-identifier (min and max
    // length 1). The false argument marks the index as not implied, and the validator accepts
    // every index OID.
    userAccountEntryIndex = moFactory.createIndex(userAccountEntryIndexes, false,
        new MOTableIndexValidator() {
          public boolean isValidIndex(OID index) {
            boolean isValid = true;
            return isValid;
          }
        });
    // Columns of the table:
    MOColumn[] userAccountEntryColumns = new MOColumn[8];
    // Every column is read-only to SNMP managers; in this class, rows come from
    // UserAccountNumber.getValue.
    userAccountEntryColumns[idxUserIndex] = moFactory.createColumn(colUserIndex,
                       SMIConstants.SYNTAX_INTEGER32, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    // String columns carry the SNMPv2-TC DisplayString convention through the private module and
    // name constants.
    userAccountEntryColumns[idxUserType] = moFactory.createColumn(colUserType,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userAccountEntryColumns[idxUserName] = moFactory.createColumn(colUserName,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userAccountEntryColumns[idxUserAuthServer] = moFactory.createColumn(colUserAuthServer,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userAccountEntryColumns[idxUserTimeout] = moFactory.createColumn(colUserTimeout,
                         SMIConstants.SYNTAX_INTEGER32, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    userAccountEntryColumns[idxUserUnexpTimeout] = moFactory.createColumn(colUserUnexpTimeout,
                         SMIConstants.SYNTAX_INTEGER32, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    userAccountEntryColumns[idxUserStatus] = moFactory.createColumn(colUserStatus,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userAccountEntryColumns[idxUserDescription] = moFactory.createColumn(colUserDescription,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    // The cast assumes the factory returns a mutable model. Installing UserAccountEntryRowFactory
    // makes rows created through this model UserAccountEntryRow instances, which
    // UserAccountNumber.getValue casts to.
    userAccountEntryModel = moFactory.createTableModel(oidUserAccountEntry, userAccountEntryIndex,
                                               userAccountEntryColumns);
      ((MOMutableTableModel)userAccountEntryModel).setRowFactory(
        new UserAccountEntryRowFactory()
      );
    // Create MOTable:
    userAccountEntry = moFactory.createTable(oidUserAccountEntry,
                                     userAccountEntryIndex,
                                     userAccountEntryColumns,
                                     userAccountEntryModel);

  }

  public MOTable getUserGroupEntry(){
    return userGroupEntry;
  }

  private void createUserGroupEntry(MOFactory moFactory) {
    // Index definition:
    userGroupEntryIndexes = new MOTableSubIndex[] {
      moFactory.createSubIndex(oidGrupIndex, 2, 1, 1)
    };
    // Same single integer index and accept-all validator as the account table.
    userGroupEntryIndex = moFactory.createIndex(userGroupEntryIndexes, false,
        new MOTableIndexValidator() {
          public boolean isValidIndex(OID index) {
            boolean isValid = true;
            return isValid;
          }
        });
    // Columns of the table:
    MOColumn[] userGroupEntryColumns = new MOColumn[3];
    userGroupEntryColumns[idxGrupIndex] = moFactory.createColumn(colGrupIndex,
                         SMIConstants.SYNTAX_INTEGER32, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    userGroupEntryColumns[idxGrupName] = moFactory.createColumn(colGrupName,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userGroupEntryColumns[idxGrupDescription] = moFactory.createColumn(colGrupDescription,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    // The row factory makes every group row a UserGroupEntryRow, which UserGroupNumber.getValue
    // casts the new row to.
    userGroupEntryModel = moFactory.createTableModel(oidUserGroupEntry, userGroupEntryIndex,
                                               userGroupEntryColumns);
      ((MOMutableTableModel)userGroupEntryModel).setRowFactory(
        new UserGroupEntryRowFactory()
      );
    // Create MOTable:
    userGroupEntry = moFactory.createTable(oidUserGroupEntry,
                                     userGroupEntryIndex,
                                     userGroupEntryColumns,
                                     userGroupEntryModel);

  }

  public MOTable getUserTypeEntry(){
    return userTypeEntry;
  }

  /**
   * Same steps as the account table, with four columns; nothing here adds rows.
   */
  private void createUserTypeEntry(MOFactory moFactory) {
    // Index definition:
    userTypeEntryIndexes = new MOTableSubIndex[] {
      moFactory.createSubIndex(oidTypeIndex, 2, 1, 1)
    };
    userTypeEntryIndex = moFactory.createIndex(userTypeEntryIndexes, false,
        new MOTableIndexValidator() {
          public boolean isValidIndex(OID index) {
            boolean isValid = true;
            return isValid;
          }
        });
    // Columns of the table:
    MOColumn[] userTypeEntryColumns = new MOColumn[4];
    userTypeEntryColumns[idxTypeIndex] = moFactory.createColumn(colTypeIndex,
                         SMIConstants.SYNTAX_INTEGER32, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    userTypeEntryColumns[idxTypeName] = moFactory.createColumn(colTypeName,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userTypeEntryColumns[idxTypeCategory] = moFactory.createColumn(colTypeCategory,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    userTypeEntryColumns[idxTypeDescription] = moFactory.createColumn(colTypeDescription,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    // Rows created through this model become UserTypeEntryRow instances.
    userTypeEntryModel = moFactory.createTableModel(oidUserTypeEntry, userTypeEntryIndex,
                                               userTypeEntryColumns);
      ((MOMutableTableModel)userTypeEntryModel).setRowFactory(
        new UserTypeEntryRowFactory()
      );
    // Create MOTable:
    userTypeEntry = moFactory.createTable(oidUserTypeEntry,
                                     userTypeEntryIndex,
                                     userTypeEntryColumns,
                                     userTypeEntryModel);

  }

  public MOTable getAuthServerEntry(){
    return authServerEntry;
  }

  /**
   * Same steps again, with five columns: index, name, type, address and description.
   */
  private void createAuthServerEntry(MOFactory moFactory) {
    // Index definition:
    authServerEntryIndexes = new MOTableSubIndex[] {
      moFactory.createSubIndex(oidServerIndex, 2, 1, 1)
    };
    authServerEntryIndex = moFactory.createIndex(authServerEntryIndexes, false,
        new MOTableIndexValidator() {
          public boolean isValidIndex(OID index) {
            boolean isValid = true;
            return isValid;
          }
        });
    // Columns of the table:
    MOColumn[] authServerEntryColumns = new MOColumn[5];
    authServerEntryColumns[idxServerIndex] = moFactory.createColumn(colServerIndex,
                         SMIConstants.SYNTAX_INTEGER32, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    authServerEntryColumns[idxServerName] = moFactory.createColumn(colServerName,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    authServerEntryColumns[idxServerType] = moFactory.createColumn(colServerType,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    authServerEntryColumns[idxServerIP] = moFactory.createColumn(colServerIP,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    authServerEntryColumns[idxServerDescription] = moFactory.createColumn(colServerDescription,
                         SMIConstants.SYNTAX_OCTET_STRING, moFactory.createAccess(
MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY), TC_MODULE_SNMPV2_TC, TC_DISPLAYSTRING);
    // Installing AuthServerEntryRowFactory makes rows created through this model
    // AuthServerEntryRow instances.
    authServerEntryModel = moFactory.createTableModel(oidAuthServerEntry, authServerEntryIndex,
                                               authServerEntryColumns);
      ((MOMutableTableModel)authServerEntryModel).setRowFactory(
        new AuthServerEntryRowFactory()
      );
    // Create MOTable:
    authServerEntry = moFactory.createTable(oidAuthServerEntry,
                                     authServerEntryIndex,
                                     authServerEntryColumns,
                                     authServerEntryModel);

  }

  /**
   * Register all managed objects of this MIB module with the specified 
   * MOServer using the given context.
   * @param server
   *    a SNMP command responder.
   * @param context
   *    the context under which the managed objects will be registered.
   * @throws DuplicateRegistrationException
   *    if at least one of the objects of this MIB module could not be 
   *    registered under the given context.
   */
  public void registerMOs(MOServer server, OctetString context)
      throws DuplicateRegistrationException 
  {
    // Scalar Objects  
      server.register(userAccountNumber,context);
      // Scalars register before tables. If any register call throws, the objects registered before
      // it stay registered, since nothing here undoes them.
      server.register(userGroupNumber,context);
      server.register(userTypeNumber,context);
      server.register(authServerNumber,context);
    // Tables
      server.register(userAccountEntry,context);
      server.register(userGroupEntry,context);
      server.register(userTypeEntry,context);
      server.register(authServerEntry,context);
  }

  /**
   * Unregisters all managed objects of this MIB module from the specified 
   * MOServer.
   * @param server
   *    a SNMP command responder.
   * @param context
   *    the context under which the managed objects are registered.
   */
  public void unregisterMOs(MOServer server, OctetString context) 
  {
    // Scalar Objects  
      server.unregister(userAccountNumber,context);
      // Unregisters in the same order as registerMOs; pass the context the objects were registered
      // under.
      server.unregister(userGroupNumber,context);
      server.unregister(userTypeNumber,context);
      server.unregister(authServerNumber,context);
    // Tables
      server.unregister(userAccountEntry,context);
      server.unregister(userGroupEntry,context);
      server.unregister(userTypeEntry,context);
      server.unregister(authServerEntry,context);
  }

  /**
   * Account number scalar whose reads grow the account table by one default row each, up to a
   * fixed limit, and whose persistence handles the accountNumbers field.
   */
  public class UserAccountNumber extends MOScalar  {
      UserAccountNumber(OID oid, MOAccess access) {
          super(oid, access, new Integer32());
      }
      /**
       * Returns the parent's status unchanged when it already reports an error; only a successful
       * parent check goes on to the length test.
       */
      public int isValueOK(SubRequest subRequest) {
          Variable newVar = subRequest.getVariableBinding().getVariable();
          int isvalueok = super.isValueOK(subRequest);
          if ( isvalueok != SnmpConstants.SNMP_ERROR_SUCCESS ){
              return isvalueok;
          }
          // For a 9-byte value both length tests fail, so the result becomes wrongLength; values
          // of 8 or 11 bytes keep the success status.
          OctetString newAcctNum = (OctetString) newVar;
          // only lengths 8 and 11 are accepted
          if ( (newAcctNum.length() < 8 || newAcctNum.length() > 8) &&
               (newAcctNum.length() < 11 || newAcctNum.length() > 11) )
          isvalueok = SnmpConstants.SNMP_ERROR_WRONG_LENGTH;
          return isvalueok;
      }
      // Reading the number adds a new default row to the account table
      public Variable getValue() {
          // nm is the row count before adding, so it doubles as the new row's index: on an empty
          // table the first read adds row 0 and reports 0, the next adds row 1 and reports 1.
          int nm = userAccountEntryModel.getRowCount();		
          // Strict comparison: at 1024 rows one more row, index 1024, is still added, and only
          // from 1025 rows on does a read return the last stored value without adding a row.
          if (nm > MAX_ENTRY_NUMBER) {
              return super.getValue();
          }
          // Starts from the table's default column values and then overwrites every column, so no
          // default survives in the new row.
          Variable[] userAcctVal = userAccountEntry.getDefaultValues();
          // The index column repeats the row's OID index; both equal nm.
          userAcctVal[Cc2kUsermgmtMib.idxUserIndex]=new Integer32(nm);
          userAcctVal[Cc2kUsermgmtMib.idxUserType]=new OctetString("Administrator");
          userAcctVal[Cc2kUsermgmtMib.idxUserName]=new OctetString("administrator");
          userAcctVal[Cc2kUsermgmtMib.idxUserAuthServer]=new OctetString("CC2000");
          userAcctVal[Cc2kUsermgmtMib.idxUserTimeout]=new Integer32(3);
          userAcctVal[Cc2kUsermgmtMib.idxUserUnexpTimeout]=new Integer32(3);
          userAcctVal[Cc2kUsermgmtMib.idxUserStatus]=new OctetString("OK");
          userAcctVal[Cc2kUsermgmtMib.idxUserDescription]=new OctetString("CC2000 New Administrator");
          String usrnm = nm+"";
          // OID(String) parses dotted decimal text, so a count of 5 gives the one-part index OID
          // 5.
          OID usrnmoid = new OID(usrnm);
          // The cast relies on UserAccountEntryRowFactory, installed on the model in
          // createUserAccountEntry; a different row factory would make it throw
          // ClassCastException.
          UserAccountEntryRow usrrow = (UserAccountEntryRow) userAccountEntry.createRow(usrnmoid,userAcctVal);
          userAccountEntry.addRow(usrrow);
          // Stores the count through the parent, so later reads past the limit return it.
          super.setValue(new Integer32(nm));
          return super.getValue();
      }
      /**
       * Delegates to MOScalar unchanged; unlike getValue, it does not touch the table.
       */
      public int setValue(Variable newValue) {
          return super.setValue(newValue);
      }
      /**
       * Reads one variable and casts it to Integer32, so a stored value of another type raises
       * ClassCastException; the result goes to accountNumbers, not to the scalar's value.
       */
      public void load(MOInput in) throws IOException {
          accountNumbers = ((Integer32)in.readVariable()).getValue();
      }

      /**
       * Writes accountNumbers, the field load fills, rather than the value getValue reports.
       */
      public void save(MOOutput out) throws IOException {
          out.writeVariable(new Integer32(accountNumbers));
      }
  }
  /**
   * Group counterpart of UserAccountNumber, with the same length check, row limit and persistence,
   * acting on the group table and groupNumbers.
   */
  public class UserGroupNumber extends MOScalar  {
      UserGroupNumber(OID oid, MOAccess access) {
          super(oid, access, new Integer32());
      }
      public int isValueOK(SubRequest subRequest) {
          Variable newVar = subRequest.getVariableBinding().getVariable();
          int isvalueok = super.isValueOK(subRequest);
          if ( isvalueok != SnmpConstants.SNMP_ERROR_SUCCESS ){
              return isvalueok;
          }
          OctetString newAcctNum = (OctetString) newVar;
          // only lengths 8 and 11 are accepted
          if ( (newAcctNum.length() < 8 || newAcctNum.length() > 8) &&
               (newAcctNum.length() < 11 || newAcctNum.length() > 11) )
          isvalueok = SnmpConstants.SNMP_ERROR_WRONG_LENGTH;
          return isvalueok;
      }
      // Reading the number adds a new default row to the group table
      public Variable getValue() {
          // Same trace as for accounts: an empty group table gets row 0 on the first read, and
          // rows stop being added once 1025 exist.
          int nm = userGroupEntryModel.getRowCount();		
          if (nm > MAX_ENTRY_NUMBER) {
              return super.getValue();
          }
          // Every group column is overwritten, with the group name set to user-define.
          Variable[] userGrpVal = userGroupEntry.getDefaultValues();
          userGrpVal[Cc2kUsermgmtMib.idxGrupIndex]=new Integer32(nm);
          userGrpVal[Cc2kUsermgmtMib.idxGrupName]=new OctetString("user-define");
          userGrpVal[Cc2kUsermgmtMib.idxGrupDescription]=new OctetString("CC2000 New Group");
          String usrnm = nm+"";
          OID usrnmoid = new OID(usrnm);
          // The cast relies on UserGroupEntryRowFactory, installed in createUserGroupEntry.
          UserGroupEntryRow usrrow = (UserGroupEntryRow) userGroupEntry.createRow(usrnmoid,userGrpVal);
          userGroupEntry.addRow(usrrow);
          super.setValue(new Integer32(nm));
          return super.getValue();
      }
      public int setValue(Variable newValue) {
          return super.setValue(newValue);
      }
      /**
       * Restores groupNumbers only; the scalar's value is left as it was.
       */
      public void load(MOInput in) throws IOException {
          groupNumbers = ((Integer32)in.readVariable()).getValue();
      }

      public void save(MOOutput out) throws IOException {
          out.writeVariable(new Integer32(groupNumbers));
      }
  }

  /**
   * A value such as 0 or 1025 gets wrongValue, while 1 through 1024 leave the status as the event
   * had it.
   */
  static class UserAccountNumberValidator implements MOValueValidationListener {
      public void validate(MOValueValidationEvent validationEvent) {
          int newValue = ((Integer32)validationEvent.getNewValue()).getValue();
          if ((newValue < 1) || (newValue > 1024)) {
              validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
          }
      }
  }
  /**
   * Same 1 to 1024 rule as UserAccountNumberValidator, attached to the group scalar.
   */
  static class UserGroupNumberValidator implements MOValueValidationListener {
      public void validate(MOValueValidationEvent validationEvent) {
          int newValue = ((Integer32)validationEvent.getNewValue()).getValue();
          if ((newValue < 1) || (newValue > 1024)) {
              validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
          }
      }
  }


  /**
   * Account table row whose typed getters and setters read and write fixed slots of the inherited
   * value array, with the parent class handling the prepare and commit phases.
   */
  public class UserAccountEntryRow extends DefaultMOMutableRow2PC {

    public UserAccountEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    /**
     * Getters cast the stored variable, so each slot must hold the type its column declares,
     * Integer32 or OctetString, or the cast throws.
     */
    public Integer32 getUserIndex() {
        return (Integer32) super.getValue(idxUserIndex);
    }

    public void setUserIndex(Integer32 userIndex) {
      super.setValue(idxUserIndex, userIndex);
    }
    
    public OctetString getUserType() {
        return (OctetString) super.getValue(idxUserType);
    }
    public void setUserType(OctetString userType) {
      super.setValue(idxUserType, userType);
    }
    public OctetString getUserName() {
        return (OctetString) super.getValue(idxUserName);
    }
    public void setUserName(OctetString userName) {
      super.setValue(idxUserName, userName);
    }
    public OctetString getUserAuthServer() {
        return (OctetString) super.getValue(idxUserAuthServer);
    }
    public void setUserAuthServer(OctetString userAuthServer) {
      super.setValue(idxUserAuthServer, userAuthServer);
    }
    public Integer32 getUserTimeout() {
        return (Integer32) super.getValue(idxUserTimeout);
    }

    public void setUserTimeout(Integer32 userTimeout) {
      super.setValue(idxUserTimeout, userTimeout);
    }

    public Integer32 getUserUnexpTimeout() {
        return (Integer32) super.getValue(idxUserUnexpTimeout);
    }

    public void setUserUnexpTimeout(Integer32 userUnexpTimeout) {
      super.setValue(idxUserUnexpTimeout, userUnexpTimeout);
    }

    public OctetString getUserStatus() {
        return (OctetString) super.getValue(idxUserStatus);
    }
    public void setUserStatus(OctetString userStatus) {
      super.setValue(idxUserStatus, userStatus);
    }
    public OctetString getUserDescription() {
        return (OctetString) super.getValue(idxUserDescription);
    }
    public void setUserDescription(OctetString userDescription) {
      super.setValue(idxUserDescription, userDescription);
    }

    /**
     * Routes known column positions through the typed getters, so a slot holding the wrong type
     * fails here with ClassCastException; positions past 7 go to the parent.
     */
    public Variable getValue(int column) {
      switch (column) {
      case idxUserIndex:
        return getUserIndex();
      case idxUserType:
        return getUserType();
      case idxUserName:
        return getUserName();
      case idxUserAuthServer:
        return getUserAuthServer();
      case idxUserTimeout:
        return getUserTimeout();
      case idxUserUnexpTimeout:
        return getUserUnexpTimeout();
      case idxUserStatus:
        return getUserStatus();
      case idxUserDescription:
        return getUserDescription();
      default:
        return super.getValue(column);
      }
    }

    /**
     * Casts each value to its column's type before storing; a set with the wrong variable type
     * throws ClassCastException instead of being stored.
     */
    public void setValue(int column, Variable value) {
      switch (column) {
        case idxUserIndex:
          setUserIndex((Integer32)value);
          break;
        case idxUserType:
          setUserType((OctetString)value);
          break;
        case idxUserName:
          setUserName((OctetString)value);
          break;
        case idxUserAuthServer:
          setUserAuthServer((OctetString)value);
          break;
        case idxUserTimeout:
          setUserTimeout((Integer32)value);
          break;
        case idxUserUnexpTimeout:
          setUserUnexpTimeout((Integer32)value);
          break;
        case idxUserStatus:
          setUserStatus((OctetString)value);
          break;
        case idxUserDescription:
          setUserDescription((OctetString)value);
          break;
      default:
        super.setValue(column, value);
      }
    }

  }

  /**
   * Produces the typed rows that the account table's model creates; synchronized, so concurrent
   * createRow calls on one factory run one at a time.
   */
  class UserAccountEntryRowFactory extends DefaultMOMutableRow2PCFactory {

    public synchronized UserAccountEntryRow createRow(OID index,
                                                          Variable[] values)
        throws UnsupportedOperationException
    {
      return new UserAccountEntryRow(index, values);
    }

    /**
     * Empty: no per-row resources are released.
     */
    public synchronized void freeRow(UserAccountEntryRow row) {
    }

  }

  /**
   * Group table row with three typed slots, index, name and description, at positions 0 to 2.
   */
  public class UserGroupEntryRow extends DefaultMOMutableRow2PC {

    public UserGroupEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    public Integer32 getGrupIndex() {
        return (Integer32) super.getValue(idxGrupIndex);
    }

    public void setGrupIndex(Integer32 grupIndex) {
      super.setValue(idxGrupIndex, grupIndex);
    }
    public OctetString getGrupName() {
        return (OctetString) super.getValue(idxGrupName);
    }
    public void setGrupName(OctetString grupName) {
      super.setValue(idxGrupName, grupName);
    }
    public OctetString getGrupDescription() {
        return (OctetString) super.getValue(idxGrupDescription);
    }
    public void setGrupDescription(OctetString grupDescription) {
      super.setValue(idxGrupDescription, grupDescription);
    }

    /**
     * Positions 0 to 2 use the typed getters; any other position falls back to the parent.
     */
    public Variable getValue(int column) {
      switch (column) {
      case idxGrupIndex:
        return getGrupIndex();
      case idxGrupName:
        return getGrupName();
      case idxGrupDescription:
        return getGrupDescription();
      default:
        return super.getValue(column);
      }
    }

    /**
     * Casts to Integer32 for the index and to OctetString for the two text columns; a mismatched
     * type throws ClassCastException.
     */
    public void setValue(int column, Variable value) {
      switch (column) {
        case idxGrupIndex:
          setGrupIndex((Integer32)value);
          break;
        case idxGrupName:
          setGrupName((OctetString)value);
          break;
        case idxGrupDescription:
          setGrupDescription((OctetString)value);
          break;
      default:
        super.setValue(column, value);
      }
    }
  }

  /**
   * Creates UserGroupEntryRow instances for the group table model, synchronized like the account
   * factory; freeRow does nothing.
   */
  class UserGroupEntryRowFactory extends DefaultMOMutableRow2PCFactory {

    public synchronized UserGroupEntryRow createRow(OID index,
                                                          Variable[] values)
        throws UnsupportedOperationException
    {
      return new UserGroupEntryRow(index, values);
    }

    public synchronized void freeRow(UserGroupEntryRow row) {
    }

  }

  /**
   * User type row with four slots: index, name, category and description.
   */
  public class UserTypeEntryRow extends DefaultMOMutableRow2PC {

    public UserTypeEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    public Integer32 getTypeIndex() {
        return (Integer32) super.getValue(idxTypeIndex);
    }

    public void setTypeIndex(Integer32 typeIndex) {
      super.setValue(idxTypeIndex, typeIndex);
    }
    public OctetString getTypeName() {
        return (OctetString) super.getValue(idxTypeName);
    }
    public void setTypeName(OctetString typeName) {
      super.setValue(idxTypeName, typeName);
    }
    public OctetString getTypeCategory() {
        return (OctetString) super.getValue(idxTypeCategory);
    }
    public void setTypeCategory(OctetString typeCategory) {
      super.setValue(idxTypeCategory, typeCategory);
    }
    public OctetString getTypeDescription() {
        return (OctetString) super.getValue(idxTypeDescription);
    }
    public void setTypeDescription(OctetString typeDescription) {
      super.setValue(idxTypeDescription, typeDescription);
    }

    public Variable getValue(int column) {
      switch (column) {
      case idxTypeIndex:
        return getTypeIndex();
      case idxTypeName:
        return getTypeName();
      case idxTypeCategory:
        return getTypeCategory();
      case idxTypeDescription:
        return getTypeDescription();
      default:
        return super.getValue(column);
      }
    }

    /**
     * Same cast rule as the other rows: slot 0 takes Integer32 and slots 1 to 3 take OctetString.
     */
    public void setValue(int column, Variable value) {
      switch (column) {
        case idxTypeIndex:
          setTypeIndex((Integer32)value);
          break;
        case idxTypeName:
          setTypeName((OctetString)value);
          break;
        case idxTypeCategory:
          setTypeCategory((OctetString)value);
          break;
        case idxTypeDescription:
          setTypeDescription((OctetString)value);
          break;
      default:
        super.setValue(column, value);
      }
    }

  }

  /**
   * Creates UserTypeEntryRow instances for the type table model; freeRow does nothing.
   */
  class UserTypeEntryRowFactory extends DefaultMOMutableRow2PCFactory {

    public synchronized UserTypeEntryRow createRow(OID index,
                                                          Variable[] values)
        throws UnsupportedOperationException
    {
      return new UserTypeEntryRow(index, values);
    }

    public synchronized void freeRow(UserTypeEntryRow row) {
    }

  }

  /**
   * Authentication server row with five slots; the address in slot 3 is kept as an OctetString.
   */
  public class AuthServerEntryRow extends DefaultMOMutableRow2PC {

    public AuthServerEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    public Integer32 getServerIndex() {
        return (Integer32) super.getValue(idxServerIndex);
    }

    public void setServerIndex(Integer32 serverIndex) {
      super.setValue(idxServerIndex, serverIndex);
    }
    public OctetString getServerName() {
        return (OctetString) super.getValue(idxServerName);
    }
    public void setServerName(OctetString serverName) {
      super.setValue(idxServerName, serverName);
    }
    public OctetString getServerType() {
        return (OctetString) super.getValue(idxServerType);
    }
    public void setServerType(OctetString serverType) {
      super.setValue(idxServerType, serverType);
    }
    public OctetString getServerIP() {
        return (OctetString) super.getValue(idxServerIP);
    }
    public void setServerIP(OctetString serverIP) {
      super.setValue(idxServerIP, serverIP);
    }
    public OctetString getServerDescription() {
        return (OctetString) super.getValue(idxServerDescription);
    }
    public void setServerDescription(OctetString serverDescription) {
      super.setValue(idxServerDescription, serverDescription);
    }

    public Variable getValue(int column) {
      switch (column) {
      case idxServerIndex:
        return getServerIndex();
      case idxServerName:
        return getServerName();
      case idxServerType:
        return getServerType();
      case idxServerIP:
        return getServerIP();
      case idxServerDescription:
        return getServerDescription();
      default:
        return super.getValue(column);
      }
    }

    /**
     * Slot 0 is cast to Integer32 and slots 1 to 4 to OctetString; other positions go to the
     * parent setValue.
     */
    public void setValue(int column, Variable value) {
      switch (column) {
        case idxServerIndex:
          setServerIndex((Integer32)value);
          break;
        case idxServerName:
          setServerName((OctetString)value);
          break;
        case idxServerType:
          setServerType((OctetString)value);
          break;
        case idxServerIP:
          setServerIP((OctetString)value);
          break;
        case idxServerDescription:
          setServerDescription((OctetString)value);
          break;
      default:
        super.setValue(column, value);
      }
    }

  }

  /**
   * Creates AuthServerEntryRow instances for the server table model; freeRow does nothing.
   */
  class AuthServerEntryRowFactory extends DefaultMOMutableRow2PCFactory {

    public synchronized AuthServerEntryRow createRow(OID index,
                                                          Variable[] values)
        throws UnsupportedOperationException
    {
      return new AuthServerEntryRow(index, values);
    }

    public synchronized void freeRow(AuthServerEntryRow row) {
    }

  }

  /**
   * Stores the reference that getCoexistenceInfoProvider returns; passing null clears it.
   */
  public void setSnmpCommunityMIB(SnmpCommunityMIB snmpCommunityMIB) {
      this.snmpCommunityMIB = snmpCommunityMIB;
  }

  /**
   * Returns whatever setSnmpCommunityMIB stored, or null until it is called.
   */
  public SnmpCommunityMIB getCoexistenceInfoProvider() {
      return snmpCommunityMIB;
  }

  /**
   * Replaces any earlier primary provider and leaves the provider map untouched.
   */
  public void setPrimaryProvider(MOPersistenceProvider primaryPersistence) {
      this.primaryPersistence = primaryPersistence;
  }

  /**
   * Uses the provider's own ID as the key, so that ID must be available when the provider is
   * added.
   */
  public void addPersistenceProvider(MOPersistenceProvider persistenceProvider) {
      this.persistenceProvider.put(
              persistenceProvider.getPersistenceProviderID(),
              persistenceProvider);
  }

  /**
   * Looks up by provider ID; an unknown ID gives null, because Map.get returns null for absent
   * keys.
   */
  public MOPersistenceProvider getPersistenceProvider(String proxy) {
      return (MOPersistenceProvider) persistenceProvider.get(proxy);
  }

  /**
   * Empty hook called first in createMO; a subclass can override it to add textual conventions
   * before any column is built.
   */
  protected void addTCsToFactory(MOFactory moFactory)
  {
  }

  /**
   * Empty overridable hook for textual conventions imported from other modules; it adds nothing
   * here.
   */
  protected void addImportedTCsToFactory(MOFactory moFactory)
  {
  }

}
