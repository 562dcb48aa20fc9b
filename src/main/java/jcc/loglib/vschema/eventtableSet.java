package jcc.loglib.vschema;

import jcc.loglib.schema.eventtableSchema;
import jcc.loglib.utility.SchemaSet;

/**
 * Typed view of SchemaSet for eventtableSchema.
 */
public class eventtableSet extends SchemaSet
{
	public boolean add(eventtableSchema aSchema)
	{
		return super.add(aSchema);
	}

	public eventtableSchema get(int index)
	{
		return (eventtableSchema)super.getObj(index);
	}
}
