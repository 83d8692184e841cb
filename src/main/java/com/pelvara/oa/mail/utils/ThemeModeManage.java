package com.pelvara.oa.mail.utils;

import android.content.res.Resources;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;

/**
 * The colour themes of the mail screens. A theme other than LIGHT looks for a variant of each
 * resource named with its suffix ("_night", "_dusk") and falls back to the resource itself.
 */
public class ThemeModeManage {

    public enum ThemeMode {
        LIGHT(0, ""),
        NIGHT(1, "_night"),
        DUSK(2, "_dusk");

        private final int status;
        private final String suffix;

        public final int primaryTextColor;
        public final int secondaryTextColor;
        public final int listItemBackground;
        public final int listItemPressed;
        public final int popupTextColor;
        public final IconSet fileBrowserIcon;

        ThemeMode(int status, String suffix) {
            this.status = status;
            this.suffix = suffix;
            this.primaryTextColor = R.color.mail_body;
            this.secondaryTextColor = R.color.texta6;
            this.listItemBackground = R.color.white;
            this.listItemPressed = R.color.activated_background;
            this.popupTextColor = R.color.mail_body;
            this.fileBrowserIcon = new IconSet(this);
        }

        /**
         * 0 for LIGHT, 1 for NIGHT, 2 for DUSK; saved with the compose state and given to the
         * message web page.
         */
        public int getStatus() {
            return status;
        }

        /**
         * The resource of this theme for a LIGHT resource id.
         */
        public int getId(int resId) {
            if (suffix.length() == 0) {
                return resId;
            }
            try {
                Resources res = PelvaraOAApplication.getInstance().getResources();
                int themed = res.getIdentifier(res.getResourceEntryName(resId) + suffix,
                        res.getResourceTypeName(resId), res.getResourcePackageName(resId));
                return themed != 0 ? themed : resId;
            } catch (Resources.NotFoundException e) {
                return resId;
            }
        }
    }

    /**
     * The file browser icons of a theme, by IconsByTheme index.
     */
    public static class IconSet {
        private static final int[] ICONS = {
                R.drawable.file_icon_folder,
                R.drawable.file_icon_text,
                R.drawable.file_icon_image,
                R.drawable.file_icon_audio,
                R.drawable.file_icon_video,
                R.drawable.file_icon_archive,
                R.drawable.file_icon_document,
                R.drawable.file_icon_other,
        };

        private final ThemeMode mTheme;

        IconSet(ThemeMode theme) {
            mTheme = theme;
        }

        public int getId(int index) {
            return mTheme.getId(ICONS[index >= 0 && index < ICONS.length ? index : ICONS.length - 1]);
        }
    }
}
