/*
 * greenDAO mapping between TileBean and the TILE_BEAN table, keyed by a url string, with an
 * integer hot value and an optional byte blob in tile. Properties, createTable, the 1-based bind
 * indexes and the 0-based cursor offsets share one column order: url is column 0 and bind 1, hot
 * is column 1 and bind 2, and tile is column 2 and bind 3. The base AbstractDao calls these
 * overrides while inserting, updating and loading, and the session supplies the config.
 */
package com.pelnolio.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnolio.beans.TileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TILE_BEAN".
 */
public class TileBeanDao extends AbstractDao<TileBean, String> {

    public static final String TABLENAME = "TILE_BEAN";

    /**
     * Properties of entity TileBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag makes url the primary key.
         */
        public final static Property url = new Property(0, String.class, "url", true, "URL");
        /**
         * hot is a primitive int stored in an INTEGER NOT NULL column, so it has no null state.
         */
        public final static Property hot = new Property(1, int.class, "hot", false, "HOT");
        public final static Property tile = new Property(2, byte[].class, "tile", false, "TILE");
    }


    public TileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists false the plain CREATE TABLE fails if TILE_BEAN already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"TILE_BEAN\" (" +
                "\"URL\" TEXT PRIMARY KEY NOT NULL ," + // 0: url
                "\"HOT\" INTEGER NOT NULL ," + // 1: hot
                "\"TILE\" BLOB);"); // 2: tile
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TILE_BEAN\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TileBean entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        // hot is always bound because the primitive cannot be null, which satisfies the NOT NULL
        // column.
        stmt.bindLong(2, entity.getHot());
 
        byte[] tile = entity.getTile();
        if (tile != null) {
            // A null tile stays unbound after clearBindings and is stored as NULL, which the BLOB
            // column allows.
            stmt.bindBlob(3, tile);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TileBean entity) {
        stmt.clearBindings();
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(1, url);
        }
        // Same binding order as the DatabaseStatement overload, so both statement types write
        // identical rows.
        stmt.bindLong(2, entity.getHot());
 
        byte[] tile = entity.getTile();
        if (tile != null) {
            stmt.bindBlob(3, tile);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TileBean readEntity(Cursor cursor, int offset) {
        // Column 1 is read without a null check because the schema forbids NULL there. With offset
        // 5, url, hot and tile are read from columns 5, 6 and 7.
        TileBean entity = new TileBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // url
            cursor.getInt(offset + 1), // hot
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2) // tile
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TileBean entity, int offset) {
        entity.setUrl(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        // A NULL can't be read here, since HOT is NOT NULL.
        entity.setHot(cursor.getInt(offset + 1));
        entity.setTile(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TileBean entity, long rowId) {
        // The url is the key, so the SQLite rowId returned by the insert is not used.
        return entity.getUrl();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TileBean entity) {
        if(entity != null) {
            return entity.getUrl();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TileBean entity) {
        // Reports false when url is null; like hasKey in AccountDao, it expects a non-null entity.
        return entity.getUrl() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
