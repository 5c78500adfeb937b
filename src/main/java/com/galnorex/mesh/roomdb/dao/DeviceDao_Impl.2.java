package com.galnorex.mesh.roomdb.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;

/**
 * Every write here runs in its own transaction, which commits only when the whole call completes
 * without throwing.
 */
public final class DeviceDao_Impl implements DeviceDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

    private final EntityDeletionOrUpdateAdapter<DeviceEntity> __deletionAdapterOfDeviceEntity;

    private final EntityDeletionOrUpdateAdapter<DeviceEntity> __updateAdapterOfDeviceEntity;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByUidMesh;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByDeviceId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateAllPower;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    @Override
    public long insertReturnId(final DeviceEntity deviceDDM) {
        // Room throws here if this thread holds a suspending transaction, so these blocking calls
        // must not be made from inside one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfDeviceEntity.insertAndReturnId(deviceDDM);
            // Marks the transaction for commit; if the insert throws, this is skipped and
            // endTransaction rolls it back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final DeviceEntity deviceEny) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfDeviceEntity.handle(deviceEny);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the number of rows changed; 0 when no stored row matches the entity's primary key.
     */
    @Override
    public int update(final DeviceEntity deviceEny) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __updateAdapterOfDeviceEntity.handle(deviceEny);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteByUidMesh(final int uid, final String meshPwd) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUidMesh.acquire();
        int _argIndex = 1;
        // Placeholders are numbered from 1 and must be bound in the order the query declares them.
        _stmt.bindLong(_argIndex, uid);
        _argIndex = 2;
        // A null password is bound as SQL NULL rather than as a string.
        if (meshPwd == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, meshPwd);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The shared statement is released in finally, after the transaction ends, so it is
            // returned for reuse even when execution throws.
            __preparedStmtOfDeleteByUidMesh.release(_stmt);
        }
    }

    @Override
    public void deleteByDeviceId(final int did, final int uid, final String meshPwd) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDeviceId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, did);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, uid);
        _argIndex = 3;
        if (meshPwd == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, meshPwd);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByDeviceId.release(_stmt);
        }
    }

    @Override
    public void updateAllPower(final int sta, final int uid, final String meshPwd) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllPower.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sta);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, uid);
        _argIndex = 3;
        if (meshPwd == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, meshPwd);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateAllPower.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Nothing is bound, so the statement runs exactly as declared.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }
}
