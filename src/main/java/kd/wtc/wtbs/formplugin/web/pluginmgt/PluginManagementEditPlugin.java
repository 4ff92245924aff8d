/*
 * Drives the edit form shared by the interface-register and plugin-register base data. Before the
 * form opens, the caption is chosen from the form id and status; for view and edit the record's
 * name is loaded and formatted into it. Later, the modify button and a successful save switch the
 * status and caption and then refresh the page. Changing the classpath field checks its format and
 * copies its last dot-separated segment into the class field. Save is cancelled when the classpath
 * format fails or, on the plugin form, no interface is chosen.
 */
package kd.wtc.wtbs.formplugin.web.pluginmgt;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.Objects;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.business.web.SummaryServiceHelper;
import kd.wtc.wtbs.business.web.pluginmgt.PluginManagementService;
import kd.wtc.wtbs.common.constants.pluginmgt.PluginManagementMultiConstants;
import kd.wtc.wtbs.common.enums.WTCCheckLocalStringEnum;
import kd.wtc.wtbs.common.util.RegexUtils;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

/**
 * 插件信息与接口信息基础资料编辑态插件
 **/
public final class PluginManagementEditPlugin extends HRDataBaseEdit {

    /**
     * 打开前主要处理修改标题
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        // 获取打开页面的参数（显示参数）
        BillShowParameter billShowParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        // The status picks the caption: add-new gets a fixed text, while view and edit load the
        // record by its primary key to put its name in the caption.
        OperationStatus status = billShowParameter.getStatus();
        String formId = billShowParameter.getFormId();
        if (status == OperationStatus.ADDNEW) {
            // 获取标题内容
            billShowParameter.setCaption(getAddNewCaptionByFormId(formId));

        } else {
            // The primary key is turned into a string and parsed, so it must have a numeric string
            // form.
            Long pkId = Long.valueOf(String.valueOf(billShowParameter.getPkId()));
            DynamicObject dynamicObject = getDynamicObjectByFormId(formId, pkId);
            if (status == OperationStatus.VIEW) {
                // MessageFormat fills the record name in as argument 0 of the caption pattern.
                billShowParameter.setCaption(MessageFormat.format(getViewCaptionByFormId(formId), dynamicObject.getString("name")));

            } else if (status == OperationStatus.EDIT) {
                billShowParameter.setCaption(MessageFormat.format(getEditCaptionByFormId(formId), dynamicObject.getString("name")));
            }
        }
    }

    /**
     * Each caption helper maps the two known form ids to their texts and returns an empty string
     * for any other form, which then gives an empty caption.
     */
    private String getAddNewCaptionByFormId(String formId) {
        if (HRStringUtils.equals("wtbs_interfaceregister", formId)) {
            return PluginManagementMultiConstants.saveInterface();
        } else if (HRStringUtils.equals("wtbs_pluginregister", formId)) {
            return PluginManagementMultiConstants.savePlugin();
        }
        return "";
    }

    private String getEditCaptionByFormId(String formId) {
        if (HRStringUtils.equals("wtbs_interfaceregister", formId)) {
            return PluginManagementMultiConstants.editInterface();
        } else if (HRStringUtils.equals("wtbs_pluginregister", formId)) {
            return PluginManagementMultiConstants.editPlugin();
        }
        return "";
    }

    private String getViewCaptionByFormId(String formId) {
        if (HRStringUtils.equals("wtbs_interfaceregister", formId)) {
            return PluginManagementMultiConstants.viewInterface();
        } else if (HRStringUtils.equals("wtbs_pluginregister", formId)) {
            return PluginManagementMultiConstants.viewPlugin();
        }
        return "";
    }

    /**
     * Loads only the name field of the record; for an unknown form id an empty DynamicObject is
     * returned without a query.
     */
    private DynamicObject getDynamicObjectByFormId(String formId, Long pkId) {
        if (HRStringUtils.equals("wtbs_interfaceregister", formId)) {
            return PluginManagementService.interfaceRegisterService.queryOne("name", pkId);
        } else if (HRStringUtils.equals("wtbs_pluginregister", formId)) {
            return PluginManagementService.pluginRegisterService.queryOne("name", pkId);
        }
        return new DynamicObject();
    }

    /**
     * Uses the display name of the form's main entity as the summary title.
     */
    protected String getAddSummaryName() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        return WtbsBusinessUtils.getMainEntityDisplayName(formShowParameter.getFormId());
    }

    @Override
    public void afterBindData(EventObject e) {
        // 添加摘要
        SummaryServiceHelper.showAddSummary(getView(), getAddSummaryName());
    }

    /**
     * 类全名发生变化要校验格式
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        ChangeData[] changeSet = propertyChangedArgs.getChangeSet();
        // Only the classpath field is handled; other property changes do nothing here.
        if (HRStringUtils.equals(propertyName, "classpath")) {
            // The new value comes from the first change entry when there is one, otherwise null.
            Object newValue = WTCCollectionIndexUtil.getEleFromArr(changeSet, 0).isPresent()
                    ? WTCCollectionIndexUtil.getEleFromArr(changeSet, 0).get().getNewValue() : null;
            if (Objects.nonNull(newValue)) {
                // A valid path fills class; an invalid one shows the tip and leaves class as it
                // was.
                if (RegexUtils.checkClassPath(dataEntity.getString("classpath"))) {
                    // Splits on a literal dot, e.g. com.a.Foo gives [com, a, Foo] and class
                    // becomes Foo; a path with no dot is copied whole.
                    String[] split = newValue.toString().split("\\.");
                    //获取最右侧的类名赋值给class字段
                    this.getModel().setValue("class", split[split.length - 1]);
                } else {
                    this.getView().showErrorNotification(WTCCheckLocalStringEnum.CLASSPATH_TIPS.getTips());
                }
            } else {
                // Clearing the classpath also clears class so the two stay in step.
                this.getModel().setValue("class", null);
            }
        }
    }


    /**
     * 单据保存前校验
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // Both checks run only for save, and each cancels on its own, so one save can show two
        // errors.
        if ("save".equals(operateKey)) {
            //校验类全名格式
            Object classpath = this.getModel().getValue("classpath");
            // An empty classpath skips the format check.
            Optional.ofNullable(classpath).ifPresent(val -> {
                if (!RegexUtils.checkClassPath(String.valueOf(val))) {
                    this.getView().showErrorNotification(WTCCheckLocalStringEnum.CLASSPATH_TIPS.getTips());
                    args.setCancel(true);
                }
            });
            //添加校验 插件注册信息页面：插件实现接口字段不能为空
            String formId = this.getView().getFormShowParameter().getFormId();

            // The interface field is required only on the plugin-register form.
            if (HRStringUtils.equals("wtbs_pluginregister", formId)) {
                DynamicObject pluginInterface = (DynamicObject) this.getModel().getValue("interface");
                if (pluginInterface == null) {
                    this.getView().showErrorNotification(PluginManagementMultiConstants.deleteInterface());
                    args.setCancel(true);
                }
            }

        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        String name = this.getModel().getDataEntity().getString("name");
        //  需要手动修改标题
        if (itemKey.equalsIgnoreCase("bar_modify")) {

            // 变更形态
            FormShowParameter parameter = getView().getFormShowParameter();
            parameter.setStatus(OperationStatus.EDIT);
            parameter.setCaption(MessageFormat.format(getEditCaptionByFormId(parameter.getFormId()), name));

            getView().invokeOperation("refresh");
        }
    }

    /**
     * 单据保存后处理
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // 操作，比如动作标识、操作描述
        String operateKey = args.getOperateKey();
        // 如果成功才刷新单据
        if ("save".equals(operateKey)) {
            OperationResult result = args.getOperationResult();
            // Only a successful save switches back to view status with the view caption, using the
            // name now in the model; a failed save keeps the page as it was.
            if (result.isSuccess()) {
                String name = this.getModel().getDataEntity().getString("name");

                FormShowParameter parameter = getView().getFormShowParameter();
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setCaption(MessageFormat.format(getViewCaptionByFormId(parameter.getFormId()), name));

                getView().invokeOperation("refresh");
            }
        }

    }
}
