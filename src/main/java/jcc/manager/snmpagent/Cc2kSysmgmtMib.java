/*
 * Builds an SNMP4J managed-object group that publishes server settings, server and session counts,
 * and three tables (servers, sessions, tasks) under one OID subtree. The public constructor calls
 * createMO, which makes each scalar with its validators and then builds each table with its index,
 * columns and row factory; registerMOs and unregisterMOs hand those same objects to, or take them
 * from, an agent's MOServer for one context. At run time setServerEntry and setSessionEntry
 * rebuild a table from a list and update the matching count scalar. SNMP SET requests on the
 * server name or description are checked by isValueOK, then forwarded to the MainEventListener
 * before the stored value changes. Typed row classes and their factories let each table's rows be
 * cast to a class with per-column accessors, and optional persistence providers and a community
 * MIB are kept for other agent code to fetch.
 */
package jcc.manager.snmpagent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jcc.manager.ExchangeServerInfo;
import jcc.manager.MainEventListener;
import jcc.manager.Session;

import org.snmp4j.agent.DuplicateRegistrationException;
import org.snmp4j.agent.MOAccess;
import org.snmp4j.agent.MOGroup;
import org.snmp4j.agent.MOServer;
import org.snmp4j.agent.io.MOPersistenceProvider;
import org.snmp4j.agent.mo.DefaultMOFactory;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PC;
import org.snmp4j.agent.mo.DefaultMOMutableRow2PCFactory;
import org.snmp4j.agent.mo.MOAccessImpl;
import org.snmp4j.agent.mo.MOColumn;
import org.snmp4j.agent.mo.MOFactory;
import org.snmp4j.agent.mo.MOMutableColumn;
import org.snmp4j.agent.mo.MOMutableTableModel;
import org.snmp4j.agent.mo.MOScalar;
import org.snmp4j.agent.mo.MOTable;
import org.snmp4j.agent.mo.MOTableIndex;
import org.snmp4j.agent.mo.MOTableIndexValidator;
import org.snmp4j.agent.mo.MOTableModel;
import org.snmp4j.agent.mo.MOTableSubIndex;
import org.snmp4j.agent.mo.MOValueValidationEvent;
import org.snmp4j.agent.mo.MOValueValidationListener;
import org.snmp4j.agent.mo.snmp.DisplayString;
import org.snmp4j.agent.mo.snmp.DisplayStringScalar;
import org.snmp4j.agent.mo.snmp.SnmpCommunityMIB;
import org.snmp4j.agent.mo.snmp.smi.Constraint;
import org.snmp4j.agent.mo.snmp.smi.ConstraintsImpl;
import org.snmp4j.agent.mo.snmp.smi.ValueConstraintValidator;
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
 * Implementing MOGroup lets an agent add and remove every object here with one registerMOs and one
 * unregisterMOs call; the objects must already exist, made by createMO, because each register call
 * passes a field.
 */
public class Cc2kSysmgmtMib implements MOGroup
{
  private static final LogAdapter LOGGER = LogFactory.getLogger(Cc2kSysmgmtMib.class);
  /**
   * Factory taken once from DefaultMOFactory; createMO and the table builders use the factory
   * passed to them as a parameter, which shadows this field inside those methods.
   */
  private MOFactory moFactory = DefaultMOFactory.getInstance();

  //server
  public static final OID oidServerName = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,1,0});

  /**
   * Each scalar OID ends in 0, the SNMP instance suffix for a single-valued object, and the arc
   * before it numbers the object inside the server-settings branch, so the description is object 2
   * and the name object 1.
   */
  public static final OID oidServerDescription = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,2,0});

  public static final OID oidServerRole = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,3,0});

  public static final OID oidHttpPort = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,4,0});

  public static final OID oidHttpsPort = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,5,0});

  public static final OID oidCcPort = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,6,0});

  public static final OID oidDevicePort = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,7,0});

  public static final OID oidViewerPort = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,8,0});

  public static final OID oidProxyPort = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,9,0});

  public static final OID oidProxyEnable = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,10,0});

  public static final OID oidProxyForce = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,1,11,0});

  /**
   * The count scalars sit in their own branches (2, 3 and 4 after the shared prefix); arc 2 of
   * those same branches holds the matching table entry defined further down.
   */
  public static final OID oidServerNumber = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,2,1,0});

  public static final OID oidSessionNumber = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,3,1,0});

  public static final OID oidTaskNumber = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,4,1,0});

  /**
   * Receives server name and description changes made by SNMP SET; the public constructor assigns
   * it only after createMO has built the objects, and the protected constructor leaves it null.
   */
  private MainEventListener listener = null;

  //SNMPv2-TC
  private static final String TC_MODULE_SNMPV2_TC = "SNMPv2-TC";
  /**
   * Module and type name of the DisplayString textual convention; the public tcModuleSNMPv2Tc and
   * tcDefDisplayString constants below hold the same two strings.
   */
  private static final String TC_DISPLAYSTRING = "DisplayString";

  //server
  /*
   * -- Server DisplayString Name, not used like an ID or INDEX
   *
   * */
  private MOScalar serverName;

  /*
   * -- Server DisplayString Description
   *
   * */
  private MOScalar serverDescription;

  /*
   * -- Server DisplayString Role
   *
   * */
  private MOScalar serverRole;

  /*
   * -- Server Integer32 HttpPort
   *
   * */
  private MOScalar httpPort;

  /*
   * -- Server Integer32 HttpsPort
   *
   * */
  private MOScalar httpsPort;

  /*
   * -- Server Integer32 CcPort
   *
   * */
  private MOScalar ccPort;

  /*
   * -- Server Integer32 DevicePort
   *
   * */
  private MOScalar devicePort;

  /*
   * -- Server Integer32 ViewerPort
   *
   * */
  private MOScalar viewerPort;

  /*
   * -- Server Integer32 ProxyPort
   *
   * */
  private MOScalar proxyPort;

  /*
   * -- Server Integer32 ProxyEnable
   *
   * */
  private MOScalar proxyEnable;

  /*
   * -- Server Integer32 ProxyForce
   *
   * */
  private MOScalar proxyForce;

  /*
   * -- Server Integer32 ServerNumber
   *
   * */
  private MOScalar serverNumber;

  /*
   * -- Server Integer32 SessionNumber
   *
   * */
  private MOScalar sessionNumber;

  /*
   * -- Task Integer32 TaskNumber
   *
   * */
  private MOScalar taskNumber;


  //ServerEntry
  public static final OID oidServerEntry = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,2,2,1});

  /**
   * Index column of the server table, the entry OID plus column 1; createServerEntry passes it to
   * createSubIndex when it builds the table index.
   */
  public static final OID oidServIndex = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,2,2,1,1});

  // import from module SNMPv2-TC
  public static final String tcModuleSNMPv2Tc = "SNMPv2-TC";
  public static final String tcDefDisplayString = "DisplayString";

  // definitions for table ServerEntry
  // column identifiers
  public static final int colServIndex = 1;
  /**
   * Column sub-identifiers, appended to the entry OID to address a column; each is one more than
   * the idx constant for the same column, e.g. colServIP 4 against idxServIP 3.
   */
  public static final int colServName = 2;
  public static final int colServType = 3;
  public static final int colServIP = 4;
  public static final int colServRole = 5;
  public static final int colServStatus = 6;

  // column positions in the row values (0-based)
  public static final int idxServIndex = 0;
  /**
   * Positions in the Variable array that setServerEntry fills and ServerEntryRow reads; they must
   * follow the order of the columns array built in createServerEntry, or values land under the
   * wrong column.
   */
  public static final int idxServName = 1;
  public static final int idxServType = 2;
  public static final int idxServIP = 3;
  public static final int idxServRole = 4;
  public static final int idxServStatus = 5;

  /**
   * Holds the single integer sub-index definition; createServerEntry wraps it into
   * serverEntryIndex, which both the model and the table use.
   */
  private MOTableSubIndex[] serverEntryIndexes;

  private MOTableIndex serverEntryIndex;

  /**
   * Table object that gets registered with the server; it wraps serverEntryModel, whose row
   * factory makes ServerEntryRow objects.
   */
  private MOTable serverEntry;
  private MOTableModel serverEntryModel;

  //SessionEntry
  public static final OID oidSessionEntry = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,3,2,1});

  /**
   * Index column of the session table, the session entry OID plus column 1.
   */
  public static final OID oidSesnIndex = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,3,2,1,1});

  /**
   * Session column sub-identifiers 1 to 4, each one more than its idxSesn position below.
   */
  public static final int colSesnIndex = 1;
  public static final int colSesnUsername = 2;
  public static final int colSesnClntIP = 3;
  public static final int colSesnLoginTime = 4;

  // column positions in the row values (0-based)
  public static final int idxSesnIndex = 0;
  /**
   * Row-array positions used by setSessionEntry and SessionEntryRow; they follow the order of the
   * columns array in createSessionEntry.
   */
  public static final int idxSesnUsername = 1;
  public static final int idxSesnClntIP = 2;
  public static final int idxSesnLoginTime = 3;

  private MOTableSubIndex[] sessionEntryIndexes;

  private MOTableIndex sessionEntryIndex;

  private MOTable sessionEntry;
  private MOTableModel sessionEntryModel;

  //TaskEntry
  public static final OID oidTaskEntry = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,4,2,1});

  /**
   * Index column of the task table, the task entry OID plus column 1.
   */
  public static final OID oidTaskIndex = new OID(new int[] {1,3,6,1,4,1,21317,1,2,1,1,4,2,1,1});

  /**
   * Task column sub-identifiers 1 to 6; as in the other tables, each equals its idxTask position
   * plus one.
   */
  public static final int colTaskIndex = 1;
  public static final int colTaskName = 2;
  public static final int colTaskType = 3;
  public static final int colTaskNextRun = 4;
  public static final int colTaskLastRun = 5;
  public static final int colTaskStatus = 6;

  // column positions in the row values (0-based)
  public static final int idxTaskIndex = 0;
  /**
   * Row-array positions read and written by TaskEntryRow, matching the order of the columns array
   * in createTaskEntry.
   */
  public static final int idxTaskName = 1;
  public static final int idxTaskType = 2;
  public static final int idxTaskNextRun = 3;
  public static final int idxTaskLastRun = 4;
  public static final int idxTaskStatus = 5;

  private MOTableSubIndex[] taskEntryIndexes;

  private MOTableIndex taskEntryIndex;

  private MOTable taskEntry;
  private MOTableModel taskEntryModel;


  /**
   * Sub-index form of the string primary; passing false means not implied, so a length arc comes
   * first, giving 8 arcs for the 7 characters.
   */
  public static final OID PRIMARY_INDEX = new OctetString("primary").
      toSubIndex(false);

  /**
   * Only stored by setSnmpCommunityMIB and returned by getCoexistenceInfoProvider; it stays null
   * until the setter runs.
   */
  protected SnmpCommunityMIB snmpCommunityMIB;

  /**
   * Persistence providers keyed by their provider ID; LinkedHashMap keeps the order they were
   * added, and adding a provider whose ID is already present replaces the earlier entry.
   */
  protected Map persistenceProvider = new LinkedHashMap();
  /**
   * Set by setPrimaryProvider and kept apart from the map, so getPersistenceProvider finds it only
   * if it was also added through addPersistenceProvider.
   */
  protected MOPersistenceProvider primaryPersistence;

  protected ExchangeServerInfo ccservinfo;

  // we use this constructor for subclassers of this class
  protected Cc2kSysmgmtMib()
  {

  }

  /**
   * Every object is built before the listener is stored; the objects become reachable over SNMP
   * only once registerMOs runs, so the listener is in place by then. The protected constructor
   * runs neither step and leaves every object field null until a subclass calls createMO.
   */
  public Cc2kSysmgmtMib(MOFactory moFactory, MainEventListener listener) {
    createMO(moFactory);
    // ServerName.setValue and ServerDescription.setValue call this listener on each stored change.
    this.listener = listener;
  }


  /**
   * Builds all objects in a fixed order: the textual-convention hook first, so a subclass can give
   * the factory extra types, then the scalars, then the three tables. Server name and description
   * get read-write access; every other scalar created here is read-only over SNMP.
   */
  protected void createMO(MOFactory moFactory) {
    // Empty in this class; an override can register extra textual conventions with the factory
    // before any object is made.
    addTCsToFactory(moFactory);

    // Scalar Objects

    serverName = new ServerName(Cc2kSysmgmtMib.oidServerName,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_WRITE));
    // Validators attached to a scalar are consulted by the library when a new value is checked;
    // this one sets wrongLength for names over 32 bytes.
    serverName.addMOValueValidationListener(new ServerNameValidator() );

    serverDescription = new ServerDescription(Cc2kSysmgmtMib.oidServerDescription,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_WRITE));
    // The description validator rejects only lengths above 256, matching the 0 to 256 bounds given
    // to ServerDescription.
    serverDescription.addMOValueValidationListener(new ServerDescriptionValidator() );

    serverRole = new ServerRole(Cc2kSysmgmtMib.oidServerRole,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    // Role is read-only; its validator applies the same 32-byte limit as the name.
    serverRole.addMOValueValidationListener(new ServerRoleValidator() );

    httpPort = new HttpPort(Cc2kSysmgmtMib.oidHttpPort,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    // Each port scalar pairs read-only access with a validator that accepts 1 to 65535, the
    // TCP/UDP port range; 0 or 70000 would be reported as wrongValue.
    httpPort.addMOValueValidationListener(new HttpPortValidator() );

    httpsPort = new HttpsPort(Cc2kSysmgmtMib.oidHttpsPort,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    httpsPort.addMOValueValidationListener(new HttpsPortValidator() );

    ccPort = new CcPort(Cc2kSysmgmtMib.oidCcPort,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    ccPort.addMOValueValidationListener(new CcPortValidator() );

    devicePort = new DevicePort(Cc2kSysmgmtMib.oidDevicePort,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    devicePort.addMOValueValidationListener(new DevicePortValidator() );

    viewerPort = new ViewerPort(Cc2kSysmgmtMib.oidViewerPort,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    viewerPort.addMOValueValidationListener(new ViewerPortValidator() );

    proxyPort = new ProxyPort(Cc2kSysmgmtMib.oidProxyPort,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    proxyPort.addMOValueValidationListener(new ProxyPortValidator() );

    // Proxy enable, proxy force and the two count scalars get validators that read the new value
    // but never set a status, so any Integer32 passes them.
    proxyEnable = new ProxyEnable(Cc2kSysmgmtMib.oidProxyEnable,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    proxyEnable.addMOValueValidationListener(new ProxyEnableValidator() );

    proxyForce = new ProxyForce(Cc2kSysmgmtMib.oidProxyForce,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    proxyForce.addMOValueValidationListener(new ProxyForceValidator() );

    // The server count is overwritten by setServerEntry with the list size each time the table is
    // rebuilt.
    serverNumber = new ServerNumber(Cc2kSysmgmtMib.oidServerNumber,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    serverNumber.addMOValueValidationListener(new ServerNumberValidator() );

    sessionNumber = new SessionNumber(Cc2kSysmgmtMib.oidSessionNumber,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY));
    // The session count is likewise overwritten by setSessionEntry with the number of sessions.
    sessionNumber.addMOValueValidationListener(new SessionNumberValidator() );

    //Table Objects

    createServerEntry(moFactory);
    // Tables are built after the scalars; setServerEntry and setSessionEntry use both a table and
    // its count scalar, so neither may run before createMO has finished.
    createSessionEntry(moFactory);
    createTaskEntry(moFactory);
  }

  //Get Scalar Objects
  public MOScalar getServerName() {
    // Each getter returns the same object that registerMOs puts on the server, so a value set
    // through it is what an SNMP GET then reads.
    return serverName;
  }

  public MOScalar getServerDescription() {
    return serverDescription;
  }

  public MOScalar getServerRole() {
    return serverRole;
  }

  public MOScalar getHttpPort() {
    return httpPort;
  }

  public MOScalar getHttpsPort() {
    return httpsPort;
  }

  public MOScalar getCcPort() {
    return ccPort;
  }

  public MOScalar getDevicePort() {
    return devicePort;
  }

  public MOScalar getViewerPort() {
    return viewerPort;
  }

  public MOScalar getProxyPort() {
    return proxyPort;
  }

  public MOScalar getProxyEnable() {
    return proxyEnable;
  }

  public MOScalar getProxyForce() {
    return proxyForce;
  }

  public MOScalar getServerNumber() {
    return serverNumber;
  }

  public MOScalar getSessionNumber() {
    return sessionNumber;
  }

  public MOScalar getTaskNumber() {
    return taskNumber;
  }

  //Get Table Objects
  public MOTable getServerEntry() {
    return serverEntry;
  }

  /**
   * Replaces the whole server table with one row per list element, in list order, and sets the
   * server count to the list size. Rows are keyed 0, 1, 2 and so on by list position, so a
   * server's row index changes when the list order changes. An empty list leaves the table empty
   * and the count at 0; a null list throws NullPointerException at servers.size() after the old
   * rows are gone.
   */
  public void setServerEntry(ArrayList<ExchangeServerInfo> servers) {
    // Row count is read once before the loop because every removal shrinks the model.
    int nRow = serverEntry.getModel().getRowCount();

    for (int ii=0; ii<nRow; ii++)
    {
            // Always removes whatever row is currently first, re-reading firstIndex each time, so
            // the loop empties the table whatever index values the rows carry.
            serverEntry.removeRow(serverEntry.getModel().firstIndex());
    }

    // Count mirrors the list size, e.g. three servers give 3.
    serverNumber.setValue(new Integer32(servers.size()));

    for (int ii=0; ii<servers.size(); ii++)
    {
        // A fresh default value array per row, one slot per column, that the lines below overwrite
        // at every idx position.
        Variable[] cols = serverEntry.getDefaultValues();
        ExchangeServerInfo info = servers.get(ii);

        // Server type 0 shows as Local; any other value shows as Remote.
        String stype = "Remote";
        if(info.m_ServerType == 0)
            stype = "Local";

        // role 0 is master, 2 is substitute master, anything else is a slave
        int srole = info.m_ServerRole;
        String srname = "Slave";
        if(srole == 0)
            srname = "Master";
        // Example: role 2 first leaves srname as Slave, then this test replaces it with Substitute
        // Master; role 0 gives Master and role 5 keeps Slave.
        if(srole == 2)
            srname = "Substitute Master";
        // Only a positive status shows as Online; 0 or a negative status shows as Offline.
        String sname = "Offline";
        if(info.getServerStatus() > 0)
            sname = "Online";

        // The index column repeats the row position ii, so the row at index 2 holds 2 in this
        // column.
        cols[idxServIndex] = new Integer32(ii);
        // new OctetString throws NullPointerException on a null string, which would stop the
        // rebuild part way with the earlier rows already added.
        cols[idxServName] = new OctetString(info.m_Name);
        cols[idxServType] = new OctetString(stype);
        cols[idxServIP] = new OctetString(info.m_IP);
        cols[idxServRole] = new OctetString(srname);
        cols[idxServStatus] = new OctetString(sname);

        // The decimal string is parsed into a one-arc OID, e.g. ii 4 becomes index 4, matching the
        // single integer sub-index of this table.
        OID tableRowIndex = new OID(ii+"");
        // createRow goes through the table model's row factory, set to ServerEntryRowFactory in
        // createServerEntry, which is what lets this cast succeed.
        ServerEntryRow row = (ServerEntryRow)serverEntry.createRow(tableRowIndex, cols);
        // Indexes 0 to n-1 are unique and the table was emptied first, so each list element gets
        // its own row.
        serverEntry.addRow(row);
    }

  }

  //setup table's method
  private void createServerEntry(MOFactory moFactory) {
	    // One INTEGER32 sub-index whose length is exactly one arc (minimum and maximum 1), so a
	    // cell is addressed by entry OID, column number and a single integer.
	    serverEntryIndexes = new MOTableSubIndex[] {
	      moFactory.createSubIndex(oidServIndex, SMIConstants.SYNTAX_INTEGER32, 1, 1)
	    };
	    // false marks the index as not implied; the validator returns true for every OID, so any
	    // integer can form a row index.
	    serverEntryIndex = moFactory.createIndex(serverEntryIndexes, false,
	      new MOTableIndexValidator() {
	        public boolean isValidIndex(OID index) {
	          boolean isValidIndex = true;
	          return isValidIndex;
	        }
	    });

	    // Element k of this array is the column stored at row position k, so the order here must
	    // match the idxServ constants used by setServerEntry and ServerEntryRow.
	    MOColumn[] columns = new MOColumn[6];

	    // Index column: read-only INTEGER with no default value (null); the constraint below
	    // allows 1 to 2147483647.
	    columns[0] = new MOMutableColumn(colServIndex,
	                                SMIConstants.SYNTAX_INTEGER,
	                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
	                                null);
	    ConstraintsImpl servIndex_constraints = new ConstraintsImpl();
	    // ValueConstraintValidator reports values outside this range, and ServIndexValidator
	    // repeats the same 1 to 2147483647 test.
	    servIndex_constraints.add(new Constraint(1,2147483647));
	    ((MOMutableColumn)columns[0]).addMOValueValidationListener(new ValueConstraintValidator(servIndex_constraints));

	    ((MOMutableColumn)columns[0]).addMOValueValidationListener(new ServIndexValidator());

	    // The five text columns are read-only DisplayString columns; the cast below holds because
	    // DisplayString is a MOMutableColumn, which carries the validation listeners.
	    columns[1] = new DisplayString(colServName,
	                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
	                           null);
	    ConstraintsImpl servName_constraints = new ConstraintsImpl();
	    // Name limited to 0 to 32 bytes by this constraint and again by ServNameValidator.
	    servName_constraints.add(new Constraint(0,32));
	    ((MOMutableColumn)columns[1]).addMOValueValidationListener(new ValueConstraintValidator(servName_constraints));

	    ((MOMutableColumn)columns[1]).addMOValueValidationListener(new ServNameValidator());

	    columns[2] = new DisplayString(colServType,
	                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
	                           null);
	    ConstraintsImpl servType_constraints = new ConstraintsImpl();
	    // Type text such as Local or Remote, limited to 0 to 32 bytes.
	    servType_constraints.add(new Constraint(0,32));
	    ((MOMutableColumn)columns[2]).addMOValueValidationListener(new ValueConstraintValidator(servType_constraints));

	    ((MOMutableColumn)columns[2]).addMOValueValidationListener(new ServTypeValidator());

	    columns[3] = new DisplayString(colServIP,
	                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
	                           null);
	    ConstraintsImpl servIP_constraints = new ConstraintsImpl();
	    // IP text is limited to 32 bytes by this constraint and by ServIPValidator.
	    servIP_constraints.add(new Constraint(0,32));
	    ((MOMutableColumn)columns[3]).addMOValueValidationListener(new ValueConstraintValidator(servIP_constraints));

	    ((MOMutableColumn)columns[3]).addMOValueValidationListener(new ServIPValidator());

	    columns[4] = new DisplayString(colServRole,
	                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
	                           null);
	    ConstraintsImpl servRole_constraints = new ConstraintsImpl();
	    // Role text, e.g. Substitute Master at 17 bytes, is well inside the 32-byte limit.
	    servRole_constraints.add(new Constraint(0,32));
	    ((MOMutableColumn)columns[4]).addMOValueValidationListener(new ValueConstraintValidator(servRole_constraints));

	    ((MOMutableColumn)columns[4]).addMOValueValidationListener(new ServRoleValidator());

	    columns[5] = new DisplayString(colServStatus,
	                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
	                           null);
	    ConstraintsImpl servStatus_constraints = new ConstraintsImpl();
	    // Status text, Online or Offline, limited to 0 to 32 bytes.
	    servStatus_constraints.add(new Constraint(0,32));
	    ((MOMutableColumn)columns[5]).addMOValueValidationListener(new ValueConstraintValidator(servStatus_constraints));

	    ((MOMutableColumn)columns[5]).addMOValueValidationListener(new ServStatusValidator());

	    // Model first, then its row factory, then the table: the factory must be on the model
	    // before any row is made, and the table wraps this same model, index and columns.
	    serverEntryModel = moFactory.createTableModel(oidServerEntry, serverEntryIndex, columns);
	    ((MOMutableTableModel) serverEntryModel).setRowFactory(new ServerEntryRowFactory());
	    // The cast on the line above relies on DefaultMOFactory returning a mutable table model.
	    serverEntry = moFactory.createTable(oidServerEntry, serverEntryIndex, columns, serverEntryModel);
  }

  public MOTable getSessionEntry() {
    return sessionEntry;
  }

  /**
   * Same rebuild as setServerEntry applied to sessions: every row is cleared, the session count is
   * set to the list size, then rows 0 to n-1 are added with username, client IP and login time as
   * strings.
   */
  public void setSessionEntry(ArrayList<Session> sessions) {
    //first clear the table
    int nRow = sessionEntry.getModel().getRowCount();

    for (int ii=0; ii<nRow; ii++)
    {
            // Removing the first row each pass empties the table in exactly the number of passes
            // counted before the loop.
            sessionEntry.removeRow(sessionEntry.getModel().firstIndex());
    }

    // Session count equals the list size, e.g. 0 for an empty list.
    sessionNumber.setValue(new Integer32(sessions.size()));

    for (int ii=0; ii<sessions.size(); ii++)
    {
      // Defaults are fetched fresh for each row so rows never share one value array.
      Variable[] cols = sessionEntry.getDefaultValues();
      Session session = sessions.get(ii);

      // The index column repeats the row position ii, as in the server table.
      cols[idxSesnIndex] = new Integer32(ii);
      cols[idxSesnUsername] = new OctetString(session.getUsername());
      cols[idxSesnClntIP] = new OctetString(session.getClientIP());
      cols[idxSesnLoginTime] = new OctetString(session.getLoginTime());

      // One-arc row index parsed from the decimal string, e.g. ii 7 gives index 7.
      OID tableRowIndex = new OID(ii+"");
      // The cast holds because createSessionEntry sets SessionEntryRowFactory on the session
      // model.
      SessionEntryRow row = (SessionEntryRow)sessionEntry.createRow(tableRowIndex, cols);
      sessionEntry.addRow(row);
    }

  }

  //setup table's method
  private void createSessionEntry(MOFactory moFactory) {
    // Single INTEGER32 sub-index of exactly one arc, the same layout as the server table.
    sessionEntryIndexes = new MOTableSubIndex[] {
      moFactory.createSubIndex(oidSesnIndex, SMIConstants.SYNTAX_INTEGER32, 1, 1)
    };
    // Not implied; the validator accepts every index OID.
    sessionEntryIndex = moFactory.createIndex(sessionEntryIndexes, false,
      new MOTableIndexValidator() {
        public boolean isValidIndex(OID index) {
          boolean isValidIndex = true;
          return isValidIndex;
        }
    });

    // Four columns, the index plus three text columns, in the order of the idxSesn constants.
    MOColumn[] columns = new MOColumn[4];
    // Index column: read-only INTEGER with no default value; constrained to 1 to 2147483647.
    columns[0] = new MOMutableColumn(colSesnIndex,
                                SMIConstants.SYNTAX_INTEGER,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                                null);
    ConstraintsImpl servIndex_constraints = new ConstraintsImpl();
    servIndex_constraints.add(new Constraint(1,2147483647));
    ((MOMutableColumn)columns[0]).addMOValueValidationListener(new ValueConstraintValidator(servIndex_constraints));

    ((MOMutableColumn)columns[0]).addMOValueValidationListener(new SesnIndexValidator());

    // Username column limited to 0 to 32 bytes by the constraint below and by
    // SesnUsernameValidator.
    columns[1] = new DisplayString(colSesnUsername,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servName_constraints = new ConstraintsImpl();
    servName_constraints.add(new Constraint(0,32));
    ((MOMutableColumn)columns[1]).addMOValueValidationListener(new ValueConstraintValidator(servName_constraints));

    ((MOMutableColumn)columns[1]).addMOValueValidationListener(new SesnUsernameValidator());

    columns[2] = new DisplayString(colSesnClntIP,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servType_constraints = new ConstraintsImpl();
    // Client IP column gets two length constraints, 0 to 256 and 0 to 255, both handed to one
    // ValueConstraintValidator.
    servType_constraints.add(new Constraint(0,256));

    servType_constraints.add(new Constraint(0,255));

    ((MOMutableColumn)columns[2]).addMOValueValidationListener(new ValueConstraintValidator(servType_constraints));

    ((MOMutableColumn)columns[2]).addMOValueValidationListener(new SesnClntIPValidator());

    columns[3] = new DisplayString(colSesnLoginTime,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servIP_constraints = new ConstraintsImpl();
    // Login time uses the same pair of length constraints as the client IP column.
    servIP_constraints.add(new Constraint(0,256));
    servIP_constraints.add(new Constraint(0,255));

    ((MOMutableColumn)columns[3]).addMOValueValidationListener(new ValueConstraintValidator(servIP_constraints));

    ((MOMutableColumn)columns[3]).addMOValueValidationListener(new SesnLoginTimeValidator());

    // Model, row factory and table are built in the same order as for the server table, with this
    // model's factory making SessionEntryRow.
    sessionEntryModel = moFactory.createTableModel(oidSessionEntry, sessionEntryIndex, columns);
    ((MOMutableTableModel) sessionEntryModel).setRowFactory(new SessionEntryRowFactory());
    // Table object registered by registerMOs; setSessionEntry adds and removes its rows.
    sessionEntry = moFactory.createTable(oidSessionEntry, sessionEntryIndex, columns, sessionEntryModel);
  }

  public MOTable getTaskEntry() {
    return taskEntry;
  }

  //setup table's method
  private void createTaskEntry(MOFactory moFactory) {
    // Single INTEGER32 sub-index of one arc, as in the other two tables; no method in this class
    // adds task rows, so rows come only through the table that getTaskEntry returns.
    taskEntryIndexes = new MOTableSubIndex[] {
      moFactory.createSubIndex(oidTaskIndex, SMIConstants.SYNTAX_INTEGER32, 1, 1)
    };
    // Not implied; the validator accepts every index OID.
    taskEntryIndex = moFactory.createIndex(taskEntryIndexes, false,
      new MOTableIndexValidator() {
        public boolean isValidIndex(OID index) {
          boolean isValidIndex = true;
          return isValidIndex;
        }
    });

    // Six columns in idxTask order: index, name, type, next run, last run, status.
    MOColumn[] columns = new MOColumn[6];
    // Index column: read-only INTEGER, no default value, constrained to 1 to 2147483647.
    columns[0] = new MOMutableColumn(colTaskIndex,
                                SMIConstants.SYNTAX_INTEGER,
                                moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                                null);
    ConstraintsImpl servIndex_constraints = new ConstraintsImpl();
    servIndex_constraints.add(new Constraint(1,2147483647));
    ((MOMutableColumn)columns[0]).addMOValueValidationListener(new ValueConstraintValidator(servIndex_constraints));

    ((MOMutableColumn)columns[0]).addMOValueValidationListener(new TaskIndexValidator());

    columns[1] = new DisplayString(colTaskName,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servName_constraints = new ConstraintsImpl();
    // Task name gets the two length constraints 0 to 256 and 0 to 255, as do type, next run and
    // last run below.
    servName_constraints.add(new Constraint(0,256));

    servName_constraints.add(new Constraint(0,255));

    ((MOMutableColumn)columns[1]).addMOValueValidationListener(new ValueConstraintValidator(servName_constraints));

    ((MOMutableColumn)columns[1]).addMOValueValidationListener(new TaskNameValidator());

    columns[2] = new DisplayString(colTaskType,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servType_constraints = new ConstraintsImpl();
    servType_constraints.add(new Constraint(0,256));

    servType_constraints.add(new Constraint(0,255));

    ((MOMutableColumn)columns[2]).addMOValueValidationListener(new ValueConstraintValidator(servType_constraints));

    ((MOMutableColumn)columns[2]).addMOValueValidationListener(new TaskTypeValidator());

    // Next run is stored as text, not as a time type, so any string within the length limits is
    // held as is.
    columns[3] = new DisplayString(colTaskNextRun,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servIP_constraints = new ConstraintsImpl();
    servIP_constraints.add(new Constraint(0,256));

    servIP_constraints.add(new Constraint(0,255));

    ((MOMutableColumn)columns[3]).addMOValueValidationListener(new ValueConstraintValidator(servIP_constraints));

    ((MOMutableColumn)columns[3]).addMOValueValidationListener(new TaskNextRunValidator());

    columns[4] = new DisplayString(colTaskLastRun,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servRole_constraints = new ConstraintsImpl();
    servRole_constraints.add(new Constraint(0,256));

    servRole_constraints.add(new Constraint(0,255));

    ((MOMutableColumn)columns[4]).addMOValueValidationListener(new ValueConstraintValidator(servRole_constraints));

    ((MOMutableColumn)columns[4]).addMOValueValidationListener(new TaskLastRunValidator());

    columns[5] = new DisplayString(colTaskStatus,
                           moFactory.createAccess(MOAccessImpl.ACCESSIBLE_FOR_READ_ONLY),
                           null);
    ConstraintsImpl servStatus_constraints = new ConstraintsImpl();
    // Status is the only task text column limited to 32 bytes.
    servStatus_constraints.add(new Constraint(0,32));
    ((MOMutableColumn)columns[5]).addMOValueValidationListener(new ValueConstraintValidator(servStatus_constraints));

    ((MOMutableColumn)columns[5]).addMOValueValidationListener(new TaskStatusValidator());

    // Task model gets TaskEntryRowFactory, so rows made through this table can be cast to
    // TaskEntryRow.
    taskEntryModel = moFactory.createTableModel(oidTaskEntry, taskEntryIndex, columns);
    ((MOMutableTableModel) taskEntryModel).setRowFactory(new TaskEntryRowFactory());
    taskEntry = moFactory.createTable(oidTaskEntry, taskEntryIndex, columns, taskEntryModel);
  }

  /**
   * Registers the thirteen scalars and the three tables under one context. MOServer throws
   * DuplicateRegistrationException when an object's OID range is already registered in that
   * context, and the objects registered before the failing call stay registered.
   */
  public void registerMOs(MOServer server, OctetString context)
      throws DuplicateRegistrationException {
    // Scalar Objects

    server.register(this.serverName, context);

    server.register(this.serverDescription, context);

    server.register(this.serverRole, context);

    server.register(this.httpPort, context);

    server.register(this.httpsPort, context);

    server.register(this.ccPort, context);

    server.register(this.devicePort, context);

    server.register(this.viewerPort, context);

    server.register(this.proxyPort, context);

    server.register(this.proxyEnable, context);

    server.register(this.proxyForce, context);

    server.register(this.serverNumber, context);

    server.register(this.sessionNumber, context);

      //Table Objects

    server.register(this.serverEntry, context);

    // Tables are registered as a whole over their entry subtree, so rows that setServerEntry or
    // setSessionEntry add later are reachable without registering again.
    server.register(this.sessionEntry, context);

    server.register(this.taskEntry, context);
  }

  /**
   * Removes the same sixteen objects; lookup is by object and context, so it must get the context
   * that registerMOs was given for the objects to be found.
   */
  public void unregisterMOs(MOServer server, OctetString context) {
    // Scalar Objects

    server.unregister(this.serverName, context);

    server.unregister(this.serverDescription, context);

    server.unregister(this.serverRole, context);

    server.unregister(this.httpPort, context);

    server.unregister(this.httpsPort, context);

    server.unregister(this.ccPort, context);

    server.unregister(this.devicePort, context);

    server.unregister(this.viewerPort, context);

    server.unregister(this.proxyPort, context);

    server.unregister(this.proxyEnable, context);

    server.unregister(this.proxyForce, context);

    server.unregister(this.serverNumber, context);

    server.unregister(this.sessionNumber, context);

      //Table Objects

    server.unregister(this.serverEntry, context);

    server.unregister(this.sessionEntry, context);

    server.unregister(this.taskEntry, context);
  }



/**********************************************************
MIBEntry objects
**********************************************************/


  // Scalar Objects
  /*
   * -- Server DisplayString Name, not used like an ID or INDEX
   *
   * */
  public class ServerName extends DisplayStringScalar {

    /**
     * Starts as an empty string and passes the bounds 0 and 32 to DisplayStringScalar, which
     * checks them on new values.
     */
    ServerName(OID oid, MOAccess access) {
      super(oid, access, new OctetString(), 0, 32);

    }

    /**
     * Runs the library check first and returns its error code unchanged; only a value that passes
     * is length-checked here, so a 33-byte name yields wrongLength and a 32-byte name passes.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      OctetString _OctetString0 = (OctetString) newValue;
      if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_LENGTH;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    /**
     * Tells the listener the new name as text before storing it, so the listener sees the value
     * even if the store that follows returns an error.
     */
    public int setValue(Variable newValue) {

        listener.SnmpSetServerName(newValue.toString());
    	
      return super.setValue(newValue);
    }

  }

  /*
   * -- Server DisplayString Description
   *
   * */
  public class ServerDescription extends DisplayStringScalar {

    /**
     * Starts empty with bounds 0 to 256, so the description may be eight times longer than the
     * name.
     */
    ServerDescription(OID oid, MOAccess access) {
      super(oid, access, new OctetString(), 0, 256);

    }

    /**
     * Same two-step check as ServerName, with 256 bytes as the limit: 257 bytes gives wrongLength.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      OctetString _OctetString0 = (OctetString) newValue;
      if ((_OctetString0.length()<0) || (_OctetString0.length()>256)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_LENGTH;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    /**
     * The listener is told of the new description first, then the value is stored and the store's
     * result is returned.
     */
    public int setValue(Variable newValue) {

        listener.SnmpSetServerDescription(newValue.toString());
    	
      return super.setValue(newValue);
    }

  }

  /*
   * -- Server DisplayString Role
   *
   * */
  public class ServerRole extends DisplayStringScalar {

    /**
     * Role starts empty with bounds 0 to 32; being read-only, it is normally changed from inside
     * the program rather than by SET.
     */
    ServerRole(OID oid, MOAccess access) {
      super(oid, access, new OctetString(), 0, 32);

    }

    /**
     * Base check first, then a 32-byte limit, as for the name.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      OctetString _OctetString0 = (OctetString) newValue;
      if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_LENGTH;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    /**
     * No listener call: a role change stays inside this scalar.
     */
    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 HttpPort
   *
   * */
  public class HttpPort extends MOScalar {

    /**
     * Starts at Integer32 0; the 1 to 65535 check applies only to values submitted for change, not
     * to this starting value.
     */
    HttpPort(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * The Integer32 value is widened to long before comparison; e.g. 8080 passes, while 0 or 65536
     * gives wrongValue.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      long Integer320 = ((Integer32) newValue).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_VALUE;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    /**
     * Plain store with no listener call, as for every port scalar.
     */
    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 HttpsPort
   *
   * */
  public class HttpsPort extends MOScalar {

    /**
     * Same layout as HttpPort: Integer32 starting at 0, read-only, range checked only on change.
     */
    HttpsPort(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Accepts 1 to 65535 once the base check passes; 443 passes, 0 gives wrongValue.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      long Integer320 = ((Integer32) newValue).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_VALUE;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 CcPort
   *
   * */
  public class CcPort extends MOScalar {

    /**
     * Integer32 port scalar starting at 0, read-only over SNMP.
     */
    CcPort(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Range 1 to 65535 after the base check, the same rule as the other port scalars.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      long Integer320 = ((Integer32) newValue).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_VALUE;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 DevicePort
   *
   * */
  public class DevicePort extends MOScalar {

    /**
     * Integer32 port scalar starting at 0, read-only over SNMP.
     */
    DevicePort(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Base check, then wrongValue for anything below 1 or above 65535.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      long Integer320 = ((Integer32) newValue).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_VALUE;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 ViewerPort
   *
   * */
  public class ViewerPort extends MOScalar {

    /**
     * Integer32 port scalar starting at 0, read-only over SNMP.
     */
    ViewerPort(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Base check, then the 1 to 65535 port range.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      long Integer320 = ((Integer32) newValue).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_VALUE;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 ProxyPort
   *
   * */
  public class ProxyPort extends MOScalar {

    /**
     * Integer32 port scalar starting at 0, read-only over SNMP.
     */
    ProxyPort(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Base check, then the 1 to 65535 port range; e.g. 3128 passes.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }

      long Integer320 = ((Integer32) newValue).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        result = SnmpConstants.SNMP_ERROR_WRONG_VALUE;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 ProxyEnable
   *
   * */
  public class ProxyEnable extends MOScalar {

    /**
     * Integer32 starting at 0 with no range of its own.
     */
    ProxyEnable(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Returns whatever the base check returns; no value range is applied after it.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 ProxyForce
   *
   * */
  public class ProxyForce extends MOScalar {

    /**
     * Integer32 starting at 0 with no range of its own.
     */
    ProxyForce(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * Only the base check decides; any Integer32 it accepts is accepted here.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 ServerNumber
   *
   * */
  public class ServerNumber extends MOScalar {

    /**
     * Holds the number of rows last written by setServerEntry; read-only over SNMP.
     */
    ServerNumber(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * No range beyond the base check; the value comes from a list size, so it is never negative.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Server Integer32 SessionNumber
   *
   * */
  public class SessionNumber extends MOScalar {

    /**
     * Holds the number of rows last written by setSessionEntry; read-only over SNMP.
     */
    SessionNumber(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * No range beyond the base check.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }

  /*
   * -- Task Integer32 TaskNumber
   *
   * */
  public class TaskNumber extends MOScalar {

    /**
     * Integer32 starting at 0 with the same shape as the other count scalars.
     */
    TaskNumber(OID oid, MOAccess access) {
      super(oid, access, new Integer32());

    }

    /**
     * No range beyond the base check.
     */
    public int isValueOK(SubRequest request) {
      Variable newValue;
      newValue = request.getVariableBinding().getVariable();

      int result = super.isValueOK(request);
      if (result != SnmpConstants.SNMP_ERROR_SUCCESS) {
        return result;
      }


      return result;
    }

    public Variable getValue() {

      return super.getValue();
    }

    public int setValue(Variable newValue) {

      return super.setValue(newValue);
    }

  }


  /**
   * Library-side length check for the name: over 32 bytes sets wrongLength; leaving the status
   * untouched lets the value pass.
   */
  static class ServerNameValidator implements MOValueValidationListener {
    public ServerNameValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
      if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
      }
    }
  }

  static class ServerDescriptionValidator implements MOValueValidationListener {
    public ServerDescriptionValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
      // The whole condition is true only for lengths above 256: 256 fails the first part and
      // passes, 257 satisfies both parts and gets wrongLength.
      if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
        ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
      }
    }
  }

  static class ServerRoleValidator implements MOValueValidationListener {
    public ServerRoleValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Over 32 bytes sets wrongLength; 0 to 32 passes.
      OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
      if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
      }
    }
  }

  static class HttpPortValidator implements MOValueValidationListener {
    public HttpPortValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Accepts 1 to 65535 and marks anything else wrongValue; the same test is repeated in each
      // port validator below.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class HttpsPortValidator implements MOValueValidationListener {
    public HttpsPortValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Same 1 to 65535 range for the HTTPS port.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class CcPortValidator implements MOValueValidationListener {
    public CcPortValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Same 1 to 65535 range.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class DevicePortValidator implements MOValueValidationListener {
    public DevicePortValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Same 1 to 65535 range.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class ViewerPortValidator implements MOValueValidationListener {
    public ViewerPortValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Same 1 to 65535 range.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class ProxyPortValidator implements MOValueValidationListener {
    public ProxyPortValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Same 1 to 65535 range.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>65535)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class ProxyEnableValidator implements MOValueValidationListener {
    public ProxyEnableValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Reads the new value but sets no status, so every value passes.
      validationEvent.getNewValue();
    }
  }

  static class ProxyForceValidator implements MOValueValidationListener {
    public ProxyForceValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Sets no status, so every value passes.
      validationEvent.getNewValue();
    }
  }

  static class ServerNumberValidator implements MOValueValidationListener {
    public ServerNumberValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Sets no status, so every value passes.
      validationEvent.getNewValue();
    }
  }

  static class SessionNumberValidator implements MOValueValidationListener {
    public SessionNumberValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Sets no status, so every value passes.
      validationEvent.getNewValue();
    }
  }

  static class TaskNumberValidator implements MOValueValidationListener {
    public TaskNumberValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Sets no status, so every value passes.
      validationEvent.getNewValue();
    }
  }

  static class ServIndexValidator implements MOValueValidationListener {
    public ServIndexValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // The range is 1 to 2147483647, and an int cannot exceed 2147483647, so in effect only
      // values below 1, e.g. 0 or -5, get wrongValue.
      long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
      if ((Integer320<1) ||
          (Integer320>2147483647)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
      }
    }
  }

  static class ServNameValidator implements MOValueValidationListener {
    public ServNameValidator() {
    }
    public void validate(MOValueValidationEvent validationEvent) {
      // Over 32 bytes sets wrongLength for the server name column.
      OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
      if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
        validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
      }
    }
  }

    static class ServTypeValidator implements MOValueValidationListener {
      public ServTypeValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // Over 32 bytes sets wrongLength for the server type column.
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class ServIPValidator implements MOValueValidationListener {
      public ServIPValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // Over 32 bytes sets wrongLength for the server IP column.
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class ServRoleValidator implements MOValueValidationListener {
      public ServRoleValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // Over 32 bytes sets wrongLength for the server role column.
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class ServStatusValidator implements MOValueValidationListener {
      public ServStatusValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // Over 32 bytes sets wrongLength for the server status column.
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class SesnIndexValidator implements MOValueValidationListener {
      public SesnIndexValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // In effect only values below 1 get wrongValue, as in ServIndexValidator.
        long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
        if ((Integer320<1) ||
            (Integer320>2147483647)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
        }
      }
    }

    static class SesnUsernameValidator implements MOValueValidationListener {
      public SesnUsernameValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // Over 32 bytes sets wrongLength for the username column.
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class SesnClntIPValidator implements MOValueValidationListener {
      public SesnClntIPValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // True only for lengths above 256, so 256 bytes pass and 257 get wrongLength.
        if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
          ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class SesnLoginTimeValidator implements MOValueValidationListener {
      public SesnLoginTimeValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // Same test as the client IP: only lengths above 256 are rejected.
        if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
          ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class TaskIndexValidator implements MOValueValidationListener {
      public TaskIndexValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        // In effect only values below 1 get wrongValue.
        long Integer320 = ((Integer32) validationEvent.getNewValue()).getValue();
        if ((Integer320<1) ||
            (Integer320>2147483647)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_VALUE);
        }
      }
    }

    static class TaskNameValidator implements MOValueValidationListener {
      public TaskNameValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // Only task names longer than 256 bytes get wrongLength.
        if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
          ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class TaskTypeValidator implements MOValueValidationListener {
      public TaskTypeValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // Only type text longer than 256 bytes gets wrongLength.
        if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
          ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class TaskNextRunValidator implements MOValueValidationListener {
      public TaskNextRunValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // Only next-run text longer than 256 bytes gets wrongLength.
        if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
          ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class TaskLastRunValidator implements MOValueValidationListener {
      public TaskLastRunValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // Only last-run text longer than 256 bytes gets wrongLength.
        if (!((_OctetString0.length()>=0) && (_OctetString0.length()<=256)) &&
          ((_OctetString0.length()<0) || (_OctetString0.length()>255))) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }

    static class TaskStatusValidator implements MOValueValidationListener {
      public TaskStatusValidator() {
      }
      public void validate(MOValueValidationEvent validationEvent) {
        OctetString _OctetString0 = (OctetString) validationEvent.getNewValue();
        // Task status is held to 32 bytes, the tighter limit also used for server text columns.
        if ((_OctetString0.length()<0) || (_OctetString0.length()>32)) {
          validationEvent.setValidationStatus(SnmpConstants.SNMP_ERROR_WRONG_LENGTH);
        }
      }
    }


  // Table objects
  public class ServerEntryRow extends DefaultMOMutableRow2PC {

    /**
     * Typed view of one server row; each getter and setter casts the value at its idx position, so
     * a getter throws ClassCastException if its column ever holds the other value type.
     */
    public ServerEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    public Integer32 getServIndex() {
      return (Integer32) super.getValue(idxServIndex);
    }

    public void setServIndex(Integer32 newValue) {
      super.setValue(idxServIndex, newValue );
    }

    public OctetString getServName() {
      return (OctetString) super.getValue(idxServName);
    }

    public void setServName(OctetString newValue) {
      super.setValue(idxServName, newValue );
    }

    public OctetString getServType() {
      return (OctetString) super.getValue(idxServType);
    }

    public void setServType(OctetString newValue) {
      super.setValue(idxServType, newValue );
    }

    public OctetString getServIP() {
      return (OctetString) super.getValue(idxServIP);
    }

    public void setServIP(OctetString newValue) {
      super.setValue(idxServIP, newValue );
    }

    public OctetString getServRole() {
      return (OctetString) super.getValue(idxServRole);
    }

    public void setServRole(OctetString newValue) {
      super.setValue(idxServRole, newValue );
    }

    public OctetString getServStatus() {
      return (OctetString) super.getValue(idxServStatus);
    }

    public void setServStatus(OctetString newValue) {
      super.setValue(idxServStatus, newValue );
    }


    /**
     * Routes each known position to its typed getter; any other position falls through to the base
     * row.
     */
    public Variable getValue(int column) {
      switch (column) {
        case idxServIndex:
          return getServIndex();
        case idxServName:
          return getServName();
        case idxServType:
          return getServType();
        case idxServIP:
          return getServIP();
        case idxServRole:
          return getServRole();
        case idxServStatus:
          return getServStatus();
        default:
            return super.getValue(column);
      }
    }

    /**
     * Casts before storing, so a wrong-typed value for a known column throws ClassCastException
     * instead of being stored; other positions go straight to the base row.
     */
    public void setValue(int column, Variable newValue) {
      switch (column) {
        case idxServIndex:
          setServIndex((Integer32) newValue );
          break;
        case idxServName:
          setServName((OctetString) newValue );
          break;
        case idxServType:
          setServType((OctetString) newValue );
          break;
        case idxServIP:
          setServIP((OctetString) newValue );
          break;
        case idxServRole:
          setServRole((OctetString) newValue );
          break;
        case idxServStatus:
          setServStatus((OctetString) newValue );
          break;
        default:
            super.setValue(column, newValue);
      }
    }
  }

  /**
   * Makes createRow on the server model return ServerEntryRow; both methods are synchronized on
   * the factory instance.
   */
  class ServerEntryRowFactory extends DefaultMOMutableRow2PCFactory {
    public synchronized ServerEntryRow createRow(OID index, Variable[] values)
        throws UnsupportedOperationException {
               return new ServerEntryRow(index, values);
    }

    public synchronized void freeRow(ServerEntryRow row) {
    }
  }

  public class SessionEntryRow extends DefaultMOMutableRow2PC {

    /**
     * Typed view of one session row, built like ServerEntryRow over four positions.
     */
    public SessionEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    public Integer32 getSesnIndex() {
      return (Integer32) super.getValue(idxSesnIndex);
    }

    public void setSesnIndex(Integer32 newValue) {
      super.setValue(idxSesnIndex, newValue );
    }

    public OctetString getSesnUsername() {
      return (OctetString) super.getValue(idxSesnUsername);
    }

    public void setSesnUsername(OctetString newValue) {
      super.setValue(idxSesnUsername, newValue );
    }

    public OctetString getSesnClntIP() {
      return (OctetString) super.getValue(idxSesnClntIP);
    }

    public void setSesnClntIP(OctetString newValue) {
      super.setValue(idxSesnClntIP, newValue );
    }

    public OctetString getSesnLoginTime() {
      return (OctetString) super.getValue(idxSesnLoginTime);
    }

    public void setSesnLoginTime(OctetString newValue) {
      super.setValue(idxSesnLoginTime, newValue );
    }


    /**
     * Known positions use the typed getters; others fall through to the base row.
     */
    public Variable getValue(int column) {
      switch (column) {
        case idxSesnIndex:
          return getSesnIndex();
        case idxSesnUsername:
          return getSesnUsername();
        case idxSesnClntIP:
          return getSesnClntIP();
        case idxSesnLoginTime:
          return getSesnLoginTime();
        default:
            return super.getValue(column);
      }
    }

    /**
     * Casts before storing, so a wrong-typed value for a known column throws ClassCastException.
     */
    public void setValue(int column, Variable newValue) {
      switch (column) {
        case idxSesnIndex:
          setSesnIndex((Integer32) newValue );
          break;
        case idxSesnUsername:
          setSesnUsername((OctetString) newValue );
          break;
        case idxSesnClntIP:
          setSesnClntIP((OctetString) newValue );
          break;
        case idxSesnLoginTime:
          setSesnLoginTime((OctetString) newValue );
          break;
        default:
            super.setValue(column, newValue);
      }
    }
  }

  /**
   * Makes createRow on the session model return SessionEntryRow, which setSessionEntry depends on
   * for its cast.
   */
  class SessionEntryRowFactory extends DefaultMOMutableRow2PCFactory {
    public synchronized SessionEntryRow createRow(OID index, Variable[] values)
        throws UnsupportedOperationException {
               return new SessionEntryRow(index, values);
    }

    public synchronized void freeRow(SessionEntryRow row) {
    }
  }

  public class TaskEntryRow extends DefaultMOMutableRow2PC {

    /**
     * Typed view of one task row over six positions, built like ServerEntryRow.
     */
    public TaskEntryRow(OID index, Variable[] values) {
      super(index, values);
    }

    public Integer32 getTaskIndex() {
      return (Integer32) super.getValue(idxTaskIndex);
    }

    public void setTaskIndex(Integer32 newValue) {
      super.setValue(idxTaskIndex, newValue );
    }

    public OctetString getTaskName() {
      return (OctetString) super.getValue(idxTaskName);
    }

    public void setTaskName(OctetString newValue) {
      super.setValue(idxTaskName, newValue );
    }

    public OctetString getTaskType() {
      return (OctetString) super.getValue(idxTaskType);
    }

    public void setTaskType(OctetString newValue) {
      super.setValue(idxTaskType, newValue );
    }

    public OctetString getTaskNextRun() {
      return (OctetString) super.getValue(idxTaskNextRun);
    }

    public void setTaskNextRun(OctetString newValue) {
      super.setValue(idxTaskNextRun, newValue );
    }

    public OctetString getTaskLastRun() {
      return (OctetString) super.getValue(idxTaskLastRun);
    }

    public void setTaskLastRun(OctetString newValue) {
      super.setValue(idxTaskLastRun, newValue );
    }

    public OctetString getTaskStatus() {
      return (OctetString) super.getValue(idxTaskStatus);
    }

    public void setTaskStatus(OctetString newValue) {
      super.setValue(idxTaskStatus, newValue );
    }


    /**
     * Known positions use the typed getters; others fall through to the base row.
     */
    public Variable getValue(int column) {
      switch (column) {
        case idxTaskIndex:
          return getTaskIndex();
        case idxTaskName:
          return getTaskName();
        case idxTaskType:
          return getTaskType();
        case idxTaskNextRun:
          return getTaskNextRun();
        case idxTaskLastRun:
          return getTaskLastRun();
        case idxTaskStatus:
          return getTaskStatus();
        default:
            return super.getValue(column);
      }
    }

    /**
     * Casts before storing, so a wrong-typed value for a known column throws ClassCastException.
     */
    public void setValue(int column, Variable newValue) {
      switch (column) {
        case idxTaskIndex:
          setTaskIndex((Integer32) newValue );
          break;
        case idxTaskName:
          setTaskName((OctetString) newValue );
          break;
        case idxTaskType:
          setTaskType((OctetString) newValue );
          break;
        case idxTaskNextRun:
          setTaskNextRun((OctetString) newValue );
          break;
        case idxTaskLastRun:
          setTaskLastRun((OctetString) newValue );
          break;
        case idxTaskStatus:
          setTaskStatus((OctetString) newValue );
          break;
        default:
            super.setValue(column, newValue);
      }
    }
  }

  /**
   * Makes createRow on the task model return TaskEntryRow.
   */
  class TaskEntryRowFactory extends DefaultMOMutableRow2PCFactory {
    public synchronized TaskEntryRow createRow(OID index, Variable[] values)
        throws UnsupportedOperationException {
               return new TaskEntryRow(index, values);
    }

    public synchronized void freeRow(TaskEntryRow row) {
    }
  }

  /**
   * Only stored; no code in this class reads it except getCoexistenceInfoProvider.
   */
  public void setSnmpCommunityMIB(SnmpCommunityMIB snmpCommunityMIB) {
    this.snmpCommunityMIB = snmpCommunityMIB;
  }

  /**
   * Returns null until setSnmpCommunityMIB has been called.
   */
  public SnmpCommunityMIB getCoexistenceInfoProvider() {
    return snmpCommunityMIB;
  }


  /**
   * Empty hook that createMO calls before building anything.
   */
  protected void addTCsToFactory(MOFactory moFactory) {
  }

  /**
   * Empty hook; no code in this class calls it.
   */
  protected void addImportedTCsToFactory(MOFactory moFactory) {

  }

  /**
   * Replaces any earlier primary provider; the map of other providers is left unchanged.
   */
  public void setPrimaryProvider(MOPersistenceProvider primaryProvider) {
    this.primaryPersistence = primaryProvider;
  }

  /**
   * Keyed by the provider's own ID, so a second provider with the same ID replaces the first.
   */
  public void addPersistenceProvider(MOPersistenceProvider provider) {
    this.persistenceProvider.
        put(provider.getPersistenceProviderID(), provider);
  }

  /**
   * Returns null when no provider was added under that ID.
   */
  public MOPersistenceProvider getPersistenceProvider(String cls) {
    return (MOPersistenceProvider) persistenceProvider.get(cls);
  }
}
