// Stand-in for the host platform's KDBizException: a business error shown to the user.
package kd.bos.exception;

public class KDBizException extends KDException {

    private static final long serialVersionUID = 1L;

    public KDBizException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }

    public KDBizException(String message) {
        super(message);
    }
}
