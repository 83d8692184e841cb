/*
 * Maps attachment file names to a FileType by their extension, groups those types into Category
 * values, and builds TextPaintWrapper labels for attachment icons. getCategory(String) chains
 * getFileType into getCategory(FileType). The three label builders each take the text after the
 * last dot and upper-case it. Each then picks a color resource id and a backgroundResID from its
 * own extension lists, using the shared GlobalField.themeMode to choose between ids. Both
 * initImageType overloads also check whether the file exists on disk and use a second set of ids
 * when it does not; initImageTypeAsDownload never checks the disk.
 */
package com.pelvara.oa.mail.utils;

import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.helper.StringUtils;
import com.pelvara.oa.mail.mail.MailAttachmentInfo;
import com.pelvara.oa.mail.utils.ThemeModeManage.ThemeMode;

import java.io.File;
import java.util.Locale;

/**
 * Holds only static methods and the two nested enums. It has no fields, so its methods keep no
 * state between calls and can be called in any order; the only shared input they read is
 * GlobalField.themeMode.
 */
public class AttachmentViewUtils {

    /**
     * One constant per extension that getFileType matches on its own. PICTURE stands for the many
     * image extensions that getFileType folds together, and OTHER stands for anything unmatched,
     * including names StringUtils.isNullOrEmpty flags.
     */
    public static enum FileType {
        APK,
        ASF,
        AVI,
        DOC,
        DOCX,
        DWG,
        HTML,
        M4A,
        MMM,
        MOV,
        MP2,
        MP2V,
        MP3,
        MP4,
        MPEG,
        PDF,
        PPT,
        PPTX,
        RAR,
        TXT,
        XLS,
        XLSX,
        XML,
        XSL,
        JS,
        PHP,
        M,
        H,
        JAVA,
        ZIP,
        PICTURE,
        OTHER
    }

    /**
     * The groupings that getCategory returns. getCategory can return every constant here except
     * TYPE_ALL, so code that compares its result against TYPE_ALL never gets a match.
     */
    public static enum Category {
        TYPE_ALL,
        TYPE_DOCUMENT,
        TYPE_PIC,
        TYPE_COMPRESSED_PACKAGE,
        TYPE_AUDIO,
        /**
         * Spelled as it stands. getCategory returns it only for MOV, AVI and MP4.
         */
        TYPE_VEDIO,
        TYPE_OTHER
    }

    /**
     * Returns the FileType for the text after the last dot, compared case-insensitively, so
     * 'Report.PDF' gives PDF. Only the last extension counts: 'a.tar.gz' is checked as 'gz' and
     * gives OTHER. A name that ends in a dot yields an empty extension, which matches nothing and
     * also gives OTHER.
     */
    public static FileType getFileType(String fileName) {
        // Every branch below assigns this variable, so the single return at the end always has a
        // value.
        FileType result;

        // Names that StringUtils.isNullOrEmpty flags go straight to OTHER. A null that reached
        // lastIndexOf would throw a NullPointerException.
        if (StringUtils.isNullOrEmpty(fileName)) {
            result = FileType.OTHER;
        } else {
            // This is the index of the last dot plus one. For 'photo.jpeg', lastIndexOf gives 5,
            // so temp is 'jpeg'. With no dot, lastIndexOf gives -1, and -1 + 1 is 0, so substring
            // keeps the whole name; a bare 'zip' therefore gives ZIP, while 'archive' gives OTHER.
            String temp = fileName.substring(fileName.lastIndexOf(".") + 1);
            if ("apk".equalsIgnoreCase(temp)) {
                result = FileType.APK;
            } else if ("asf".equalsIgnoreCase(temp)) {
                result = FileType.ASF;
            } else if ("avi".equalsIgnoreCase(temp)) {
                result = FileType.AVI;
            } else if ("doc".equalsIgnoreCase(temp)) {
                result = FileType.DOC;
            } else if ("docx".equalsIgnoreCase(temp)) {
                result = FileType.DOCX;
            } else if ("dwg".equalsIgnoreCase(temp)) {
                result = FileType.DWG;
            } else if ("html".equalsIgnoreCase(temp)) {
                result = FileType.HTML;
            } else if ("m4a".equalsIgnoreCase(temp)) {
                result = FileType.M4A;
            } else if ("mmm".equalsIgnoreCase(temp)) {
                result = FileType.MMM;
            } else if ("mov".equalsIgnoreCase(temp)) {
                result = FileType.MOV;
            } else if ("mp2".equalsIgnoreCase(temp)) {
                result = FileType.MP2;
            } else if ("mp2v".equalsIgnoreCase(temp)) {
                result = FileType.MP2V;
            } else if ("mp3".equalsIgnoreCase(temp)) {
                result = FileType.MP3;
            } else if ("mp4".equalsIgnoreCase(temp)) {
                result = FileType.MP4;
            } else if ("mpeg".equalsIgnoreCase(temp)) {
                result = FileType.MPEG;
            } else if ("pdf".equalsIgnoreCase(temp)) {
                result = FileType.PDF;
            } else if ("ppt".equalsIgnoreCase(temp)) {
                result = FileType.PPT;
            } else if ("pptx".equalsIgnoreCase(temp)) {
                result = FileType.PPTX;
            } else if ("rar".equalsIgnoreCase(temp)) {
                result = FileType.RAR;
            } else if ("txt".equalsIgnoreCase(temp)) {
                result = FileType.TXT;
            } else if ("xls".equalsIgnoreCase(temp)) {
                result = FileType.XLS;
            } else if ("xlsx".equalsIgnoreCase(temp)) {
                result = FileType.XLSX;
            } else if ("xml".equalsIgnoreCase(temp)) {
                result = FileType.XML;
            } else if ("xsl".equalsIgnoreCase(temp)) {
                result = FileType.XSL;
            } else if ("js".equalsIgnoreCase(temp)) {
                result = FileType.JS;
            } else if ("php".equalsIgnoreCase(temp)) {
                result = FileType.PHP;
            } else if ("m".equalsIgnoreCase(temp)) {
                result = FileType.M;
            } else if ("h".equalsIgnoreCase(temp)) {
                result = FileType.H;
            } else if ("java".equalsIgnoreCase(temp)) {
                result = FileType.JAVA;
            } else if ("zip".equalsIgnoreCase(temp)) {
                result = FileType.ZIP;
            } else if ("ico".equalsIgnoreCase(temp) ||
                       "jpg".equalsIgnoreCase(temp) ||
                       "bmp".equalsIgnoreCase(temp) ||
                       "gif".equalsIgnoreCase(temp) ||
                       "jpeg".equalsIgnoreCase(temp) ||
                       "png".equalsIgnoreCase(temp) ||
                       "bmp".equalsIgnoreCase(temp) ||
                       "pcx".equalsIgnoreCase(temp) ||
                       "tiff".equalsIgnoreCase(temp) ||
                       "tga".equalsIgnoreCase(temp) ||
                       "exif".equalsIgnoreCase(temp) ||
                       "fpx".equalsIgnoreCase(temp) ||
                       "svg".equalsIgnoreCase(temp) ||
                       "cdr".equalsIgnoreCase(temp) ||
                       "pcd".equalsIgnoreCase(temp) ||
                       "dxf".equalsIgnoreCase(temp) ||
                       "ufo".equalsIgnoreCase(temp) ||
                       "eps".equalsIgnoreCase(temp) ||
                       "ai".equalsIgnoreCase(temp) ||
                       "raw".equalsIgnoreCase(temp) ||
                       "hdri".equalsIgnoreCase(temp) ||
                       "tif".equalsIgnoreCase(temp)) {
                // Every image extension in the list above collapses into the single PICTURE
                // constant, so callers cannot tell a jpg from a png by FileType alone.
                result = FileType.PICTURE;
            } else {
                // Everything not listed ends here, including gz, tar and the empty extension left
                // after a trailing dot.
                result = FileType.OTHER;
            }
        }

        return result;
    }

    /**
     * Sorts a FileType into a Category using explicit membership lists. The seventeen types in the
     * first test are documents. ZIP, RAR and APK are packages; ASF, M4A, MMM, MP2, MP2V, MP3 and
     * MPEG are audio; MOV, AVI and MP4 are video; PICTURE is a picture. A null argument matches no
     * comparison and falls through to TYPE_OTHER, as does any constant added to FileType without
     * also being added to a list here.
     */
    public static Category getCategory(FileType fileType) {
        Category result;

        // Identity comparison is enough because enum constants are singletons, and == cannot throw
        // when fileType is null.
        if (fileType == FileType.PPT ||
                fileType == FileType.PPTX ||
                fileType == FileType.DOC ||
                fileType == FileType.DOCX ||
                fileType == FileType.XLS ||
                fileType == FileType.XLSX ||
                fileType == FileType.TXT ||
                fileType == FileType.HTML ||
                fileType == FileType.XML ||
                fileType == FileType.XSL ||
                fileType == FileType.DWG ||
                fileType == FileType.PDF ||
                fileType == FileType.JS ||
                fileType == FileType.PHP ||
                fileType == FileType.M ||
                fileType == FileType.H ||
                fileType == FileType.JAVA) {
            result = Category.TYPE_DOCUMENT;
        } else if (fileType == FileType.ZIP ||
                   fileType == FileType.RAR ||
                   fileType == FileType.APK) {
            // APK is grouped with the archive formats here, not kept on its own.
            result = Category.TYPE_COMPRESSED_PACKAGE;
        } else if (fileType == FileType.ASF ||
                   fileType == FileType.M4A ||
                   fileType == FileType.MMM ||
                   fileType == FileType.MP2 ||
                   fileType == FileType.MP2V ||
                   fileType == FileType.MP3 ||
                   fileType == FileType.MPEG) {
            // MPEG lands in audio, while MP4 is tested separately below and counts as video.
            result = Category.TYPE_AUDIO;
        } else if (fileType == FileType.MOV ||
                   fileType == FileType.AVI ||
                   fileType == FileType.MP4) {
            result = Category.TYPE_VEDIO;
        } else if (fileType == FileType.PICTURE) {
            result = Category.TYPE_PIC;
        } else if (fileType == FileType.OTHER) {
            result = Category.TYPE_OTHER;
        } else {
            // The OTHER branch above and this else give the same result. This else is also where a
            // null fileType ends up.
            result = Category.TYPE_OTHER;
        }

        return result;
    }

    /**
     * Does extension parsing and grouping in one call. For example, 'clip.MOV' gives MOV and then
     * TYPE_VEDIO, and an empty name gives OTHER and then TYPE_OTHER.
     */
    public static Category getCategory(String fileName) {
        return getCategory(getFileType(fileName));
    }

    /**
     * Builds the label text and color for a mail attachment. The text is 'Other' or the
     * upper-cased extension of mailAttachmentInfo.name; the name passed as fileName is not used
     * for this. The color and span depend on the extension group, the theme mode and whether the
     * local copy exists, and backgroundResID depends on the group and the existence test. fileName
     * only feeds the path built by Util.uniqueAttachmentName. mailAttachmentInfo must not be null,
     * because its fields are read before any check.
     */
    public static TextPaintWrapper initImageType(String fileName, MailAttachmentInfo mailAttachmentInfo) {
        TextPaintWrapper textPaintWrapper = new TextPaintWrapper();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // Builds the local path from fileName plus the attachment's name, messageID and
        // attachmentID. Below, this path is only tested with exists(), so the result depends on
        // whether the file is present on disk at call time.
        File File = new File(Util.uniqueAttachmentName(fileName, mailAttachmentInfo.name,
                mailAttachmentInfo.messageID, mailAttachmentInfo.attachmentID));

        // An unnamed attachment gets the label 'Other' with the fallback ids, chosen by the
        // existence test in the same way as the dotless and unknown-extension branches further
        // down.
        if (StringUtils.isNullOrEmpty(mailAttachmentInfo.name)) {

            ssb.append("Other");
            int color;
            // When the file exists, the id is picked directly from the themeMode == NIGHT test.
            // When it is missing, the non-NIGHT id is passed through themeMode.getId instead.
            if (File.exists()) {
                if (GlobalField.themeMode == ThemeMode.NIGHT) {
                    color = PelvaraOAApplication.getInstance().getResources().getColor(2131361953);
                }else {
                    color = PelvaraOAApplication.getInstance().getResources().getColor(2131361954);
                }
                // The span repeats the same id choice as color, so the two stay in step; a change
                // to one must be made to the other.
                ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                        PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                        PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                        ssb.length(), 0);
            } else {
                color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361954));
                ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                        .getColor(GlobalField.themeMode.getId(2131361954))), 0,
                        ssb.length(), 0);
            }
            // Every branch of this method sets color, charSequence and backgroundResID, so callers
            // can read all three fields whichever case applied.
            textPaintWrapper.color = color;
            textPaintWrapper.charSequence = ssb;
            // The file's existence is checked again here. An existing file gets the first id and a
            // missing one the second, each passed through themeMode.getId.
            textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838157) : GlobalField.themeMode.getId(2130838158);
        } else {
            // The extension is read from the attachment's name, not from the path built from
            // fileName above.
            int fileNameMarkIndex = mailAttachmentInfo.name.lastIndexOf(".");

            // A name with no dot gets the same 'Other' label and ids as the unnamed case.
            if (-1 == fileNameMarkIndex) {
                ssb.append("Other");
                int color;
                if (File.exists()) {
                    if (GlobalField.themeMode == ThemeMode.NIGHT) {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(2131361953);
                    }else {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(2131361954);
                    }
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                            ssb.length(), 0);
                } else {
                    color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361954));
                    ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                            .getColor(GlobalField.themeMode.getId(2131361954))), 0,
                            ssb.length(), 0);
                }
                textPaintWrapper.color = color;
                textPaintWrapper.charSequence = ssb;
                textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838157) : GlobalField.themeMode.getId(2130838158);
            } else {
                // Takes the text after the last dot, so 'Q3.Report.xlsx' gives 'xlsx'. A trailing
                // dot gives an empty string, which matches no group and reaches the final else
                // with an empty label and a zero-length span.
                String typeName = mailAttachmentInfo.name.substring(fileNameMarkIndex + 1);

                // Locale.US makes upper-casing independent of the device locale, so 'pdf' always
                // shows as 'PDF'.
                ssb.append(typeName.toUpperCase(Locale.US));

                // video
                if ("asf".equalsIgnoreCase(typeName) ||
                        "avi".equalsIgnoreCase(typeName) ||
                        "mmm".equalsIgnoreCase(typeName) ||
                        "mov".equalsIgnoreCase(typeName) ||
                        "mp4".equalsIgnoreCase(typeName)) {
                    // Video group. These extension lists are separate from getFileType and
                    // getCategory, so changing one set does not change the other. For example, mmm
                    // counts as video here but as audio in getCategory.
                    int color;
                    if (File.exists()) {
                        if (GlobalField.themeMode == ThemeMode.NIGHT) {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361974);
                        }else {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361975);
                        }
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361974) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361975)), 0,
                                ssb.length(), 0);
                    } else {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361975));
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361975))), 0,
                                ssb.length(), 0);
                    }
                    textPaintWrapper.color = color;
                    textPaintWrapper.charSequence = ssb;
                    // For video, one id is used when the file exists and the other when it does
                    // not, both passed through themeMode.getId.
                    textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838160) : GlobalField.themeMode.getId(2130838161);
                // document
                } else if ("doc".equalsIgnoreCase(typeName) ||
                        "docx".equalsIgnoreCase(typeName) ||
                        "html".equalsIgnoreCase(typeName) ||
                        "ppt".equalsIgnoreCase(typeName) ||
                        "pptx".equalsIgnoreCase(typeName) ||
                        "xls".equalsIgnoreCase(typeName) ||
                        "xlsx".equalsIgnoreCase(typeName) ||
                        "pdf".equalsIgnoreCase(typeName) ||
                        "xml".equalsIgnoreCase(typeName) ||
                        "xsl".equalsIgnoreCase(typeName) ||
                        "txt".equalsIgnoreCase(typeName) ||
                        "js".equalsIgnoreCase(typeName) ||
                        "php".equalsIgnoreCase(typeName) ||
                        "m".equalsIgnoreCase(typeName) ||
                        "h".equalsIgnoreCase(typeName) ||
                        "java".equalsIgnoreCase(typeName)) {
                    // Document group. Unlike getCategory, this list leaves out dwg, so a dwg
                    // attachment shows 'DWG' with the fallback ids.
                    int color;
                    if (File.exists()) {
                        if (GlobalField.themeMode == ThemeMode.NIGHT) {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361944);
                        }else {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361945);
                        }
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361944) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361945)), 0,
                                ssb.length(), 0);
                    } else {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361945));
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361945))), 0,
                                ssb.length(), 0);
                    }
                    textPaintWrapper.color = color;
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838153) : GlobalField.themeMode.getId(2130838154);
                // audio
                } else if ("mp2".equalsIgnoreCase(typeName) ||
                        "mp2v".equalsIgnoreCase(typeName) ||
                        "mp3".equalsIgnoreCase(typeName)) {
                    // The audio group here is narrower than getCategory's. asf and mmm were
                    // already taken by the video list, and m4a and mpeg match no group, so they
                    // get the fallback ids.
                    int color;
                    if (File.exists()) {
                        if (GlobalField.themeMode == ThemeMode.NIGHT) {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361941);
                        }else {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361942);
                        }
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361941) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361942)), 0,
                                ssb.length(), 0);
                    } else {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361942));
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361942))), 0,
                                ssb.length(), 0);
                    }
                    textPaintWrapper.color = color;
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838142) : GlobalField.themeMode.getId(2130838143);
                // compressed package
                } else if ("tar".equalsIgnoreCase(typeName) ||
                        "gz".equalsIgnoreCase(typeName) ||
                        "zip".equalsIgnoreCase(typeName) ||
                        "rar".equalsIgnoreCase(typeName) ||
                        "apk".equalsIgnoreCase(typeName)) {
                    // Package group. tar and gz are recognised only here; the two File-based
                    // builders and getFileType do not match them.
                    int color;
                    if (File.exists()) {
                        if (GlobalField.themeMode == ThemeMode.NIGHT) {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361977);
                        }else {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361978);
                        }
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361977) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361978)), 0,
                                ssb.length(), 0);
                    } else {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361978));
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361978))), 0,
                                ssb.length(), 0);
                    }
                    textPaintWrapper.color = color;
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838162) : GlobalField.themeMode.getId(2130838163);
                } else {
                    // Fallback for any other extension, including an empty one. The missing-file
                    // case is tested first here, but each case gets the same ids as the 'Other'
                    // branches above.
                    int color;
                    if (!File.exists()) {
                        color = PelvaraOAApplication.getInstance().getResources().getColor(GlobalField.themeMode.getId(2131361954));
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361954))), 0,
                                ssb.length(), 0);
                    } else {
                        if (GlobalField.themeMode == ThemeMode.NIGHT) {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361953);
                        }else {
                            color = PelvaraOAApplication.getInstance().getResources().getColor(2131361954);
                        }
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                                ssb.length(), 0);
                    }
                    textPaintWrapper.color = color;
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = File.exists() ? GlobalField.themeMode.getId(2130838157) : GlobalField.themeMode.getId(2130838158);
                }
            }
        }

        return textPaintWrapper;
    }

    /**
     * Label builder that works only from file.getName() and never checks whether the file exists,
     * so each group uses the ids that initImageType(File) uses for an existing file. It sets
     * charSequence and backgroundResID but never color, which keeps whatever value a new
     * TextPaintWrapper starts with. file must not be null.
     */
    public static TextPaintWrapper initImageTypeAsDownload(File file) {
        TextPaintWrapper textPaintWrapper = new TextPaintWrapper();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // getName returns only the last path segment, so an empty path gives an empty name and
        // takes the 'Other' branch.
        String fileName = file.getName();

        if (StringUtils.isNullOrEmpty(fileName)) {

            // An empty name gets 'Other', with a color id chosen only by the themeMode == NIGHT
            // test.
            ssb.append("Other");
            ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                    PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                    PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                    ssb.length(), 0);

            textPaintWrapper.charSequence = ssb;
            // This id is stored as it stands, while the branches below pass their ids through
            // themeMode.getId.
            textPaintWrapper.backgroundResID = 2130838157;
        } else {
            int fileNameMarkIndex = fileName.lastIndexOf(".");

            // A dotless name such as 'README' gets the same 'Other' text and fallback color as an
            // empty name.
            if (-1 == fileNameMarkIndex) {
                ssb.append("Other");
                ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                        PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                        PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                        ssb.length(), 0);

                textPaintWrapper.charSequence = ssb;
                textPaintWrapper.backgroundResID = GlobalField.themeMode.getId(2130838157);
            } else {
                // For 'song.Mp3', lastIndexOf gives 4, so typeName is 'Mp3'. That matches the
                // audio list case-insensitively and shows as 'MP3'.
                String typeName = fileName.substring(fileNameMarkIndex + 1);

                ssb.append(typeName.toUpperCase(Locale.US));

                // video
                if ("asf".equalsIgnoreCase(typeName) ||
                        "avi".equalsIgnoreCase(typeName) ||
                        "mmm".equalsIgnoreCase(typeName) ||
                        "mov".equalsIgnoreCase(typeName) ||
                        "mp4".equalsIgnoreCase(typeName)) {
                    // Each extension group in this method follows one pattern: a span whose id
                    // depends only on themeMode == NIGHT, then a backgroundResID taken from
                    // themeMode.getId.
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361974) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361975)), 0,
                            ssb.length(), 0);
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = GlobalField.themeMode.getId(2130838160);
                // document
                } else if ("doc".equalsIgnoreCase(typeName) ||
                        "docx".equalsIgnoreCase(typeName) ||
                        "html".equalsIgnoreCase(typeName) ||
                        "ppt".equalsIgnoreCase(typeName) ||
                        "pptx".equalsIgnoreCase(typeName) ||
                        "xls".equalsIgnoreCase(typeName) ||
                        "xlsx".equalsIgnoreCase(typeName) ||
                        "pdf".equalsIgnoreCase(typeName) ||
                        "xml".equalsIgnoreCase(typeName) ||
                        "xsl".equalsIgnoreCase(typeName) ||
                        "txt".equalsIgnoreCase(typeName)) {
                    // This document list omits js, php, m, h and java, so those extensions reach
                    // the final else and keep their own upper-cased text.
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361944) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361945)), 0,
                            ssb.length(), 0);
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = GlobalField.themeMode.getId(2130838153);
                // audio
                } else if ("mp2".equalsIgnoreCase(typeName) ||
                        "mp2v".equalsIgnoreCase(typeName) ||
                        "mp3".equalsIgnoreCase(typeName)) {
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361941) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361942)), 0,
                            ssb.length(), 0);
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = GlobalField.themeMode.getId(2130838142);
                // compressed package
                } else if ("zip".equalsIgnoreCase(typeName) ||
                        "rar".equalsIgnoreCase(typeName) ||
                        "apk".equalsIgnoreCase(typeName)) {
                    // Only zip, rar and apk count as packages here.
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361977) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361978)), 0,
                            ssb.length(), 0);
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = GlobalField.themeMode.getId(2130838162);
                } else {
                    // Unknown extensions get the same ids as the 'Other' label, but the text shows
                    // the extension itself; for example, 'plan.dwg' shows 'DWG'.
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                            ssb.length(), 0);
                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = GlobalField.themeMode.getId(2130838157);
                }
            }
        }

        return textPaintWrapper;
    }

    /**
     * Uses the same extension lists as initImageTypeAsDownload, but every branch also tests
     * file.exists(). A missing file gets the non-NIGHT color id through themeMode.getId and the
     * second background id. An existing file gets the NIGHT test and the first id. Like the
     * download variant, it never sets color. file must not be null; the only thing this method
     * does with it beyond reading its name is the existence check.
     */
    public static TextPaintWrapper initImageType(File file) {
        TextPaintWrapper textPaintWrapper = new TextPaintWrapper();
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        String fileName = file.getName();

        if (StringUtils.isNullOrEmpty(fileName)) {

            ssb.append("Other");
            // The missing-file case is tested first here, the reverse of the attachment overload,
            // but each case gets the same span id.
            if (!file.exists()) {
                ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                        .getColor(GlobalField.themeMode.getId(2131361954))), 0,
                        ssb.length(), 0);
            } else {
                ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                        PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                        PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                        ssb.length(), 0);
            }

            textPaintWrapper.charSequence = ssb;
            // Both ids here are stored without themeMode.getId, while the dotless branch below
            // passes them through it.
            textPaintWrapper.backgroundResID = file.exists() ? 2130838157 : 2130838158;
        } else {
            int fileNameMarkIndex = fileName.lastIndexOf(".");

            // A dotless name gets the same 'Other' text as an empty name, with ids chosen by the
            // same existence test.
            if (-1 == fileNameMarkIndex) {
                ssb.append("Other");

                if (!file.exists()) {
                    ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                            .getColor(GlobalField.themeMode.getId(2131361954))), 0,
                            ssb.length(), 0);
                } else {
                    ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                            PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                            ssb.length(), 0);
                }

                textPaintWrapper.charSequence = ssb;
                textPaintWrapper.backgroundResID = file.exists() ? GlobalField.themeMode.getId(2130838157) : GlobalField.themeMode.getId(2130838158);
            } else {
                // The extension comes from the on-disk name. 'a.tar.gz' gives 'gz', which matches
                // no list here, so it falls back and shows 'GZ'.
                String typeName = fileName.substring(fileNameMarkIndex + 1);

                ssb.append(typeName.toUpperCase(Locale.US));

                // video
                if ("asf".equalsIgnoreCase(typeName) ||
                        "avi".equalsIgnoreCase(typeName) ||
                        "mmm".equalsIgnoreCase(typeName) ||
                        "mov".equalsIgnoreCase(typeName) ||
                        "mp4".equalsIgnoreCase(typeName)) {

                    // From here on, each group repeats one shape: the span color depends on
                    // existence and theme, and then backgroundResID comes from another exists()
                    // call.
                    if (!file.exists()) {
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361975))), 0,
                                ssb.length(), 0);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361974) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361975)), 0,
                                ssb.length(), 0);
                    }

                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = file.exists() ? GlobalField.themeMode.getId(2130838160) : GlobalField.themeMode.getId(2130838161);
                // document
                } else if ("doc".equalsIgnoreCase(typeName) ||
                        "docx".equalsIgnoreCase(typeName) ||
                        "html".equalsIgnoreCase(typeName) ||
                        "ppt".equalsIgnoreCase(typeName) ||
                        "pptx".equalsIgnoreCase(typeName) ||
                        "xls".equalsIgnoreCase(typeName) ||
                        "xlsx".equalsIgnoreCase(typeName) ||
                        "pdf".equalsIgnoreCase(typeName) ||
                        "xml".equalsIgnoreCase(typeName) ||
                        "xsl".equalsIgnoreCase(typeName) ||
                        "txt".equalsIgnoreCase(typeName)) {

                    // This document group has no js, php, m, h or java, so those extensions take
                    // the fallback at the end.
                    if (!file.exists()) {
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361945))), 0,
                                ssb.length(), 0);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361944) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361945)), 0,
                                ssb.length(), 0);
                    }

                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = file.exists() ? GlobalField.themeMode.getId(2130838153) : GlobalField.themeMode.getId(2130838154);
                // audio
                } else if ("mp2".equalsIgnoreCase(typeName) ||
                        "mp2v".equalsIgnoreCase(typeName) ||
                        "mp3".equalsIgnoreCase(typeName)) {

                    // Audio covers only mp2, mp2v and mp3. mp4 was already matched as video above,
                    // and m4a falls back.
                    if (!file.exists()) {
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361942))), 0,
                                ssb.length(), 0);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361941) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361942)), 0,
                                ssb.length(), 0);
                    }

                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = file.exists() ? GlobalField.themeMode.getId(2130838142) : GlobalField.themeMode.getId(2130838143);
                // compressed package
                } else if ("zip".equalsIgnoreCase(typeName) ||
                        "rar".equalsIgnoreCase(typeName) ||
                        "apk".equalsIgnoreCase(typeName)) {

                    // Package group: zip, rar and apk only.
                    if (!file.exists()) {
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361978))), 0,
                                ssb.length(), 0);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361977) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361978)), 0,
                                ssb.length(), 0);
                    }

                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = file.exists() ? GlobalField.themeMode.getId(2130838162) : GlobalField.themeMode.getId(2130838163);
                } else {

                    // Fallback for every other extension, including the empty one left after a
                    // trailing dot.
                    if (!file.exists()) {
                        ssb.setSpan(new ForegroundColorSpan(PelvaraOAApplication.getInstance().getResources()
                                .getColor(GlobalField.themeMode.getId(2131361954))), 0,
                                ssb.length(), 0);
                    } else {
                        ssb.setSpan(new ForegroundColorSpan(GlobalField.themeMode == ThemeMode.NIGHT ?
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361953) :
                                PelvaraOAApplication.getInstance().getResources().getColor(2131361954)), 0,
                                ssb.length(), 0);
                    }

                    textPaintWrapper.charSequence = ssb;
                    textPaintWrapper.backgroundResID = file.exists() ? GlobalField.themeMode.getId(2130838157) : GlobalField.themeMode.getId(2130838158);
                }
            }
        }

        return textPaintWrapper;
    }
}
