/*
 * Gives the TaskMain table the same record access: single-row fetch, delegated insert, update,
 * delete and count, whole-set and paged queries, and a where-clause update. The inherited TaskMain
 * fields act as the search and update values; getInfo also writes a found row back into them.
 * Delegated operations go through a DBOper created with the table name, while reads build their
 * SQL with SQLString or take it from the caller. Results come back as booleans, counts or
 * TaskMainSet collections, and problems are recorded as CError entries in mErrors. The constructor
 * decides connection ownership for every later call.
 */
package jcc.loglib.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import jcc.loglib.schema.TaskMainSchema;
import jcc.loglib.utility.CError;
import jcc.loglib.utility.CErrors;
import jcc.loglib.utility.DBConnPool;
import jcc.loglib.utility.DBOper;
import jcc.loglib.utility.SQLString;
import jcc.loglib.utility.StrTool;
import jcc.loglib.vschema.TaskMainSet;

//---------------------------------------------
// 类名：TaskMainDB
// 类的责任： 1) 从数据库提取单条记录(getInfo).
//           2) 更新/插入/删除单条记录(update/insert/deleteSQL).
//           3) 检查数据库中是否有符合条件的记录(getCount).
//           4) 从数据库查询多条记录(query/executeQuery).
//----------------------------------------------
public class TaskMainDB extends TaskMainSchema
{
    /**
     * Current connection. When the pool is used, it is reassigned at the start of each read or
     * where-clause update and closed before that call returns.
     */
    private Connection con;
    private DBOper db;
    /**
     * Set only by the connection-taking constructor. When true, the caller's connection is never
     * closed here.
     */
    private boolean mflag = false; // 是否从外部获得数据库连接
    /**
     * Shared error list. Every failing call appends to it, and nothing here empties it, so old
     * entries remain across calls.
     */
    public CErrors mErrors =
            new CErrors(); // 错误类，每个需要错误处理的类中都放置该类

    // 使用外部传入连接的构造方法
    public TaskMainDB(Connection tConnection)
    {
        con = tConnection;
        // The caller's connection is also handed to DBOper for the delegated operations.
        db = new DBOper(con, "TaskMain");
        mflag = true;
    }

    // 每次操作时从连接池获取连接的构造方法
    public TaskMainDB()
    {
        this.con = null;
        // No connection is kept; each read method borrows one from DBConnPool when called.
        db = new DBOper("TaskMain");
        mflag = false;
    }

    /**
     * Inserts the current values via DBOper. On failure, DBOper's error list is copied before this
     * class's own insert entry is appended, so the root cause comes first.
     */
    public boolean insert()
    {
        TaskMainSchema tSchema = this.getSchema();
        if (!db.insert(tSchema))
        {
            this.mErrors.copyAllErrors(db.mErrors);
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "insert";
            tError.errorMessage = "";
            this.mErrors.addOneError(tError);
            return false;
        }
        return true;
    }

    /**
     * Updates the current values via DBOper, which decides which row is affected. On failure,
     * errors are copied and a TaskMainDB/update entry is added.
     */
    public boolean update()
    {
        TaskMainSchema tSchema = this.getSchema();
        if (!db.update(tSchema))
        {
            this.mErrors.copyAllErrors(db.mErrors);
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "update";
            tError.errorMessage = "";
            this.mErrors.addOneError(tError);
            return false;
        }
        return true;
    }

    /**
     * Delete through DBOper.deleteSQL. Its behaviour, and how it differs from delete below, is
     * defined in DBOper.
     */
    public boolean deleteSQL()
    {
        TaskMainSchema tSchema = this.getSchema();
        if (!db.deleteSQL(tSchema))
        {
            this.mErrors.copyAllErrors(db.mErrors);
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "deleteSQL";
            tError.errorMessage = "";
            this.mErrors.addOneError(tError);
            return false;
        }

        return true;
    }

    public boolean delete()
    {
        TaskMainSchema tSchema = this.getSchema();
        if (!db.delete(tSchema))
        {
            this.mErrors.copyAllErrors(db.mErrors);
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "delete";
            tError.errorMessage = "";
            this.mErrors.addOneError(tError);
            return false;
        }
        return true;
    }

    /**
     * Returns DBOper's count for the current values. Any negative count becomes -1 with errors
     * copied, so callers can test for less than zero.
     */
    public int getCount()
    {
        TaskMainSchema tSchema = this.getSchema();
        int tc = db.getCount(tSchema);
        if (tc < 0)
        {
            this.mErrors.copyAllErrors(db.mErrors);
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "getCount";
            tError.errorMessage = "";
            this.mErrors.addOneError(tError);
            return -1;
        }
        return tc;
    }

    /**
     * Reads the row matching the current field values back into this same object. True means a row
     * was found and mapped. False covers a thrown exception, a failed mapping, and no matching
     * row, each leaving an error.
     */
    public boolean getInfo()
    {
        Statement stmt = null;
        ResultSet rs = null;
        // 判断是否有外部连接
        if (!mflag)
        {
            // Pool connection for this call only; it is closed on every return below.
            con = DBConnPool.getConnection();
        }
        try
        {
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            SQLString sqlObj = new SQLString("TaskMain");
            sqlObj.setSQL(6, this.getSchema());
            rs = stmt.executeQuery(sqlObj.getSQL());
            int i = 0;
            // Reads at most one row; further matches are left unread and do not cause an error.
            if (rs.next())
            {
                i++;
                // Maps into this object at position 1. If mapping fails, resources are closed and
                // false is returned immediately.
                if (!setSchema(rs, i))
                {
                    CError tError = new CError();
                    tError.moduleName = "TaskMainDB";
                    tError.functionName = "getInfo";
                    tError.errorMessage = "";
                    this.mErrors.addOneError(tError);
                    try
                    {
                        rs.close();
                        stmt.close();
                    }
                    catch (Exception ex2)
                    {
                    }
                    ;
                    if (!mflag)
                    {
                        try { con.close(); } catch (Exception ex) { }
                        ;
                    }
                    return false;
                }
            }
            // Both resources are closed before the found check, so the not-found branch only has
            // to release the connection.
            rs.close();
            stmt.close();

            // 未查到记录
            if (i == 0)
            {
                // Reached when the result set was empty, for example when no row matches the key
                // values that were set.
                CError tError = new CError();
                tError.moduleName = "TaskMainDB";
                tError.functionName = "getInfo";
                tError.errorMessage = "";
                this.mErrors.addOneError(tError);
                if (!mflag)
                {
                    try { con.close(); } catch (Exception ex) { }
                    ;
                }
                return false;
            }
        }

        catch (Exception ex)
        {
            // Records ex.toString(), which includes the exception class. Closes the resources,
            // ignoring close errors, then releases a pooled connection.
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "getInfo";
            tError.errorMessage = ex.toString();
            this.mErrors.addOneError(tError);
            try
            {
                rs.close();
                stmt.close();
            }
            catch (Exception ex2)
            {
            }
            if (!mflag)
            {
                try { con.close(); } catch (Exception ex3) { }
                ;
            }
            return false;
        }

        if (!mflag)
        {
            try { con.close(); } catch (Exception ex) { }
            ;
        }
        return true;
    }

    // 获得查询结果集
    public TaskMainSet query()
    {
        // Collects all rows matching the current values into a new TaskMainSet. After an
        // exception, rows read so far are still returned alongside the logged error.
        Statement stmt = null;
        ResultSet rs = null;
        TaskMainSet aSet = new TaskMainSet();
        // 判断是否有外部连接
        if (!mflag)
        {
            con = DBConnPool.getConnection();
        }
        try
        {
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            SQLString sqlObj = new SQLString("TaskMain");
            sqlObj.setSQL(5, this.getSchema());
            rs = stmt.executeQuery(sqlObj.getSQL());
            int i = 0;
            while (rs.next())
            {
                i++;
                TaskMainSchema tSchema = new TaskMainSchema();
                // Each row gets its own schema object, filled at its 1-based position i.
                tSchema.setSchema(rs, i);
                aSet.add(tSchema);
            }
            rs.close();
            stmt.close();
        }

        catch (Exception ex)
        {
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "query";
            tError.errorMessage = ex.toString();
            this.mErrors.addOneError(tError);
            try
            {
                rs.close();
                stmt.close();
            }
            catch (Exception ex2)
            {
            }
            if (!mflag)
            {
                try { con.close(); } catch (Exception ex3) { }
                ;
            }
        }

        // Final release of a pooled connection on both the normal and the exception path.
        if (!mflag)
        {
            try { con.close(); } catch (Exception ex) { }
            ;
        }
        return aSet;
    }

    // 由自己编写查询语句进行查询
    public TaskMainSet executeQuery(String sql)
    {
        // Executes the caller's own SQL string and maps every returned row with setSchema into a
        // new set.
        Statement stmt = null;
        ResultSet rs = null;
        TaskMainSet aSet = new TaskMainSet();
        // 判断是否有外部连接
        if (!mflag)
        {
            con = DBConnPool.getConnection();
        }
        try
        {
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            // The SQL is converted by StrTool.GBKToUnicode and run unchanged otherwise.
            rs = stmt.executeQuery(StrTool.GBKToUnicode(sql));
            int i = 0;
            while (rs.next())
            {
                i++;
                TaskMainSchema tSchema = new TaskMainSchema();
                // A mapping failure adds an error but the row is still appended, so row count and
                // set size always agree.
                if (!tSchema.setSchema(rs, i))
                {
                    CError tError = new CError();
                    tError.moduleName = "TaskMainDB";
                    tError.functionName = "executeQuery";
                    tError.errorMessage = "sql";
                    this.mErrors.addOneError(tError);
                }
                aSet.add(tSchema);
            }
            rs.close();
            stmt.close();
        }

        catch (Exception ex)
        {
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "executeQuery";
            tError.errorMessage = ex.toString();
            this.mErrors.addOneError(tError);
            try
            {
                rs.close();
                stmt.close();
            }
            catch (Exception ex2)
            {
            }
            if (!mflag)
            {
                try { con.close(); } catch (Exception ex3) { }
                ;
            }
        }

        if (!mflag)
        {
            try { con.close(); } catch (Exception ex) { }
            ;
        }
        return aSet;
    }

    /**
     * Paged read of the field-built query. For example, nStart=2 and nCount=3 keep rows 2, 3 and 4
     * and stop on row 5. Rows before nStart are still fetched and discarded one by one.
     */
    public TaskMainSet query(int nStart, int nCount)
    {
        Statement stmt = null;
        ResultSet rs = null;
        TaskMainSet aSet = new TaskMainSet();
        // 判断是否有外部连接
        if (!mflag)
        {
            con = DBConnPool.getConnection();
        }
        try
        {
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            SQLString sqlObj = new SQLString("TaskMain");
            sqlObj.setSQL(5, this.getSchema());
            rs = stmt.executeQuery(sqlObj.getSQL());
            int i = 0;
            while (rs.next())
            {
                i++;
                if (i < nStart)
                {
                    continue;
                }
                // The stop test comes after the skip test. With nStart=0, the window ends at row
                // nCount, so only nCount-1 rows are returned.
                if (i >= nStart + nCount)
                {
                    break;
                }
                TaskMainSchema tSchema = new TaskMainSchema();
                tSchema.setSchema(rs, i);
                aSet.add(tSchema);
            }

            // Separate try blocks make closing the statement independent of closing the result
            // set.
            try
            {
                rs.close();
            }
            catch (Exception ex2)
            {
            }
            ;
            try
            {
                stmt.close();
            }
            catch (Exception ex1)
            {
            }
            ;
        }

        catch (Exception ex)
        {
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "query";
            tError.errorMessage = ex.toString();
            this.mErrors.addOneError(tError);
            try
            {
                rs.close();
            }
            catch (Exception ex2)
            {
            }
            ;
            try
            {
                stmt.close();
            }
            catch (Exception ex1)
            {
            }
            ;
            if (!mflag)
            {
                try { con.close(); } catch (Exception ex3) { }
                ;
            }
        }

        if (!mflag)
        {
            try { con.close(); } catch (Exception ex) { }
            ;
        }
        return aSet;
    }

    /**
     * Caller-SQL paged read with the same window rules as query(int, int). Rows that fail mapping
     * are logged, kept, and counted toward nCount.
     */
    public TaskMainSet executeQuery(String sql, int nStart, int nCount)
    {
        Statement stmt = null;
        ResultSet rs = null;
        TaskMainSet aSet = new TaskMainSet();
        // 判断是否有外部连接
        if (!mflag)
        {
            con = DBConnPool.getConnection();
        }
        try
        {
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            rs = stmt.executeQuery(StrTool.GBKToUnicode(sql));
            int i = 0;
            while (rs.next())
            {
                i++;
                if (i < nStart)
                {
                    continue;
                }
                if (i >= nStart + nCount)
                {
                    break;
                }
                TaskMainSchema tSchema = new TaskMainSchema();
                if (!tSchema.setSchema(rs, i))
                {
                    CError tError = new CError();
                    tError.moduleName = "TaskMainDB";
                    tError.functionName = "executeQuery";
                    tError.errorMessage = "sql";
                    this.mErrors.addOneError(tError);
                }
                aSet.add(tSchema);
            }

            try
            {
                rs.close();
            }
            catch (Exception ex2)
            {
            }
            ;
            try
            {
                stmt.close();
            }
            catch (Exception ex)
            {
            }
            ;
        }

        catch (Exception ex)
        {
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "executeQuery";
            tError.errorMessage = ex.toString();
            this.mErrors.addOneError(tError);
            try
            {
                rs.close();
            }
            catch (Exception ex2)
            {
            }
            ;
            try
            {
                stmt.close();
            }
            catch (Exception ex1)
            {
            }
            ;
            if (!mflag)
            {
                try { con.close(); } catch (Exception ex3) { }
                ;
            }
        }

        if (!mflag)
        {
            try { con.close(); } catch (Exception ex) { }
            ;
        }
        return aSet;
    }

    // 根据查询条件，更新数据
    public boolean update(String wherePart)
    {
        // Builds "update TaskMain" with the set part from the current field values and appends the
        // caller's where text unchanged. More than one affected row still counts as success.
        Statement stmt = null;
        if (!mflag)
        {
            con = DBConnPool.getConnection();
        }
        try
        {
            stmt = con.createStatement(ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            SQLString sqlObj = new SQLString("TaskMain");
            sqlObj.setSQL(2, this.getSchema());
            String mySQL = "update TaskMain " + sqlObj.getUpdPart() +
                    " where " + wherePart;
            int n = 0; // 更新的记录数
            n = stmt.executeUpdate(mySQL); // 更新记录数大于1时也算作成功
            // Closed before the zero-row check so that every path releases the statement.
            try { stmt.close(); } catch (Exception ex1) { }
            // No affected rows returns false with the message "update failed", for instance when
            // the condition matches nothing.
            if (n == 0)
            {
                CError tError = new CError();
                tError.moduleName = "TaskMainDB";
                tError.functionName = "update";
                tError.errorMessage = "update failed";
                this.mErrors.addOneError(tError);
                if (!mflag)
                {
                    try { con.close(); } catch (Exception ex) { }
                    ;
                }
                return false;
            }
        }

        catch (Exception ex)
        {
            // Uses ex.getMessage(), which holds only the message text and can be null, unlike the
            // toString() used by the other methods here.
            CError tError = new CError();
            tError.moduleName = "TaskMainDB";
            tError.functionName = "update";
            tError.errorMessage = ex.getMessage();
            this.mErrors.addOneError(tError);
            try { stmt.close(); } catch (Exception ex1) { }
            ;
            if (!mflag)
            {
                try { con.close(); } catch (Exception ex3) { }
                ;
            }
            return false;
        }

        // On success a pooled connection is closed here; a caller-supplied one stays open.
        if (!mflag)
        {
            try { con.close(); } catch (Exception ex) { }
            ;
        }
        return true;
    }
}
