package kd.wtc.wtbs.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据校验结果：通过与否及每项不通过的提示
 */
public class BillResponse {

    private final List<String> message = new ArrayList<>();

    /**
     * Whether no check failed.
     */
    public boolean isSuccess() {
        return message.isEmpty();
    }

    /**
     * The message of each failed check, in order.
     */
    public List<String> getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BillResponse" + message;
    }
}
