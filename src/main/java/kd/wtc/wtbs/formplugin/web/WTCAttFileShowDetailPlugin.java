/*
 * Redirects the view-detail action of every attendance-file lookup field on the form to a
 * dedicated detail form, whether the field sits in the header or in an entry. During listener
 * registration it walks the entity's header properties and the properties of each entry row. It
 * picks the basedata fields whose base entity is wtp_attfilebase and attaches a listener to their
 * edit controls. That listener cancels the default detail view and opens the detail through
 * AttFileBusiness with the selected primary key.
 */
package kd.wtc.wtbs.formplugin.web;

import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;

/**
 * @Description 人员信息展示
 */
public final class WTCAttFileShowDetailPlugin extends HRDataBaseEdit {

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        DataEntityPropertyCollection properties = getModel().getDataEntity().getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            if (property instanceof BasedataProp) {
                // 基础资料类型字段
                registerAttFileDetailListener(property);
            } else if (property instanceof EntryProp) {
                // 分录类型字段
                EntryProp entryProp = (EntryProp) property;
                // 获取分录字段属性集合
                DataEntityPropertyCollection dataEntityProperties = entryProp.getDynamicCollectionItemPropertyType().getProperties();
                // Only the direct properties of the entry row type are scanned; basedata fields
                // inside deeper nested collections are not registered.
                for (IDataEntityProperty dataEntityProperty : dataEntityProperties) {
                    if (dataEntityProperty instanceof BasedataProp) {
                        // 分录中的基础资料类型字段
                        registerAttFileDetailListener(dataEntityProperty);
                    }
                }
            }
        }
    }

    private void registerAttFileDetailListener(IDataEntityProperty property) {
        BasedataProp basedataProp = (BasedataProp) property;
        String baseEntityId = basedataProp.getBaseEntityId();
        String fieldName = basedataProp.getName();
        // Fields that point to any other base entity keep the platform's default detail behaviour.
        if ("wtp_attfilebase".equals(baseEntityId)) {
            BasedataEdit attFile = getControl(fieldName);
            // A field with no matching control yields null and is skipped.
            if (attFile != null) {
                attFile.addBeforeF7ViewDetailListener(this::showDetailAttFile);
            }
        }
    }

    /**
     * @description 列表F7字段查看人员信息详情
     */
    private void showDetailAttFile(BeforeF7ViewDetailEvent beforeF7ViewDetailEvent) {
        // Cancelling first keeps the default F7 detail form from opening alongside the custom one.
        beforeF7ViewDetailEvent.setCancel(true);
        AttFileBusiness.showAttFileDetailForm(this.getView(), this, null, beforeF7ViewDetailEvent.getPkId());
    }
}
