/*
 * Writes diagnostic log lines that describe gateway query data: the boundary types of a range, one
 * result column's value, a whole descriptor of variables, and one numeric field. Each static
 * method reads public fields of the object passed in and branches on the SQL type and then on the
 * length to choose how to render the value. Output goes through the shared Logger singleton.
 * Numeric values are parsed from the text of sqlData, so numeric types need numeric text, or the
 * parse call throws NumberFormatException. No state is kept between calls, so the methods can be
 * called in any order.
 */
package com.torrazo.MgRIASQLiteGateway;

import com.prirara.java.elemnts.RefObject;
import com.torrazo.richclient.local.data.gatewaytypes.RangeData;
import com.torrazo.util.Logger;

public class SqlLogging
{
	// ----------------------------------------------------------------------------//
	public static void LogRngSlct( RangeData range)
    // ----------------------------------------------------------------------------//
	{
		Logger.getInstance().writeDevToLog("RangeData");

		// print range min data
		switch (range.getMin().getType())
		{
			case RANGE_NO_VAL:
				Logger.getInstance().writeDevToLog("min_typ" + " - " + "DB_RNG_NO_VAL");
				break;
			case RANGE_PARAM:
				Logger.getInstance().writeDevToLog("min_typ" + " - " + "DB_RNG_PARAM");
				break;
			case RANGE_MIN_MAX:
				Logger.getInstance().writeDevToLog("min_typ" + " - " + "DB_RNG_MIN_MAX");
				break;

			default:
				Logger.getInstance().writeDevToLog("min_typ" + " - " + "UNDEFINED");
				break;
		}

		// print range max data
		switch (range.getMax().getType())
		{
			case RANGE_NO_VAL:
				Logger.getInstance().writeDevToLog("max_typ" + " - " + "DB_RNG_NO_VAL");
				break;
			case RANGE_PARAM:
				Logger.getInstance().writeDevToLog("max_typ" + " - " + "DB_RNG_PARAM");
				break;
			case RANGE_MIN_MAX:
				Logger.getInstance().writeDevToLog("max_typ" + " - " + "DB_RNG_MIN_MAX");
				break;
			default:
				Logger.getInstance().writeDevToLog("max_typ" + " - " + "UNDEFINED");
				break;
		}
	}

	// ----------------------------------------------------------------------------//
	public static void sql3LogSqldataOutput( Sql3SqlVar sqlVar)
	// ----------------------------------------------------------------------------//
	{
		if (sqlVar.nullIndicator == 1)
		{
			Logger.getInstance().writeToLog("\n\tRESULT: NULL", true);
		}
		else
		{
			switch (sqlVar.sqlType)
			{
					case SQL3TYPE_R4:
					case SQL3TYPE_R8:

						// The length, not the declared type, picks the parse, so an R4 variable
						// with sqlLen 8 is parsed as a double. For example, text "2.5" with sqlLen
						// 4 goes through Float.parseFloat and logs 2.5.
						switch (sqlVar.sqlLen)
						{
							case 4:
								Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", Float.parseFloat(sqlVar.sqlData.toString())), true);
								break;

							case 8:
								Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", Double.parseDouble(sqlVar.sqlData.toString())), true);
								break;
						}
						break;
					case SQL3TYPE_I2:
					case SQL3TYPE_I4:
					case SQL3TYPE_UI1:
						// Length 1 logs sqlData unparsed. Length 2 parses a short, so text outside
						// -32768..32767 throws. Length 4 parses a long. For example, text "300"
						// with sqlLen 2 logs 300.
						switch (sqlVar.sqlLen)
						{
							case 1:
								Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", sqlVar.sqlData), true);
								break;

							case 2:
								Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", Short.parseShort(sqlVar.sqlData.toString())), true);
								break;

							case 4:
								Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", Long.parseLong(sqlVar.sqlData.toString())), true);
								break;
						}
						break;

					case SQL3TYPE_BSTR:
					case SQL3TYPE_WSTR:
						// The label depends on sqlLen only: below 40 it is the plain RESULT label,
						// and 40 or more selects the "TRUNCATED TO 40" label.
						if (sqlVar.sqlLen < 40){
						Logger.getInstance().writeToLog(String.format("\n\tRESULT: %1$s", sqlVar.sqlData), true);
					}
						else{
						Logger.getInstance().writeToLog(String.format("\n\tRESULT TRUNCATED TO 40: %1$s", sqlVar.sqlData), true);
					}
						break;
					case SQL3TYPE_BOOL:
						Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", sqlVar.sqlData.toString()), true);
						break;
					case SQL3TYPE_BYTES:
						Logger.getInstance().writeToLog(String.format(" \n\tRESULT: %1$s", sqlVar.sqlData), true);
						break;
					case SQL3TYPE_STR:
					case SQL3TYPE_DATE:
						if (sqlVar.sqlLen < 40){
						Logger.getInstance().writeToLog(String.format("\n\tRESULT: %1$s", sqlVar.sqlData), true);
					}
						else{
						Logger.getInstance().writeToLog(String.format("\n\tRESULT TRUNCATED TO 40: %1$s", sqlVar.sqlData), true);
					    }
						break;
			}
		}
	}

	//--------------------------------------------------------------------------------------------------------//
	public static void sql3LogSqlda(Sql3Sqlda sqlda, String desc)
	//--------------------------------------------------------------------------------------------------------//
	{
			String dataText;
			String fullDate = "";

			Logger.getInstance().writeToLog(String.format("SQLDA %1$s", desc), true);
			Logger.getInstance().writeToLog(String.format("name = %1$s", sqlda.name), true);
			Logger.getInstance().writeToLog(String.format("sqln = %1$s", sqlda.sqln), true);
			Logger.getInstance().writeToLog(String.format("sqld = %1$s", sqlda.sqld), true);

			// loop on all variables in sqlda
			for (int i = 0; i < sqlda.sqln; i++) {

				Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqlname.data = %2$s ---------------------------", i, sqlda.sqlVars.get(i).sqlName), true);
				Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqltype = %2$s", i, sqlda.sqlVars.get(i).sqlType), true);
				Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqllen = %2$s" ,i, sqlda.sqlVars.get(i).sqlLen), true);

				// Checking for null before dataText is built keeps toString from being called on a
				// null sqlData.
				if (sqlda.sqlVars.get(i).sqlData == null)

					Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = %2$s", i, "null"), true);
				else
				{
					// Every numeric branch below parses from this single text form of the value.
					dataText = sqlda.sqlVars.get(i).sqlData.toString();

					switch (sqlda.sqlVars.get(i).sqlType)
					{
							case SQL3TYPE_I2:
							case SQL3TYPE_I4:
							case SQL3TYPE_UI1:

								// display integer value
								switch (sqlda.sqlVars.get(i).sqlLen)
								{
									// Same length rule as the single-variable output: 1 is logged
									// raw, 2 parses as short, 4 as long. dataText must be numeric text.
									case 1:
										Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = :%2$s: (integer)", i, dataText), true);
										break;
									case 2:
										Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = :%2$s: (integer)", i, Short.parseShort(dataText)), true);
										break;
									case 4:
										Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = :%2$s: (integer)", i, Long.parseLong(dataText)), true);
										break;
								}
								break;

							case SQL3TYPE_R4:
							case SQL3TYPE_R8:

								// display float/double value
								switch (sqlda.sqlVars.get(i).sqlLen)
								{
									case 4:
										Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = :%2$s: (float)", i, Float.parseFloat(dataText)), true);
										break;
									case 8:
										Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = :%2$s: (double)", i, Double.parseDouble(dataText)), true);
										break;
								}
								break;

							// Unlike the BSTR and WSTR case, both branches here log the same
							// label.
							case SQL3TYPE_STR:
									if (sqlda.sqlVars.get(i).sqlLen < 40){
									Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = %2$s", i, sqlda.sqlVars.get(i).sqlData), true);
								}
								else{
									Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = %2$s", i, sqlda.sqlVars.get(i).sqlData), true);
								}
								break;

							case SQL3TYPE_BSTR:
							case SQL3TYPE_WSTR:

							if (sqlda.sqlVars.get(i).sqlLen < 40){
								Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = %2$s", i, dataText), true);
							}
							else{
								Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = %2$s (TRUNCATED TO 40)", i, dataText), true);
							}
								break;

							case SQL3TYPE_DATE:

							// Date variables whose dateType is either DATETIME_TO_CHAR variant log
							// no value line. Any other date variable is passed to libDateCrack,
							// which gets the current length of fullDate. fullDate is declared
							// outside the loop, so the text left by one date variable is what the
							// next date variable starts from.
							if ((sqlda.sqlVars.get(i).dateType != SqliteEnums.DateType.DATETIME_TO_CHAR) && (sqlda.sqlVars.get(i).dateType != SqliteEnums.DateType.DATETIME4_TO_CHAR)){

								// The wrapper lets libDateCrack hand back a new string through
								// argvalue, which is copied back into fullDate before logging.
								RefObject<String> fullDateRef = new RefObject<String>(fullDate);
								sqlda.sqliteGateway.sqliteLow.libDateCrack(dataText, fullDateRef, fullDate.length(), sqlda.sqlVars.get(i).sqlLen, null);
								fullDate = fullDateRef.argvalue;

								Logger.getInstance().writeToLog(String.format("sqlvar[%1$s].sqldata = %2$s", i, fullDate), true);

							}
							break;
					}
				}
			}
	}

	//--------------------------------------------------------------------------------------------------------//
	public static void sql3LogNumberFld(Sql3SqlVar sqlvar)
	//--------------------------------------------------------------------------------------------------------//
	{
		short shortVal;
		float floatVal;
		long longVal;

		switch (sqlvar.sqlType)
		{
				case SQL3TYPE_I2:
				case SQL3TYPE_I4:
				case SQL3TYPE_R4:
				case SQL3TYPE_R8:
					if (sqlvar.sqlLen == 2){

						shortVal = Short.parseShort(sqlvar.sqlData.toString());
						Logger.getInstance().writeToLog(String.format("SQL3LogNumberFld(): sqlvar.SqlData = %1$s", shortVal), true);
					}
					else if (sqlvar.sqlLen == 4){

						// The affinity decides between float and long. For example, text "1.5"
						// with sqlLen 4 logs 1.5 under REAL affinity, but under any other affinity
						// Long.parseLong throws NumberFormatException.
						if (sqlvar.typeAffinity == SqliteEnums.TypeAffinity.TYPE_AFFINITY_REAL){

							floatVal = Float.parseFloat(sqlvar.sqlData.toString());
							Logger.getInstance().writeToLog(String.format("SQL3LogNumberFld():sqlvar.SqlData = %1$s", floatVal), true);
						}
						else{

							longVal = Long.parseLong(sqlvar.sqlData.toString());
							Logger.getInstance().writeToLog(String.format("SQL3LogNumberFld():sqlvar.SqlData = %1$s", longVal), true);
						}
					}
					else{
						Logger.getInstance().writeToLog(String.format("SQL3LogNumberFld(): sqlvar.SqlData = %1$s", sqlvar.sqlData), true);

					}
					break;

				default:
					// This bound includes 40, while the string checks in the other methods use
					// below 40. A length of exactly 40 is therefore still printed here.
					if (sqlvar.sqlLen <= 40){
						Logger.getInstance().writeToLog(String.format("SQL3LogNumberFld(): sqlvar.SqlData = %1$s", sqlvar.sqlData), true);
					}
					else
						Logger.getInstance().writeToLog("SQL3LogNumberFld(): sqlvar->sqllen bigger than 40, db_crsr->buf is not printed", true);
					break;
		}
	}

	//-----------------------------------------------------------------------------------------------------
	public final String sql3BinaryToStr(String dest, int sSizeInChars, String source, long len)
	//-----------------------------------------------------------------------------------------------------
	{
		return "";
	}

	//-----------------------------------------------------------------------------------------------------
	public final String sql3BinaryToStrLogical(String dest, String source, long len)
	//-----------------------------------------------------------------------------------------------------
	{
		return "";
	}

	//-----------------------------------------------------------------------------------------------------
	public final long sql3VarbinaryToStr(String dest, long sSizeInChars, String source, long len)
	//-----------------------------------------------------------------------------------------------------
	{
		return 0;
	}

	//-----------------------------------------------------------------------------------------------------
	public final String sql3PartBinaryToStr2(String dest, String source, long len)
	//-----------------------------------------------------------------------------------------------------
	{
		return "";
	}

	//-----------------------------------------------------------------------------------------------------
	private long sql3PartVarbinaryToStr2(String dest, String source, long len)
	//-----------------------------------------------------------------------------------------------------
	{
		return 0;
	}


}
