/*
 * Blocks submit, audit, history-version and similar operations on a list when any selected record
 * has its issyspreset flag set, and shows one generic tip. The hook pair and the isCancel flag
 * work as in the delete variant: beforeItemClick checks first and, if it cancels,
 * beforeDoOperation skips its own check. checkSysPreData also treats an operation as guarded when
 * both PresetDisableUtils checks accept the operation key and the list's bill form id. On a
 * history page with no selection it checks the boid parameter instead.
 */
package kd.wtc.wtbs.formplugin.web.model;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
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
import kd.wtc.wtbs.common.util.PresetDisableUtils;

/**
 * 预置数据禁止列表界面插件
 */
public final class WTCPresetList extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(WTCPresetList.class);

    private boolean isCancel = false;

    /**
     * Fixed set of guarded keys; keys outside it are guarded only through notAllowedEnable.
     */
    private static final Set<String> preSetOpList = ImmutableSetUtil.of("insertdata_his", "submit", "unsubmit", "audit",
            "unaudit", "confirmchange", "confirmchangenoaudit",
            "newhisversion", "revise", "reviserecord", "hiscopy");

    /**
     * 点击某个菜单（包括下级菜单） 之前触发
     *
     * @param evt
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String operationKey = evt.getOperationKey();
        // An empty operation key falls back to the item key before the check.
        operationKey = HRStringUtils.isEmpty(operationKey) ? evt.getItemKey() : operationKey;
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
        // Skips the second check once the click hook has cancelled, which avoids a repeated query
        // and tip.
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
     * Returns true only when the operation is guarded and a queried record has issyspreset true;
     * e.g. audit on rows 5 and 6 with row 6 preset shows the tip and cancels, while the same rows
     * with neither preset return false.
     */
    private boolean checkSysPreData(String operationKey) {
        try {
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            formShowParameter.getCustomParams();
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            HisPageEnum hisPage = WTCHisService.getHisPage(getView().getFormShowParameter());
            if (CollectionUtils.isEmpty(selectedRows) && hisPage == HisPageEnum.NOT_HIS_PAGE) {
                return false;
            }
            boolean isHisDisableOp = false;
            // Both utility checks must hold; if either fails, preSetOpList alone decides whether
            // the key is guarded.
            boolean notAllowedEnable =
                    PresetDisableUtils.checkContainsOp(operationKey) && PresetDisableUtils.checkContainsMD(((ListView) getView()).getBillFormId());
            if ((preSetOpList.contains(operationKey) || notAllowedEnable) && getView() instanceof ListView || isHisDisableOp) {
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                if (primaryKeyValues == null || primaryKeyValues.length == 0) {
                    // Read through WTCHisService from the show parameter, so the id reaches the
                    // filter as a long.
                    long boid = WTCHisService.getLongFromShowParameter(formShowParameter, "boid");
                    primaryKeyValues = Collections.singletonList(boid).toArray();
                }
                HRBaseServiceHelper helper = new HRBaseServiceHelper(((ListView) getView()).getBillFormId());
                DynamicObject[] queryResult = helper.query("issyspreset", new QFilter[]{
                        new QFilter("id", "in", primaryKeyValues)});
                if (Stream.of(queryResult).anyMatch(object -> object.getBoolean("issyspreset"))) {
                    getView().showTipNotification(ResManager.loadKDString("预置数据禁止操作",
                            "WTCPresetList_0",
                            "wtc-wtbs-formplugin",
                            new Object[0]));
                    return true;
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            // Errors are logged and the operation proceeds as if nothing were preset.
            LOG.warn(e.getMessage(), e);
            return false;
        }
    }

}
