// Stand-in for the host platform's DispatchServiceHelper: calls another application's service, here its stand-in class kd.wtc.<app>.service.<Service> (the interface name without its "I").
package kd.bos.servicehelper;

import java.lang.reflect.Method;
import java.util.Arrays;

public final class DispatchServiceHelper {

    private DispatchServiceHelper() {
    }

    /** Runs the named method of the app's service with the arguments. */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... args) {
        try {
            Class<?> service = Class.forName("kd.wtc." + appId + ".service." + serviceName.substring(1));
            Method method = Arrays.stream(service.getMethods()).filter(m -> m.getName().equals(methodName)
                && m.getParameterCount() == args.length).findFirst().orElseThrow(() -> new NoSuchMethodException(methodName));
            return method.invoke(service.getDeclaredConstructor().newInstance(), args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + appId + "." + serviceName + "." + methodName, e);
        }
    }
}
