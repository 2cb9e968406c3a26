/*
 * Maps Airport entities to rows of the AIRPORT table for greenDAO's AbstractDao, which calls these
 * methods when it inserts, updates, loads and keys entities. The columns keep one fixed order
 * across the table definition, the Properties list, the bind indexes and the cursor offsets: bind
 * index is ordinal plus one, and the cursor column is offset plus ordinal. String columns may be
 * NULL and are read back as null; every int and double column is NOT NULL and is always bound. The
 * primary key is airportId itself and is not generated by the database.
 */
package com.pelnolio.greendao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelnolio.beans.Airport;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AIRPORT".
 */
public class AirportDao extends AbstractDao<Airport, Long> {

    /**
     * Name used in the generated CREATE and DROP statements.
     */
    public static final String TABLENAME = "AIRPORT";

    /**
     * Properties of entity Airport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal is the cursor offset and bind index minus one, in the order of Airport's
         * constructor; airportId at ordinal 0 is the primary key.
         */
        public final static Property airportId = new Property(0, int.class, "airportId", true, "AIRPORT_ID");
        /**
         * Ordinals 1 to 8 are the nullable TEXT columns, which is why they get an isNull check on
         * read and a null check on bind.
         */
        public final static Property address = new Property(1, String.class, "address", false, "ADDRESS");
        public final static Property airportCode1 = new Property(2, String.class, "airportCode1", false, "AIRPORT_CODE1");
        public final static Property airportCode2 = new Property(3, String.class, "airportCode2", false, "AIRPORT_CODE2");
        public final static Property airportName = new Property(4, String.class, "airportName", false, "AIRPORT_NAME");
        public final static Property airportTypeText = new Property(5, String.class, "airportTypeText", false, "AIRPORT_TYPE_TEXT");
        public final static Property landmarkPlace = new Property(6, String.class, "landmarkPlace", false, "LANDMARK_PLACE");
        public final static Property picUrl = new Property(7, String.class, "picUrl", false, "PIC_URL");
        public final static Property telFox = new Property(8, String.class, "telFox", false, "TEL_FOX");
        /**
         * From here on the columns are NOT NULL in createTable, so they have no null branch when
         * written or read.
         */
        public final static Property airNumbers = new Property(9, int.class, "airNumbers", false, "AIR_NUMBERS");
        public final static Property airportClass = new Property(10, int.class, "airportClass", false, "AIRPORT_CLASS");
        public final static Property airportType = new Property(11, int.class, "airportType", false, "AIRPORT_TYPE");
        /**
         * The four coordinate columns, ordinals 12 to 15, are REAL and read with getDouble.
         */
        public final static Property baiduLatitude = new Property(12, double.class, "baiduLatitude", false, "BAIDU_LATITUDE");
        public final static Property baiduLongitude = new Property(13, double.class, "baiduLongitude", false, "BAIDU_LONGITUDE");
        public final static Property gpsLatitude = new Property(14, double.class, "gpsLatitude", false, "GPS_LATITUDE");
        public final static Property gpsLongitude = new Property(15, double.class, "gpsLongitude", false, "GPS_LONGITUDE");
    }


    public AirportDao(DaoConfig config, DaoSession daoSession) {
        // Both arguments go straight to AbstractDao; nothing table-specific is set up here.
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "AIRPORT", so a
        // second call does nothing; with false, a second call fails because the table already
        // exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Quoted identifiers keep the upper-case names exact, and AIRPORT_ID declared INTEGER
        // PRIMARY KEY makes it SQLite's rowid alias, so the rowid of an inserted row equals its
        // airportId.
        db.execSQL("CREATE TABLE " + constraint + "\"AIRPORT\" (" +
                "\"AIRPORT_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: airportId
                "\"ADDRESS\" TEXT ," + // 1: address
                "\"AIRPORT_CODE1\" TEXT ," + // 2: airportCode1
                "\"AIRPORT_CODE2\" TEXT ," + // 3: airportCode2
                "\"AIRPORT_NAME\" TEXT ," + // 4: airportName
                "\"AIRPORT_TYPE_TEXT\" TEXT ," + // 5: airportTypeText
                "\"LANDMARK_PLACE\" TEXT ," + // 6: landmarkPlace
                "\"PIC_URL\" TEXT ," + // 7: picUrl
                "\"TEL_FOX\" TEXT ," + // 8: telFox
                "\"AIR_NUMBERS\" INTEGER NOT NULL ," + // 9: airNumbers
                "\"AIRPORT_CLASS\" INTEGER NOT NULL ," + // 10: airportClass
                "\"AIRPORT_TYPE\" INTEGER NOT NULL ," + // 11: airportType
                "\"BAIDU_LATITUDE\" REAL NOT NULL ," + // 12: baiduLatitude
                "\"BAIDU_LONGITUDE\" REAL NOT NULL ," + // 13: baiduLongitude
                "\"GPS_LATITUDE\" REAL NOT NULL ," + // 14: gpsLatitude
                "\"GPS_LONGITUDE\" REAL NOT NULL);"); // 15: gpsLongitude
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is not an error; with false, dropping a missing table
        // fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AIRPORT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Airport entity) {
        // The statement can be reused for several entities, so all parameters are reset to NULL
        // first; otherwise a null field would keep the previous entity's value.
        stmt.clearBindings();
        // Parameter indexes start at 1, so index n holds ordinal n - 1, for example address at
        // ordinal 1 goes to index 2.
        stmt.bindLong(1, entity.getAirportId());

        String address = entity.getAddress();
        // A null string is simply left unbound and is stored as NULL because of clearBindings
        // above.
        if (address != null) {
            stmt.bindString(2, address);
        }

        String airportCode1 = entity.getAirportCode1();
        if (airportCode1 != null) {
            stmt.bindString(3, airportCode1);
        }

        String airportCode2 = entity.getAirportCode2();
        if (airportCode2 != null) {
            stmt.bindString(4, airportCode2);
        }

        String airportName = entity.getAirportName();
        if (airportName != null) {
            stmt.bindString(5, airportName);
        }

        String airportTypeText = entity.getAirportTypeText();
        if (airportTypeText != null) {
            stmt.bindString(6, airportTypeText);
        }

        String landmarkPlace = entity.getLandmarkPlace();
        if (landmarkPlace != null) {
            stmt.bindString(7, landmarkPlace);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(8, picUrl);
        }

        String telFox = entity.getTelFox();
        if (telFox != null) {
            stmt.bindString(9, telFox);
        }
        // The int and double getters cannot yield a missing value here, so these seven columns are
        // bound unconditionally, matching their NOT NULL declarations.
        stmt.bindLong(10, entity.getAirNumbers());
        stmt.bindLong(11, entity.getAirportClass());
        stmt.bindLong(12, entity.getAirportType());
        stmt.bindDouble(13, entity.getBaiduLatitude());
        stmt.bindDouble(14, entity.getBaiduLongitude());
        stmt.bindDouble(15, entity.getGpsLatitude());
        // Sixteen indexes in all, one per column; the last, 16, is gpsLongitude at ordinal 15.
        stmt.bindDouble(16, entity.getGpsLongitude());
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Airport entity) {
        // Same bindings as the DatabaseStatement overload above, for the platform SQLiteStatement;
        // a column change has to be made in both methods.
        stmt.clearBindings();
        // The airportId is bound as a long at index 1, for example 7 binds 7L.
        stmt.bindLong(1, entity.getAirportId());

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }

        String airportCode1 = entity.getAirportCode1();
        if (airportCode1 != null) {
            stmt.bindString(3, airportCode1);
        }

        String airportCode2 = entity.getAirportCode2();
        if (airportCode2 != null) {
            stmt.bindString(4, airportCode2);
        }

        String airportName = entity.getAirportName();
        if (airportName != null) {
            stmt.bindString(5, airportName);
        }

        String airportTypeText = entity.getAirportTypeText();
        if (airportTypeText != null) {
            stmt.bindString(6, airportTypeText);
        }

        String landmarkPlace = entity.getLandmarkPlace();
        if (landmarkPlace != null) {
            stmt.bindString(7, landmarkPlace);
        }

        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(8, picUrl);
        }

        String telFox = entity.getTelFox();
        if (telFox != null) {
            stmt.bindString(9, telFox);
        }
        // Same unconditional binding of the seven primitive columns as in the other overload.
        stmt.bindLong(10, entity.getAirNumbers());
        stmt.bindLong(11, entity.getAirportClass());
        stmt.bindLong(12, entity.getAirportType());
        stmt.bindDouble(13, entity.getBaiduLatitude());
        stmt.bindDouble(14, entity.getBaiduLongitude());
        stmt.bindDouble(15, entity.getGpsLatitude());
        stmt.bindDouble(16, entity.getGpsLongitude());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column, so the key is at offset + 0;
        // with offset 3 it reads column 3.
        return cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Airport readEntity(Cursor cursor, int offset) {
        // Arguments follow Airport's constructor order, which matches the ordinals; each TEXT
        // column is checked with isNull so a stored NULL comes back as an explicit null.
        Airport entity = new Airport( //
            cursor.getInt(offset + 0), // airportId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // address
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // airportCode1
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // airportCode2
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // airportName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // airportTypeText
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // landmarkPlace
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // picUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // telFox
            cursor.getInt(offset + 9), // airNumbers
            cursor.getInt(offset + 10), // airportClass
            cursor.getInt(offset + 11), // airportType
            cursor.getDouble(offset + 12), // baiduLatitude
            cursor.getDouble(offset + 13), // baiduLongitude
            cursor.getDouble(offset + 14), // gpsLatitude
            cursor.getDouble(offset + 15) // gpsLongitude
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Airport entity, int offset) {
        // Refills an existing entity in place with the same offsets as the constructor form above,
        // so the two readEntity methods must change together.
        entity.setAirportId(cursor.getInt(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAirportCode1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAirportCode2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAirportName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAirportTypeText(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLandmarkPlace(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPicUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTelFox(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Primitive columns are read without an isNull check because they are NOT NULL in the
        // table.
        entity.setAirNumbers(cursor.getInt(offset + 9));
        entity.setAirportClass(cursor.getInt(offset + 10));
        entity.setAirportType(cursor.getInt(offset + 11));
        entity.setBaiduLatitude(cursor.getDouble(offset + 12));
        entity.setBaiduLongitude(cursor.getDouble(offset + 13));
        entity.setGpsLatitude(cursor.getDouble(offset + 14));
        entity.setGpsLongitude(cursor.getDouble(offset + 15));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Airport entity, long rowId) {
        // The key is the server's airportId, so the rowid equals it.
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Airport entity) {
        // A null entity yields a null key instead of an exception; otherwise the int id is widened
        // to long, for example 1024 becomes 1024L.
        if(entity != null) {
            return (long) entity.getAirportId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Airport entity) {
        // airportId is a primitive, so every entity carries a key.
        return true;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Lets AbstractDao update existing rows by their AIRPORT_ID key.
        return true;
    }

}
