// Stand-in for the Hyphenate chat SDK, keeping conversations on the device.
package com.hyphenate.chat;

public class EMOptions {
    /**
     * Only stored; the stubbed EMClient.init ignores its options, while the SDK applies them.
     */
    boolean acceptInvitationAlways = true, autoTransferAttachments = true, autoDownloadThumbnail = true, autoLogin = true;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoTransferMessageAttachments(boolean value) {
        autoTransferAttachments = value;
    }

    public void setAutoDownloadThumbnail(boolean value) {
        autoDownloadThumbnail = value;
    }

    public void setAutoLogin(boolean value) {
        autoLogin = value;
    }
}
