package net.taldatec.rc.executor.tg.script;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class ScriptRunner {

	/**
	 * Executes each statement of the script in order on the connection.
	 */
	public void runScript(Connection connection, String script) throws SQLException {

		for (ExtractSQLsSimple.SQLObject sqlObject : new ExtractSQLsSimple().getSQLs(script)) {

			Statement statement = connection.createStatement();
			try {
				statement.execute(sqlObject.getSql());
			} finally {
				statement.close();
			}
		}
	}
}
