/*
 * greenDAO mapping between the Account entity and the ACCOUNT table, keyed by the account number
 * string. The order in Properties, the CREATE TABLE columns, the 1-based bind indexes and the
 * 0-based cursor offsets all line up: accountNum is column 0 and bind 1, and pwd is column 1 and
 * bind 2. The session builds this DAO from a cloned config. The base AbstractDao calls these
 * overrides when it inserts, updates and loads rows.
 */
package com.pelnolio.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnolio.beans.Account;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ACCOUNT".
 */
public class AccountDao extends AbstractDao<Account, String> {

    public static final String TABLENAME = "ACCOUNT";

    /**
     * Properties of entity Account.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks accountNum as the primary key; its ordinal 0 must match its position
         * in createTable and readEntity.
         */
        public final static Property accountNum = new Property(0, String.class, "accountNum", true, "ACCOUNT_NUM");
        public final static Property pwd = new Property(1, String.class, "pwd", false, "PWD");
    }


    public AccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false the plain CREATE TABLE fails if ACCOUNT already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT\" (" +
                "\"ACCOUNT_NUM\" TEXT PRIMARY KEY NOT NULL ," + // 0: accountNum
                "\"PWD\" TEXT);"); // 1: pwd
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Account entity) {
        // Clearing first stops values from a previously bound entity carrying over; a null field
        // is then left unbound and stored as NULL.
        stmt.clearBindings();
 
        String accountNum = entity.getAccountNum();
        if (accountNum != null) {
            stmt.bindString(1, accountNum);
        }
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(2, pwd);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Account entity) {
        stmt.clearBindings();
 
        String accountNum = entity.getAccountNum();
        if (accountNum != null) {
            stmt.bindString(1, accountNum);
        }
 
        String pwd = entity.getPwd();
        if (pwd != null) {
            stmt.bindString(2, pwd);
        }
    }

    /**
     * offset is where this entity's columns begin in the cursor, so with offset 3 the key is read
     * from column 3.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Account readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields, not empty strings.
        Account entity = new Account( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // accountNum
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // pwd
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Account entity, int offset) {
        entity.setAccountNum(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setPwd(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Account entity, long rowId) {
        // The key is the account number itself, so the SQLite rowId passed in is not used.
        return entity.getAccountNum();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Account entity) {
        if(entity != null) {
            return entity.getAccountNum();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Account entity) {
        // Unlike getKey, this method dereferences the entity, so it expects a non-null argument.
        return entity.getAccountNum() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
