/*
 * Holds one DAO per table for a single session. The constructor clones each table's DaoConfig from
 * the map DaoMaster built, gives the copy its own identity scope of the requested type, builds the
 * DAO on that copy and registers it under its entity class. The getters hand out those DAOs, and
 * clear empties the four entity caches.
 */
package com.gartalia.vrlauncher.datadao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig playRecordDaoConfig;
    private final DaoConfig controlConfigDaoConfig;
    private final DaoConfig searchHisRecordDaoConfig;
    private final DaoConfig galleryRecordDaoConfig;

    private final PlayRecordDao playRecordDao;
    private final ControlConfigDao controlConfigDao;
    private final SearchHisRecordDao searchHisRecordDao;
    private final GalleryRecordDao galleryRecordDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope; without it, sessions would share one
        // entity cache through the master's configurations.
        playRecordDaoConfig = daoConfigMap.get(PlayRecordDao.class).clone();
        playRecordDaoConfig.initIdentityScope(type);

        controlConfigDaoConfig = daoConfigMap.get(ControlConfigDao.class).clone();
        controlConfigDaoConfig.initIdentityScope(type);

        playRecordDao = new PlayRecordDao(playRecordDaoConfig, this);
        controlConfigDao = new ControlConfigDao(controlConfigDaoConfig, this);

        // Registering maps the entity class to its DAO, so the session's generic entity methods
        // find the right table.
        registerDao(PlayRecord.class, playRecordDao);
        registerDao(ControlConfig.class, controlConfigDao);
        
        searchHisRecordDaoConfig = daoConfigMap.get(SearchHisRecordDao.class).clone();
        searchHisRecordDaoConfig.initIdentityScope(type);
        searchHisRecordDao = new SearchHisRecordDao(searchHisRecordDaoConfig, this);
        registerDao(SearchHisRecord.class, searchHisRecordDao);
        
        galleryRecordDaoConfig = daoConfigMap.get(GalleryRecordDao.class).clone();
        galleryRecordDaoConfig.initIdentityScope(type);
        galleryRecordDao = new GalleryRecordDao(galleryRecordDaoConfig, this);
        registerDao(GalleryRecord.class, galleryRecordDao);
    }
    
    /**
     * Clears the play record, control config, search history and gallery record caches.
     */
    public void clear() {
        // Only cached entity instances are discarded; database rows are untouched, and later loads
        // read them from the database again.
        playRecordDaoConfig.getIdentityScope().clear();
        controlConfigDaoConfig.getIdentityScope().clear();
        searchHisRecordDaoConfig.getIdentityScope().clear();
        galleryRecordDaoConfig.getIdentityScope().clear();
    }

    public PlayRecordDao getPlayRecordDao() {
        return playRecordDao;
    }

    public ControlConfigDao getControlConfigDao() {
        return controlConfigDao;
    }

	public SearchHisRecordDao getSearchHisRecordDao()
	{
		return searchHisRecordDao;
	}
	
	public GalleryRecordDao getGalleryRecordDao()
	{
		return galleryRecordDao;
	}
}
