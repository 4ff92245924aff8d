/*
 * Works as a redirect page: after binding it reads its custom parameters, opens one target in the
 * root page and closes itself. An external URL wins over a record id; with a record id it opens
 * the entity's single-record form with an optional operation status, and otherwise the entity's
 * list, report or dynamic form. The entity's model type, read from bos_entityobject, picks which
 * show-parameter class is built. The openView field, set at the start of afterBindData, is the
 * shared target for every handler.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * 快速处理标签插件
 *
 */
public final class WtcRapidProcessHandlePlugin extends HRDynamicFormBasePlugin {

    /**
     * Root page view fetched without plugins; it is null until afterBindData sets it, so the
     * handlers may only run after that point.
     */
    private IFormView openView;
    private static final Log LOG = LogFactory.getLog(WtcRapidProcessHandlePlugin.class);

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

        // 链接地址
        String outSysUrl = (String) customParams.get("outSysUrl");
        // The id may arrive as String or Long; getPkId turns both into a String.
        String pkId = getPkId(customParams.get("pkId"));
        String appName = (String) customParams.get("appName");
        String entityNumber = (String) customParams.get("entityNumber");
        String operationStatus = (String) customParams.get("operationStatus");
        String rootPageId = this.getView().getFormShowParameter().getRootPageId();
        // The target opens in the root page rather than in this page, which closes at the end of
        // this method.
        this.openView = this.getView().getViewNoPlugin(rootPageId);
        LOG.info("WtcRapidProcessHandlePlugin_afterBindData outSysUrl ={}，pkId={},appName={},entityNumber={},operationStatus={}", outSysUrl, pkId, appName, entityNumber, operationStatus);

        // Priority is outSysUrl, then a non-empty pkId, then the list or dynamic form fallback.
        if (HRStringUtils.isNotEmpty(outSysUrl)) {
            // 跳转到其他系统的url
            handleOutSysUrl(outSysUrl);
        } else if (HRStringUtils.isNotEmpty(pkId)) {
            // 打开single form
            handleForm(customParams);
        } else {
            // 列表页面或者dynamic form
            handleListOrDyForm(customParams);
        }
        // Actions queued on openView by the handlers are sent through this view before it closes;
        // this runs even when a handler opened nothing.
        this.getView().sendFormAction(openView);
        this.getView().close();
    }

    /**
     * Long 123 becomes "123"; null or any other type, such as Integer, becomes "" and so counts as
     * no id.
     */
    private String getPkId(Object pkIdObj) {
        if (pkIdObj instanceof String) {
            return (String) pkIdObj;
        } else if (pkIdObj instanceof Long) {
            return String.valueOf(pkIdObj);
        }
        return "";
    }

    private void handleOutSysUrl(String outSysUrl) {
        // The URL opens in a new browser window.
        openView.openUrl(outSysUrl);
    }

    private void handleForm(Map<String, Object> customParams) {
        String appName = (String) customParams.get("appName");
        String pkId = getPkId(customParams.get("pkId"));
        String entityNumber = (String) customParams.get("entityNumber");
        String operationStatus = (String) customParams.get("operationStatus");

        // 获取页面打开参数
        FormShowParameter formShowParameter = getFormShowByEntityNumber(entityNumber, true);
        // Missing parameters end silently: nothing opens, but afterBindData still closes this
        // page.
        if (formShowParameter == null || appName == null || entityNumber == null) {
            return;
        }
        if (pkId != null) {
            setPkId(formShowParameter, pkId, entityNumber);
        }
        // 设置状态
        if (HRStringUtils.isNotEmpty(operationStatus)) {
            // A non-numeric operationStatus throws NumberFormatException; a number matching no
            // OperationStatus value leaves the parameter's default status.
            int status = Integer.parseInt(operationStatus);
            for (OperationStatus value : OperationStatus.values()) {
                if (status == value.getValue()) {
                    formShowParameter.setStatus(value);
                    break;
                }
            }
        }
        WtbsBusinessUtils.openTargetFormView(this.openView, formShowParameter, appName);
    }

    private void setPkId(FormShowParameter formShowParameter, String pkId,
        String entityNumber) {

        // The id is converted to the primary key type of the entity: for a Long or long key "1001"
        // becomes 1001L, and a non-numeric string throws NumberFormatException.
        Class<?> propertyType = EntityMetadataCache.getDataEntityType(entityNumber).getPrimaryKey()
            .getPropertyType();
        String className = propertyType.getName();
        Object pkIdAfterTran = null;
        // Any other key type leaves the converted id null.
        if (StringUtils.equalsAny(className, Long.class.getName(),
            "long")) {
            pkIdAfterTran = Long.parseLong(pkId);
        }  else if (HRStringUtils.equals(className, String.class.getName())) {
            pkIdAfterTran = pkId;
        }

        // Only these two show-parameter types receive the id; a plain FormShowParameter or
        // ReportShowParameter opens without one.
        if (formShowParameter instanceof BaseShowParameter) {
            ((BaseShowParameter)formShowParameter).setPkId(pkIdAfterTran);
        } else if (formShowParameter instanceof BillShowParameter) {
            ((BillShowParameter)formShowParameter).setPkId(pkIdAfterTran);
        }
    }

    private void handleListOrDyForm(Map<String, Object> customParams) {
        String appName = (String) customParams.get("appName");
        String entityNumber = (String) customParams.get("entityNumber");

        // 获取页面打开参数
        FormShowParameter formShowParameter = getFormShowByEntityNumber(entityNumber, false);
        if (formShowParameter == null || appName == null || entityNumber == null) {
            return;
        }
        WtbsBusinessUtils.openTargetFormView(this.openView, formShowParameter, appName);
    }

    /**
     * 根据实体编码及模型类型获取页面打开参数
     *
     * @param entityNumber 实体编码
     * @param isForm 是否打开单据页面，否则打开列表
     */
    private FormShowParameter getFormShowByEntityNumber(String entityNumber, boolean isForm) {
        // An empty entity number yields null, which makes the callers return without opening
        // anything.
        if (HRStringUtils.isEmpty(entityNumber)) {
            return null;
        }
        FormShowParameter formShowParameter = null;
        LOG.info("WtcRapidProcessHandlePlugin_getFormShowByEntityNumber isForm = {}", isForm);

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_entityobject");
        // Queries only the modeltype column of the entity registered under this number; an
        // unregistered number yields null.
        DynamicObject dynamicObject = serviceHelper.queryOne("modeltype",
            new QFilter("number", "=", entityNumber).toArray());
        if (dynamicObject != null) {
            String modelType = dynamicObject.getString("modeltype");
            LOG.info("WtcRapidProcessHandlePlugin_getFormShowByEntityNumber modelType = {}", modelType);
            // Dynamic and query-list models get a plain FormShowParameter, reports a
            // ReportShowParameter, bill and base models a single form or a list depending on
            // isForm; unknown model types give null.
            switch (modelType) {
                case "DynamicFormModel":
                    // 普通动态单据(bos_entityobject 中 对应的实体类型为动态表单)
                    formShowParameter = new FormShowParameter();
                    break;
                case "BillFormModel":
                    if (isForm) {
                        formShowParameter = new BillShowParameter();
                    } else {
                        formShowParameter = new ListShowParameter();
                    }
                    break;
                case "ReportFormModel":
                    formShowParameter = new ReportShowParameter();
                    break;
                case "BaseFormModel":
                    if (isForm) {
                        formShowParameter = new BaseShowParameter();
                    } else {
                        formShowParameter = new ListShowParameter();
                    }
                    break;
                case "QueryListModel":
                    // 查询列表
                    formShowParameter = new FormShowParameter();
                    break;
                default:
                    break;
            }
        }

        if (formShowParameter != null) {
            // Every target opens as a new main tab; a list takes the entity as its bill form id,
            // all other types take it as the form id.
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            if (formShowParameter instanceof ListShowParameter) {
                ((ListShowParameter) formShowParameter).setBillFormId(entityNumber);
            } else {
                formShowParameter.setFormId(entityNumber);
            }
        }
        LOG.info("WtcRapidProcessHandlePlugin_getFormShowByEntityNumber formShowParameter == null:{}", formShowParameter == null);
        return formShowParameter;
    }
}
