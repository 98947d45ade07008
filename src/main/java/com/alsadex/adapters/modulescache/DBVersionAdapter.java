/*
 * Holds only the table and column names for t_version, for use by other code.
 */
package com.alsadex.adapters.modulescache;

public class DBVersionAdapter
{
	public static final String TABLE_NAME = "t_version";
	
	public static final String ROW_ID = "_id";
	public static final String EVT_ID = "evt_id";
	public static final String VRS_MODULE = "ver_module";
	public static final String VRS_NUM = "ver_num";
	
	
}
