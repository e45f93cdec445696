/*
 * Holds the DDL for the adsettings table, where each setting_name and setting_key pair is unique.
 */
package san.ar;

public class SettingsSql
{
	public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS adsettings (setting_name TEXT,"
		                                    + "setting_key TEXT, setting_value TEXT, PRIMARY KEY(setting_name,setting_key))";
}
