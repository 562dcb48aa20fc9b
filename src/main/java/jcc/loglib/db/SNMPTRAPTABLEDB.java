package jcc.loglib.db;

import jcc.loglib.schema.SNMPTRAPTABLESchema;

/**
 * The DB object of an SNMPTRAPTABLE row (SNMPTRAPTABLESchema.getDB); it holds the row that
 * setSchema gives it.
 */
public class SNMPTRAPTABLEDB extends SNMPTRAPTABLESchema
{
}
