/*
 * Holds an operator, a management company and a company code, and setSchema copies all three from
 * another instance.
 */
package jcc.loglib.pubfun;

public class GlobalInput
{
	public String Operator;
	public String ManageCom;
	public String ComCode;
	public GlobalInput()
	{
	}
	public void setSchema(GlobalInput cGlobalInput)
	{
		this.Operator = cGlobalInput.Operator;
		this.ComCode = cGlobalInput.ComCode;
		this.ManageCom = cGlobalInput.ManageCom;
	}
 
}
