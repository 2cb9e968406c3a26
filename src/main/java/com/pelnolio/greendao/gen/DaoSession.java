/*
 * Holds one instance of each of the three DAOs, built on copies of the master's configs with the
 * chosen identity scope. Each session clones the configs, so its identity cache stays separate
 * from other sessions. The getters hand out these same DAO instances on every call.
 */
package com.pelnolio.greendao.gen;

import com.pelnolio.beans.Account;
import com.pelnolio.beans.Airport;
import com.pelnolio.beans.TileBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig accountConfig;
    private final DaoConfig airportConfig;
    private final DaoConfig tileBeanConfig;

    private final AccountDao accountDao;
    private final AirportDao airportDao;
    private final TileBeanDao tileBeanDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope keeps this session's entity cache apart from the
        // master's shared config and from other sessions.
        accountConfig = daoConfigMap.get(AccountDao.class).clone();
        accountConfig.initIdentityScope(type);

        airportConfig = daoConfigMap.get(AirportDao.class).clone();
        airportConfig.initIdentityScope(type);

        tileBeanConfig = daoConfigMap.get(TileBeanDao.class).clone();
        tileBeanConfig.initIdentityScope(type);

        // The DAOs are built from the cloned configs, so they use this session's identity scope.
        accountDao = new AccountDao(accountConfig, this);
        airportDao = new AirportDao(airportConfig, this);
        tileBeanDao = new TileBeanDao(tileBeanConfig, this);

        // Registering each DAO by entity class lets the base session's generic methods, such as
        // insert(entity), find the right DAO.
        registerDao(Account.class, accountDao);
        registerDao(Airport.class, airportDao);
        registerDao(TileBean.class, tileBeanDao);
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public TileBeanDao getTileBeanDao() {
        return tileBeanDao;
    }

}
