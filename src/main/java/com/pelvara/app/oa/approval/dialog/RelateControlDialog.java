/*
 * Builds and shows an alert that names the link types an approval form must have and the ones
 * suggested for it, then passes the button choice to a RelateListener. Required names come first,
 * then suggested ones. Each list is joined by the ideographic comma, with the last separator
 * removed. When any type is required, only the go-link button is offered, so the dialog gives no
 * way to skip linking.
 */
package com.pelvara.app.oa.approval.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelvara.app.oa.associate.model.RelateControlModel;

import java.util.List;

public class RelateControlDialog {
    /**
     * Both lists must be non-null. Example: requires [A] and linkTypes [B, C] give the required
     * sentence ending in A, then a line suggesting B and C, then the line asking to pick link
     * targets and resubmit. With requires empty, the suggestion uses form-level wording and the
     * closing line instead asks whether to link.
     */
    public static void showRelateDialog(Context context, final List<RelateControlModel.Type> requires, final List<RelateControlModel.Type> linkTypes, final RelateListener relateListener) {
        StringBuilder builder = new StringBuilder();
        boolean noRequire = true;
        if (!requires.isEmpty()) {
            noRequire = false;
            builder.append("此表单提交必须关联");
            for (int i = 0; i < requires.size(); i++) {
                builder.append(requires.get(i).name+ "、");
            }
            // Drops the separator after the last name. The list is non-empty here, so there is
            // always one to drop.
            builder.deleteCharAt(builder.length() - 1);
            builder.append("，");
        }
        // This default closing line stays only when something is required. Otherwise the
        // suggestion branch replaces it.
        String chooseText = "\n请选择关联对象后再次提交审批";
        if (!linkTypes.isEmpty()) {
            if (requires.isEmpty()) {
                builder.append("\n此表单提交建议关联");
                chooseText = "\n请选择是否关联";
            } else {
                builder.append("\n建议关联");
            }
            for (int i = 0; i < linkTypes.size(); i++) {
                builder.append(linkTypes.get(i).name + "、");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("，");
        }
        builder.append(chooseText);
        AlertDialog.Builder dialogBuilder  = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(builder.toString());
        dialogBuilder.setPositiveButton("去关联", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (relateListener != null) {
                    relateListener.onRelate();
                }
            }
        });
        // The negative button exists only when nothing is required, which leaves the positive
        // button as the sole choice otherwise.
        if (noRequire) {
            dialogBuilder.setNegativeButton("不关联", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (relateListener != null) {
                        relateListener.onNoRelate();
                    }
                }
            });
        }
        dialogBuilder.create()
                .show();

    }

    public interface RelateListener {
        void onRelate();
        void onNoRelate();
    }
}
