/*
 * Builds one session over the heart-rate store: it copies the HeartRateInfoDao config from the
 * master's map, gives the copy an identity scope of the type asked for, and creates and registers
 * the DAO for HeartRateInfo entities, so each session caches its own loaded entities.
 */
package steptracker.stepcounter.pedometer.hr.core.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import steptracker.stepcounter.pedometer.hr.core.db.HeartRateInfo;

/**
 * The store's session (greenDAO): holds the DAOs and their identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig heartRateInfoDaoConfig;
    private final HeartRateInfoDao heartRateInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The clone keeps this session's identity scope apart from every other session made from
        // the same map.
        heartRateInfoDaoConfig = daoConfigMap.get(HeartRateInfoDao.class).clone();
        heartRateInfoDaoConfig.initIdentityScope(type);
        heartRateInfoDao = new HeartRateInfoDao(heartRateInfoDaoConfig, this);
        registerDao(HeartRateInfo.class, heartRateInfoDao);
    }

    /**
     * Only the cached entities are dropped; rows in the table stay.
     */
    public void clear() {
        heartRateInfoDaoConfig.clearIdentityScope();
    }

    public HeartRateInfoDao getHeartRateInfoDao() {
        return heartRateInfoDao;
    }
}
