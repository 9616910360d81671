/*
 * Wraps one JDBC connection and one current prepared statement at a time. setTemplate prepares a
 * statement and closes the previous result set and statement. The addVariable and addObject
 * overloads bind parameters in order through a running index that setTemplate resets, and query,
 * execute or update then runs the statement. The list and hash helpers turn a result set into
 * Vectors or NameValuePairs. exportDB and exportTable walk the catalog's tables and print INSERT
 * lines, and executeScript sends each ';'-terminated statement of a file through the same
 * prepare-and-execute path. Calls must follow the order template, bind, run, and close() also
 * closes the connection.
 */
package tools.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Vector;

public class SPQueryAndUpdate
{

    /**
     * Position of the last bound parameter. Each addVariable increments it before binding, so
     * after setTemplate resets it to 0 the first bind goes to JDBC parameter 1.
     */
    private int m_index = 0;

    private int m_out = 0;

    private int m_reg_out = 0;

    /**
     * Connection that every statement is prepared on; close() closes it as well.
     */
    private Connection m_con = null;

    /**
     * Latest result set from query() or listTables; setTemplate, closeResultSet and close() close
     * it.
     */
    private ResultSet m_res = null;

    /**
     * Current statement, replaced by setTemplate and used by every bind and run method. After the
     * Connection-only constructor it is null, so a template must be set before binding or running.
     */
    private PreparedStatement m_stmt = null;

    // -------------------------------------------------------------------------
    /**
     * A simple class encapsulating prepared statement usage.
     * 
     * @param templ
     *            the query optionally containing '?'
     * @param con
     *            the database connection
     */
    // -------------------------------------------------------------------------
    public SPQueryAndUpdate(StringBuffer templ, Connection con) throws Exception
    {
        // Delegating first assigns m_con, which the prepare below needs.
        this(con);
        // Unlike setTemplate, this path does not strip a trailing ';'.
        m_stmt = m_con.prepareStatement(templ.toString());
    }

    public SPQueryAndUpdate(String templ, Connection con) throws Exception
    {
        this(new StringBuffer(templ), con);
    }

    // -------------------------------------------------------------------------
    /**
     * A simple class encapsulating prepared statement usage.
     * 
     * @param con
     *            the database connection
     */
    // -------------------------------------------------------------------------
    public SPQueryAndUpdate(Connection con) throws Exception
    {
        closeResultSet();
        m_con = con;
    }

    public String getDBType() throws Exception
    {
        return getDBType(m_con);
    }

    public String getDBType(Connection con) throws Exception
    {
        // Matches by substring of the lowercased product name: "Apache Derby" gives "derby", and
        // any name containing neither word gives "mysql".
        String db = con.getMetaData().getDatabaseProductName();
        db = db.toLowerCase();
        if (db.indexOf("derby") > -1)
        {
            return "derby";
        }
        if (db.indexOf("postgresql") > -1)
        {
            return "postgresql";
        }
        return "mysql";
    }

    public Date getDBTime() throws Exception
    {
        // Replaces the current statement with a timestamp query, so any template and bindings set
        // before this call are lost. The single returned row is read without checking next().
        String db = getDBType();
        String sq = "select CURRENT_TIMESTAMP";
        if (db.equals("derby"))
        {
            // Derby gets the VALUES form of the same expression instead of a SELECT.
            sq = "values CURRENT_TIMESTAMP";
        }
        setTemplate(sq);
        ResultSet re = query();
        re.next();
        return re.getTimestamp(1);
    }

    public void exportDB() throws Exception
    {
        // Names come from listTables, so forceTableNameToLowerCase changes the names selected from
        // as well as the INSERT targets.
        Vector v = listTables();
        for (int ct = 0; ct < v.size(); ct++)
        {
            String t = (String) v.elementAt(ct);
            exportTable(t);

        }
    }

    /**
     * Destination for exportTable's INSERT lines; while it is null the export still runs its
     * queries but prints nothing.
     */
    PrintWriter pwriter = null;

    public PrintWriter getPrintWriter()
    {
        return pwriter;
    }

    public void setPrintWriter(PrintWriter pw)
    {
        pwriter = pw;
    }

    /**
     * Set only by forceTableNameToLowerCase and never cleared. It lowercases the names listTables
     * returns and the INSERT target in exportTable.
     */
    boolean ftlc = false;

    public void forceTableNameToLowerCase()
    {
        ftlc = true;
    }

    public void exportTable(String t) throws Exception
    {

        // The name is concatenated into the SQL unquoted, so it must already be a valid identifier
        // for this database.
        String sql = "select * from " + t;
        setTemplate(sql);
        // listResults puts the column-name Vector at index 0, which is why the row loop starts at
        // 1.
        Vector v = listResults();
        String tabl = t;
        if (ftlc)
        {
            tabl = tabl.toLowerCase();
        }
        // No column list is written, so the INSERTs rely on the target table having the source's
        // column order.
        String sql1 = "INSERT INTO " + tabl + " VALUES (";

        for (int r = 1; r < v.size(); r++)
        {
            Vector row = (Vector) v.elementAt(r);
            String dv = "";
            for (int col = 0; col < row.size(); col++)
            {
                Object value = row.elementAt(col);
                // dv is never empty after the first value, since null appends "null" and an empty
                // string appends '', so this test adds exactly one comma between values.
                if (dv.length() > 0)
                {
                    dv = dv + ",";
                }

                // Integer values and null (as SQL NULL) are written bare; every other type,
                // including Long and Double, is quoted.
                if (value instanceof Integer || value == null)
                {
                    dv = dv + value;
                }
                else
                {
                    // Single quotes are doubled, so O'Neil becomes 'O''Neil'. Dates, timestamps
                    // and other objects are written through their toString text.
                    dv = dv + "'" + String.valueOf(value).replace("'", "''") + "'";
                }

            }
            // Each row yields one line such as INSERT INTO t VALUES (1,'a',null);
            String entry = sql1 + dv + ");";
            if (getPrintWriter() != null)
            {
                getPrintWriter().println(entry);
            }

        }

    } 

    public Vector listTables() throws Exception
    {
        Vector v = new Vector();
        // Reuses m_res for the metadata result and closes it before returning, so this must not
        // run while a result from query() is still being read.
        DatabaseMetaData dbm = m_con.getMetaData();
        String[] types =
        { "TABLE" };
        // The "%" pattern lists every table of the connection's current catalog (database), the
        // one that exportTable reads them from by bare name.
        m_res = dbm.getTables(m_con.getCatalog(), null, "%", types);
        while (m_res.next())
        {
            // Column 3 of a getTables result is the table name in the JDBC DatabaseMetaData
            // layout.
            String tableName = m_res.getString(3);
            if (ftlc)
            {
                tableName = tableName.toLowerCase();
            }
            v.add(tableName);
        }
        m_res.close();
        return v;
    }

    boolean isScript = false;

    public void setIsScript(boolean tf)
    {
        isScript = tf;
    }

    // -------------------------------------------------------------------------
    /**
     * Prepares the given statement, dropping a trailing ';'.
     * 
     * @param templ
     *            the query optionally containing '?'
     */
    // -------------------------------------------------------------------------
    public void setTemplate(StringBuffer templ) throws SQLException
    {

        // The previous result set and statement are closed before a new statement is prepared.
        closeResultSet();
        closeStatement();

        String strt = templ.toString();
        strt = strt.trim();
        // Only one ';' is removed, after trimming: " select 1; " becomes "select 1".
        if (strt.endsWith(";"))
        {
            strt = strt.substring(0, strt.length() - 1);
        }

        m_stmt = m_con.prepareStatement(strt);

        // Resetting here makes the first addVariable after a new template bind parameter 1.
        m_index = 0;
    }

    public void setTemplate(String templ) throws Exception
    {
        setTemplate(new StringBuffer(templ));
    }

    // -----------------------------------------------------------------------------
    /**
     * Executes each statement of the script file. Statements may span several
     * lines and end with ';'; lines starting with "--" or "#" are skipped.
     * 
     * @param f
     *            the file name
     */
    // -------------------------------------------------------------------------
    public void executeScript(String f) throws Exception
    {
        executeScript(f, false, false);
    }

    /**
     * When tf is true, errors outside the tolerated list are logged and skipped instead of
     * rethrown. When dr is true, a drop table runs before each create table statement.
     */
    public void executeScript(String f, boolean tf, boolean dr)
            throws Exception
    {
        FileReader fin = new FileReader(f);
        try
        {
            String templ = null;

            LineNumberReader lr = new LineNumberReader(fin);
            // tc collects the lines of a statement that has not yet reached its ';'.
            String tc = "";
            int isc = -1;
            while ((templ = lr.readLine()) != null)
            {
                // Skipped lines are dropped even in the middle of a multi-line statement, so they
                // never enter tc.
                if (!StringUtil.isRealString(templ)
                        || templ.trim().startsWith("--")
                        || templ.trim().startsWith("#")
                        )
                {
                    continue;
                }
                // Lines are joined with a line break, so a statement split as "select a" / "from
                // t;" stays "select a\nfrom t".
                templ = tc + templ;
                // A statement ends only where a line's trimmed text ends with ';'. A ';' inside a
                // line does not split it, and trailing text after the last ';' in the file is
                // never executed.
                if (!StringUtil.getTrimmedValue(templ).endsWith(";"))
                {
                    tc = templ + "\n";
                    continue;
                }

                // Only the last ';' is removed, so the terminator goes and any earlier semicolons
                // stay.
                templ = StringUtil.replaceLastSubstring(templ, ";", "");

                // Each NG_TM_SC then becomes ';'. This lets a statement carry a semicolon at the
                // end of a line without being cut there.
                templ = StringUtil
                        .replaceSubstring(templ, "NG_TM_SC", ";");

                try
                {
                    // tc is cleared before executing, so a failing statement is not carried into
                    // the next one.
                    tc = "";
                    if (dr)
                    {
                        // DROP TABLE for file scripts with "create table
                        // TABLENAME (blah)"
                        isc = templ.toLowerCase().indexOf("create table");
                        if (isc > -1)
                        {
                            String dtempl = null;
                            try
                            {
                                // The name runs up to the first '(' or, when there is none, the
                                // first space. "CREATE TABLE items(id int)" drops "items", and
                                // "create table items (id int)" drops "items " with the space,
                                // which still parses.
                                dtempl = templ.substring(
                                        isc + "create table".length(),
                                        templ.length()).trim();
                                isc = dtempl.indexOf("(");
                                if (isc < 0)
                                {
                                    isc = dtempl.indexOf(" ");
                                }

                                // With neither '(' nor a space after the name, no drop is issued.
                                if (isc > -1)
                                {
                                    dtempl = dtempl.substring(0, isc);
                                    setTemplate(new StringBuffer("drop table "
                                            + dtempl));
                                    execute();
                                }

                            }
                            catch (Exception e)
                            {
                                // Drop failures are only logged and never rethrown, so the create
                                // still runs; messages containing ORA-00942 are not logged at all.
                                if (e.toString().indexOf("ORA-00942") < 0)
                                {
                                    LogMgr.warn(dtempl
                                            + " executeScript DROP "
                                            + e.toString());
                                }
                            }
                        }
                    }
                    // The drop went through setTemplate too, so the create statement is prepared
                    // afresh here.
                    setTemplate(new StringBuffer(templ));
                    execute();

                }
                catch (Exception e)
                {

                    // Errors are classified by lowercase substrings of the exception text, so
                    // matching depends on each driver's wording. A match skips the statement
                    // silently, whatever tf is.
                    if (e.toString().toLowerCase().indexOf(
                            "there is already an object named") > -1
                            || e.toString().toLowerCase().indexOf(
                                    "does not exist") > -1
                            || e.toString().toLowerCase().indexOf(
                                    "already exists") > -1
                            || e.toString().toLowerCase().indexOf("duplicate") > -1
                            || e.toString().toLowerCase().indexOf(
                                    "duplicate key name") > -1
                            || e.toString().toLowerCase().indexOf(
                                    "truncation error") > -1
                            || e.toString().toLowerCase().indexOf(
                                    "syntax error: encountered \"\\\"\" at") > -1)
                    {
                        // these errors are silently ignored
                    }
                    else if (tf)
                    {
                        LogMgr.err(templ + " executeScript IGNORE "
                                + e.toString());

                    }
                    else
                    {
                        LogMgr.err(templ + " executeScript " + e.toString());
                        // Rethrowing stops the script, so no later statement runs, and the finally
                        // block still closes the file.
                        throw e;
                    }

                }

            }
        }
        finally
        {
            // The LineNumberReader only wraps fin, so closing fin releases the file.
            fin.close();
        }

    }

    public String toString()
    {
        if (m_stmt != null)
        {
            return "SPQueryAndUpdate: " + m_stmt;
        }
        return "SPQueryAndUpdate: NONE ";

    }

    /**
     * Binds the text at the next position. With any overload, binding more values than the
     * template has '?' makes the driver throw.
     */
    public void addVariable(String var) throws SQLException
    {
        m_index++;

        m_stmt.setString(m_index, var);
    }
    
    public void addObject(Object obj) throws Exception
    {
        // Dispatches on the runtime type so that callers holding Object still get typed binds.
        // java.sql.Date is tested before java.util.Date because it is a subclass and would
        // otherwise be bound as a Timestamp. Any other type, null included, goes to the
        // serializing overload.
        if(obj instanceof String)
        {
            addVariable((String)obj);
        }
        else if(obj instanceof Integer)
        {
            addVariable((Integer)obj);
        }
        else if(obj instanceof Long)
        {
            addVariable((Long)obj); 
        }
        else if(obj instanceof Double)
        {
            addVariable((Double)obj);
        }
        else if(obj instanceof Boolean)
        {
            addVariable((Boolean)obj);
        }
        else if(obj instanceof java.sql.Date)
        {
            addVariable((java.sql.Date)obj);
        }
        else if(obj instanceof Date)
        {
            addVariable((Date)obj);
        }
        else
        {
            addVariable(obj);
        }
    }
    /**
     * Binds the Java serialization bytes of obj as a binary stream, so the column must accept
     * binary data and readers must deserialize it. A non-Serializable obj throws after m_index has
     * already advanced.
     */
    public void addVariable(Object obj) throws Exception
    {
        m_index++;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        byte[] bytes = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        m_stmt.setBinaryStream(m_index, bais, bytes.length);
    }

    public void addVariable(byte[] bvar) throws Exception
    {
        m_index++;
        
        ByteArrayInputStream inStream = new ByteArrayInputStream(bvar);
        m_stmt.setBinaryStream(m_index, inStream,  bvar.length);
    }

    /**
     * Unboxing means a null Integer throws NullPointerException before m_index moves; the Long,
     * Double and Boolean wrappers below behave the same way.
     */
    public void addVariable(Integer var) throws SQLException
    {
        addVariable(var.intValue());
    }

    public void addVariable(Long var) throws SQLException
    {
        addVariable(var.longValue());
    }

    public void addVariable(Double var) throws SQLException
    {
        addVariable(var.doubleValue());
    }

    public void addVariable(Boolean var) throws SQLException
    {
        addVariable(var.booleanValue());
    }

    public void addVariable(boolean var) throws SQLException
    {
        m_index++;
        m_stmt.setBoolean(m_index, var);
    }

    public void addVariable(int var) throws SQLException
    {
        m_index++;
        m_stmt.setInt(m_index, var);
    }

    public void addVariable(Blob var) throws SQLException
    {
        m_index++;
        m_stmt.setBlob(m_index, var);
    }

    public void addVariable(long var) throws SQLException
    {
        m_index++;
        m_stmt.setLong(m_index, var);
    }

    public void addVariable(double var) throws SQLException
    {
        m_index++;
        m_stmt.setDouble(m_index, var);
    }

    public void addVariable(java.sql.Date var) throws SQLException
    {
        m_index++;
        m_stmt.setDate(m_index, var);
    }

    /**
     * A java.util.Date is bound as a Timestamp and keeps the time of day to the millisecond,
     * whereas java.sql.Date above goes through setDate.
     */
    public void addVariable(Date var) throws SQLException
    {
        m_index++;
        m_stmt.setTimestamp(m_index, new Timestamp(var.getTime()));
    }

    // ---------------------------------------------------------------------------------
    /**
     * Executes the prepared statement and returns the ResultSet.
     * 
     * @return ResultSet
     */
    // ---------------------------------------------------------------------------------
    public synchronized ResultSet query() throws Exception
    {
        // The result is kept in m_res so that the next setTemplate or closeResultSet closes it.
        // Callers must finish reading before preparing another statement.
        m_res = m_stmt.executeQuery();
        return m_res;
    }

    public Vector listColumnNames() throws Exception
    {
        return listColumnNames(query());
    }

    /**
     * Reads only metadata, so the cursor does not move and the same result set can still be
     * iterated afterwards.
     */
    public Vector listColumnNames(ResultSet res) throws Exception
    {
        Vector v = new Vector();
        ResultSetMetaData mres = res.getMetaData();
        int cc = mres.getColumnCount();
        for (int c = 0; c < cc; c++)
        {
            v.add(mres.getColumnName(c + 1));
        }
        return v;
    }

    public NameValuePairs getHash() throws Exception
    {
        return getHash(query());
    }

    /**
     * Reads only the first row: an empty result gives an empty map, and any further rows are left
     * unread.
     */
    public NameValuePairs getHash(ResultSet res) throws Exception
    {
        Vector v = listColumnNames(res);
        NameValuePairs nvp = new NameValuePairs();
        nvp.setCaseSensitive(false);

        if (res.next())
        {
            for (int c = 0; c < v.size(); c++)
            {
                String n = (String) v.elementAt(c);
                // Values are fetched by column name; under JDBC, a name shared by two columns
                // resolves to the first match for both.
                String va = res.getString(n);
                if (va != null)
                {
                    // Null columns are omitted, so callers must treat a missing key as SQL NULL.
                    nvp.put(n, va);
                }
            }
            return nvp;
        }
        return nvp;

    }

    public Vector listHash() throws Exception
    {
        return listHash(query());
    }

    public Vector listHashObj() throws Exception
    {
        return listHashObj(query());
    }

    /**
     * Builds one case-insensitive map per row in row order, with the same null-omission rule as
     * getHash.
     */
    public Vector listHash(ResultSet res) throws Exception
    {
        Vector v2 = new Vector();
        Vector v = listColumnNames(res);
        while (res.next())
        {
            NameValuePairs nvp = new NameValuePairs();
            nvp.setCaseSensitive(false);
            for (int c = 0; c < v.size(); c++)
            {
                String n = (String) v.elementAt(c);
                String va = res.getString(n);
                if (va != null)
                {
                    nvp.put(n, va);
                }
            }
            v2.add(nvp);
        }
        return v2;
    }

    /**
     * Same shape as listHash, but it keeps the driver's Java objects instead of their string form.
     */
    public Vector listHashObj(ResultSet res) throws Exception
    {
        Vector v2 = new Vector();
        Vector v = listColumnNames(res);
        while (res.next())
        {
            NameValuePairs nvp = new NameValuePairs();
            nvp.setCaseSensitive(false);
            Object va = null;
            for (int c = 0; c < v.size(); c++)
            {
                String n = (String) v.elementAt(c);

                va = res.getObject(n);
                if (va != null)
                {
                    nvp.put(n, va);
                }
            }
            v2.add(nvp);
        }
        return v2;
    }

    public NameValuePairs toHash() throws Exception
    {
        return toHash(query());
    }

    public NameValuePairs toHash(ResultSet res) throws Exception
    {
        // Column 1 is the key and column 2 the value. Unlike getHash, the map keeps its default
        // case setting and null values are passed to put as well.
        NameValuePairs nvp = new NameValuePairs();
        while (res.next())
        {
            String n = res.getString(1);
            String va = res.getString(2);
            nvp.put(n, va);

        }
        return nvp;
    }

    public MultiValuePair toMultiHash() throws Exception
    {
        return toMultiHash(query());
    }

    public MultiValuePair toMultiHash(ResultSet res) throws Exception
    {
        // Same column 1 and column 2 reading as toHash, collected into a MultiValuePair instead.
        MultiValuePair nvp = new MultiValuePair();
        while (res.next())
        {
            String n = res.getString(1);
            String va = res.getString(2);
            nvp.put(n, va);

        }
        return nvp;
    }
    
    public Vector listResults() throws Exception
    {
        return listResults(query());
    }

    /**
     * Element 0 is the Vector of column names, and each later element holds one row's values in
     * column order. An empty result still contains the header.
     */
    public Vector listResults(ResultSet res) throws Exception
    {
        Vector v = new Vector();
        Vector cn = listColumnNames(res);
        v.add(cn);
        while (res.next())
        {
            Vector v2 = new Vector();           
            for (int c = 0; c < cn.size(); c++)
            {
                v2.add(res.getObject(c + 1));
            }
            v.add(v2);
        }
        return v;
    }
    
    public Vector listResults(Vector<String> cn) throws Exception
    {
        return listResults(cn, query());
    }

    /**
     * Reads only the named columns, in cn's order and by name, and stores that same cn object as
     * the header.
     */
    public Vector listResults(Vector<String> cn, ResultSet res) throws Exception
    {
        Vector v = new Vector();       
        v.add(cn);
        Vector v2 = null;
        while (res.next())
        {
            v2 = new Vector();           
            for (int c = 0; c < cn.size(); c++)
            {
                v2.add(res.getObject(cn.elementAt(c)));
            }
            v.add(v2);
        }
        return v;
    }

    public Vector toVector() throws Exception
    {
        return toVector(query());
    }

    /**
     * Prints a header of column names, then one line per row. Each value is followed by ',', so
     * every line ends with a comma.
     */
    public void displayResult() throws Exception
    {
        ResultSet result = query();
        if (result != null)
        {
            ResultSetMetaData mres = result.getMetaData();
            int cc = mres.getColumnCount();
            for (int c = 0; c < cc; c++)
            {
                System.out.print(mres.getColumnName(c + 1) + "|");
            }
            System.out.println("");
            while (result.next())
            {
                for (int c = 0; c < cc; c++)
                {

                    System.out.print(result.getObject(mres.getColumnName(c + 1))
                            + ",");
                }
                System.out.println("");
            }
        }
    }

    /**
     * Collects column 1 of every row and ignores the other columns.
     */
    public Vector toVector(ResultSet res) throws Exception
    {
        Vector v = new Vector();
        while (res.next())
        {
            v.add(res.getObject(1));
        }
        return v;
    }

    public void insertData(NameValuePairs nvp, String t) throws Exception
    {
        // Builds "INSERT into t (k1,k2) VALUES (?,?)" from the map's keys and binds the values
        // through addObject. Keys are concatenated unquoted, so they must be valid column names.
        StringBuffer sql = new StringBuffer("INSERT into ").append(t).append(
                " (");
        // The keys are copied into a list once, so the column list and the bind loop below use the
        // same order and names stay aligned with values.
        Vector sl = new EZArrayList(nvp.keys());
        for (int ct2 = 0; ct2 < sl.size(); ct2++)
        {
            if (ct2 > 0)
            {
                sql.append(",");
            }
            sql.append(sl.elementAt(ct2).toString());
        }

        sql.append(") VALUES (");
        for (int ct2 = 0; ct2 < sl.size(); ct2++)
        {
            if (ct2 > 0)
            {
                sql.append(",");
            }
            sql.append("?");
        }
        sql.append(")");

        setTemplate(sql.toString());
        for (int ct2 = 0; ct2 < sl.size(); ct2++)
        {
            addObject(nvp.get(sl.elementAt(ct2)));
        }
        execute();

    }

    public boolean executeData(Vector v, String t)
    {
        // The '?' count sets how many leading values are bound. For "insert into x values(?,?)",
        // ti is 2, and a row splitting into a, b, c binds a and b and ignores c.
        int ti = StringUtil.charCount(t, "?");
        boolean rtf = true;
        for (int ct = 0; ct < v.size(); ct++)
        {
            try
            {
                // Each element must be a String; any other type throws ClassCastException, which
                // is logged, reported through false, and the loop continues.
                String vs = (String) v.elementAt(ct);
                Vector v2 = SharedMethods.convertToVector(vs);
                // A row with fewer values than placeholders is skipped and reported through false.
                // Later rows still run, each prepared anew.
                if (v2.size() >= ti)
                {

                    setTemplate(t);

                    for (int ct2 = 0; ct2 < ti; ct2++)
                    {
                        // Values are trimmed and always bound as strings, whatever the column
                        // type.
                        addVariable(v2.elementAt(ct2).toString().trim());
                    }
                    execute();
                }
                else
                {
                    rtf = false;
                    // failed to insert data.
                }
            }
            catch (Throwable e)
            {
                rtf = false;
                LogMgr.err(" execute data list " + e.toString());
            }
        }
        return rtf;
    }
    
    public boolean executeData(Vector v, String t, Vector df)
    {
        int ti = StringUtil.charCount(t, "?");
        boolean rtf = true;
        for (int ct = 0; ct < v.size(); ct++)
        {
            try
            {
                String vs = (String) v.elementAt(ct);
                Vector v2 = SharedMethods.convertToVector(vs);
                // Placeholder i, beyond the row's own values, is filled from df at index i-1,
                // because df omits the first parameter. The df check can pass while df is still
                // too short if v2 is empty, since position 0 would then read df at index -1; that
                // throw is logged and reported through false.
                if (v2.size() >= ti || df.size() >= ti - 1)
                {

                    setTemplate(t);

                    for (int ct2 = 0; ct2 < ti; ct2++)
                    {
                    	// With ti 3, row a and df x, y, positions 0 to 2 bind a, then df[0]=x,
                    	// then df[1]=y.
                    	if (v2.size() > ct2)
                    	{
                    		addVariable(v2.elementAt(ct2).toString().trim());
                    	} else {
                    		addVariable(df.elementAt(ct2-1).toString().trim()); // df: -1 for vs: start at 1
                    	}
                    }
                    execute();
                }
                else
                {
                    rtf = false;
                    // failed to insert data.
                }
            }
            catch (Throwable e)
            {
                rtf = false;
                LogMgr.err(" execute data list " + e.toString());
            }
        }
        return rtf;
    }   

    // ---------------------------------------------------------------------------------
    /**
     * Executes the prepared statement.
     */
    // ---------------------------------------------------------------------------------
    public synchronized void execute() throws SQLException
    {
        m_stmt.execute();
    }

    // ---------------------------------------------------------------------------------
    /**
     * Executes the prepared statement as an update.
     */
    // ---------------------------------------------------------------------------------
    public synchronized void update() throws Exception
    {
        // Same as execute but through executeUpdate, which JDBC rejects for statements that return
        // a result set; the update count is discarded.
        m_stmt.executeUpdate();
    }

    /**
     * Set this to true when the connection must outlive this wrapper. Otherwise finalization calls
     * close(), which also closes the connection.
     */
    public boolean nofinalize = false;

    @Override
    public void finalize()
    {
        if (!nofinalize)
        {
            close();
        }
    }

    public Connection getConnection()
    {
        return m_con;
    }

    public synchronized void close()
    {
        try
        {
            // Releases the result set, then the statement, then the connection, and does so only
            // while the connection is open. m_con keeps its reference afterwards, and errors are
            // printed, not thrown.
            if (m_con != null && m_con.isClosed() == false)
            {
                if (m_res != null)
                {
                    m_res.close();
                    m_res = null;
                }
                if (m_stmt != null)
                {
                    m_stmt.close();
                    m_stmt = null;
                }
                m_con.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Set only by closeResultSet and closeStatement when they find the connection already closed;
     * close() does not set it.
     */
    boolean closed = false;
    public boolean isClosed()
    {        
        return closed;
    }
    public synchronized void closeResultSet()
    {
        try
        {
            // Runs before every prepare through setTemplate, which makes it the point where a
            // closed connection is detected and logged. m_res is left in place when the connection
            // is closed.
            if (m_con != null && m_con.isClosed() == false && m_res != null)
            {
                m_res.close();
                m_res = null;
            }
            if (m_con != null && m_con.isClosed() == true)
            {
                LogMgr.red("SPQ IS ALREADY CLOSED !!!!!!!!!!!!!!!!!");
                closed = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public synchronized void closeStatement()
    {
        try
        {
            // m_stmt is nulled only after a successful close. If the connection is already closed,
            // the old statement reference stays and the following prepare in setTemplate fails.
            if (m_con != null && m_con.isClosed() == false && m_stmt != null)
            {
                m_stmt.close();
                m_stmt = null;
            }
            if (m_con != null && m_con.isClosed() == true)
            {
                LogMgr.red(" m_stmt SPQ IS ALREADY CLOSED !!!!!!!!!!!!!!!!!");
                closed = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
