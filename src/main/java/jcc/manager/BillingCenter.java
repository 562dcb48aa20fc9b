/*
 * Builds access-billing records from a web session or a viewer and saves each with
 * AccessDetail.SaveDB; a third method adds a usage record through the UsageManager singleton.
 * Every method fills its own new object, so calls share no state.
 */
package jcc.manager;

import jcc.loglib.billing.AccessDetail;
import jcc.loglib.usageratio.UsageManager;
import jcc.loglib.usageratio.UsageRecord;

public class BillingCenter
{
	public static void putCCWebBill(Session session)
	{
		AccessDetail detail = new AccessDetail();
		// Type 1 marks a web session; the viewer method sets 3 or 4 instead.
		detail.access_type = 1;
		detail.user_name = session.getUsername();
		detail.user_token = session.getuid() + "";
		detail.user_ip = session.getClientIP();
		detail.ccserver_id = session.getServerID();
		detail.access_start = session.getLoginTime();
		detail.access_end = session.getLogoutTime();
		AccessDetail.SaveDB(detail);
	}

	public static void putCCViewerBill(Viewer viewer)
	{
		AccessDetail detail = new AccessDetail();
		detail.user_name = viewer.szName;
		detail.user_token = viewer.uid + "";
		detail.user_ip = viewer.szUIP;
		detail.ccserver_id = viewer.szSVID;
		detail.access_start = viewer.getStartTime();
		detail.access_end = viewer.getEndTime();
		
		// only the first port is billed
		PortInfo portinfo = new PortInfo();
		// The loop reads element 0 and breaks, so only the first port counts; with null or empty
		// ports the blank PortInfo made above is used.
		Object[] ports = viewer.getAllPorts();
		if(ports!=null){
			for(int i=0;i<ports.length;i++){
				portinfo = (PortInfo)ports[i];
				break;
			}
		}
		detail.access_port = portinfo.szPortID;
		// A viewerType below 100 gives type 3 and any other gives 4, e.g. 42 gives 3 and 150 gives
		// 4.
		if(portinfo.viewerType < 100)
			detail.access_type = 3;
		else
			detail.access_type = 4;
		
		Object[] devices = viewer.getDevices();
		if(devices!=null){
			for(int i=0;i<devices.length;i++)
			{
				DeviceInformation device=(DeviceInformation)devices[i];
				// Each model name and MAC is appended with a comma after it, so two devices add
				// "A,B," with a trailing comma to whatever the field already holds.
				detail.device_model+=device.getModelName()+",";
				detail.device_id+=device.getMAC()+",";
			}
		}
		AccessDetail.SaveDB(detail);
		
	}

	public static void putUsageReport()
	{
		// Builds the record from fixed constant arguments only, nothing taken from a session or
		// viewer.
		UsageRecord usage = new UsageRecord(0, "", "", "", "", 0);
		UsageManager.getInstance().addInfo(usage);
	}

}
