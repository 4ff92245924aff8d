// Stand-in for the host platform's HisModelCommonService: reads an entity's history-model type from its metadata ("hisModelType").
package kd.hr.hbp.business.service.history;

import kd.bos.mvc.FormConfig;
import kd.hr.hbp.common.constants.history.HisModelTypeEnum;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;

public final class HisModelCommonService {

    private static final HisModelCommonService INSTANCE = new HisModelCommonService();

    private HisModelCommonService() {
    }

    public static HisModelCommonService getInstance() {
        return INSTANCE;
    }

    /** The configuration of a history-model entity; throws when the entity is not one. */
    public HisModelEntityConfig getEntityConfigWithException(String entityNumber) {
        FormConfig config = FormConfig.get(entityNumber);
        String type = config == null ? null : config.getString("hisModelType");
        if (type == null) {
            throw new IllegalStateException(entityNumber + " is not a history-model entity");
        }
        return new HisModelEntityConfig(HisModelTypeEnum.valueOf(type));
    }
}
