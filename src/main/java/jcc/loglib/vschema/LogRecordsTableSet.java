/*
 * Holds LogRecordsTableSchema records in a SchemaSet with typed add, remove, get and set wrappers.
 * It serializes the whole set into one string, each record's encoding separated by '^', and parses
 * that string back.
 */
package jcc.loglib.vschema;

import jcc.loglib.schema.LogRecordsTableSchema;
import jcc.loglib.utility.SchemaSet;

public class LogRecordsTableSet extends SchemaSet
{

    public LogRecordsTableSet() {
    }
	public boolean add(LogRecordsTableSchema aSchema)
	{
		return super.add(aSchema);
	}
	public boolean add(LogRecordsTableSet aSet)
	{
		return super.add(aSet);
	}
	public boolean remove(LogRecordsTableSchema aSchema)
	{
		return super.remove(aSchema);
	}
	public LogRecordsTableSchema get(int index)
	{
		// The stored object is cast back to LogRecordsTableSchema. Indexes start at 1.
		return (LogRecordsTableSchema)super.getObj(index);
	}
	public boolean set(int index,LogRecordsTableSchema aSchema)
	{
		return super.set(index,aSchema);
	}
	public boolean set(LogRecordsTableSet aSet)
	{
		return super.set(aSet);
	}
	public String encode()
	{
		String strReturn="";
		// Example: records encoding to a, b and c give "a^b^c", with no trailing '^'.
		int n =  this.size();
		for(int i =1; i <= n;i++)
		{
			LogRecordsTableSchema aSchema = this.get(i);
			strReturn = strReturn + aSchema.encode();
			if( i != n) strReturn += "^";
		}
		return strReturn;
	}
	public boolean decode(String str)
	{
		int nBeginPos =0;
		int nEndPos = str.indexOf('^');
		// Clearing first means decode replaces the set's contents. A failure midway leaves the
		// records parsed so far.
		this.clear();
		while(nEndPos != -1)
		{
			LogRecordsTableSchema aSchema = new LogRecordsTableSchema();
			if(aSchema.decode(str.substring(nBeginPos,nEndPos)) == false)
			{
				this.mErrors.copyAllErrors(aSchema.mErrors);
				return false;
			}
			this.add(aSchema);
			nBeginPos = nEndPos +1 ;
			// Example: "a^^b" yields "a", then an empty piece between the two '^', then "b" after
			// the loop.
			nEndPos = str.indexOf('^', nEndPos +1);
		}
		LogRecordsTableSchema aSchema = new LogRecordsTableSchema();
		// The tail after the last '^' is always decoded, so a trailing '^' produces an empty final
		// piece.
		if(aSchema.decode(str.substring(nBeginPos)) == false)
		{
			this.mErrors.copyAllErrors(aSchema.mErrors);
			return false;
		}
		this.add(aSchema);
		return true;
	}

}
