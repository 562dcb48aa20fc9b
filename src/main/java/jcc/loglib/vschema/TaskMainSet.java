/*
 * Holds TaskMainSchema records in a SchemaSet with typed wrappers, and turns the set into one
 * '^'-separated string and back. It is the base type whose records TaskMainDBSet writes to the
 * database.
 */
package jcc.loglib.vschema;

import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.SchemaSet;

public class TaskMainSet extends SchemaSet
{

    public TaskMainSet() {
    }
	public boolean add(TaskMainSchema aSchema)
	{
		return super.add(aSchema);
	}
	public boolean add(TaskMainSet aSet)
	{
		return super.add(aSet);
	}
	public boolean remove(TaskMainSchema aSchema)
	{
		return super.remove(aSchema);
	}
	public TaskMainSchema get(int index)
	{
		// The stored object is cast back to TaskMainSchema. Positions are 1-based.
		return (TaskMainSchema)super.getObj(index);
	}
	public boolean set(int index,TaskMainSchema aSchema)
	{
		return super.set(index,aSchema);
	}
	public boolean set(TaskMainSet aSet)
	{
		return super.set(aSet);
	}
	public String encode()
	{
		String strReturn="";
		// Example: three records encoding to a, b and c give "a^b^c". An empty set gives "".
		int n =  this.size();
		for(int i =1; i <= n;i++)
		{
			TaskMainSchema aSchema = this.get(i);
			strReturn = strReturn + aSchema.encode();
			if( i != n) strReturn += "^";
		}
		return strReturn;
	}
	public boolean decode(String str)
	{
		int nBeginPos =0;
		int nEndPos = str.indexOf('^');
		// Decode replaces the contents. A failed piece stops parsing with earlier records kept and
		// errors copied.
		this.clear();
		while(nEndPos != -1)
		{
			TaskMainSchema aSchema = new TaskMainSchema();
			if(aSchema.decode(str.substring(nBeginPos,nEndPos)) == false)
			{
				this.mErrors.copyAllErrors(aSchema.mErrors);
				return false;
			}
			this.add(aSchema);
			nBeginPos = nEndPos +1 ;
			// Searching from one past the previous '^' moves to the next separator each pass.
			nEndPos = str.indexOf('^', nEndPos +1);
		}
		TaskMainSchema aSchema = new TaskMainSchema();
		// The final piece, or the whole string if it has no '^', is always decoded as one record.
		if(aSchema.decode(str.substring(nBeginPos)) == false)
		{
			this.mErrors.copyAllErrors(aSchema.mErrors);
			return false;
		}
		this.add(aSchema);
		return true;
	}

}
