package jcc.loglib.billing;

// defines a single billing task
class BillingTask
{
	/**
	 * taskType holds one of these codes; a new task starts as BILL_TASK_UNKNOWN.
	 */
	public static final int BILL_TASK_UNKNOWN = 0;			// unknown task type
	public static final int BILL_TASK_CLEAR = 1;			// clear all data tables
	public static final int BILL_TASK_GENERATE_DATA = 2;	// generate billing data detail
	public static final int BILL_TASK_ROLLBACK = 3;			// removing selected billing history part
	public static final int BILL_TASK_SETTINGS = 4;			// billing system settings changed
	
	// task type
	public int taskType;

	// start date of the data the task works on
	public String fromDate;
	
	// end date of the data the task works on
	public String toDate;
	
	// throttle parameters
	public int maxItemsPerDay;
	public int maxItemSeconds;
	
	// constructor
	public BillingTask()
	{
		// Empty dates and zero throttle values until the creator fills them in.
		taskType = BILL_TASK_UNKNOWN;
		fromDate = "";
		toDate = "";
		maxItemsPerDay = 0;
		maxItemSeconds = 0;
	}
}
