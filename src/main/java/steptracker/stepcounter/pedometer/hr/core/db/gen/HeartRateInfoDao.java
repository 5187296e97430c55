/*
 * Maps HeartRateInfo entities to rows of HEART_RATE_INFO and back for greenDAO. createTable and
 * dropTable manage the table, the two bindValues overloads write an entity's fields into statement
 * parameters 1 to 14, and readEntity reads them back from cursor columns offset to offset+13, all
 * in the order of the Properties ordinals. The chart data list is stored as text through the
 * entity's converter, and the row id is the key, written back into the entity after an insert.
 */
package steptracker.stepcounter.pedometer.hr.core.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo;

/**
 * DAO for table "HEART_RATE_INFO" (greenDAO).
 */
public class HeartRateInfoDao extends AbstractDao<HeartRateInfo, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; change them together.
     */
    public static final String TABLENAME = "HEART_RATE_INFO";

    /** Properties of entity HeartRateInfo: the columns. */
    public static class Properties {
        /**
         * Each ordinal is the field's cursor column after the offset, and its bind index is the
         * ordinal plus one; for example, Bpm has ordinal 1, is bound at 2 and is read at offset+1.
         * The id is a boxed Long, so null means the row has no id yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bpm = new Property(1, int.class, "bpm", false, "BPM");
        public final static Property Gender = new Property(2, int.class, "gender", false, "GENDER");
        public final static Property Age = new Property(3, int.class, "age", false, "AGE");
        public final static Property MeasureState = new Property(4, int.class, "measureState", false, "MEASURE_STATE");
        /**
         * Declared as String because the column holds text; the entity itself holds a List of
         * Float, which chartDataConverter turns into that text and back.
         */
        public final static Property ChartData = new Property(5, String.class, "chartData", false, "CHART_DATA");
        public final static Property RecordTime = new Property(6, long.class, "recordTime", false, "RECORD_TIME");
        public final static Property UpdateTime = new Property(7, long.class, "updateTime", false, "UPDATE_TIME");
        /**
         * Stored as an INTEGER column holding 1 or 0.
         */
        public final static Property IsDeleted = new Property(8, boolean.class, "isDeleted", false, "IS_DELETED");
        public final static Property LongBak1 = new Property(9, long.class, "longBak1", false, "LONG_BAK1");
        public final static Property LongBak2 = new Property(10, long.class, "longBak2", false, "LONG_BAK2");
        public final static Property StringBak1 = new Property(11, String.class, "stringBak1", false, "STRING_BAK1");
        public final static Property StringBak2 = new Property(12, String.class, "stringBak2", false, "STRING_BAK2");
        public final static Property StringBak5 = new Property(13, String.class, "stringBak5", false, "STRING_BAK5");
    }

    /**
     * One converter per DAO instance, shared by every bind and read.
     */
    private final HeartRateInfo.FloatListConverter chartDataConverter = new HeartRateInfo.FloatListConverter();

    public HeartRateInfoDao(DaoConfig config) {
        super(config);
    }

    public HeartRateInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, a second call on an existing table does nothing instead of failing;
        // DaoMaster's onCreate passes false.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must follow the Properties ordinals and the bind indexes. Primitive fields
        // are NOT NULL, while CHART_DATA and the STRING_BAK columns may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"HEART_RATE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"BPM\" INTEGER NOT NULL ," +
                "\"GENDER\" INTEGER NOT NULL ," +
                "\"AGE\" INTEGER NOT NULL ," +
                "\"MEASURE_STATE\" INTEGER NOT NULL ," +
                "\"CHART_DATA\" TEXT," +
                "\"RECORD_TIME\" INTEGER NOT NULL ," +
                "\"UPDATE_TIME\" INTEGER NOT NULL ," +
                "\"IS_DELETED\" INTEGER NOT NULL ," +
                "\"LONG_BAK1\" INTEGER NOT NULL ," +
                "\"LONG_BAK2\" INTEGER NOT NULL ," +
                "\"STRING_BAK1\" TEXT," +
                "\"STRING_BAK2\" TEXT," +
                "\"STRING_BAK5\" TEXT);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HEART_RATE_INFO\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HeartRateInfo entity) {
        // The statement is reused, and a parameter left unbound after clearing is NULL, so a null
        // field gives NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // With no id, _id stays NULL and SQLite picks the row id itself, because the column is
        // INTEGER PRIMARY KEY.
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getBpm());
        stmt.bindLong(3, entity.getGender());
        stmt.bindLong(4, entity.getAge());
        stmt.bindLong(5, entity.getMeasureState());
        List<Float> chartData = entity.getChartData();
        // A null list leaves the column NULL, and the converter is not called.
        if (chartData != null) stmt.bindString(6, chartDataConverter.convertToDatabaseValue(chartData));
        stmt.bindLong(7, entity.getRecordTime());
        stmt.bindLong(8, entity.getUpdateTime());
        // true is written as 1 and false as 0.
        stmt.bindLong(9, entity.getIsDeleted() ? 1L : 0L);
        stmt.bindLong(10, entity.getLongBak1());
        stmt.bindLong(11, entity.getLongBak2());
        String stringBak1 = entity.getStringBak1();
        if (stringBak1 != null) stmt.bindString(12, stringBak1);
        String stringBak2 = entity.getStringBak2();
        if (stringBak2 != null) stmt.bindString(13, stringBak2);
        String stringBak5 = entity.getStringBak5();
        if (stringBak5 != null) stmt.bindString(14, stringBak5);
    }

    /**
     * Same binding for the platform statement type; both overloads must stay in step with each
     * other and with the table.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HeartRateInfo entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) stmt.bindLong(1, id);
        stmt.bindLong(2, entity.getBpm());
        stmt.bindLong(3, entity.getGender());
        stmt.bindLong(4, entity.getAge());
        stmt.bindLong(5, entity.getMeasureState());
        List<Float> chartData = entity.getChartData();
        if (chartData != null) stmt.bindString(6, chartDataConverter.convertToDatabaseValue(chartData));
        stmt.bindLong(7, entity.getRecordTime());
        stmt.bindLong(8, entity.getUpdateTime());
        stmt.bindLong(9, entity.getIsDeleted() ? 1L : 0L);
        stmt.bindLong(10, entity.getLongBak1());
        stmt.bindLong(11, entity.getLongBak2());
        String stringBak1 = entity.getStringBak1();
        if (stringBak1 != null) stmt.bindString(12, stringBak1);
        String stringBak2 = entity.getStringBak2();
        if (stringBak2 != null) stmt.bindString(13, stringBak2);
        String stringBak5 = entity.getStringBak5();
        if (stringBak5 != null) stmt.bindString(14, stringBak5);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public HeartRateInfo readEntity(Cursor cursor, int offset) {
        HeartRateInfo entity = new HeartRateInfo();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HeartRateInfo entity, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 0,
        // RECORD_TIME is read from column 6.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setBpm(cursor.getInt(offset + 1));
        entity.setGender(cursor.getInt(offset + 2));
        entity.setAge(cursor.getInt(offset + 3));
        entity.setMeasureState(cursor.getInt(offset + 4));
        // A NULL column stays a null list without calling the converter.
        entity.setChartData(cursor.isNull(offset + 5) ? null : chartDataConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setRecordTime(cursor.getLong(offset + 6));
        entity.setUpdateTime(cursor.getLong(offset + 7));
        // Any nonzero value reads as true, which matches the 1 or 0 that bindValues writes.
        entity.setIsDeleted(cursor.getShort(offset + 8) != 0);
        entity.setLongBak1(cursor.getLong(offset + 9));
        entity.setLongBak2(cursor.getLong(offset + 10));
        entity.setStringBak1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStringBak2(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setStringBak5(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(HeartRateInfo entity, long rowId) {
        // The new row id is copied into the entity, so later updates and deletes find its row, and
        // it is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HeartRateInfo entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(HeartRateInfo entity) {
        // An entity with no id yet counts as not stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO change entity instances in place, as updateKeyAfterInsert
        // and the filling readEntity do.
        return true;
    }
}
