/*
 * Drives the summary subform of a batch bill, where the organisation can be switched. The org is
 * seeded from the caller's "org" parameter, and the switchorg label is shown only outside view
 * mode for bill status "A" or "G". Clicking the label opens the org selector, which beforeF7Select
 * restricts to the organisations permitted for the caller's parentEntityId and checkRightAppId. A
 * confirmed org change is written into the parent view's model and pushed to the client with
 * sendFormAction.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;

/**
 * Description: 批量单据适用不同组织，为不同汇总
 *
 */
public final class BatchBillDetailSummaryPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final String SWITCH_ORG = "switchorg";

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Checking containsProperty first keeps setValue from being called on an entity type that
        // has no org field.
        if (dataEntity.containsProperty("org")) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Object customParam = formShowParameter.getCustomParam("org");
            if (customParam != null) {
                this.getModel().setValue("org", customParam);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (!OperationStatus.VIEW.equals(status)) {
            // Outside view mode the caller must pass showMap. A missing billstatus defaults to
            // "A", which shows the label.
            Map<String, Object> customParam = (Map<String, Object>) this.getView().getFormShowParameter().getCustomParam("showMap");
            String billStatus = (String) customParam.getOrDefault("billstatus", "A");
            if (!"A".equals(billStatus) && !"G".equals(billStatus)) {
                this.getView().setVisible(Boolean.FALSE, SWITCH_ORG);
            } else {
                this.getView().setVisible(Boolean.TRUE, SWITCH_ORG);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The null checks let this plugin serve layouts that lack either control.
        Label label = this.getControl(SWITCH_ORG);
        if (label != null) {
            label.addClickListener(this);
        }
        OrgEdit orgEdit = this.getControl("org");
        if (orgEdit != null) {
            orgEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (SWITCH_ORG.equals(key)) {
            OrgEdit orgEdit = this.getControl("org");
            // Clicking the org field programmatically opens its selector, so beforeF7Select
            // applies the same permission filter as a direct click.
            orgEdit.click();
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // An empty or missing change set means there is no new value to forward.
        if (args.getChangeSet() == null || args.getChangeSet().length <= 0) {
            return;
        }
        if ("org".equals(name)) {
            Object newValue = args.getChangeSet()[0].getNewValue();
            Object parentPageId = this.getView().getFormShowParameter().getCustomParam("parentPageId");
            IFormView parentView;
            // An explicit parentPageId takes precedence over the view's own parent. If the
            // referenced view cannot be found, nothing is propagated.
            if (parentPageId != null) {
                parentView = getView().getViewNoPlugin((String) parentPageId);
                if (parentView == null) {
                    return;
                }
                parentView.getModel().setValue("org", newValue);
            } else{
                parentView = this.getView().getParentView();
                if (parentView == null) {
                    return;
                }
                parentView.getModel().setValue("org", newValue);
            }
            // The parent view is not the current one, so its model change has to be sent
            // explicitly to show up on the client.
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("org".equals(name)) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            String parentEntityId = (String) formShowParameter.getCustomParam("parentEntityId");
            String checkRightAppId = (String) formShowParameter.getCustomParam("checkRightAppId");
            HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs(checkRightAppId, parentEntityId);
            // With full org permission no filter is added. Otherwise the selector lists only
            // organisations whose id is in the permitted list.
            if (!allPermOrgs.hasAllOrgPerm()) {
                List<Long> hasPermOrgs = allPermOrgs.getHasPermOrgs();
                QFilter qFilter = new QFilter("id", "in", hasPermOrgs);
                beforeF7SelectEvent.addCustomQFilter(qFilter);
            }
        }
    }
}
