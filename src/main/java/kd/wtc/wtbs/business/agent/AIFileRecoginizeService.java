package kd.wtc.wtbs.business.agent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import ai.recognizer.FileRecognizer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.ai.agent.AIFileRecognizeResult;
import kd.wtc.wtbs.common.util.Tuple;

/**
 * 单据附件AI识别
 */
public final class AIFileRecoginizeService {

    private static final AIFileRecoginizeService INSTANCE = new AIFileRecoginizeService();

    private AIFileRecoginizeService() {
    }

    public static AIFileRecoginizeService getInstance() {
        return INSTANCE;
    }

    /**
     * Whether attachments are recognized when the applicant submits (bill system parameter
     * aisubmit).
     */
    public static boolean getSubmitSystemQuery() {
        return getSwitch("aisubmit");
    }

    /**
     * Whether attachments are recognized for the approvers of the workflow (bill system parameter
     * aiaudit).
     */
    public static boolean getAuditSystemQuery() {
        return getSwitch("aiaudit");
    }

    private static boolean getSwitch(String parameter) {
        DynamicObject param = new HRBaseServiceHelper("wtbs_billsysparam").queryOne(parameter, new QFilter[0]);
        return param != null && param.getBoolean(parameter);
    }

    /**
     * Recognizes each file (uid, download address) against the bill: the lines read as its
     * content, and the bill's person and date that the file does not show as its errors; a file
     * that cannot be read fails. The raw output of the recognizer goes with the results.
     */
    public Tuple<List<AIFileRecognizeResult>, String> getRecognizeFileResult(List<Tuple<String, String>> fileUidAndUrl,
        DynamicObject bill) {
        Map<String, String> expected = new LinkedHashMap<>(4);
        DynamicObject employee = bill.getDynamicObject("employee");
        expected.put(ResManager.loadKDString("姓名", "AIFileRecoginizeService_0", "wtc-wtbs-business"),
            employee == null ? null : employee.getString("name"));
        expected.put(ResManager.loadKDString("申请日期", "AIFileRecoginizeService_1", "wtc-wtbs-business"),
            bill.getDate("applydate") == null ? null : new SimpleDateFormat("yyyy-MM-dd").format(bill.getDate("applydate")));
        List<AIFileRecognizeResult> results = new ArrayList<>(fileUidAndUrl.size());
        JSONArray originalData = new JSONArray();
        for (Tuple<String, String> file : fileUidAndUrl) {
            JSONObject recognized = JSON.parseObject(FileRecognizer.recognize(file.getValue(), expected));
            AIFileRecognizeResult result = new AIFileRecognizeResult();
            result.setFileUID(file.getKey());
            result.setStatus(recognized.getBooleanValue("readable"));
            Map<String, List<String>> msg = new LinkedHashMap<>(4);
            msg.put("content", recognized.getJSONArray("lines").toJavaList(String.class));
            List<String> errors = new ArrayList<>();
            if (!result.getStatus()) {
                errors.add(ResManager.loadKDString("附件内容无法识别。", "AIFileRecoginizeService_2", "wtc-wtbs-business"));
            }
            recognized.getJSONObject("missing").forEach((label, value) -> errors.add(
                ResManager.loadKDString("附件中未找到%s：%s。", "AIFileRecoginizeService_3", "wtc-wtbs-business", label, value)));
            if (!errors.isEmpty()) {
                msg.put("errorMsg", errors);
            }
            result.setMsg(msg);
            results.add(result);
            recognized.put("fileUID", file.getKey());
            originalData.add(recognized);
        }
        return Tuple.of(results, originalData.toJSONString());
    }
}
