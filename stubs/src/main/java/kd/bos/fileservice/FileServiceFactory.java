// Stand-in for the host platform's FileServiceFactory: the one attachment file store.
package kd.bos.fileservice;

public final class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService();

    private FileServiceFactory() {
    }

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }
}
