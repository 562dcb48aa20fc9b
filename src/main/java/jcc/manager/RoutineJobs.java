/*
 * Runs housekeeping once a minute on its own Timer. It reloads the network interfaces and IP list
 * when localHostMonitor returns a positive value, calls System.gc every fifth tick and asks the
 * listener to start the NTP client once per configured period.
 */
package jcc.manager;

import java.util.Timer;
import java.util.TimerTask;

import jcc.auth.CUtility_IP;

/**
 *
 * Routine job executed by timer, the timer triged by once every minute
 */
public class RoutineJobs extends TimerTask {
	MainEventListener listener;
	LicenseInfo license;
	NetworkManager network;

	private int TRIGERCOUNT_4_LD = 5;
	private int TRIGERCOUNT_4_NTP = 1440;

	private Timer timer;
	private static long CHECK_PERIOD = 60000;
	private int Count4LicenseDetect = TRIGERCOUNT_4_LD - 1;
	/**
	 * The counters start near their limits, so the first gc runs on the first tick and the first
	 * NTP start on the third; after that they repeat every 5 and every 1440 ticks, one day at one
	 * tick a minute.
	 */
	private int Count4NTPClient = TRIGERCOUNT_4_NTP - 3;

	public RoutineJobs(MainEventListener listener) {
		this.listener = listener;
		license = LicenseInfo.getLicense();
		network = NetworkManager.getInstance();
	}

	int init() {
		return 0;
	}

	public void start() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timer.schedule(MyUtils.newTimerTask(this), CHECK_PERIOD, CHECK_PERIOD);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public void exit() {
	}

	public void updateNTPSettings(int ntpperiod, boolean clearnow) {
		if (clearnow)
			Count4NTPClient = 0;
		// The period is in days, so ntpperiod 2 gives 2880 ticks; clearnow resets the count, so
		// the next start comes a full period later.
		TRIGERCOUNT_4_NTP = (24 * 60) * ntpperiod;
	}

	public void run() {
		try {
			if (network.localHostMonitor() > 0) {
				network.loadNics();
				CUtility_IP.initIP();
				listener.i2cUpdateServerRunningIPList(0);
			}

			// run gc every 5 minutes
			if (++Count4LicenseDetect >= TRIGERCOUNT_4_LD) {
				System.gc();
				Count4LicenseDetect = 0;
			}

			if (++Count4NTPClient >= TRIGERCOUNT_4_NTP) {
				listener.i2cStartNTPClient();
				Count4NTPClient = 0;
			}

		} catch (Exception ex) {
			DebugCenter.putDebug(
					"Exception in RoutineJobs Running Timer ......",
					2);
			ex.printStackTrace();
		}
	}

}
