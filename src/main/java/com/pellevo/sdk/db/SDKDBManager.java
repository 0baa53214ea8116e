/*
 * Stores the locally saved user accounts in an SQLite table named user through one shared manager
 * that wraps a DBHelper. creatDB must run first, since every other method uses the db field it
 * opens. closeDBUtils closes the database and drops the shared instance, so a later getInstance
 * returns a new manager that needs creatDB again. Most reads and writes run inside a transaction
 * that endTransaction commits only when setTransactionSuccessful has been reached.
 */
package com.pellevo.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SDKDBManager
{
    private DBHelper helper;

    private SQLiteDatabase db;

    private static SDKDBManager mInstanceDbManager = null;

    /**
     * Creates the manager on first use; it holds no database until creatDB is called.
     */
    public static SDKDBManager getInstance()
    {
        if (mInstanceDbManager == null)
        {
            mInstanceDbManager = new SDKDBManager();
        }

        return mInstanceDbManager;
    }

    private SDKDBManager()
    {
    }

    /**
     * Only the first call opens the database; later calls keep the existing helper and db, and the
     * application context is used so no activity is held.
     */
    public synchronized void creatDB(final Context context)
    {
        if (helper == null)
        {
            helper = new DBHelper(context.getApplicationContext());
            db = helper.getReadableDatabase();
        }
    }

    /**
     * Scans every row and compares user names exactly; more than one matching row still gives just
     * true.
     */
    public boolean isExits(final User user)
    {
        boolean isExists = false;
        db.beginTransaction();
        Cursor c = null;

        try
        {
            c = db.rawQuery("SELECT * FROM user", null);
            db.setTransactionSuccessful();

            while (c.moveToNext())
            {
                String mOldAccount = c.getString(c.getColumnIndex("userName"));
                if (user.getUserName().equals(mOldAccount))
                {
                    isExists = true;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
            if (c != null)
            {
                c.close();
            }
        }

        return isExists;
    }

    /**
     * Runs without a transaction; deleting a name that is not stored changes nothing.
     */
    public void deleteAccount(final String userName)
    {
        try
        {
            db.execSQL("DELETE FROM user WHERE userName = ?", new String[] { userName });
        }
        catch (final SQLException e)
        {
            e.printStackTrace();
        }
    }

    public void updateUser(final User user)
    {
        db.beginTransaction();

        try
        {
            ContentValues cv = new ContentValues();
            cv.put("userName", user.getUserName());
            cv.put("password", user.getPassword());
            cv.put("lastLoginTime", user.getLastLoginTime());
            cv.put("status", user.getStatus());
            cv.put("visitor", user.getVisitor());
            // Matches rows by user name, so a user that is not yet stored is not inserted and zero
            // rows change.
            db.update("user", cv, "userName = ?", new String[] { user.getUserName() });
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    public List<User> findAllUsers()
    {
        db.beginTransaction();
        Cursor cursor = null;
        List<User> userBeans = new ArrayList<User>();
        try
        {
            // Newest login first; status and visitor are not read, so they stay at User's defaults
            // in the returned list.
            cursor = db.rawQuery("select * from user order by lastLoginTime desc", null);
            while (cursor.moveToNext())
            {
                User userBean = new User();
                userBean.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
                userBean.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                // lastLoginTime is read as an int.
                userBean.setLastLoginTime(cursor.getInt(cursor.getColumnIndex("lastLoginTime")));
                userBeans.add(userBean);
            }
            db.setTransactionSuccessful();
            return userBeans;
        }
        catch (final Exception e)
        {
            // on error the users read so far are returned
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
            if (db != null)
            {
                db.endTransaction();
            }
        }
        return userBeans;
    }

    public void closeDBUtils()
    {
        try
        {
            if (db != null)
            {
                db.close();
            }

            // Fields are cleared even when db was already null, so a second call is harmless.
            db = null;
            mInstanceDbManager = null;
            helper = null;
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    public void saveUsers(final List<User> users)
    {
        db.beginTransaction();

        try
        {
            // All inserts share one transaction: if any fails, setTransactionSuccessful is skipped
            // and none of them are kept.
            for (User user : users)
            {
                // The first column gets null and the five values fill the rest in the table's
                // column order, so that order must stay userName, password, lastLoginTime, status,
                // visitor.
                db.execSQL("INSERT INTO user VALUES(null, ?, ?, ?, ?, ?)",
                    new Object[] { user.getUserName(), user.getPassword(), user.getLastLoginTime(), user.getStatus(), user.getVisitor() });
            }
            db.setTransactionSuccessful();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }

    /**
     * Inserts without checking for an existing name; call isExits first to avoid a second row for
     * the same user.
     */
    public void saveUser(final User user)
    {
        db.beginTransaction();
        try
        {
            db.execSQL("INSERT INTO user VALUES(null, ?, ?, ?, ?, ?)",
                new Object[] { user.getUserName(), user.getPassword(), user.getLastLoginTime(), user.getStatus(), user.getVisitor() });

            db.setTransactionSuccessful();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
    }
}
