package jcc.loglib.vschema;

import jcc.loglib.schema.eventmailrelationSchema;
import jcc.loglib.utility.SchemaSet;

/**
 * Typed view of SchemaSet for eventmailrelationSchema.
 */
public class eventmailrelationSet extends SchemaSet
{
	public eventmailrelationSchema get(int index)
	{
		return (eventmailrelationSchema)super.getObj(index);
	}
}
