/*
 * Splits a SQL script into separate statements and tags each one with a kind number. getSQLs first
 * removes block and line comments and hides semicolons inside quoted literals behind a marker. It
 * then splits the text on ';', and extractSQL keeps only the pieces that contain one of seven
 * keywords, restoring the hidden semicolons.
 */
package net.taldatec.rc.executor.tg.script;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractSQLsSimple {
	
	/*
	 * group 1 is a string literal
	 * group 2 is a line comment
	 * group 3 is a block comment
	 */
	private final String pattern = "(\\'.*?\\')|(--.*)|(\\/\\*[\\s\\S]*?\\*\\/)"; 
	
	/**
	 * Group order matches the SQLObject type constants; the leftmost keyword anywhere in a piece
	 * sets its kind, so "(SELECT" gives 1.
	 */
	private final String sqlPattern = "(SELECT\\b(?:\\s|\\n)*?)|(UPDATE\\b(?:\\s|\\n)*?)|(INSERT\\b(?:\\s|\\n)*?)|(DROP\\b(?:\\s|\\n)*?)|(CREATE\\b(?:\\s|\\n)*?)|(DELETE\\b(?:\\s|\\n)*?)|(ALTER\\b(?:\\s|\\n)*?)"; 

	public ArrayList<SQLObject> getSQLs(String sql) {

		final Pattern regExpPattern = Pattern.compile(pattern);
		ArrayList<SQLObject> listSqls = new ArrayList<>();
		String sqls = removeCommentsAndReplaceSemicolonInText(regExpPattern, sql) + ";";
		// Pieces with no keyword, such as blank text after the last statement, make extractSQL
		// return null and are skipped.
		String sqlsSplit[] = sqls.split(";");
		SQLObject sqlObj = null;

		for (String sqlSplit : sqlsSplit) {
			sqlObj = extractSQL(sqlSplit);
			if (sqlObj != null) {
				listSqls.add(sqlObj);
			}
		}

		return listSqls;
	}
	
	/*
	 * 'str_1;' /* bloc comment; 1 *-/ -- line comment; 1
	 * 
	 */
	private String removeCommentsAndReplaceSemicolonInText(Pattern regExpPattern, String sql) {

		Matcher matcher = regExpPattern.matcher(sql);
		StringBuilder stringBuilder = new StringBuilder();
		int end = 0;

		String replaceSemicolon = "_Semicolon_";

//		Remove comments and replace all ';' in string literals

		while (matcher.find()) {
			stringBuilder.append(sql, end, matcher.start());
			if (matcher.group(1) != null) {
				// A literal like 'a;b' becomes 'a_Semicolon_b', so the later split on ';' keeps it
				// whole.
				stringBuilder.append(matcher.group(1).replace(";", replaceSemicolon));
			} else {
				stringBuilder.append(" ");
			}
			end = matcher.end();
		}
		stringBuilder.append(sql, end, sql.length());

		return stringBuilder.toString();
	}

	/*
	 * Index of Matching "Group" is a type of Sql code: 1 - Select; 2 - Update; 3
	 * - Insert; 4 - Drop; 5 - Create; 6 - Delete; 7 - Alter;
	 */
	private SQLObject extractSQL(String possibleSql) {
		Pattern pattern = Pattern.compile(sqlPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(possibleSql);

		if (matcher.find()) {
			for (int i = 1; i <= matcher.groupCount(); i++) {
				if (matcher.group(i) != null) {
					// The marker is turned back into ';' so the returned text matches the literal
					// as written.
					return new SQLObject(i, possibleSql.replaceAll("_Semicolon_", ";"));
				}
			}
			return null;
		}
		return null;
	}
    public class SQLObject {
    	
    	public final static int SelectType = 1;
    	public final static int UpdateType = 2;
    	public final static int InsertType = 3;
    	public final static int DropType = 4;
    	public final static int CreateType = 5;
    	public final static int DeleteType = 6;
    	public final static int AlterType = 7;
    	
    	private int sqlType;
    	private String sql;
    	
    	public SQLObject(int sqlType, String sql)
    	{
    		this.sqlType = sqlType;
    		setSql(sql); 	
    	}
    	
    	public int getSqlType() {
    		return sqlType;
    	}
    	
    	public String getSql() {
    		return sql;
    	}
    	    	
    	private void setSql(String sql) {
    		// Removes one trailing ';' at most, so stored text never ends with that separator.
    		if(sql.endsWith(";")) {
    			this.sql = sql.substring(0, sql.length() -1);
    		} else {
    			this.sql = sql;
    		}
    	}
    	
    }
}
