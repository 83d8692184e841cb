package com.pelvara.lib.account.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.pelvara.lib.account.R;
import com.pelvara.lib.account.activity.SuccessfulApplicationInfoActivity;
import com.pelvara.lib.account.model.Profile;
import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.util.regex.Pattern;

public class AccountUtils {


    //校验密码长度和空格，返回提示文案 id，0 表示通过
    public static int validatePassword(String password) {
        int hintId = 0;
        // Length is checked before spaces, so an out-of-range password that also has a space
        // reports only the length hint. Both 8 and 20 characters pass, and a null password throws.
        if (password.length() < 8 || password.length() > 20) {
            hintId = R.string.hint_gule_5;
        }
        else if (password.contains(" ")) {
            hintId = R.string.hint_gule_1;
        }

        return hintId;
    }

    /**
     * Returns 0 to 4. For example, "Abc123!" scores 4: upper case, lower case, a digit, and '!'
     * from the special set.
     */
    public static int countCharacterTypes(String text) {
        int count = 0;

        // 检查是否包含大写字母
        if (hasUpperCase(text)) {
            count++;
        }

        // 检查是否包含小写字母
        if (hasLowerCase(text)) {
            count++;
        }

        // 检查是否包含数字
        if (hasDigit(text)) {
            count++;
        }

        // 检查是否包含特殊字符
        if (hasSpecialChar(text)) {
            count++;
        }

        return count;
    }

    private static boolean hasDigit(String text) {
        // \d matches only ASCII 0-9 here, because no Unicode flag is set.
        return text.matches(".*\\d.*");
    }

    private static boolean hasLowerCase(String text) {
        // Any character that changes when upper-cased counts as lower case, including non-ASCII
        // letters. Text without cased letters, such as "1234", counts as neither lower nor upper
        // case.
        return !text.equals(text.toUpperCase());
    }

    private static boolean hasSpecialChar(String text) {
        String specialChars = "~!@#$%^*()-+_=,.";
        // Only the listed symbols count. Pattern.quote keeps ^, - and . literal inside the
        // brackets, so they are not read as regex syntax.
        return text.matches(".*[" + Pattern.quote(specialChars) + "].*");
    }

    private static boolean hasUpperCase(String text) {
        return !text.equals(text.toLowerCase());
    }


    /**
     * 检查状态
     * 0未通过，跳转到审核中提示页面
     * 1已通过，返回 true
     * 2冻结
     */
    public static boolean checkAccountStatus(@NonNull Context context, @NonNull final Profile.ProfileBean loginUserInfo,
                                             @NonNull final Profile.CompanyBean company) {
        // Status 1 lets the caller proceed. Status 2 shows a frozen-account toast, and 0 opens the
        // pending-review screen. Any other value is logged, and every case except 1 yields false.
        switch (company.status) {
            case 1:
                return true;
            case 2:
                Toast.makeText(context, R.string.account_freezed, Toast.LENGTH_SHORT).show();
                return false;
            case 0:
                Intent intent = new Intent(context, SuccessfulApplicationInfoActivity.class);
                intent.putExtra("loginAccount", loginUserInfo.loginAccount);
                intent.putExtra("fullName", company.fullname);
                intent.putExtra("jobTitle", company.jobtitle);
                // company.organization must be non-null when the status is 0, or this line throws.
                intent.putExtra("organizationName", company.organization.fullname);
                intent.putExtra("organizationId", company.organization.id);

                context.startActivity(intent);
                return false;
            default:
                PelvaraLog.error("AccountUtil", "status error");
        }

        return false;
    }

    public static void openMainPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("wbg://main"));

        try {
            // Any exception from startActivity, not only a missing handler, is reported with a
            // toast.
            context.startActivity(intent);
        } catch (Exception e) {
            App.showToast("额哦，出了点问题，请重试");
            e.printStackTrace();
        }

    }

    public static void openWebPage(Context context, String title, String target) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode percent-encodes title and target, so an & or = inside them cannot split the
        // query. A target like "x?a=1&b=2" arrives as one url parameter.
        intent.setData(Uri.parse("wbg://webactivity?title=" + Uri.encode(title) + "&url=" + Uri.encode(target)));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            App.showToast("啊噢，出了点问题，请稍后再试～");
        }
    }

}
