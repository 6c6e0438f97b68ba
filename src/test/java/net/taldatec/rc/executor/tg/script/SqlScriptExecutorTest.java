/*
 * Tests script execution against an in-memory Derby database, and the statement splitter on its
 * own. The scripts mix line and block comments with semicolons inside comments and string
 * literals, which must not split a statement. A large script checks the splitter on 20000
 * statements.
 */
package net.taldatec.rc.executor.tg.script;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SqlScriptExecutorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void runsAScriptFileAgainstAnEmbeddedDerbyDatabase() throws Exception {
		File script = folder.newFile("script.sql");
		// The semicolons in the line comment, the block comment and the quoted 'a;b' must not end
		// a statement, leaving three statements.
		Files.write(script.toPath(), Arrays.asList(
				"-- items; the first table",
				"CREATE TABLE item (id INT, name VARCHAR(20));",
				"/* two rows;",
				"   one with a semicolon */",
				"INSERT INTO item VALUES (1, 'a;b');",
				"INSERT INTO item VALUES (2, 'c');"), StandardCharsets.UTF_8);

		// create=true makes Derby create the in-memory database scripttest, which the later
		// connection in the same JVM finds by name.
		new SqlScriptExecutor().executeScripts("jdbc:derby:memory:scripttest;create=true", script);

		Connection connection = DriverManager.getConnection("jdbc:derby:memory:scripttest");
		try {
			ResultSet rs = connection.createStatement().executeQuery("SELECT id, name FROM item ORDER BY id");
			List<String> rows = new ArrayList<String>();
			while (rs.next())
				rows.add(rs.getInt(1) + "=" + rs.getString(2));
			// The literal keeps its semicolon, showing the insert was not split inside the quotes.
			assertEquals(Arrays.asList("1=a;b", "2=c"), rows);
		} finally {
			connection.close();
		}
	}

	@Test
	public void extractsTheStatementsWithTheirTypes() {
		// The drop inside the line comment and the delete inside the block comment are skipped, no
		// sql here yields no entry, Update matches despite its case, and the final alter needs no
		// semicolon.
		List<ExtractSQLsSimple.SQLObject> sqls = new ExtractSQLsSimple().getSQLs(
				"select * from t where a = 'x;y'; -- drop table t;\n"
						+ "no sql here;\n"
						+ "/* delete from t; */ Update t set a = 1;\n"
						+ "insert into t values (1); drop table t; create table u (a int); delete from u; alter table u add b int");

		List<Integer> types = new ArrayList<Integer>();
		for (ExtractSQLsSimple.SQLObject sql : sqls)
			types.add(sql.getSqlType());
		assertEquals(Arrays.asList(ExtractSQLsSimple.SQLObject.SelectType, ExtractSQLsSimple.SQLObject.UpdateType,
				ExtractSQLsSimple.SQLObject.InsertType, ExtractSQLsSimple.SQLObject.DropType,
				ExtractSQLsSimple.SQLObject.CreateType, ExtractSQLsSimple.SQLObject.DeleteType,
				ExtractSQLsSimple.SQLObject.AlterType), types);
		// Returned text stops before the ending semicolon and keeps the one inside quotes.
		assertEquals("select * from t where a = 'x;y'", sqls.get(0).getSql());
		// Trimmed because a statement following a block comment may keep leading whitespace.
		assertEquals("Update t set a = 1", sqls.get(1).getSql().trim());

		sqls = new ExtractSQLsSimple().getSQLs("insert into t values ('a'); insert into t values ('b');\n"
				+ "/* one */ delete from t; /* two */ drop table t");
		// Four statements: a comment before a statement does not merge it with its neighbour, and
		// the last one needs no semicolon.
		assertEquals(4, sqls.size());
		assertEquals("insert into t values ('a')", sqls.get(0).getSql());
		assertEquals("delete from t", sqls.get(2).getSql().trim());
	}

	@Test
	public void extractsTheStatementsOfALargeScript() {
		// A 500-line block comment ahead of 20000 one-line inserts; only the statement count is
		// checked.
		StringBuilder script = new StringBuilder("/*\n");
		for (int i = 0; i < 500; i++)
			script.append(" * a line of the script's header\n");
		script.append(" */\n");
		for (int i = 0; i < 20000; i++)
			script.append("insert into t values (").append(i).append(", 'x');\n");

		assertEquals(20000, new ExtractSQLsSimple().getSQLs(script.toString()).size());
	}
}
