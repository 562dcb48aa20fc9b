package jcc.loglib.lidl.task;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of the table LIDLTASK: a configuration file restored to the devices of a region (type 1)
 * or of a device list (type 2, LIDLTASKDEV) at its schedule time.
 */
public class TaskInfo {
	private long taskid = 0;
	private String taskname = "";
	private int tasktype = 0;
	private int taskstatus = 0;
	private String scheduletime = null;
	private String nexttime = null;
	private int taskoption = 0;
	private String taskfilepath = "";
	private long taskregion = 0;
	private int matchversion = 0;
	private int devstatus = 0;
	private String taskpwd = "";
	private int cctype = 0;
	private int excludeflag = 0;
	private String parameter2 = "";
	private List<String> devicelist = new ArrayList<String>();

	public TaskInfo(String name) {
		taskname = name;
	}

	public TaskInfo(ResultSet rs) throws Exception {
		taskid = rs.getLong("TASKID");
		taskname = rs.getString("TASKNAME");
		tasktype = rs.getInt("TASKTYPE");
		taskstatus = rs.getInt("TASKSTATUS");
		scheduletime = rs.getString("SCHEDULETIME");
		nexttime = rs.getString("NEXTTIME");
		taskoption = rs.getInt("TASKOPTION");
		taskfilepath = rs.getString("TASKFILEPATH");
		taskregion = rs.getLong("TASKREGION");
		matchversion = rs.getInt("MATCHVERSION");
		devstatus = rs.getInt("DEVSTATUS");
		taskpwd = rs.getString("TASKPWD");
		cctype = rs.getInt("CCTYPE");
		excludeflag = rs.getInt("EXCLUDEFLAG");
		parameter2 = rs.getString("PARAMETER2");
	}

	public long GetTaskID() { return taskid; }
	public String GetTaskName() { return taskname; }
	public int GetTaskType() { return tasktype; }
	public int GetTaskStatus() { return taskstatus; }
	public void SetTaskStatus(int status) { taskstatus = status; }
	public String GetScheduleTime() { return scheduletime; }
	public String GetNextTime() { return nexttime; }
	public int GetTaskOption() { return taskoption; }
	public String GetTaskFilePath() { return taskfilepath; }
	public long GetTaskRegion() { return taskregion; }
	public int GetMatchVersionSetting() { return matchversion; }
	public int GetDeviceStatusSetting() { return devstatus; }
	public String GetPassword() { return taskpwd; }
	public int GetCCTYPE() { return cctype; }
	public int GetExcludeFlag() { return excludeflag; }
	public String GetParameter2() { return parameter2; }
	public List<String> GetTaskDeviceList() { return devicelist; }
	public void SetTaskDeviceList(List<String> list) { devicelist = list; }
}
