package jcc.loglib.vschema;

import jcc.loglib.schema.systemconfigSchema;
import jcc.loglib.utility.SchemaSet;

/**
 * Typed view of SchemaSet for systemconfigSchema.
 */
public class systemconfigSet extends SchemaSet
{
	public systemconfigSchema get(int index)
	{
		return (systemconfigSchema)super.getObj(index);
	}
}
