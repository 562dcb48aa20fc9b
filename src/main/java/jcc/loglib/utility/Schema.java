/*
 * Describes a field-based record: field names, type codes and indexes, string values read and set
 * by name or index, and the fields that form the primary key.
 */
package jcc.loglib.utility;

public interface Schema
{
    int TYPE_NOFOUND = -1;
    int TYPE_MIN = TYPE_NOFOUND;
    int TYPE_STRING = 0;
    int TYPE_DATE = 1;
    int TYPE_FLOAT = 2;
    int TYPE_INT = 3;
    int TYPE_DOUBLE = 4;
    int TYPE_MAX = 5;

    /**
     * 获取表的主键字段
     */
    String[] getPK();

    String getV( String id );

    String getV( int index );

    int getFieldType( String fieldName );

    int getFieldType( int iIndex );

    int getFieldCount();

    int getFieldIndex( String fieldName );

    String getFieldName( int iIndex );

    boolean setV( String fieldName, String val );
}
