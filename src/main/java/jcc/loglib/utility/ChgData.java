package jcc.loglib.utility;

/**
 * Number to text and back for the "|"-encoded schema records.
 */
public class ChgData
{
	public static String chgData(int value)
	{
		return String.valueOf(value);
	}

	public static String chgData(long value)
	{
		return String.valueOf(value);
	}

	/** Blank or null numeric text reads as "0". */
	public static String chgNumericStr(String value)
	{
		if (value == null || value.trim().equals(""))
			return "0";
		return value.trim();
	}
}
