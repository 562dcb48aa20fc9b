/*
 * Holds DevicelogSchema records in a SchemaSet with typed wrappers, and turns the set into one
 * '^'-joined string and back using each record's own encode and decode.
 */
package jcc.loglib.vschema;

import jcc.loglib.schema.DevicelogSchema;
import jcc.loglib.utility.SchemaSet;

public class DevicelogSet extends SchemaSet
{

    public DevicelogSet() {
    }
	public boolean add(DevicelogSchema aSchema)
	{
		return super.add(aSchema);
	}
	public boolean add(DevicelogSet aSet)
	{
		return super.add(aSet);
	}
	public boolean remove(DevicelogSchema aSchema)
	{
		return super.remove(aSchema);
	}
	public DevicelogSchema get(int index)
	{
		// The stored object is cast back to DevicelogSchema. Positions are 1-based.
		return (DevicelogSchema)super.getObj(index);
	}
	public boolean set(int index,DevicelogSchema aSchema)
	{
		return super.set(index,aSchema);
	}
	public boolean set(DevicelogSet aSet)
	{
		return super.set(aSet);
	}
	public String encode()
	{
		String strReturn="";
		// Example: records encoding to x and y give "x^y". No separator is added after the last
		// record, and an empty set gives "".
		int n =  this.size();
		for(int i =1; i <= n;i++)
		{
			DevicelogSchema aSchema = this.get(i);
			strReturn = strReturn + aSchema.encode();
			if( i != n) strReturn += "^";
		}
		return strReturn;
	}
	public boolean decode(String str)
	{
		int nBeginPos =0;
		int nEndPos = str.indexOf('^');
		// The set is emptied first. A failed piece stops parsing, leaving earlier records in the
		// set and the piece's errors in mErrors.
		this.clear();
		while(nEndPos != -1)
		{
			DevicelogSchema aSchema = new DevicelogSchema();
			if(aSchema.decode(str.substring(nBeginPos,nEndPos)) == false)
			{
				this.mErrors.copyAllErrors(aSchema.mErrors);
				return false;
			}
			this.add(aSchema);
			nBeginPos = nEndPos +1 ;
			// Example: "x^y" finds '^' at 1, so it reads "x" and then starts the next piece at 2.
			nEndPos = str.indexOf('^', nEndPos +1);
		}
		DevicelogSchema aSchema = new DevicelogSchema();
		// This step always runs, so the last piece, or the whole string when it has no '^',
		// becomes one record.
		if(aSchema.decode(str.substring(nBeginPos)) == false)
		{
			this.mErrors.copyAllErrors(aSchema.mErrors);
			return false;
		}
		this.add(aSchema);
		return true;
	}

}
