/*
 * Runs a SQL script file against an embedded Derby database over JDBC, and shuts Derby down on
 * request. executeScripts opens a connection through getConnection, reads the file into one
 * string, passes it to ScriptRunner and closes the connection in a finally block even when reading
 * or running fails.
 */
package net.taldatec.rc.executor.tg.script;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SqlScriptExecutor {

	private final String driver = "org.apache.derby.jdbc.EmbeddedDriver";

	private final String user = "";

	private final String password = "";

	public void executeScripts(String url, File file) throws IOException, SQLException, ClassNotFoundException {

		Connection connection = null;

		try {

			connection = getConnection(driver, url, user, password);
			connection.setAutoCommit(true);

            ScriptRunner scriptRunner = new ScriptRunner();
            // The file is read after the connection opens, so a missing or unreadable file still
            // reaches the finally block that closes the connection.
            String script = readScriptFile(file);
            scriptRunner.runScript(connection, script);

		} finally {

			closeConnection(connection);

		}

	}

    private String readScriptFile(File file) throws IOException {
        return String.join(System.lineSeparator(), Files.readAllLines(file.toPath()));
    }

    public void shutDownDerbyDatabase() {

//      To shut down the embedded Derby system, issue this JDBC connection request
        String shutDownUrl = "jdbc:derby:;shutdown=true";

        try {
            getConnection(driver, shutDownUrl, user, password);
        } catch (ClassNotFoundException | SQLException e) {
            // Derby reports a successful shutdown with an SQLException (SQL State = XJ015),
            // so it is ignored here.
        }
    }

    private Connection getConnection(String driver, String url, String user, String password)
			throws SQLException, ClassNotFoundException {

		// Loading the driver class registers it with DriverManager, and a Derby driver absent from
		// the classpath surfaces here as ClassNotFoundException.
		Class.forName(driver);

		System.err.println("driver=" + driver);
		System.err.println("url=" + url);
		System.err.println("user=" + user);
		System.err.println("password=****");

		Connection connection = DriverManager.getConnection(url, user, password);
		connection.setAutoCommit(true);

		return connection;

	}

	private void closeConnection(Connection connection) {

		// The connection is null when getConnection threw before assignment, so there is nothing
		// to close.
		if (connection == null) {
			return;
		}

		try {

			connection.close();

		} catch (SQLException e) {
			// failure on close is ignored
		}

	}

}
