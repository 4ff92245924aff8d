package kd.wtc.wtbs.common.grayscale;

/**
 * 灰度发布：打开或关闭一项灰度功能
 */
public interface GrayscalePublish {

    /**
     * Opens the function for its scope.
     */
    void onOpen();

    /**
     * Closes the function for its scope.
     */
    void onClose();
}
