/*
 * Shows each AuthorityGroup as a row with two texts: the access text built from the group's
 * authorities, and a scope text that shows role names or group info depending on showRoles. Taps
 * on either text, and long presses, go to listeners the host sets. They pass the group's index in
 * the list at the time of the click, not the position it was bound at. Set showRoles before
 * holders are created, because each holder reads it once to relabel its scope prefix. Role names
 * also need setRoleOptions.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.modify.create;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvara.app.oa.R;
import com.pelvara.app.oa.networkdisk.client.base.BaseRecyclerAdapter;
import com.pelvara.app.oa.networkdisk.model.Access;
import com.pelvara.app.oa.networkdisk.model.AuthorityGroup;
import com.pelvara.app.oa.projects.model.MutiSelectModel;
import com.pelvara.design.OnSingleClickListener;
import com.pelvara.lib.sdk.log.PelvaraLog;

import java.util.List;

public class AuthorityGroupAdapter extends BaseRecyclerAdapter<AuthorityGroup, AuthorityGroupAdapter.ViewHolder> {

    private OnAuthorityItemClickListener authorityItemClickListener;
    private OnScopeItemClickListener scopeItemClickListener;
    /**
     * Chooses role display over group display for the scope text. It is also passed to
     * Access.buildAccessString, and each new ViewHolder reads it.
     */
    private boolean showRoles;

    /**
     * Options used to turn a group's roles into text. While this is null, roles mode leaves the
     * scope text blank.
     */
    private List<MutiSelectModel> roleOptions;

    public interface OnAuthorityItemClickListener {
        void onAuthorityItemClick(View view, int position);
    }

    public interface OnScopeItemClickListener {
        void onScopeItemClick(View view, int position);
    }

    public AuthorityGroupAdapter(Context context, List<AuthorityGroup> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A position past the end of the list is logged and skipped instead of letting items.get
        // throw.
        if (position > items.size() - 1) {
            PelvaraLog.info("tag", "index out of bound, position: %d, list size: %d", position, items.size());
            return;
        } else {
            PelvaraLog.log("tag", "position: %d, list size: %d", position, items.size());
        }
        final AuthorityGroup group = items.get(position);
        holder.accessText.setText(Access.buildAccessString(group.getAuthorities(), showRoles));

        if (showRoles) {
            // In roles mode the scope text is only filled when both roleOptions and the group's roles
            // are non-null. Otherwise the view is left empty.
            holder.scopeText.setText("");
            if (roleOptions != null) {
                if (group.getRoles() != null) {
                    holder.scopeText.setText(MutiSelectModel.genRolesString(roleOptions, group.getRoles()));
                }
            }
        } else {
            holder.scopeText.setText(group.getGroupsInfo());
        }

        holder.accessText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (authorityItemClickListener != null) {
                    // indexOf finds the group again when it is clicked, so the index stays right
                    // after earlier rows have been removed. It is -1 if the group is no longer in
                    // the list.
                    authorityItemClickListener.onAuthorityItemClick(holder.accessText, items.indexOf(group));
                }
            }
        });

        holder.scopeText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (scopeItemClickListener != null) {
                    scopeItemClickListener.onScopeItemClick(holder.accessText, items.indexOf(group));
                }
            }
        });

        holder.accessText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, items.indexOf(group));
                }
                // Returning true consumes the long press, so no ordinary click fires after it.
                return true;
            }
        });
        holder.scopeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemLongClick(v, items.indexOf(group));
                }
                return true;
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View view = LayoutInflater.from(context).inflate(R.layout.folder_access_group_item, viewGroup, false);
        // The holder gets the mode as it is at creation time. Later calls to setShowRoles do not
        // relabel holders that already exist.
        return new ViewHolder(view, showRoles);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView accessText;
        public TextView scopeText;
        public TextView scopePrefix;

        public ViewHolder(View itemView, boolean rolesMode) {
            super(itemView);
            accessText = itemView.findViewById(R.id.access_content);
            scopeText = itemView.findViewById(R.id.scope);
            scopePrefix = itemView.findViewById(R.id.scope_pre);
            // Only roles mode changes the prefix. In group mode the layout's own text stays.
            if(rolesMode) {
                scopePrefix.setText(R.string.project_role);
            }
        }

    }

    public void setShowRoles(boolean rolesModule) {
        this.showRoles = rolesModule;
    }

    public void setAuthorityItemClickListener(OnAuthorityItemClickListener authorityItemClickListener) {
        this.authorityItemClickListener = authorityItemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    public void setScopeItemClickListener(OnScopeItemClickListener scopeItemClickListener) {
        this.scopeItemClickListener = scopeItemClickListener;
    }

    public void setRoleOptions(List<MutiSelectModel> roleOptions) {
        this.roleOptions = roleOptions;
    }
}
