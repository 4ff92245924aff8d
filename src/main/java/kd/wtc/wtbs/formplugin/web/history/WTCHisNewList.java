/*
 * List plugin for history-model business records. On the version list page it shows only an
 * allow-list of toolbar buttons, taken from the toolbar metadata of the bill form, and narrows
 * that list to refresh and close when the model type is ONLY_ONE_EFFECT_VERSION. It moves the
 * "hisoperation" operation column to the end of the column list. It also tags every bill it opens
 * with the "fromlist" parameter that WTCHisNewEdit checks.
 */
package kd.wtc.wtbs.formplugin.web.history;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.service.history.HisModelCommonService;
import kd.hr.hbp.common.constants.history.HisModelTypeEnum;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisService;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 历史模型业务单据列表插件
 */
public final class WTCHisNewList extends HRDataBaseList {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        HisPageEnum hisPage = WTCHisService.getHisPage(getView().getFormShowParameter());

        //处理按钮
        if (HisPageEnum.VERSION_LIST_PAGE == hisPage) {
            // Default allow-list for the version list page; every toolbar item whose id is not in
            // it gets hidden further down.
            List<String> visibleBtns = Lists.newArrayList("btlnewhisversion","tblconfrimchange", "tbldel", "tblrefresh", "tblclose");
            if(getView() instanceof ListView) {
                ListView listView = (ListView) getView();
                // Throws if the bill form has no history-model configuration, so the version list
                // page requires one.
                HisModelEntityConfig entityConfigWithException = HisModelCommonService.getInstance().getEntityConfigWithException(listView.getBillFormId());
                if(entityConfigWithException.getModelType()== HisModelTypeEnum.ONLY_ONE_EFFECT_VERSION){
                    visibleBtns = Lists.newArrayList("tblrefresh", "tblclose");
                }
            }
            List<String> btnKeys = new ArrayList<>(16);
            // Requires the view to be a ListView here, because this cast has no instanceof guard.
            Map<String, Object> listToolBar = FormMetadataCache.getListToolBar(((ListView) getView()).getBillFormId());
            Object items = listToolBar.get("items");
            // If "items" is missing or not a list, btnKeys stays empty and no button visibility
            // changes.
            if (items instanceof List) {
                for (Map<String, Object> map : (List<Map<String, Object>>) items) {
                    btnKeys.add((String) map.get("id"));
                }
            }

            for (String btnKey : btnKeys) {
                // Every toolbar button is set explicitly: ids in the allow-list are shown and all
                // others are hidden.
                getView().setVisible(visibleBtns.contains(btnKey), new String[]{btnKey});
            }
        }

    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> listColumns = args.getListColumns();
        List<IListColumn> newListColumns = new ArrayList<>(listColumns.size());

        // 历史操作列移到最后
        IListColumn listOpColumn = null;
        for (IListColumn listColumn : listColumns) {
            // Each matching column overwrites listOpColumn and is skipped, so if there are
            // duplicates only the last one is kept and re-added.
            if (listColumn instanceof ListOperationColumn && "hisoperation".equals(((ListOperationColumn) listColumn).getKey())) {
                listOpColumn = listColumn;
                continue;
            }
            newListColumns.add(listColumn);
        }
        // If no hisoperation column exists, the original order is kept.
        if (listOpColumn != null) {
            newListColumns.add(listOpColumn);
        }
        args.setListColumns(newListColumns);

    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // Marks the opened form as coming from this list; without this flag WTCHisNewEdit hides
        // its change, version-info, disable and enable buttons.
        e.getParameter().setCustomParam("fromlist", true);
    }
}
