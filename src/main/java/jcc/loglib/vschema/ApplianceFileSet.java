/*
 * Holds ApplianceFileSchema records in a SchemaSet with typed add, remove, get and set wrappers.
 * It turns the whole set into one string and back, joining each record's own encoding with '^'.
 */
package jcc.loglib.vschema;

import jcc.loglib.schema.ApplianceFileSchema;
import jcc.loglib.utility.SchemaSet;

public class ApplianceFileSet extends SchemaSet
{

    public ApplianceFileSet() {
    }
	public boolean add(ApplianceFileSchema aSchema)
	{
		return super.add(aSchema);
	}
	public boolean add(ApplianceFileSet aSet)
	{
		return super.add(aSet);
	}
	public boolean remove(ApplianceFileSchema aSchema)
	{
		return super.remove(aSchema);
	}
	public ApplianceFileSchema get(int index)
	{
		// The stored object is cast back to ApplianceFileSchema. Positions are 1-based, as in the
		// loops below.
		return (ApplianceFileSchema)super.getObj(index);
	}
	public boolean set(int index,ApplianceFileSchema aSchema)
	{
		return super.set(index,aSchema);
	}
	public boolean set(ApplianceFileSet aSet)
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
			ApplianceFileSchema aSchema = this.get(i);
			strReturn = strReturn + aSchema.encode();
			if( i != n) strReturn += "^";
		}
		return strReturn;
	}
	public boolean decode(String str)
	{
		int nBeginPos =0;
		int nEndPos = str.indexOf('^');
		// The set is cleared before parsing. If a piece fails to decode, the records already added
		// stay and its errors go to mErrors.
		this.clear();
		while(nEndPos != -1)
		{
			ApplianceFileSchema aSchema = new ApplianceFileSchema();
			if(aSchema.decode(str.substring(nBeginPos,nEndPos)) == false)
			{
				this.mErrors.copyAllErrors(aSchema.mErrors);
				return false;
			}
			this.add(aSchema);
			nBeginPos = nEndPos +1 ;
			// Example: for "a^b^c" the loop reads "a" and "b". The text after the last '^', "c",
			// is handled below.
			nEndPos = str.indexOf('^', nEndPos +1);
		}
		ApplianceFileSchema aSchema = new ApplianceFileSchema();
		// This step always runs, so an input with no '^', including "", is decoded as exactly one
		// record.
		if(aSchema.decode(str.substring(nBeginPos)) == false)
		{
			this.mErrors.copyAllErrors(aSchema.mErrors);
			return false;
		}
		this.add(aSchema);
		return true;
	}

}
