/*
 * Mirrors a NameValuePairs map to a two-column table. loadFromDS runs a query, records the table
 * of column 1 and the first two column names, and merges column 1 to column 2 pairs into the map.
 * Once loaded, put writes through by deleting the key's row and then inserting, remove deletes the
 * row, and clear deletes every row. Each operation opens its own SPQueryAndUpdate on conn, or on a
 * new connection from dsn when conn is null, and closes it. Write errors are logged, not thrown,
 * so the map and the table can differ.
 */
package tools.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

import javax.sql.DataSource;

public class SQLNameValuePairs extends NameValuePairs
{
    public SQLNameValuePairs()
    {
    }
    
    /**
     * Key column, value column and table used by the generated SQL. They stay null until
     * loadFromDS reaches them.
     */
    String Col1 = null;
    String Col2 = null;
    String Table = null;
    /**
     * Optional SQL that replaces the generated statements. putsql must take key then value as its
     * parameters, and removesql must take the key.
     */
    String putsql = null;
    String removesql = null;
    DataSource dsn = null;
    Connection conn = null;
    /**
     * Set only after the merge, so entries merged during loading are not written back.
     */
    public boolean loaded = false;
    
    public SQLNameValuePairs(DataSource d, String sql) throws Exception
    {
        setDS(d);
        loadFromDS(sql);
    }
    public SQLNameValuePairs(Connection c, String sql) throws Exception
    {
        setConnection(c);
        loadFromDS(sql);
    }
    
    public void setConnection(Connection d)
    {
        conn = d;
    }
    public void setDS(DataSource d)
    {
        dsn = d;
    }
    
    public void setPutSQL(String sql) 
    { 
        putsql = sql; 
    }
    
    public void setRemoveSQL(String sql) 
    {
        removesql = sql;
    }
    
    public void loadFromDS(String sql) throws Exception
    {
        SPQueryAndUpdate spq = null;
        try
        {
            if (conn != null)
            {
                spq = new SPQueryAndUpdate(conn);
            }
            else
            {
                spq = new SPQueryAndUpdate(dsn
                        .getConnection());
            }
            spq.setTemplate(sql); 

            ResultSet res = spq.query();
            // The table is taken from column 1's metadata, so the load query should select from a
            // single table.
            Table = res.getMetaData().getTableName(1);
            Vector v = spq.listColumnNames(res);
            // The query needs at least two columns; with fewer, elementAt throws and loaded stays
            // false.
            Col1 = (String) v.elementAt(0);
            Col2 = (String) v.elementAt(1);
            this.merge(spq.toHash(res));
            loaded = true;
        }
        finally
        {
            if (spq != null)
            {
                // close() also closes the connection it was given, whether it came from dsn or is
                // the stored conn.
                spq.close();
            }
        }        
    }
    public Object put(Object n, Object o)
    {
        Object orr = super.put(n, o);
        // Before loading, put only changes memory.
        if(loaded)
            putToDB(n,o);
        return orr;
    }
    

    public Object remove(Object n)
    {
        Object orr = super.remove(n);
        // Unlike put, remove reaches the database whether or not loaded is set.
        removeFromDB(n); 
        return orr;
    }
        
    public void putToDB(Object n, Object o)
    {
        // Deleting first makes the insert act as a replace, leaving one row per key from this
        // class. If the insert then fails, the old row is already gone.
        removeFromDB(n);
        SPQueryAndUpdate spq = null;
        try
        {
            try
            {
                if (conn != null)
                {
                    spq = new SPQueryAndUpdate(conn);
                }
                else
                {
                    spq = new SPQueryAndUpdate(dsn
                            .getConnection());
                }      
                String sql = putsql;
                if (sql == null)
                {
                    sql = "INSERT INTO  " + Table + " ("
                    + Col1 + "," + Col2
                    + ") values(?,?) ";
                }
                spq.setTemplate(sql);
                // Key and value are bound as toString text, so a null n or o throws here and is
                // logged.
                spq.addVariable(n.toString());
                spq.addVariable(o.toString());
                spq.execute();
            }
            finally
            {
                if (spq != null)
                {
                    spq.close();
                }
            }
        }
        catch (Throwable e)
        {
            LogMgr.err(
                    " SQL TABLE putToDB "
                            + e.toString());
            e.printStackTrace();
        }
    }
    
    public void clear()
    {
        // delete all stuff.
        try
        {
            SPQueryAndUpdate spq = null;
            try
            {
                if (conn != null)
                {
                    spq = new SPQueryAndUpdate(conn);
                }
                else
                {
                    spq = new SPQueryAndUpdate(dsn
                            .getConnection());
                } 
                String sql = "DELETE FROM  " + Table;
                spq.setTemplate(sql);
                spq.execute();
            }
            finally
            {
                if (spq != null)
                {
                    spq.close();
                }
            }
        }
        catch (Throwable e)
        {
            LogMgr.err(
                    " SQL NVP clear "
                            + e.toString());
            e.printStackTrace();
        }
        // The in-memory map is cleared even when the DELETE failed.
        super.clear();
    }
    
    public void removeFromDB(Object n)
    {
        // delete stuff with key.
        try
        {
            SPQueryAndUpdate spq = null;
            try
            {
                if (conn != null)
                {
                    spq = new SPQueryAndUpdate(conn);
                }
                else
                {
                    spq = new SPQueryAndUpdate(dsn
                            .getConnection());
                } 
                String sql = removesql;
                if (sql == null)
                {
                    sql = "delete from " + Table + " where " + Col1
                            + " = ?";
                }
                spq.setTemplate(sql);
                spq.addVariable(n.toString());
                spq.execute();
            }
            finally
            {
                if (spq != null)
                {
                    spq.close();
                }
            }
        }
        catch (Throwable e)
        {
            LogMgr.err(Table + ":" + Col1 + ":" + Col2
                    + " SQL TABLE removeFromDB "
                    + e.toString());
            e.printStackTrace();
        }
    }
}
