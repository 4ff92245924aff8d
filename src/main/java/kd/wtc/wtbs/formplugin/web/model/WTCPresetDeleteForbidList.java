/*
 * Blocks delete and history-delete operations on a list when any selected record is flagged as
 * system preset, and shows a tip instead. Both beforeItemClick and beforeDoOperation work out an
 * operation key and call checkSysPreData. That method reads the issyspreset field for the selected
 * rows' ids, or for the boid show parameter when nothing is selected on a history page. A cancel
 * made at item-click time is kept in isCancel, so the later operation hook skips a second check
 * and a second tip.
 */
package kd.wtc.wtbs.formplugin.web.model;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisService;

/**
 * 预置数据删除禁止列表界面插件
 */
public final class WTCPresetDeleteForbidList extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(WTCPresetDeleteForbidList.class);

    /**
     * Set when beforeItemClick cancels; beforeDoOperation then returns early instead of querying
     * and notifying again.
     */
    private boolean isCancel = false;

    /**
     * Operation keys that trigger the preset check; any other key makes checkSysPreData return
     * false without querying.
     */
    private static final Set<String> preSetOpList = ImmutableSetUtil.of("delete", "his_delete");

    /**
     * 点击某个菜单（包括下级菜单） 之前触发
     *
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        // Menu items with no operation key fall back to the item key, so a bar item whose key is
        // delete is still checked.
        operationKey = HRStringUtils.isEmpty(operationKey) ? evt.getItemKey() : operationKey;
        // If super or an earlier handler has already cancelled, no query runs and isCancel stays
        // unchanged.
        if (evt.isCancel()) {
            return;
        }
        boolean cancel = this.checkSysPreData(operationKey);
        if (cancel) {
            evt.setCancel(true);
            this.isCancel = true;
        }
    }

    /**
     * 在单据操作前触发。对于FormOperate， 在按钮点击事件(按钮配置了操作标识)后。
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        if (this.isCancel) {
            return;
        }
        String operationKey = ((FormOperate) args.getSource()).getOperateKey();
        boolean cancel = this.checkSysPreData(operationKey);
        if (args.isCancel()) {
            return;
        }
        if (cancel) {
            args.setCancel(true);
        }
    }

    /**
     * Returns true only when the view is a list, the key is in preSetOpList and at least one
     * queried record has issyspreset true; e.g. deleting rows 1 and 2 where row 2 is preset shows
     * the delete tip and returns true, while neither being preset returns false.
     */
    private boolean checkSysPreData(String operationKey) {
        try {
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            HisPageEnum hisPage = WTCHisService.getHisPage(getView().getFormShowParameter());
            // An empty selection outside a history page leaves nothing to check; on a history page
            // an empty selection goes on, so the boid fallback below can supply the id.
            if (CollectionUtils.isEmpty(selectedRows) && hisPage == HisPageEnum.NOT_HIS_PAGE) {
                return false;
            }
            // 是否来自历史列表-禁用按钮
            boolean isHisDisableOp = false;
            // 列表界面的操作 或者来自历史页面禁用按钮， 就需要再验证是否是预置数据且禁止禁用：
            if (preSetOpList.contains(operationKey) && getView() instanceof ListView || isHisDisableOp) {
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                if (primaryKeyValues == null || primaryKeyValues.length == 0) {
                    // With no selected keys, the single id comes from the boid custom parameter,
                    // so the query checks that one record.
                    primaryKeyValues = Collections.singletonList(customParams.get("boid")).toArray();
                }
                // The helper is bound to the list's bill form id, so issyspreset is read from the
                // entity the list shows.
                HRBaseServiceHelper helper = new HRBaseServiceHelper(((ListView) getView()).getBillFormId());
                DynamicObject[] queryResult = helper.query("issyspreset", new QFilter[]{
                        new QFilter("id", "in", primaryKeyValues)});
                if (Stream.of(queryResult).anyMatch(object -> object.getBoolean("issyspreset"))) {
                    if (isHisDisableOp) {
                        getView().showTipNotification(ResManager.loadKDString("预置数据禁止禁用/启用",
                                "WTCPresetList_2",
                                "wtc-wtbs-formplugin",
                                new Object[0]));
                    } else {
                        getView().showTipNotification(ResManager.loadKDString("预置数据禁止删除",
                                "WTCPresetList_1",
                                "wtc-wtbs-formplugin",
                                new Object[0]));
                    }
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any failure is logged and treated as not preset, so the operation is allowed to
            // continue.
            LOG.warn(e.getMessage(), e);
            return false;
        }
    }

}
