package kd.wtc.wtbs.common.helper;

/**
 * 服务实例获取
 */
public final class WTCAppContextHelper {

    private WTCAppContextHelper() {
    }

    /**
     * A new instance of the service class, made with its no-argument constructor.
     */
    public static <T> T getBean(Class<T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
