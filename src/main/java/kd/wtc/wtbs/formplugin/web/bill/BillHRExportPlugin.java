/*
 * Prepares transaction-bill exports in two phases that share state through the event's custom
 * parameters, so afterQueryData must run before beforeWriteData. After the query, it copies entry
 * dates on leave-application records and builds a map from each attendance-file number to its
 * employee number. It also stores which cell key holds the attendance-file number and whether the
 * entity is a switch-shift or a supplementary-sign bill. Before writing, it reformats date cells
 * according to those flags. It then uses the map to overwrite each row's personnumber cells with
 * the employee number.
 */
package kd.wtc.wtbs.formplugin.web.bill;

import com.alibaba.fastjson.util.TypeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 事务单据导出插件
 */
public class BillHRExportPlugin implements HRExportPlugin {
    /**
     * Cell keys and custom-parameter keys read and written by both export phases; the two entity
     * keywords are matched as substrings of the entity name, not as whole names.
     */
    private static final String KEY_ATT_PERSONNUMBER = "personnumber";
    private static final String DEFAULT_ATT_FILE_FIELD = "attfilebasef7";
    private static final String SW_SHIFT_ATT_FILE_FIELD = "attfile";
    private static final String CUSTOM_KEY_ATT_FILE_CELL_KEY = "attFileCellKey";
    private static final String CUSTOM_KEY_IS_SW_SHIFT = "isSwShift";
    private static final String SW_SHIFT_ENTITY_KEYWORD = "swshift";
    private static final String SUP_SIGN_ENTITY_KEYWORD = "supsign";
    private static final String CUSTOM_KEY_IS_SUP_SIGN = "isSupSign";

    @Override
    public void afterQueryData(AfterQueryDataEventArgs args) {
        HRExportPlugin.super.afterQueryData(args);
        List<DynamicObject> dataList = args.getDataList();
        if (WTCCollections.isEmpty(dataList)) {
            return;
        }
        // 1. vaentrystartdate 和 vaentryenddate 两个值等同于 entrystartdate 和 entryenddate
        copyVaApplyEntryDates(dataList);

        // 2. 构建 accNumber -> employee.empnumber 的映射
        String attFileField = resolveAttFileField(dataList.get(0));
        // The field name comes from the first record only, so every record in the batch is read
        // through the same attendance-file field.
        Map<String, String> empnumberMap = buildEmpnumberMap(dataList, attFileField);
        // With no custom parameters nothing is stored, so beforeWriteData later sees no flags and
        // uses full timestamps, and it skips the employee-number replacement.
        if (args.getCustomParams() == null) {
            return;
        }
        args.getCustomParams().put("empnumber", empnumberMap);
        // 3. 记录考勤档案 number 在 cellinfo 中的 key，用于 beforeWriteData 阶段做替换
        args.getCustomParams().put(CUSTOM_KEY_ATT_FILE_CELL_KEY, attFileField + ".number");
        // Both flags come from the first record's entity name. For example, a name containing
        // "swshift" sets isSwShift true, which matches the "attfile" field that
        // resolveAttFileField chose above.
        String entityName = dataList.get(0).getDataEntityType().getName();
        boolean isSwShift = entityName != null && entityName.contains(SW_SHIFT_ENTITY_KEYWORD);
        args.getCustomParams().put(CUSTOM_KEY_IS_SW_SHIFT, isSwShift);
        boolean isSupSign = entityName != null && entityName.contains(SUP_SIGN_ENTITY_KEYWORD);
        args.getCustomParams().put(CUSTOM_KEY_IS_SUP_SIGN, isSupSign);
    }

    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        HRExportPlugin.super.beforeWriteData(args);
        List<Map<Integer, Map<String, Object>>> tplDataRows = args.getTplDataRows();
        if (WTCCollections.isEmpty(tplDataRows)) {
            return;
        }
        // 补签特殊处理
        if (this.isSupSign(args)) {
            // 补签日期格式化
            formatDateCells(tplDataRows,true);
        } else if (!isSwShift(args)) {
            // Switch-shift exports keep their date text unchanged. Supplementary-sign exports are
            // checked first, so a name containing both keywords gets short dates, and every other
            // export gets full timestamps.
            formatDateCells(tplDataRows,false);
        }
        // 将 personnumber 用 accNumber 对应的 employee.empnumber 替换
        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        // Date formatting has already run at this point; only the employee-number replacement
        // depends on the parameters below.
        if (customParams == null) {
            return;
        }
        Object empnumber = customParams.get("empnumber");
        if (!(empnumber instanceof Map)) {
            return;
        }
        @SuppressWarnings("unchecked")
        Map<String, String> empnumberMap = (Map<String, String>) empnumber;
        if (WTCCollections.isEmpty(empnumberMap)) {
            return;
        }
        // Falls back to "attfilebasef7.number" when afterQueryData did not record a key.
        String attFileCellKey = (String) customParams.getOrDefault(CUSTOM_KEY_ATT_FILE_CELL_KEY, DEFAULT_ATT_FILE_FIELD+".number");
        // 遍历每一行，查找 key 为考勤档案 number 的单元格获取 accNumber
        for (Map<Integer, Map<String, Object>> row : tplDataRows) {
            if (row == null || WTCCollections.isEmpty(row)) {
                continue;
            }
            // 从该行中找到 key 为考勤档案 number 的 cell，拿到 val 作为 accNumber
            String attNum = row.values().stream()
                    .filter(cell -> cell != null && attFileCellKey.equals(cell.get("key")))
                    .findFirst()
                    .map(cell -> cell.get("val"))
                    .filter(Objects::nonNull)
                    .map(Object::toString)
                    .orElse("");
            // An empty value means the row has no cell with the attendance-file key, or that
            // cell's value is null.
            if (WTCStringUtils.isEmpty(attNum)) {
                continue;
            }
            // Rows whose number is missing from the map keep their original personnumber value.
            String personNumber = empnumberMap.get(attNum);
            if (WTCStringUtils.isEmpty(personNumber)) {
                continue;
            }
            // 将该行中所有 key 为 personnumber 的 cell 的 val 替换为对应的 employee.empnumber
            row.values().stream()
                    .filter(cell -> cell != null && KEY_ATT_PERSONNUMBER.equals(cell.get("key")))
                    .forEach(cell -> cell.put("val", personNumber));
        }
    }

    /**
     * 将 entrystartdate/entryenddate 的值复制到 vaentrystartdate/vaentryenddate。
     * 仅对 wtabm_vaapply 实体生效。
     * 
     * @param dataList 查询到的数据列表
     */
    private void copyVaApplyEntryDates(List<DynamicObject> dataList) {
        // Only the first record's entity name decides whether the copy runs, and the loop then
        // applies it to every record.
        DynamicObject firstData = dataList.get(0);
        if (firstData == null || !"wtabm_vaapply".equals(firstData.getDataEntityType().getName())) {
            return;
        }
        for (DynamicObject data : dataList) {
            if (data == null) {
                continue;
            }
            DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
            if (entryEntity == null) {
                continue;
            }
            for (DynamicObject entry : entryEntity) {
                Object startDate = entry.get("entrystartdate");
                // A null source date leaves any existing va date unchanged instead of clearing it.
                if (startDate != null) {
                    entry.set("vaentrystartdate", startDate);
                }
                Object endDate = entry.get("entryenddate");
                if (endDate != null) {
                    entry.set("vaentryenddate", endDate);
                }
            }
        }
    }

    /**
     * 构建 accNumber(考勤档案 number) -> employee.empnumber 的映射关系
     *
     * @param dataList     查询到的数据列表
     * @param attFileField 考勤档案字段
     * @return accNumber -> employee.empnumber
     */
    private Map<String, String> buildEmpnumberMap(List<DynamicObject> dataList, String attFileField) {
        // Records are skipped when the attendance-file object, its number, or the employee number
        // is empty. When two records share a number, the merge function keeps the first employee
        // number, so an input of A→1 then A→2 yields A→1.
        return dataList.stream()
                .filter(Objects::nonNull)
                .map(data -> data.getDynamicObject(attFileField))
                .filter(Objects::nonNull)
                .filter(att -> WTCStringUtils.isNotEmpty(att.getString("number"))
                        && WTCStringUtils.isNotEmpty(att.getString("employee.empnumber")))
                .collect(Collectors.toMap(
                        att -> att.getString("number"),
                        att -> att.getString("employee.empnumber"),
                        (existing, replacement) -> existing));
    }

    /**
     * 格式化日期。对 cellinfo 中所有 key 以 "date" 结尾的单元格执行日期格式化。
     * shortDateFlag为true时，补签数据，yyyy-MM-dd;false时，其他数据：yyyy-MM-dd HH:mm:ss
     *
     * @param tplDataRows 模版数据行列表
     * @param shortDateFlag 是否为短日期格式
     */
    private void formatDateCells(List<Map<Integer, Map<String, Object>>> tplDataRows, boolean shortDateFlag) {
        // Only cells whose value is a String and whose key ends in "date" are rewritten; every
        // other cell passes through untouched.
        for (Map<Integer, Map<String, Object>> row : tplDataRows) {
            if (row == null || WTCCollections.isEmpty(row)) {
                continue;
            }
            row.values().stream()
                    .filter(cell -> cell != null && cell.get("val") instanceof String && isDateCellKey(cell.get("key")))
                    .forEach(cell -> {
                        String val = (String) cell.get("val");
                        Date date = null;
                        try {
                            // A value that cannot be parsed is swallowed here, leaving date null,
                            // so the cell keeps its original text.
                            date = TypeUtils.castToDate(val);
                        } catch (Exception ignored) {
                        }
                        if (date != null) {
                            cell.put("val", WTCDateUtils.date2Str(date, shortDateFlag ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss"));
                        }
                    });
        }
    }

    /**
     * 判断是否为日期单元格：key 以 date 结尾（忽略大小写）
     */
    private boolean isDateCellKey(Object key) {
        // Non-String keys never match. The check ignores case, so "entryStartDate" lowercases to
        // "entrystartdate" and matches, while "dateType" does not.
        if (!(key instanceof String)) {
            return false;
        }
        String keyStr = ((String) key).toLowerCase();
        return keyStr.endsWith("date");
    }

    /**
     * 判断是否为补签数据
     */
    private boolean isSupSign(BeforeWriteDataEventArgs args) {
        // Only a stored Boolean true counts; a missing or non-Boolean value reads as false.
        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        if (customParams == null) {
            return false;
        }
        Object isSupSign = customParams.get(CUSTOM_KEY_IS_SUP_SIGN);
        return isSupSign instanceof Boolean && (boolean) isSupSign;
    }

    /**
     * 判断是否为翻班数据（实体标识包含 swshift）
     */
    private boolean isSwShift(BeforeWriteDataEventArgs args) {
        // Mirrors isSupSign: only a stored Boolean true under isSwShift returns true.
        ConcurrentHashMap<String, Object> customParams = args.getCustomParams();
        if (customParams == null) {
            return false;
        }
        Object isSwShift = customParams.get(CUSTOM_KEY_IS_SW_SHIFT);
        return isSwShift instanceof Boolean && (boolean) isSwShift;
    }


    /**
     * 解析 DynamicObject 中表示考勤档案的字段名：
     * 默认返回 attfilebasef7；当实体为 swshift 时返回 attfile
     */
    private String resolveAttFileField(DynamicObject data) {
        // A null record falls back to the default field rather than failing.
        if (data == null) {
            return DEFAULT_ATT_FILE_FIELD;
        }
        String entityName = data.getDataEntityType().getName();
        if (entityName != null && entityName.contains(SW_SHIFT_ENTITY_KEYWORD)) {
            return SW_SHIFT_ATT_FILE_FIELD;
        }
        return DEFAULT_ATT_FILE_FIELD;
    }
}
