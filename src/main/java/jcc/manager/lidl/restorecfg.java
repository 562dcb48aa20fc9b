package jcc.manager.lidl;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import jcc.loglib.lidl.devicesource.DeviceInfo;
import jcc.loglib.lidl.task.TaskInfo;
import jcc.loglib.lidl.utils.LDLogger;
import jcc.manager.DeviceInformation;
import jcc.manager.MainEventListener;

/**
 * Restores a task's configuration file to one online device through the manager (restore type 1:
 * the task file, type 2: its _V2017 form). The result is "ip,taskid,restoretype,status" with
 * status DEV_STATUS_SUCC or DEV_STATUS_FAIL.
 */
public class restorecfg implements Callable<String> {
	/** Set by TaskExecutor, the only one that runs restores. */
	static MainEventListener listener = null;

	private TaskInfo task;
	private DeviceInformation dev;
	private int userid;
	private int restoretype;

	public restorecfg(TaskInfo task, DeviceInformation dev, int userid, int restoretype) {
		this.task = task;
		this.dev = dev;
		this.userid = userid;
		this.restoretype = restoretype;
	}

	public String call() {
		int status = DeviceInfo.DEV_STATUS_FAIL;
		try {
			String path = task.GetTaskFilePath() + (restoretype == 2 ? TaskExecutor._V2017 : "");
			byte[] content = Files.readAllBytes(new File(path).toPath());
			if (listener != null && listener.t2cRestoreConfigAccountInfo(userid, dev.getRootDID(), "", task.GetPassword(), content) == 0)
				status = DeviceInfo.DEV_STATUS_SUCC;
		} catch (Exception e) {
			LDLogger.log(restorecfg.class, 0, e.getMessage());
		}
		LDLogger.log(restorecfg.class, 3, "Restore to " + dev.getIP() + " of task " + task.GetTaskName() + " : " + status);
		return dev.getIP() + "," + task.GetTaskID() + "," + restoretype + "," + status;
	}
}
