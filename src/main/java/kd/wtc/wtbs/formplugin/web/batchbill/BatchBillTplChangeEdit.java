/*
 * Edit plugin for batch bill change bills. When the bill is opened as new with a "parent" custom
 * parameter, it does four things in order: it gives the new bill a fresh id, copies the parent's
 * attachments onto that id, loads the parent bill and copies its header, entry and sub-entry
 * values into the model, then marks the result as the latest change bill. The parent id is shared
 * through the page cache, and setBillInfo must store it before setChangeBillDataModel reads it.
 * The whole fill runs inside beginInit/endInit in afterBindData and is followed by
 * setDataChanged(false), so the copied values do not count as user edits. restoreApplyTime,
 * setChangeBillOtherData and splitEntryData are empty in this class.
 */
package kd.wtc.wtbs.formplugin.web.batchbill;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Set;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.guava.ImmutableSetUtil;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.archctrl.split.VaTpArchiveControlCommonService;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BatchBillTplChangeEdit extends HRCoreBaseBillEdit {
    /**
     * Keys here are compared after any "_id" suffix is stripped from the property name, so
     * "auditor_id" is skipped as well as "auditor".
     */
    protected static final Set<String> NOTSETVALUEKEYS = ImmutableSetUtil.of("seq", "billno", "parent", "auditor", "auditdate", "submittime", "submitter", "changetype", "entrybillno", "entryparent", "entryischangebill", "entryparentid", "ishavechange", "isexistsworkflow");

    public BatchBillTplChangeEdit() {
    }

    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        this.getModel().beginInit();
        this.setBillInfo(formShowParameter);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Entry rows were deleted and recreated during the copy, so the entry and model caches are
        // refreshed before init ends.
        this.getModel().updateEntryCache(entryEntity);
        this.getModel().updateCache();
        this.getModel().endInit();
        this.getModel().setDataChanged(false);
        this.getView().updateView("attachmentpanel");
        this.getView().updateView("contentpanel");
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        // Only the change operation is checked here; every other operation passes through
        // unchanged.
        switch (opKey) {
            case "change":
                if ("2".equals(this.getModel().getValue("changetype"))) {
                    this.getView().showTipNotification(WTCBaseKDString.loseEfficacy());
                    args.setCancel(true);
                }
                break;
        }

    }

    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String changeName = evt.getProperty().getName();
        // Any edit of changetype calls restoreApplyTime, which does nothing in this class.
        if ("changetype".equals(changeName)) {
            this.restoreApplyTime();
        }

    }

    protected void restoreApplyTime() {
    }

    /**
     * This runs only after setBillInfo has put a non-null parent id into the page cache. The
     * parent is loaded through the current entity's own helper, so parent and change bill share
     * one entity type.
     */
    private void setChangeBillDataModel() {
        String batchBillId = this.getView().getPageCache().get("parent");
        String entityId = this.getView().getEntityId();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        DynamicObject batchBillDy = serviceHelper.loadSingle(Long.parseLong(batchBillId));
        // With onlyEntryData and ignoreParent both false, header fields are copied, all entry rows
        // are rebuilt, and the parent's ids are written into the parent link fields.
        this.resetFieldValue(batchBillDy, NOTSETVALUEKEYS, false, false);
        long currUserId = RequestContext.get().getCurrUserId();
        Date currDateTime = WTCDateUtils.toDate(LocalDateTime.now());
        IDataModel model = this.getModel();
        // These fields are set after the copy, so the creator, times and status of the parent are
        // replaced by the current user and the current time.
        model.setValue("islatestbill", Boolean.TRUE);
        model.setValue("ischangebill", Boolean.TRUE);
        model.setValue("billstatus", "A");
        model.setValue("creator", currUserId);
        model.setValue("createtime", currDateTime);
        model.setValue("modifier", currUserId);
        model.setValue("modifytime", currDateTime);
    }

    protected void setChangeBillOtherData() {
    }

    /**
     * Starts the recursive copy at header level, with no entry or sub-entry flag and indexes -1.
     * It then calls splitEntryData, all within one init block.
     */
    protected void resetFieldValue(DynamicObject dy, Set<String> notSetValueKeys, boolean onlyEntryData, boolean ignoreParent) {
        this.getModel().beginInit();
        this.resetFieldValue(dy, notSetValueKeys, onlyEntryData, false, false, ignoreParent, -1, -1);
        this.splitEntryData();
        this.getModel().endInit();
    }

    protected void splitEntryData() {
    }

    /**
     * Copies the property values of the given object (and its entries and sub-entries, recursively) into the model,
     * skipping the keys in notSetValueKeys and linking entry rows to their source ids.
     */
    protected void resetFieldValue(DynamicObject dy, Set<String> notSetValueKeys, boolean onlyEntryData, boolean isEntry, boolean isSubEntry, boolean ignoreParent, int entryIndex, int subEntryIndex) {
        // Walks every property of the source type. Entry and sub-entry collections recurse with
        // their row indexes, and all other properties are written to the matching model field.
        DataEntityPropertyCollection properties = dy.getDataEntityType().getProperties();
        IDataModel model = this.getModel();
        Iterator propertyIterator = properties.iterator();

        while (propertyIterator.hasNext()) {
            IDataEntityProperty property = (IDataEntityProperty) propertyIterator.next();
            DynamicObjectCollection entryColl;
            int ii;
            DynamicObject entryDy;
            // For an entry (not a sub-entry), unless ignoreParent is set, the model rows are
            // cleared and one blank row is created per source row, so model row ii lines up with
            // source row ii. With ignoreParent, the rows are expected to exist already and only
            // values are written.
            if (property instanceof EntryProp && !(property instanceof SubEntryProp)) {
                if (!ignoreParent) {
                    model.deleteEntryData(property.getName());
                }

                entryColl = dy.getDynamicObjectCollection(property.getName());
                if (WTCCollections.isNotEmpty(entryColl)) {
                    if (!ignoreParent) {
                        model.batchCreateNewEntryRow(property.getName(), entryColl.size());
                    }

                    for (ii = 0; ii < entryColl.size(); ++ii) {
                        entryDy = entryColl.get(ii);
                        this.resetFieldValue(entryDy, notSetValueKeys, onlyEntryData, true, false, ignoreParent, ii, -1);
                    }
                }
            } else if (property instanceof SubEntryProp) {
                DynamicObjectCollection subEntryColl = dy.getDynamicObjectCollection(property.getName());
                // Sub-entry rows belong to the parent entry's current row, so that row is set to
                // entryIndex before the sub rows are deleted and created. For example, source
                // entry row 2 with three sub rows makes row 2 current, creates three sub rows, and
                // recurses with subEntryIndex 0, 1 and 2.
                model.setEntryCurrentRowIndex(property.getParent().getName(), entryIndex);
                if (!ignoreParent) {
                    model.deleteEntryData(property.getName());
                }

                if (WTCCollections.isNotEmpty(subEntryColl)) {
                    if (!ignoreParent) {
                        model.batchCreateNewEntryRow(property.getName(), subEntryColl.size());
                    }

                    for (ii = 0; ii < subEntryColl.size(); ++ii) {
                        entryDy = subEntryColl.get(ii);
                        this.resetFieldValue(entryDy, notSetValueKeys, onlyEntryData, false, true, ignoreParent, entryIndex, ii);
                    }
                }
            } else {
                String mainPropKey;
                // The source id is never copied into this bill's id, which also keeps the id that
                // copyAttachment assigned. An entryentity row id becomes entryparent and sets
                // entryischangebill. A sub-entry row id becomes entryparentid, except on the two
                // batch overtime forms. The header id becomes parent. With ignoreParent, ids are
                // skipped entirely.
                if ("id".equals(property.getName())) {
                    if (ignoreParent) {
                        continue;
                    }

                    if (isEntry && "entryentity".equals(property.getParent().getName())) {
                        model.setValue("entryparent", dy.get(property.getName()), entryIndex);
                        model.setValue("entryischangebill", Boolean.TRUE, entryIndex);
                    } else if (isSubEntry) {
                        String formId = this.getView().getEntityId();
                        if (!formId.equals("wtom_batchotapply") && !formId.equals("wtom_batchotupdate")) {
                            model.setValue("entryparentid", dy.get(property.getName()), subEntryIndex, entryIndex);
                        }
                    } else if (!onlyEntryData && !isEntry) {
                        model.setValue("parent", dy.get(property.getName()));
                    }
                } else {
                    mainPropKey = property.getName();
                    // Strips "_id" so that reference columns are matched against the key list by
                    // their base name.
                    if (mainPropKey.endsWith("_id")) {
                        mainPropKey = mainPropKey.replace("_id", "");
                    }

                    if (!notSetValueKeys.contains(mainPropKey)) {
                        // Picks the setValue overload that fits the level: a row index for
                        // entries, a sub index plus parent index for sub-entries, and no index for
                        // the header. Header values are skipped when onlyEntryData is set.
                        if (isEntry) {
                            model.setValue(property.getName(), dy.get(property.getName()), entryIndex);
                        } else if (isSubEntry) {
                            model.setValue(property.getName(), dy.get(property.getName()), subEntryIndex, entryIndex);
                        } else if (!onlyEntryData) {
                            model.setValue(property.getName(), dy.get(property.getName()));
                        }
                    }
                }
            }
        }
    }

    /**
     * New bills without a parent parameter get nothing copied. For existing bills, the stored
     * parent is put into the page cache, and the archive control service decides from the bill
     * status and page status whether entry data is split.
     */
    private void setBillInfo(BillShowParameter formShowParameter) {
        BillOperationStatus status = formShowParameter.getBillStatus();
        if (status.equals(BillOperationStatus.ADDNEW)) {
            String parentId = (String) formShowParameter.getCustomParam("parent");
            if (parentId != null) {
                this.getView().getPageCache().put("parent", parentId);
                this.copyAttachment(Long.valueOf(parentId));
                this.setChangeBillDataModel();
                this.setChangeBillOtherData();
            }
        } else {
            String parentId = String.valueOf(this.getModel().getValue("parent"));
            this.getView().getPageCache().put("parent", parentId);
            String billStatus = this.getModel().getDataEntity().getString("billstatus");
            if (VaTpArchiveControlCommonService.getInstance().needSplitEntryData(billStatus, status)) {
              this.splitEntryData();
            }
        }

        // Runs for every status, so originalid is always in the page cache after binding.
        this.getView().getPageCache().put("originalid", String.valueOf(this.getModel().getDataEntity(true).getLong("originalid")));
    }

    /**
     * A new global id is assigned to this data entity first, so the copies can point at it. Each
     * attachment whose finterid is the parent id is copied, retagged with this form id and the new
     * id, and saved at once, before the bill itself is saved. When the parent has no attachments,
     * nothing is saved, but the new id is still set.
     */
    private void copyAttachment(Long parentId) {
        Long pkValue = DB.genGlobalLongId();
        this.getModel().getDataEntity().set("id", pkValue);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        QFilter filter = new QFilter("finterid", "=", parentId.toString());
        DynamicObject[] originalAttachments = helper.loadDynamicObjectArray(new QFilter[]{filter});
        if (originalAttachments != null && originalAttachments.length != 0) {
            DynamicObject[] attachments = new DynamicObject[originalAttachments.length];

            for (int i = 0; i < originalAttachments.length; ++i) {
                DynamicObject attachment = originalAttachments[i];
                DynamicObject newAttachment = helper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(attachment, newAttachment);
                newAttachment.set("fbilltype", this.getView().getFormShowParameter().getFormId());
                newAttachment.set("finterid", pkValue);
                attachments[i] = newAttachment;
            }

            helper.save(attachments);
        }
    }
}
