/*
 * Polls one managed device with its stored admin settings and turns the result into
 * newline-delimited text records. pollingInst picks a path from the admin IP, the state argument,
 * the ccType and the db key type: blade chassis, APC PDU or KVM, service-processor or IPMI target,
 * SNMP device, or a VMware, Xen or Hyper-V hypervisor. The paths connect with the admin
 * credentials and compare an identity the device reports (UUID, MAC or ID) with the stored one. A
 * success gives a root record ("BLVMR" or "APCR") with a child count and one child record per
 * child; most failures give a "POLLOFF" record, though the APC paths and unmatched types give an
 * empty string. The only shared state is pollingStatus: the SNMP path sets it and then reads it
 * through getPortOPCode, and getPollingStatus exposes it to callers afterwards.
 */
package jcc.manager;

import atenBMC.AtenBMCInfo;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jcc.auth.ADschema_define;
import jcc.auth.PollingDevInfo;
import jcc.auth.dev_cons;
import jcc.webapp.admin.action.devices.deviceInstallcfg;
import jcc.webapp.admin.common.AUMsg;
import jcc.webutil.bldvmdef;
import jcc.webutil.snmpop_para;
import jcc.webutil.struct_DevDetail;

import tw.com.aten.ServiceProConn;
import tw.com.aten.apc.common.APCDeviceInfo;
import tw.com.aten.apc.kvm.APCKVM;
import tw.com.aten.apc.kvm.KVMDeviceInfo;
import tw.com.aten.apc.pdu.RackPDU;
import tw.com.aten.bladeserver.BladeBay;
import tw.com.aten.bladeserver.ConnectionInfo;
import tw.com.aten.bladeserver.InsufficientPrivilegeException;
import tw.com.aten.bladeserver.ManagementInterface;
import tw.com.aten.bladeserver.ManagementModule;
import tw.com.aten.bladeserver.PowerStatus;
import tw.com.aten.bladeserver.ssh.SshInterface;
import tw.com.aten.bladeserver.telnet.TelnetInterface;
import tw.com.aten.hyper.HyperV;
import tw.com.aten.hyper.HyperVObj;
import tw.com.aten.snmp.snmpWrapper.SnmpDevice;
import tw.com.aten.snmp.snmpWrapper.SnmpWrapper;
import tw.com.aten.virtualization.AtenGuestToolStatus;
import tw.com.aten.virtualization.AtenHostSystemConnectionState;
import tw.com.aten.virtualization.AtenHypervisor;
import tw.com.aten.virtualization.AtenManagedEntity;
import tw.com.aten.virtualization.AtenVirtualMachine;
import tw.com.aten.virtualization.vmware.VMwareHostSystem;
import tw.com.aten.virtualization.vmware.VMwareHypervisor;
import tw.com.aten.virtualization.vmware.VMwareServerType;

/**
 * Instances keep pollingStatus between calls, so one object used for several SNMP polls carries
 * the last poll's status into the next poll whenever that poll cannot refresh it.
 */
public class GenericStatusPolling {
   /**
    * Holds either "autoBasic;autoRating" from the last SNMP poll or the status string taken from
    * GenericDevInfo; while it stays empty, getPortOPCode reports every port as controllable.
    */
   private String pollingStatus = "";

   /**
    * Checks run in a fixed order, and the first match wins: an empty admin IP, then state 0, then
    * ccType 7423 for a blade chassis, then every ccType other than 7679 and 73215 (APC root types,
    * 6399, SNMP root types), and finally the hypervisor branch for 7679 and 73215, which is chosen
    * by db key type.
    */
   public String pollingInst(PollingDevInfo devInfo, int state, GenericDevInfo genericInfo) {
      String devId = devInfo.getDevID();
      String uuid = devInfo.getUUID();
      String dbKeyType = devInfo.getdbkeyTP();
      String adminIp = devInfo.getadminIP();
      String adminUser = devInfo.getadminUsrname();
      String adminPsw = devInfo.getadminPsw();
      String adminUserFld = devInfo.getadminUsrnameFld();
      String adminPswFld = devInfo.getadminPswFld();
      String admItem1 = devInfo.getadmitem1();
      String admItem2 = devInfo.getadmitem2();
      int ccType = devInfo.getCCtype();
      int conType = devInfo.getadmincontype();
      int adminPort = devInfo.getadminPort();
      int adminTimeout = devInfo.getadminTmout();
      int adminPort2 = devInfo.getadminPort2();
      String result = "";
      // The admin IP is tested before state, so a device with no admin IP reports "POLLONNA"
      // whatever state is passed.
      if (adminIp.length() == 0) {
         return "POLLONNA\n" + devId + "\n";
      } else if (state == 0) {
         // Gives a four-line record: tag, device ID, 8, then 0, with no child records.
         String unknown = "POLLONUN\n" + devId + "\n";
         unknown = unknown + Integer.toString(8) + "\n";
         return unknown + "0\n";
      } else if (ccType == 7423) {
         return this.Inst_bldchass(devId, uuid, dbKeyType, adminIp, conType, adminPort, adminUser, adminPsw, adminUserFld, adminPswFld, adminTimeout);
      } else if (ccType != 7679 && ccType != 73215) {
         if (ADschema_define.isAPCdev_root(ccType)) {
            return this.Inst_apcdev(devId, ccType, adminIp, conType, adminPort, adminPort2, adminUser, adminPsw, adminUserFld, adminPswFld, adminTimeout);
         } else if (ccType == 6399) {
            return this.Inst_tardev(devId, uuid, dbKeyType, adminIp, conType, adminPort, adminUser, adminPsw, adminUserFld, adminPswFld, adminTimeout);
         } else {
            // A ccType that is neither an APC root, 6399, nor an SNMP root returns the empty
            // result, not a POLLOFF record.
            return ADschema_define.isSNMP_root(ccType)
               ? this.Inst_snmpdev(ccType, devId, uuid, adminIp, conType, adminPort, adminUser, adminPsw, adminUserFld, adminPswFld, adminTimeout, admItem1, admItem2, genericInfo)
               : result;
         }
      } else {
         // The three key checks are separate ifs, but they test different values, so at most one
         // runs; an unknown key such as "vm2" returns "".
         if (dbKeyType.equalsIgnoreCase("vm1") || dbKeyType.equalsIgnoreCase("vm5")) {
            result = this.Inst_vmware(devId, uuid, ccType, adminIp, adminPort, adminUser, adminPsw);
         }

         if (dbKeyType.equalsIgnoreCase("vxen1")) {
            result = this.Inst_vmXen(devId, uuid, adminIp, adminPort, adminUser, adminPsw, adminTimeout);
         }

         if (dbKeyType.equalsIgnoreCase("vhv1")) {
            result = this.Inst_vmHV(devId, uuid, adminIp, adminUser, adminPsw);
         }

         return result;
      }
   }

   /**
    * Creates the chassis management module by reflection from the class name that bldvmdef maps to
    * dbKeyType, connects, checks the chassis UUID, then reads chassis and bay power. Present bays
    * become child records, written after a count line. The module is disconnected on every path
    * that reaches it after a successful connect.
    */
   private String Inst_bldchass(String devId, String uuid, String dbKeyType, String adminIp, int conType, int port, String user, String psw, String userFld, String pswFld, int timeout) {
      String pollOff = "POLLOFF\n" + devId + "\n";
      // A null or empty model name means no module class exists for this key, and the method falls
      // through to POLLOFF at the bottom.
      String mngModel = bldvmdef.get_def(dbKeyType).getjava_mngmodel();
      if (mngModel != null && mngModel.length() != 0) {
         ConnectionInfo connInfo = null;
         Object mngInterface = null;
         // conType 1 uses SSH and 2 uses Telnet; the timeout is given in seconds and scaled to
         // milliseconds, so 30 becomes 30000. Any other conType leaves the interface null and
         // hands null to the module constructor.
         switch(conType) {
            case 1:
               connInfo = new ConnectionInfo(adminIp, port, user, psw);
               mngInterface = new SshInterface(connInfo, timeout * 1000);
               break;
            case 2:
               connInfo = new ConnectionInfo(adminIp, port, user, psw, userFld, pswFld);
               mngInterface = new TelnetInterface(connInfo, timeout * 1000);
         }

         ManagementModule module;
         try {
            // The named class needs a public constructor that takes a ManagementInterface; a
            // missing class, a missing constructor or a failed cast all land in the catch and give
            // POLLOFF.
            module = (ManagementModule)Class.forName(mngModel).getConstructor(ManagementInterface.class).newInstance(mngInterface);
         } catch (Throwable e) {
            e.printStackTrace(System.out);
            return pollOff;
         }

         try {
            // An InsufficientPrivilegeException is swallowed, so polling goes on over that
            // connection; any other connect failure is logged and gives POLLOFF without calling
            // disconnect.
            module.connect();
         } catch (InsufficientPrivilegeException e) {
         } catch (Exception e) {
            AUMsg.OutputMsg(null, "~~~In polling Blade IP: " + adminIp + " devID: " + devId + "  Connect--->Failed " + e.toString());
            return pollOff;
         }

         String chassisUuid = "";

         try {
            chassisUuid = module.getChassisUuid();
         } catch (Exception e) {
            module.disconnect();
            return pollOff;
         }

         // An empty stored uuid accepts any chassis; otherwise the match ignores case, and a
         // mismatch disconnects before giving POLLOFF.
         if (uuid.length() > 0 && !chassisUuid.equalsIgnoreCase(uuid)) {
            module.disconnect();
            return pollOff;
         } else {
            // The header carries the UUID the chassis reports, not the stored one, which matters
            // when the stored value is empty.
            String header = "BLVMR\n" + devId + "\n";
            header = header + chassisUuid + "\n";
            String withIndex = header + "0\n";
            // Defaults to ON, so if reading the chassis status throws, the blades are still listed
            // as if the chassis were on.
            PowerStatus chassisStatus = PowerStatus.ON;

            try {
               chassisStatus = module.getChassisStatus();
            } catch (Exception e) {
            }

            String result;
            // The count line has to come before the blade records, so the records are gathered in
            // a list first and appended once the count is known.
            if (chassisStatus == PowerStatus.ON) {
               result = withIndex + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
               int bladeCount = 0;
               ArrayList bladeEntries = new ArrayList();

               try {
                  // capability flags reported for every blade
                  String opCode = Integer.toString(0 | 1);
                  // An exception anywhere in the bay loop is swallowed, and only the records
                  // gathered so far are written out.
                  List bays = module.getBladeBays();

                  // Only bays that report a blade present produce a record; empty bays are neither
                  // counted nor listed.
                  for(int i = 0; i < bays.size(); ++i) {
                     BladeBay bay = (BladeBay)bays.get(i);
                     if (bay.isPresent()) {
                        ++bladeCount;
                        PowerStatus bayStatus = bay.getstatus();
                        String entry = "BLVMP\n";
                        String bladeUuid = bay.getBladeUuid();
                        // A blade without a UUID is keyed by its bay index, so bay 3 gives "3" on
                        // both the UUID line and the index line.
                        if (bladeUuid == null || bladeUuid.length() == 0) {
                           bladeUuid = String.valueOf(bay.getBayIndex());
                        }

                        entry = entry + bladeUuid + "\n";
                        entry = entry + Integer.toString(bay.getBayIndex()) + "\n";
                        // Maps UNKNOWN to the error code, POWERING_ON and POWERING_OFF to 7, OFF
                        // to the off code, and any other status to on.
                        if (bayStatus == PowerStatus.UNKNOWN) {
                           entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
                        } else if (bayStatus != PowerStatus.POWERING_OFF && bayStatus != PowerStatus.POWERING_ON) {
                           if (bayStatus == PowerStatus.OFF) {
                              entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
                           } else {
                              entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
                           }
                        } else {
                           entry = entry + Integer.toString(7) + "\n";
                        }

                        entry = entry + opCode + "\n";
                        bladeEntries.add(entry);
                     }
                  }
               } catch (Exception e) {
               }

               // Disconnects only after the bay list has been read, because getBladeBays needs the
               // open connection; a failed disconnect does not change the result.
               try {
                  module.disconnect();
               } catch (Exception e) {
               }

               result = result + Integer.toString(bladeCount) + "\n";

               for(int i = 0; i < bladeEntries.size(); ++i) {
                  String entry = (String)bladeEntries.get(i);
                  result = result + entry;
               }
            } else {
               // A chassis that is not on uses the same mapping as the bays and reports zero
               // children without asking for bays.
               if (chassisStatus == PowerStatus.UNKNOWN) {
                  result = withIndex + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
               } else if (chassisStatus != PowerStatus.POWERING_OFF && chassisStatus != PowerStatus.POWERING_ON) {
                  result = withIndex + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
               } else {
                  result = withIndex + Integer.toString(7) + "\n";
               }

               try {
                  module.disconnect();
               } catch (Exception e) {
               }

               result = result + Integer.toString(0) + "\n";
            }

            return result;
         }
      } else {
         return pollOff;
      }
   }

   /**
    * Connects to the VMware SDK endpoint over HTTPS and reports either a vCenter's hosts, one
    * host's VMs found through a vCenter, or a standalone ESX or ESXi host's VMs. The finally block
    * disconnects on every exit from the second try, including the early returns.
    */
   private String Inst_vmware(String devId, String uuid, int ccType, String adminIp, int port, String user, String psw) {
      String pollOff = "POLLOFF\n" + devId + "\n";
      String sdkUrl;
      if (adminIp.indexOf(":") > -1) {
         sdkUrl = "https://[" + adminIp + "]:" + Integer.toString(port) + "/sdk";
      } else {
         sdkUrl = "https://" + adminIp + ":" + Integer.toString(port) + "/sdk";
      }

      URL url = null;
      VMwareHypervisor hypervisor = null;

      try {
         url = new URL(sdkUrl);
         hypervisor = new VMwareHypervisor();
         // A bad URL or a failed login returns POLLOFF straight away; the finally below does not
         // cover this block.
         hypervisor.connect(url, user, psw);
      } catch (Exception e) {
         return pollOff;
      }

      try {
         VMwareServerType serverType = hypervisor.getType();
         String hostUuid = hypervisor.getUuid();
         // For ccType 7679 the hypervisor's own UUID must equal the stored uuid exactly, with case
         // counted.
         if (ccType == 7679 && !uuid.equals(hostUuid)) {
            hypervisor.disconnect();
            return pollOff;
         }

         // Unlike the blade path, this header uses the stored uuid rather than one read from the
         // server.
         String header = "BLVMR\n" + devId + "\n";
         header = header + uuid + "\n";
         String withIndex = header + "0\n";
         String withPower = withIndex + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
         // Stays "0\n" when the server type matches none of the branches, so such a server reports
         // on with no children.
         String children = Integer.toString(0) + "\n";
         // The vCenter tree is flattened to its host systems by genVMCentertree_1, and
         // genVMCentertree_2 turns them into records.
         if (ccType == 7679) {
            GenericStatusPolling_info rootInfo = new GenericStatusPolling_info();
            this.genVMCentertree_1(hypervisor.getRootManagedEntity(), rootInfo);
            children = this.genVMCentertree_2(rootInfo);
         } else if (serverType.equals(VMwareServerType.VIRTUAL_CENTER)) {
            AtenManagedEntity hostEntity = hypervisor.searchManagedEntityByUuid(uuid);
            if (hostEntity == null || !(hostEntity instanceof VMwareHostSystem)) {
               pollOff = "POLLOFF\n" + devId + "\n";
               hypervisor.disconnect();
               return pollOff;
            }

            // A host that is not connected gives POLLOFF; the finally block still disconnects the
            // hypervisor.
            if (((VMwareHostSystem)hostEntity).getConnectionState() != AtenHostSystemConnectionState.connected) {
               pollOff = "POLLOFF\n" + devId + "\n";
               return pollOff;
            }

            // bit 1: console available, bit 2: powered on, bit 4: guest tools usable
            int baseOpCode = 0;
            // The ticket is acquired once and the result is shared by every VM on this host.
            String cloneTicket = hypervisor.acquireCloneTicket();
            if (cloneTicket != null) {
               baseOpCode |= 1;
            }

            List vmList = hostEntity.getChildren();
            int vmCount = vmList.size();
            children = Integer.toString(vmCount) + "\n";

            // Walks the host's children from last to first, so records appear in reverse list
            // order. Each child is cast to AtenVirtualMachine, so a child of any other kind
            // throws, and the catch below turns that into POLLOFF.
            for(int i = vmCount; i > 0; --i) {
               AtenManagedEntity vmEntity = (AtenManagedEntity)vmList.get(i - 1);
               String vmUuid = vmEntity.getUuid();
               // Example: with a ticket and a running VM whose tools report TOOL_Ok, opCode is
               // 1|2|4 = 7; a powered-off VM with a ticket gets 1.
               int opCode = baseOpCode;
               String entry = "BLVMP\n" + vmUuid + "\n";
               entry = entry + Integer.toString(0) + "\n";
               // Power off, error and suspend map to their install codes; any other state counts
               // as on and adds bits 2 and 4.
               int powerState = ((AtenVirtualMachine)vmEntity).getPowerState();
               if (powerState == dev_cons.POWER_OFF) {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
               } else if (powerState == dev_cons.POWER_err) {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
               } else if (powerState == dev_cons.POWER_suspend) {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_suspend) + "\n";
               } else {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
                  opCode |= 2;
                  AtenGuestToolStatus toolState = ((AtenVirtualMachine)vmEntity).getGuestToolState();
                  if (toolState == AtenGuestToolStatus.TOOL_Ok || toolState == AtenGuestToolStatus.TOOL_Old) {
                     opCode |= 4;
                  }
               }

               String opCodeText = Integer.toString(opCode);
               entry = entry + opCodeText + "\n";
               children = children + entry;
            }
         } else if (serverType.equals(VMwareServerType.ESXi) || serverType.equals(VMwareServerType.ESX)) {
            if (!uuid.equals(hostUuid)) {
               pollOff = "POLLOFF\n" + devId + "\n";
               hypervisor.disconnect();
               return pollOff;
            }

            children = this.genVMESXtree(hypervisor);
         }

         // Success output is the header, the on code, then the child block (count line plus
         // records).
         pollOff = withPower + children;
         return pollOff;
      } catch (Exception e) {
         pollOff = "POLLOFF\n" + devId + "\n";
         e.printStackTrace();
         return pollOff;
      } finally {
         // Runs after every return inside the try, so an explicit disconnect above means
         // disconnect is called twice on those paths.
         hypervisor.disconnect();
      }
   }

   /**
    * Builds the child block for a standalone host: a count line followed by one record per VM. An
    * IOException returns an empty string, so the caller's record then ends after the power line.
    * Other exceptions propagate to Inst_vmware, which turns them into POLLOFF.
    */
   private String genVMESXtree(AtenHypervisor hypervisor) {
      String result = "";
      int baseOpCode = 0;

      try {
         VMwareHypervisor vmwareHypervisor = (VMwareHypervisor)hypervisor;
         String cloneTicket = vmwareHypervisor.acquireCloneTicket();
         // Bit 1 is set when the major version string contains "3.5" or when a clone ticket was
         // obtained.
         if (vmwareHypervisor.getMajorVersion().indexOf("3.5") >= 0 || cloneTicket != null) {
            baseOpCode |= 1;
         }

         AtenVirtualMachine[] machines = vmwareHypervisor.getVirtualMachines();
         int vmCount = 0;
         String entries = "";

         // vmCount goes up only after a record is appended, so VMs skipped here are left out of
         // the count too.
         for(int i = 0; i < machines.length; ++i) {
            AtenVirtualMachine machine = machines[i];
            String vmUuid = null;

            // A VM whose UUID cannot be read is skipped rather than failing the whole host.
            try {
               vmUuid = machine.getUuid();
            } catch (Exception e) {
               continue;
            }

            int opCode = baseOpCode;
            String entry = "BLVMP\n" + vmUuid + "\n";
            entry = entry + Integer.toString(0) + "\n";
            int powerState = machine.getPowerState();
            if (powerState == dev_cons.POWER_OFF) {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
            } else if (powerState == dev_cons.POWER_err) {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
            } else if (powerState == dev_cons.POWER_suspend) {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_suspend) + "\n";
            } else {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
               opCode |= 2;
               AtenGuestToolStatus toolState = machine.getGuestToolState();
               if (toolState == AtenGuestToolStatus.TOOL_Ok || toolState == AtenGuestToolStatus.TOOL_Old) {
                  opCode |= 4;
               }
            }

            String opCodeText = Integer.toString(opCode);
            entry = entry + opCodeText + "\n";
            entries = entries + entry;
            ++vmCount;
         }

         // The count line is written after the loop, because skipped VMs make the final count
         // unknown until then.
         result = Integer.toString(vmCount) + "\n";
         result = result + entries;
         return result;
      } catch (IOException e) {
         e.printStackTrace();
         return result;
      }
   }

   /**
    * Walks the managed-entity tree depth first and adds every host system it finds as a direct
    * child of parentInfo, giving a flat list whatever the folder nesting. Each host gets ccType
    * 73215 and POWER_ON. A host's own children are never visited, and a null child list ends the
    * walk at that node.
    */
   private void genVMCentertree_1(AtenManagedEntity entity, GenericStatusPolling_info parentInfo) {
      if (entity.getChildren() != null) {
         List children = entity.getChildren();

         for(int i = 0; i < children.size(); ++i) {
            AtenManagedEntity child = (AtenManagedEntity)children.get(i);
            // Hosts whose UUID read throws are skipped and do not appear in the list.
            if (child instanceof VMwareHostSystem) {
               String hostUuid = null;

               try {
                  hostUuid = child.getUuid();
               } catch (Exception e) {
                  continue;
               }

               GenericStatusPolling_info hostInfo = new GenericStatusPolling_info();
               hostInfo.setuuid(hostUuid);
               hostInfo.setCCType(73215);
               hostInfo.setpowerst(dev_cons.POWER_ON);
               parentInfo.addChild(hostInfo);
            } else {
               // Non-host entities such as folders pass the same parentInfo down, so nested hosts
               // still land on the root list.
               this.genVMCentertree_1(child, parentInfo);
            }
         }
      }
   }

   /**
    * Writes the count line from the size of the child vector, then a record for each child whose
    * ccType is 73215. genVMCentertree_1 adds only such children, so the count equals the records
    * written.
    */
   private String genVMCentertree_2(GenericStatusPolling_info rootInfo) {
      String result = "";
      Vector children = rootInfo.getChildVect();
      int childCount = children.size();
      result = Integer.toString(childCount) + "\n";

      for(int i = 0; i < children.size(); ++i) {
         GenericStatusPolling_info childInfo = (GenericStatusPolling_info)children.get(i);
         // A child with any other ccType is counted but gets no record.
         switch(childInfo.getCCType()) {
            case 73215:
               String entry = "BLVMP\n" + childInfo.getuuid() + "\n";
               entry = entry + Integer.toString(0) + "\n";
               int powerState = childInfo.getpowerst();
               if (powerState == dev_cons.POWER_OFF) {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
               } else if (powerState == dev_cons.POWER_err) {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
               } else if (powerState == dev_cons.POWER_suspend) {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_suspend) + "\n";
               } else {
                  entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
               }

               // Each host record carries opcode 1, and since genVMCentertree_1 sets POWER_ON, its
               // power line is the on code.
               entry = entry + Integer.toString(1) + "\n";
               result = result + entry;
         }
      }

      return result;
   }

   /**
    * Polls a Xen server for the stored uuid and lists the non-control-domain VMs of the first host
    * returned. Error codes 1 and 2, a null info object and a null host array all give POLLOFF.
    */
   private String Inst_vmXen(String devId, String uuid, String adminIp, int port, String user, String psw, int timeout) {
      String pollOff = "POLLOFF\n" + devId + "\n";
      XenServer server = new XenServer(adminIp, Integer.toString(port), user, psw, timeout);
      XenServerInfo serverInfo = server.pollingXenServerStatus(uuid, 0);
      // The error code is read after pollingXenServerStatus, so it describes that call.
      if (server.getErrorCode() == 1) {
         return pollOff;
      } else if (server.getErrorCode() == 2) {
         return pollOff;
      } else if (serverInfo == null) {
         return pollOff;
      } else {
         Object[] hosts = serverInfo.getHosts();
         if (hosts == null) {
            return pollOff;
         } else {
            // Only the first host is checked and listed, and it must report the stored uuid
            // exactly.
            XenHost host = (XenHost)hosts[0];
            if (!uuid.equals(host.getUUID())) {
               return pollOff;
            } else {
               String header = "BLVMR\n" + devId + "\n";
               header = header + uuid + "\n";
               String withIndex = header + "0\n";
               String withPower = withIndex + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
               String children = Integer.toString(0) + "\n";
               Object[] vms = host.getVMs();
               int vmCount = 0;
               String entries = "";
               // bit 1: console available, bit 2: suspend allowed, bit 4: clean shutdown allowed
               int baseOpCode = 1;
               if (vms != null) {
                  for(int i = 0; i < vms.length; ++i) {
                     XenVM vm = (XenVM)vms[i];
                     // The control domain is left out of both the records and the count.
                     if (!vm.getIsControlDomain()) {
                        String vmUuid = null;

                        try {
                           vmUuid = vm.getUUID();
                        } catch (Exception e) {
                           continue;
                        }

                        String entry = "BLVMP\n" + vmUuid + "\n";
                        entry = entry + Integer.toString(0) + "\n";
                        String powerStatus = vm.getPowerStatus();
                        // Power strings are matched ignoring case: RUNNING on, HALTED off, PAUSED
                        // or SUSPENDED suspend, anything else error.
                        if (powerStatus.equalsIgnoreCase("RUNNING")) {
                           entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
                        } else if (powerStatus.equalsIgnoreCase("HALTED")) {
                           entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
                        } else if (!powerStatus.equalsIgnoreCase("PAUSED") && !powerStatus.equalsIgnoreCase("SUSPENDED")) {
                           entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
                        } else {
                           entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_suspend) + "\n";
                        }

                        // Example: a VM that allows SUSPEND but not CLEAN_SHUTDOWN gets 1|2 = 3.
                        int opCode = baseOpCode;
                        if (vm.checkAllowedOperations("SUSPEND")) {
                           opCode |= 2;
                        }

                        if (vm.checkAllowedOperations("CLEAN_SHUTDOWN")) {
                           opCode |= 4;
                        }

                        String opCodeText = Integer.toString(opCode);
                        entry = entry + opCodeText + "\n";
                        entries = entries + entry;
                        ++vmCount;
                     }
                  }

                  // pollOff is reused here as a scratch string for the count line, and it is
                  // replaced by the full record before the return.
                  pollOff = Integer.toString(vmCount) + "\n";
                  children = pollOff + entries;
               }

               pollOff = withPower + children;
               return pollOff;
            }
         }
      }
   }

   /**
    * Queries a Hyper-V host through HyperV and reports the host plus its VMs. Failures in connect,
    * the operation or the result give POLLOFF. The first returned object is the host and must
    * match the stored uuid; the rest become VM records.
    */
   private String Inst_vmHV(String devId, String uuid, String adminIp, String user, String psw) {
      String result = "";
      String pollOff = "POLLOFF\n" + devId + "\n";
      HyperV hyperV = new HyperV();
      // The admin IP is passed for both of the first two arguments; a negative return means the
      // connection failed.
      int connState = hyperV.setConn(adminIp, adminIp, user, psw);
      if (connState < 0) {
         return pollOff;
      } else {
         String entries = "";
         String index = Integer.toString(0);
         String opCode = Integer.toString(3);
         int vmCount = 0;

         try {
            // Any failure of performOp, including an interrupt, is turned into a negative
            // connState and is checked only after cleanup.
            hyperV.performOp();
         } catch (InterruptedException e) {
            connState = -1;
         } catch (Exception e) {
            connState = -1;
         }

         try {
            // killme runs whether or not performOp succeeded, and its errors are ignored.
            hyperV.killme();
         } catch (Exception e) {
         }

         if (connState < 0) {
            return pollOff;
         } else {
            ArrayList vmObjects = hyperV.getVMObjArray();
            // An empty list has no host object to check, so it is treated as offline.
            if (vmObjects.size() == 0) {
               return pollOff;
            } else {
               // the first object describes the host itself, the rest are its VMs
               for(int i = 0; i < vmObjects.size(); ++i) {
                  HyperVObj vmObject = (HyperVObj)vmObjects.get(i);
                  // The header is built only after the host UUID matches, so a mismatch returns
                  // before any VM record is made.
                  if (i == 0) {
                     if (!uuid.equals(vmObject.getM_uuid())) {
                        return pollOff;
                     }

                     String header = "BLVMR\n" + devId + "\n";
                     header = header + uuid + "\n";
                     header = header + index + "\n";
                     result = header + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
                  } else {
                     String entry = "BLVMP\n" + vmObject.getM_uuid() + "\n";
                     entry = entry + Integer.toString(0) + "\n";
                     long enableState = vmObject.getM_EnableState();
                     // Enable state 2 maps to on, 3 to off, 32768, 32769, 9 and 6 to suspend, 0 to
                     // error, and any other value to 7.
                     if (enableState == 2L) {
                        entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
                     } else if (enableState == 3L) {
                        entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
                     } else if (enableState != 32768L && enableState != 32769L && enableState != 9L && enableState != 6L) {
                        if (enableState == 0L) {
                           entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
                        } else {
                           entry = entry + Integer.toString(7) + "\n";
                        }
                     } else {
                        entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_suspend) + "\n";
                     }

                     // Every Hyper-V VM gets the same fixed opcode 3.
                     entry = entry + opCode + "\n";
                     entries = entries + entry;
                     ++vmCount;
                  }
               }

               String countLine = Integer.toString(vmCount) + "\n";
               String children = countLine + entries;
               result = result + children;
               return result;
            }
         }
      }
   }

   /**
    * Sends PDU root types to the PDU poll and KVM root types to the KVM poll; an APC type that is
    * neither gives "".
    */
   private String Inst_apcdev(String devId, int ccType, String adminIp, int conType, int port, int port2, String user, String psw, String userFld, String pswFld, int timeout) {
      String result = "";
      if (ADschema_define.isAPCPDU_root(ccType)) {
         result = this.Inst_apcpdu(devId, adminIp, conType, port, user, psw, userFld, pswFld, timeout);
      } else if (ADschema_define.isAPCKVM_root(ccType)) {
         result = this.Inst_apckvm(devId, adminIp, port, port2, user, psw, timeout);
      }

      return result;
   }

   /**
    * Reads an APC rack PDU and reports it with its outlets. A negative status or an ID that does
    * not match devId (ignoring case) gives an empty string rather than POLLOFF.
    */
   private String Inst_apcpdu(String devId, String adminIp, int conType, int port, String user, String psw, String userFld, String pswFld, int timeout) {
      String result = "";
      RackPDU rackPdu = new RackPDU(adminIp, port, conType, timeout, user, psw, userFld, pswFld);
      APCDeviceInfo pduInfo = rackPdu.getAPCPDU();
      // A negative device status means the read failed.
      if (pduInfo.getStatus() < 0) {
         return result;
      } else if (!devId.equalsIgnoreCase(pduInfo.getID())) {
         return result;
      } else {
         Vector outlets = pduInfo.getChild();
         String header = "APCR\n" + pduInfo.getMac() + "\n";
         header = header + pduInfo.getType() + "\n";
         header = header + devId + "\n";
         header = header + "0\n";
         header = header + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
         int outletCount = outlets.size();
         // The root record is: "APCR", MAC, type, device ID, 0, on code, outlet count.
         result = header + Integer.toString(outletCount) + "\n";

         for(int i = 0; i < outletCount; ++i) {
            result = result + "APCP\n";
            APCDeviceInfo outlet = (APCDeviceInfo)outlets.get(i);
            result = result + outlet.getType() + "\n";
            result = result + outlet.getID() + "\n";
            // The outlet position is its 1-based place in the child list, so the third outlet is
            // written as 3.
            result = result + Integer.toString(i + 1) + "\n";
            int status = outlet.getStatus();
            // Outlet status -1 maps to off, 0 to suspend, and any other value to on.
            if (status == -1) {
               result = result + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
            } else if (status == 0) {
               result = result + Integer.toString(deviceInstallcfg.INST_POWER_suspend) + "\n";
            } else {
               result = result + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
            }

            // Every outlet carries opcode 1.
            result = result + Integer.toString(1) + "\n";
         }

         return result;
      }
   }

   /**
    * Reads an APC KVM and reports it with its ports, using the same root layout and the same
    * empty-string failures as the PDU path.
    */
   private String Inst_apckvm(String devId, String adminIp, int port, int port2, String user, String psw, int timeout) {
      String result = "";
      // port2 is passed ahead of port, and the timeout is scaled from seconds to milliseconds.
      APCKVM apcKvm = new APCKVM(adminIp, port2, port, timeout * 1000, user, psw);
      KVMDeviceInfo kvmInfo = apcKvm.getAPCKVM();
      if (kvmInfo.getStatus() < 0) {
         return result;
      } else if (!devId.equalsIgnoreCase(kvmInfo.getID())) {
         return result;
      } else {
         Vector ports = kvmInfo.getChild();
         String header = "APCR\n" + kvmInfo.getMac() + "\n";
         header = header + kvmInfo.getType() + "\n";
         header = header + devId + "\n";
         header = header + "0\n";
         header = header + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
         int portCount = ports.size();
         result = header + Integer.toString(portCount) + "\n";

         for(int i = 0; i < portCount; ++i) {
            result = result + "APCP\n";
            KVMDeviceInfo portInfo = (KVMDeviceInfo)ports.get(i);
            result = result + portInfo.getType() + "\n";
            result = result + portInfo.getID() + "\n";
            // The port number comes from the device, not the loop index, so the numbering can have
            // gaps.
            result = result + Integer.toString(portInfo.getPort()) + "\n";
            if (portInfo.getStatus() == -1) {
               result = result + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
            } else {
               result = result + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
            }

            // Opcode 1 means power control is enabled on that port; otherwise 0.
            int opCode = 0;
            if (portInfo.getEnablePower()) {
               opCode = 1;
            }

            result = result + Integer.toString(opCode) + "\n";
         }

         return result;
      }
   }

   /**
    * Polls a single target through a service-processor class (conType 1 or 2) or through IPMI
    * (conType 5) and reports one root record with no child block. Every other conType, and every
    * failure, returns the preset POLLOFF.
    */
   private String Inst_tardev(String devId, String uuid, String dbKeyType, String adminIp, int conType, int port, String user, String psw, String userFld, String pswFld, int timeout) {
      String result = "POLLOFF\n" + devId + "\n";
      // Cases 1 and 2 share the reflection path, and conType is handed on to setConn unchanged.
      switch(conType) {
         case 1:
         case 2:
            ServiceProConn conn = null;
            String mngModel = bldvmdef.get_def(dbKeyType).getjava_mngmodel();

            try {
               // The class named for dbKeyType needs a public no-argument constructor; any failure
               // to build it gives POLLOFF.
               conn = (ServiceProConn)Class.forName(mngModel).getConstructor().newInstance();
            } catch (Throwable e) {
               e.printStackTrace(System.out);
               return result;
            }

            conn.setConn(conType, adminIp, port, user, psw, userFld, pswFld, timeout);
            // A null management interface after setConn means the connection failed, and nothing
            // is left open to close.
            if (conn.getMngInterface() == null) {
               return result;
            }

            String connUuid = conn.getUUID();
            // An empty stored uuid accepts any target; otherwise the match ignores case, and a
            // mismatch closes the connection first.
            if (uuid.length() > 0 && !connUuid.equalsIgnoreCase(uuid)) {
               conn.close();
               return result;
            }

            String entry = "BLVMR\n" + devId + "\n";
            entry = entry + connUuid + "\n";
            entry = entry + "0\n";
            // "off" is tested before "on", so a lowercased status containing both, such as "off
            // (was on)", reads as off; a status with neither is an error.
            String powerStatus = conn.powerStatus().toLowerCase();
            if (powerStatus.indexOf("off") >= 0) {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
            } else if (powerStatus.indexOf("on") >= 0) {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
            } else {
               entry = entry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
            }

            entry = entry + Integer.toString(0) + "\n";
            result = entry;
            conn.close();
            break;
         case 5:
            // The IPMI case builds a processor for each poll and reports the BMC MAC as the
            // identity.
            IPMIProcessor processor = new IPMIProcessor(adminIp, port, user, psw, timeout);
            AtenBMCInfo bmcInfo = processor.getBMCInfo();
            if (bmcInfo == null) {
               return result;
            }

            // The stored uuid is compared with the BMC MAC, ignoring case; an empty stored value
            // accepts any BMC.
            String bmcMac = bmcInfo.getBMCMac();
            if (uuid.length() > 0 && !bmcMac.equalsIgnoreCase(uuid)) {
               return result;
            }

            String bmcEntry = "BLVMR\n" + devId + "\n";
            bmcEntry = bmcEntry + bmcMac + "\n";
            bmcEntry = bmcEntry + "0\n";
            // Power status 0 maps to off, 1 to on, and any other value to error.
            int bmcPower = processor.getPowerStatus();
            if (bmcPower == 0) {
               bmcEntry = bmcEntry + Integer.toString(deviceInstallcfg.INST_POWER_OFF) + "\n";
            } else if (bmcPower == 1) {
               bmcEntry = bmcEntry + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
            } else {
               bmcEntry = bmcEntry + Integer.toString(deviceInstallcfg.INST_POWER_err) + "\n";
            }

            bmcEntry = bmcEntry + Integer.toString(0) + "\n";
            result = bmcEntry;
            break;
         default:
            break;
      }

      return result;
   }

   /**
    * Polls an SNMP device with the OIDs from its type definition and reports one child record per
    * port. Port opcodes come from pollingStatus, which this method may update first. Failure, or a
    * device UUID that differs from the stored uuid, gives POLLOFF.
    */
   private String Inst_snmpdev(int ccType, String devId, String uuid, String adminIp, int conType, int port, String user, String psw, String userFld, String pswFld, int timeout, String admItem1, String admItem2, GenericDevInfo genericInfo) {
      struct_DevDetail devDef = ADschema_define.getGlobalType().getDevdef(ccType);
      String pollOff = "POLLOFF\n" + devId + "\n";
      int snmpVersion = 1;
      int authProtocol = Integer.valueOf("0");
      int privProtocol = Integer.valueOf("0");
      String authKey = "";
      String privKey = "";
      // conType 8 selects v2 and 9 selects v3; every other value keeps v1 and leaves the v3 fields
      // at their defaults.
      switch(conType) {
         case 8:
            snmpVersion = 2;
            break;
         case 9:
            snmpVersion = 3;
            // For v3, psw holds the security level: 0 means none, 1 means auth (protocol from
            // userFld, key from pswFld), and 2 adds privacy (protocol from admItem1, key from
            // admItem2). Other numbers give POLLOFF, and non-numeric text throws
            // NumberFormatException out of the method.
            switch(Integer.valueOf(psw)) {
               case 0:
                  break;
               case 1:
                  authProtocol = Integer.valueOf(userFld);
                  authKey = pswFld;
                  break;
               case 2:
                  privProtocol = Integer.valueOf(admItem1);
                  privKey = admItem2;
                  authProtocol = Integer.valueOf(userFld);
                  authKey = pswFld;
                  break;
               default:
                  return pollOff;
            }
            break;
         default:
            break;
      }

      SnmpWrapper wrapper = new SnmpWrapper();
      // The optional OIDs are added only with no prior info, or when the prior result was unknown
      // or offline, so they are fetched again only after such a poll.
      if (genericInfo == null || genericInfo.m_instInfo.contains("POLLONUN") || genericInfo.m_instInfo.contains("POLLOFF")) {
         snmpop_para optional;
         if ((optional = devDef.getOID("autoBasic", 0)) != null) {
            wrapper.addScanOID("autoBasic", optional.getOID(), optional.getmethod(), optional.getvindex());
         }

         if ((optional = devDef.getOID("autoRating", 0)) != null) {
            wrapper.addScanOID("autoRating", optional.getOID(), optional.getmethod(), optional.getvindex());
         }

         if ((optional = devDef.getOID("httpPort", 0)) != null) {
            wrapper.addScanOID("httpPort", optional.getOID(), optional.getmethod(), optional.getvindex());
         }

         if ((optional = devDef.getOID("httpsPort", 0)) != null) {
            wrapper.addScanOID("httpsPort", optional.getOID(), optional.getmethod(), optional.getvindex());
         }
      }

      // The UUID, portnum, cldname and cldpowerst OIDs are required, and a definition lacking one
      // throws NullPointerException here.
      snmpop_para uuidOid = devDef.getOID("UUID", 0);
      wrapper.addScanOID("UUID", uuidOid.getOID(), uuidOid.getmethod(), uuidOid.getvindex());
      snmpop_para portNumOid = devDef.getOID("portnum", 0);
      wrapper.addScanOID("portnum", portNumOid.getOID(), portNumOid.getmethod(), portNumOid.getvindex());
      snmpop_para childNameOid = devDef.getOID("cldname", 0);
      wrapper.addScanGroup("cldname", childNameOid.getOID(), childNameOid.getmethod());
      snmpop_para childPowerOid = devDef.getOID("cldpowerst", 0);
      wrapper.addScanGroup("cldpowerst", childPowerOid.getOID(), childPowerOid.getmethod());

      // The user name is passed in two argument places, once before the protocols and once after.
      SnmpDevice device = wrapper.PollingSnmpDevice(adminIp, port, snmpVersion, user, authProtocol, privProtocol, user, authKey, privKey, timeout, 2);
      // A null device, or a reported UUID that differs from the stored one (ignoring case), gives
      // POLLOFF.
      if (device != null && device.devUUID.equalsIgnoreCase(uuid)) {
         // The status is refreshed only when both auto values came back; otherwise the prior
         // GenericDevInfo status is used, or the old field value is kept when there is none.
         if (device.autoBasic.length() > 0 && device.autoRating.length() > 0) {
            this.pollingStatus = device.autoBasic + ";" + device.autoRating;
         } else if (genericInfo != null) {
            this.pollingStatus = genericInfo.get_StatusInfo();
         }

         int portNum = device.portNum;
         String devUuid = device.devUUID;
         String result = "BLVMR\n" + devId + "\n";
         result = result + devUuid + "\n";
         result = result + "0\n";
         result = result + Integer.toString(deviceInstallcfg.INST_POWER_ON) + "\n";
         result = result + Integer.toString(portNum) + "\n";
         String[] portStatus = device.portPStatus;

         // Loops over the port count the device reports, even when fewer status strings came back.
         for(int i = 0; i < portNum; ++i) {
            // A port's UUID is the device UUID with its 1-based number appended, so port 3 of
            // "ABC" becomes "ABC3".
            String portUuid = devUuid + String.valueOf(i + 1);
            // Starts at the error code, which stays when a status string is missing or mapping it
            // throws.
            int powerState = deviceInstallcfg.INST_POWER_err;

            try {
               if (portStatus != null && i < portStatus.length) {
                  String status = portStatus[i];
                  if (status != null) {
                     powerState = devDef.getpowerst(status);
                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

            // The record is appended to the running result, and the whole string is then stored
            // back into result.
            String entry = result + "BLVMP\n";
            entry = entry + portUuid + "\n";
            entry = entry + Integer.toString(i + 1) + "\n";
            entry = entry + Integer.toString(powerState) + "\n";
            // getPortOPCode takes the 0-based index, so bit 0 of the mask controls port 1.
            if (this.getPortOPCode(i) > 0) {
               entry = entry + Integer.toString(1) + "\n";
            } else {
               entry = entry + Integer.toString(0) + "\n";
            }

            result = entry;
         }

         return result;
      } else {
         return pollOff;
      }
   }

   /**
    * Returns what the last SNMP poll on this instance left, or "" if none has set it yet.
    */
   public String getPollingStatus() {
      return this.pollingStatus;
   }

   /**
    * Returns 1 when no status is held, which leaves every port controllable. Otherwise it returns
    * the bit at position port of the mask, and any parse failure gives 0.
    */
   private int getPortOPCode(int port) {
      if (this.pollingStatus != null && this.pollingStatus.length() != 0) {
         try {
            // "ORA=" carries a hex bit mask with one bit per port
            String mask = this.pollingStatus.substring(this.pollingStatus.indexOf("ORA=") + 4);
            // The mask must end at a ";"; without one, substring throws and the catch returns 0.
            mask = mask.substring(0, mask.indexOf(";"));
            // Example: "ORA=5;" parses as binary 101, so port 0 gives 1, port 1 gives 0, and port
            // 2 gives 1.
            if ((Integer.parseInt(mask, 16) >> port & 1) <= 0) {
               return 0;
            }

            return 1;
         } catch (Exception e) {
            return 0;
         }
      } else {
         return 1;
      }
   }

   /**
    * Reads the decimal number after "ON=" up to the next ";"; an absent key or unparsable text
    * gives 0.
    */
   private int getPortNumByProtocol(String protocol) {
      int portNum = 0;
      if (protocol.contains("ON=")) {
         try {
            // indexOf finds the first "ON=", so "ON=8;" gives 8.
            String value = protocol.substring(protocol.indexOf("ON=") + 3);
            value = value.substring(0, value.indexOf(";"));
            portNum = Integer.parseInt(value);
         } catch (Exception e) {
         }
      }

      return portNum;
   }
}
