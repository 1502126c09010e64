// Stand-in for the Google Cast framework (not served here): media notification and controller
// options.
package com.google.android.gms.cast.framework.media;

public class CastMediaOptions {
    private final ImagePicker imagePicker;
    private final NotificationOptions notificationOptions;
    private final String expandedControllerActivityClassName;

    private CastMediaOptions(Builder builder) {
        imagePicker = builder.imagePicker;
        notificationOptions = builder.notificationOptions;
        expandedControllerActivityClassName = builder.expandedControllerActivityClassName;
    }

    public ImagePicker getImagePicker() {
        return imagePicker;
    }

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static class Builder {
        private ImagePicker imagePicker;
        /**
         * Null unless set; the Cast framework's builder starts with default notification options,
         * and only setting null turns the notification off.
         */
        private NotificationOptions notificationOptions;
        private String expandedControllerActivityClassName;

        public Builder setImagePicker(ImagePicker picker) {
            imagePicker = picker;
            return this;
        }

        public Builder setNotificationOptions(NotificationOptions options) {
            notificationOptions = options;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String name) {
            expandedControllerActivityClassName = name;
            return this;
        }

        public CastMediaOptions build() {
            return new CastMediaOptions(this);
        }
    }
}
