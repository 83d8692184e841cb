/*
 * Lets the user browse an organization tree one level at a time, each level shown in a cached
 * fragment, and in checkable mode gather contacts or departments into a selection handed back to
 * the caller. The static start methods pack the root organization and mode flags into an Intent,
 * and onCreate reads them back, builds the views and shows the root level. The fragment and
 * breadcrumb callbacks below swap the shown level, rebuild the breadcrumb in
 * onOrganizationChanged, and toggle entries in selectedContacts while keeping the strip of
 * selected views in step. A selection leaves through the confirm view's result, an EventBus event,
 * or a nested screen's result relayed in onActivityResult.
 */
package com.pelvara.oa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvara.oa.adapter.CheckableItemListener;
import com.pelvara.oa.app.AppContext;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dialog.MessageConfirmDialog;
import com.pelvara.oa.fragment.ContactNavigationCheckableFragment;
import com.pelvara.oa.fragment.ContactNavigationFragment;
import com.pelvara.oa.fragment.OnNavigationActionListener;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.event.EventBus;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.sdk.image.loader.ImageLoader;
import com.pelvara.oa.util.ImageNameHelper;
import com.pelvara.oa.views.DepNavView;
import com.pelvara.oa.views.NavOnClickListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements all four listener interfaces so the confirm view, the breadcrumb view and the
 * fragments call back into this one activity.
 */
public class DepartmentNavigationFragmentActivity
        extends YXActivity
        implements android.view.View.OnClickListener, CheckableItemListener, OnNavigationActionListener,
                   NavOnClickListener
{

    /**
     * Organization passed in the Intent under "organization"; onCreate throws if it is absent.
     */
    protected Organization rootOrganization;
    /**
     * Level now shown; starts at the root and is replaced in onOrganizationChanged, and it drives
     * the title and the nav icon.
     */
    protected Organization currentOrganization;
    protected List<Object> items;
    protected ImageView navIcon;
    protected View selectionBar;
    protected String intentKey;
    /**
     * When true, checking a department posts a pick event and closes the screen instead of
     * toggling it, and the selection bar stays hidden.
     */
    protected boolean singleSelect = false;
    /**
     * Passed to checkable fragments, and makes onOrganizationOpened skip departments that have no
     * child organizations.
     */
    protected boolean departmentOnly = false;
    protected int intentType = 0;
    protected Button confirmButton;
    protected DepNavView navView;
    /**
     * Breadcrumb entries from the contacts root entry down to the current level, rebuilt on every
     * level change.
     */
    protected List<Organization> navOrganizations;
    protected EditText searchBox;
    protected BitmapDisplayerImpl avatarDisplayer;
    protected DisplayImageOptions departmentAvatarOptions;
    protected DisplayImageOptions userAvatarOptions;
    /**
     * Chooses the checkable fragment type and hides the nav icon; several casts to
     * ContactNavigationCheckableFragment rely on it.
     */
    protected boolean checkable = false;
    /**
     * When true a contact tap transmits to that contact instead of opening its detail screen.
     */
    protected boolean forTransmit = false;
    /**
     * Running selection; it is replaced wholesale from Intent extras or nested results, so the
     * selected views must be rebuilt after each replacement.
     */
    ArrayList<ContactsModel> selectedContacts = new ArrayList<ContactsModel>();
    /**
     * Cleared when the screen closes by handing a selection back.
     */
    boolean cancelOnFinish = true;
    /**
     * Posts delayed scrolls on the thread that created the activity.
     */
    protected Handler handler = new Handler();
    protected BroadcastReceiver refreshReceiver = new DepartmentRefreshReceiver(this);
    HorizontalScrollView navScroll;
    HorizontalScrollView selectedScroll;
    LinearLayout selectedContainer;
    private TextView confirmText;
    private Fragment currentFragment;
    private FragmentTransaction fragmentTransaction;
    private View.OnClickListener selectedItemClickListener = new DepartmentSelectedItemClickListener(this);

    public final ArrayList<ContactsModel> getSelectedContacts()
    {
        return selectedContacts;
    }

    /**
     * The context is cast to Activity, so it must be one; the result comes back under request code
     * 0.
     */
    public static void start(Context context, Organization organization)
    {
        Intent intent = new Intent(context, DepartmentNavigationFragmentActivity.class);
        intent.putExtra("organization", organization);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    /**
     * Same as start, but the screen opens in transmit mode, where contact taps forward instead of
     * opening details.
     */
    public static void startForTransmit(Context context, Organization organization)
    {
        Intent intent = new Intent(context, DepartmentNavigationFragmentActivity.class);
        intent.putExtra("organization", organization);
        intent.putExtra("isForTransmit", true);
        ((Activity)context).startActivityForResult(intent, 0);
    }

    /**
     * The list is cast to ArrayList so it can travel as a Serializable extra; any other List type
     * throws ClassCastException here.
     */
    public static void startForSelection(Context context, Organization organization, List<ContactsModel> list)
    {
        Intent intent = new Intent(context, DepartmentNavigationFragmentActivity.class);
        intent.putExtra("organization", organization);
        intent.putExtra("selectedContacts", (ArrayList)list);
        intent.putExtra("checkable", true);
        ((Activity)context).startActivityForResult(intent, 4000);
    }

    /**
     * The intent key also makes the confirm view post a ContactsSelectedEvent carrying that key.
     */
    public static void startForSelection(Context context, Organization organization, List<ContactsModel> list, String intentKey)
    {
        Intent intent = new Intent(context, DepartmentNavigationFragmentActivity.class);
        intent.putExtra("organization", organization);
        intent.putExtra("selectedContacts", (ArrayList)list);
        intent.putExtra("checkable", true);
        intent.putExtra("_intent_key", intentKey);
        ((Activity)context).startActivityForResult(intent, 4000);
    }

    /**
     * Opens in checkable, department-only mode with intent type 2. singleSelect switches to single
     * selection.
     */
    public static void startForDepartmentSelection(Context context, Organization organization, List<ContactsModel> list, String intentKey, boolean singleSelect)
    {
        Intent intent = new Intent(context, DepartmentNavigationFragmentActivity.class);
        intent.putExtra("organization", organization);
        intent.putExtra("selectedContacts", (ArrayList)list);
        intent.putExtra("checkable", true);
        intent.putExtra("_intent_key", intentKey);
        intent.putExtra("_intent_single_flag", singleSelect);
        intent.putExtra("_department_only", true);
        intent.putExtra("_intent_type", 2);
        ((Activity)context).startActivityForResult(intent, 4000);
    }

    /**
     * Handles three results: a nested screen returning an edited selection, a close request, and a
     * final selection to relay upward.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1002 with result 1003 replaces the selection, then refreshes the checkable
        // fragment and the strip; this cast assumes checkable mode.
        if(requestCode == 1002 && resultCode == 1003 && data.getExtras() != null)
        {
            ArrayList arraylist = (ArrayList)data.getSerializableExtra("selectedContacts");
            selectedContacts = arraylist;
            ((ContactNavigationCheckableFragment)currentFragment).refreshSelection();
            refreshSelectedViews();
        }
        // Result 3 on request 0 closes this screen as well; every other result first refreshes the
        // confirm text.
        if(requestCode == 0 && resultCode == 3)
        {
            finish();
        } else
        {
            updateConfirmText();
            // Result 501 carries a final selection: an empty list shows a toast and keeps the
            // screen open, otherwise it is passed up with result 200.
            if(resultCode == 501)
            {
                ArrayList picked = (ArrayList)data.getSerializableExtra("selectedContacts");
                selectedContacts = picked;
                if(picked.size() == 0)
                {
                    showToast(0x7f080315);
                    return;
                }
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("selectedContacts", selectedContacts);
                result.putExtras(bundle);
                setResult(200, result);
                cancelOnFinish = false;
                finish();
            }
        }
    }

    /**
     * Intent extras are read before super.onCreate, so the mode flags are already set when the
     * views are built.
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        EventBus.getDefault().register(this);
        if(!getIntent().hasExtra("organization"))
            throw new IllegalArgumentException();
        rootOrganization = (Organization)getIntent().getSerializableExtra("organization");
        currentOrganization = rootOrganization;
        // Selected contacts are taken only when the extra exists; otherwise the empty list from
        // the field initializer stays.
        checkable = getIntent().getBooleanExtra("checkable", false);
        if(getIntent().getExtras() != null && getIntent().hasExtra("selectedContacts"))
        {
            ArrayList arraylist = (ArrayList)getIntent().getSerializableExtra("selectedContacts");
            selectedContacts = arraylist;
        }
        if(getIntent().hasExtra("_intent_key"))
            intentKey = getIntent().getStringExtra("_intent_key");
        if(getIntent().hasExtra("_intent_single_flag"))
            singleSelect = getIntent().getBooleanExtra("_intent_single_flag", false);
        if(getIntent().hasExtra("_department_only"))
            departmentOnly = getIntent().getBooleanExtra("_department_only", false);
        // The fallback of 1 applies only when the key is present without an int value; a missing
        // key keeps 0.
        if(getIntent().hasExtra("_intent_type"))
            intentType = getIntent().getIntExtra("_intent_type", 1);
        if(getIntent().hasExtra("isForTransmit"))
            forTransmit = getIntent().getBooleanExtra("isForTransmit", false);
        navOrganizations = new ArrayList();
        super.onCreate(bundle);
        avatarDisplayer = new BitmapDisplayerImpl(DisplayShape.CIRCLE, DisplayAnim.NONE);
        // User and department avatars share the circular displayer and differ only in their
        // placeholder image.
        userAvatarOptions = (new DisplayImageOptions.Builder()).displayer(avatarDisplayer).showStubImage(0x7f020351).showImageForEmptyUri(0x7f020351).cacheInMemory().cacheOnDisc().bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
        departmentAvatarOptions = (new DisplayImageOptions.Builder()).displayer(avatarDisplayer).showStubImage(0x7f0200cd).showImageForEmptyUri(0x7f0200cd).cacheInMemory().cacheOnDisc().bitmapConfig(android.graphics.Bitmap.Config.RGB_565).build();
        setContentView(0x7f030092);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(refreshReceiver, new IntentFilter("com.pelvara.oa.action.refreshdepartmentlist"));
        items = new ArrayList();
        selectionBar = findViewById(0x7f0b033c);
        // Hidden by default; only multi-select checkable mode shows it below.
        selectionBar.setVisibility(View.GONE);
        searchBox = findViewById(0x7f0b033a);
        searchBox.setOnTouchListener(new DepartmentSearchTouchListener(this));
        selectedContainer = findViewById(0x7f0b033f);
        selectedScroll = findViewById(0x7f0b033d);
        confirmText = findViewById(0x7f0b033e);
        confirmText.setOnClickListener(this);
        showBackButton();
        touchBackButton(0x7f0800b2);
        setBackClickListener(new OrganizationLoadCallback(this));
        setRightVisibility(4);
        confirmButton = findViewById(0x7f0b0340);
        navIcon = findViewById(0x7f0b055a);
        setTitle(rootOrganization.getFullname());
        navIcon.setImageResource(0x7f020099);
        navIcon.setOnClickListener(new HomeIconClickListener(this));
        // Needs currentOrganization, which was set to the root a few lines above.
        updateNavIcon();
        navView = findViewById(0x7f0b0343);
        navScroll = findViewById(0x7f0b0342);
        if(checkable && !singleSelect)
        {
            selectionBar.setVisibility(View.VISIBLE);
            refreshSelectedViews();
        }
        // Shown with the forward animation; currentFragment is still null here, so nothing is
        // hidden.
        showOrganizationFragment(rootOrganization, true);
    }

    /**
     * The icon is hidden at the user's own organization or in checkable mode, and visible
     * everywhere else.
     */
    private void updateNavIcon()
    {
        if(currentOrganization.getOrganizationId().equals(YXUser.currentUser(this).getOrganizationId()) || checkable)
            navIcon.setVisibility(View.GONE);
        else
            navIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onNavItemClick(Organization organization)
    {
        // Tapping the level already shown does nothing.
        if(organization.getOrganizationId().equals(currentOrganization.getOrganizationId()))
            return;
        // "0" is the contacts root entry of the breadcrumb
        if(organization.getOrganizationId().equals("0"))
        {
            // In checkable mode the selection goes back with result 1, so the caller keeps what
            // was picked on the way.
            if(checkable)
            {
                Intent intent = new Intent();
                intent.putExtra("organization", organization);
                intent.putExtra("selectedContacts", selectedContacts);
                setResult(1, intent);
            }
            finish();
            return;
        } else
        {
            // Any other breadcrumb entry is shown with the backward animation, reusing its cached
            // fragment when one exists.
            showOrganizationFragment(organization, false);
            return;
        }
    }

    @Override
    public final void onOrganizationChanged(Organization organization)
    {
        currentOrganization = organization;
        updateNavIcon();
        // A level whose id equals its tenant id is the tenant root and gets a fixed title instead
        // of its name.
        if(organization.getOrganizationId().equals(organization.getTenantId()))
            setTitle(getString(0x7f080160));
        else
            setTitle(currentOrganization.getFullname());
        navOrganizations.clear();
        List list = navOrganizations;
        Organization organization1 = currentOrganization;
        ArrayList arraylist = new ArrayList();
        Object obj = organization1;
        // Walk up the parent chain to build the breadcrumb
        do
        {
            String s = ((Organization) (obj)).getParentId();
            String s1 = ((Organization) (obj)).getTenantId();
            if(s != null)
            {
                if(!s.equals(s1))
                {
                    obj = OrganizationModel.getInstance(this).queryOrganization(s);
                    if(obj != null)
                        arraylist.add(obj);
                } else
                {
                    obj = new Organization();
                    ((Organization) (obj)).setOrganizationId(YXUser.currentUser(this).getOrganizationId());
                    ((Organization) (obj)).setTenantId(YXUser.currentUser(this).getOrganizationId());
                    ((Organization) (obj)).setFullname(YXUser.currentUser(this).getOrganizationName());
                    arraylist.add(obj);
                }
            } else
            {
                obj = null;
            }
        } while(obj != null);
        obj = new Organization();
        ((Organization) (obj)).setOrganizationId("0");
        ((Organization) (obj)).setFullname("\u901A\u8BAF\u5F55");
        Organization organization2 = ((Organization) (obj));
        arraylist.add(organization2);
        Collections.reverse(arraylist);
        list.addAll(arraylist);
        navOrganizations.add(currentOrganization);
        navView.setOrganizationList(navOrganizations);
        navView.setNavOnClickListener(this);
        // The scroll runs 200 ms later on the handler, after the new entries are handed to the nav
        // view.
        handler.postDelayed(new NavScrollRunnable(this), 200L);
    }

    /**
     * In department-only mode a department with no child organizations is not opened; otherwise it
     * opens with the forward animation.
     */
    @Override
    public final void onOrganizationOpened(Organization organization)
    {
        List list = OrganizationModel.getInstance(activity).queryOrganizationByParentOrgId(organization.getOrganizationId());
        if(!departmentOnly || list.size() > 0)
            showOrganizationFragment(organization, true);
    }

    @Override
    public final void onContactClick(ContactsModel contactsmodel)
    {
        // A null contact or one with status 3 only shows a confirmation dialog and goes no
        // further.
        if(contactsmodel == null || contactsmodel.getStatus() == 3)
        {
            (new MessageConfirmDialog(this, new AccountDeletedDialogCallback(this), "\u8BE5\u8D26\u53F7\u5DF2\u88AB\u5220\u9664\uFF1F", "", "\u6211\u77E5\u9053\u4E86")).show();
            return;
        }
        if(forTransmit)
        {
            // Transmission passes the contact's name and id with the type "2".
            AppContext.getInstance().transmitToContact(activity, contactsmodel.getFullname(), contactsmodel.getContactId(), "2");
        } else
        {
            Intent intent = new Intent(this, UserContactDetailActivity.class);
            intent.putExtra("user", UserModel.getInstance(this).convertToUser(contactsmodel));
            startActivity(intent);
        }
    }

    /**
     * Toggles membership using ContactsModel equality, then rebuilds the whole strip rather than
     * adding or removing one view.
     */
    @Override
    public final void onContactChecked(ContactsModel contactsmodel, CheckBox checkbox)
    {
        if(selectedContacts.contains(contactsmodel))
        {
            selectedContacts.remove(contactsmodel);
            checkbox.setChecked(false);
        } else
        {
            selectedContacts.add(contactsmodel);
            checkbox.setChecked(true);
        }
        refreshSelectedViews();
    }

    private void showOrganizationFragment(Organization organization, boolean forward)
    {
        // Fragments are cached under the organization id as their tag. Revisiting an organization
        // shows the existing fragment instead of adding a new one, and the previous fragment is
        // hidden rather than removed. forward picks the animation pair: true when opening deeper or
        // on first show, false when jumping back through the breadcrumb.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(organization.getOrganizationId());
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if(forward)
            fragmentTransaction.setCustomAnimations(0x7f04001c, 0x7f04001d);
        else
            fragmentTransaction.setCustomAnimations(0x7f04001e, 0x7f04001f);
        if(currentFragment != null)
            fragmentTransaction.hide(currentFragment);
        if(fragment == null)
        {
            if(!checkable)
            {
                fragment = ContactNavigationFragment.newInstance(organization);
            } else
            {
                ContactNavigationCheckableFragment contactnavigationcheckablefragment = ContactNavigationCheckableFragment.newInstance(organization, departmentOnly);
                fragment = contactnavigationcheckablefragment;
            }
            fragmentTransaction.add(0x7f0b02ea, ((Fragment) (fragment)), organization.getOrganizationId());
        } else
        {
            fragmentTransaction.show(fragment);
        }
        // Every shown fragment, new or reused, gets its check marks refreshed from
        // selectedContacts; this cast relies on checkable mode.
        if(checkable)
            ((ContactNavigationCheckableFragment)fragment).refreshSelection();
        currentFragment = fragment;
        // commitAllowingStateLoss does not throw if state was already saved, and
        // executePendingTransactions applies the change at once, so the fragment is attached when
        // this method returns.
        fragmentTransaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(refreshReceiver);
        // Only the fragment now shown is removed here; hidden cached fragments are left to the
        // fragment manager.
        getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * onItemChecked posts this event in single-select mode, so every registered screen listening
     * for it closes too.
     */
    public void onEvent(com.pelvara.oa.approval.element.event.ApprovalCloseEvent approvalcloseevent)
    {
        finish();
    }

    /**
     * Clears the strip and adds one view per selected entry in list order; a null or empty
     * selection leaves it empty.
     */
    private void refreshSelectedViews()
    {
        selectedContainer.removeAllViews();
        if(selectedContacts == null || selectedContacts.size() <= 0)
            return;
        for(int i = 0; i < selectedContacts.size(); i++)
            addSelectedView(selectedContacts.get(i));

    }

    /**
     * Builds one chip for the strip; its avatar depends on the entry type.
     */
    private void addSelectedView(ContactsModel contactsmodel)
    {
        View view = getLayoutInflater().inflate(0x7f0300d2, null);
        ImageView imageview = view.findViewById(0x7f0b01c9);
        String s = contactsmodel.getFullname();
        ((TextView)view.findViewById(0x7f0b02e2)).setText(s);
        TextView textview = view.findViewById(0x7f0b043b);
        // Type 5 loads a department avatar; types 4, 2 and 11 show a background with the first
        // character of the trimmed name, or a fixed character when the name is null or blank.
        if(contactsmodel.getType() == 5)
        {
            ImageLoader.getInstance().displayImage(contactsmodel.getAvatar(), imageview, departmentAvatarOptions);
        } else
        {
            if(contactsmodel.getType() == 4 || contactsmodel.getType() == 2 || contactsmodel.getType() == 11)
            {
                imageview.setBackgroundResource(0x7f02010d);
                if(contactsmodel.getFullname() != null)
                    s = contactsmodel.getFullname().trim();
                else
                    s = "";
                if(s != null && s.length() > 0)
                    textview.setText(String.valueOf(s.charAt(0)));
                else
                    textview.setText("\u90E8");
            } else
            {
                // Any other type loads the small-size variant of the user avatar.
                ImageLoader.getInstance().displayImage(ImageNameHelper.appendSizeSuffix(contactsmodel.getAvatar(), ImageNameHelper.ImageType.IAMGAE_SMALL), imageview, userAvatarOptions);
            }
        }
        // The tag holds the model so removeSelectedView and the click listener can find the entry
        // behind a view.
        view.setTag(contactsmodel);
        selectedContainer.addView(view);
        view.setOnClickListener(selectedItemClickListener);
        // Scroll target is the container width plus the average child width; e.g. width 600 with 3
        // children gives 600 + 200 = 800.
        int i = selectedContainer.getChildCount() <= 0 ? 0 : selectedContainer.getWidth() / selectedContainer.getChildCount();
        int j = selectedContainer.getWidth() + i;
        handler.postDelayed(new ScrollToPositionRunnable(this, j), 200L);
    }

    /**
     * Scans children in order and removes the first whose tag equals the model, from both the
     * strip and the list; no match changes nothing.
     */
    final void removeSelectedView(ContactsModel contactsmodel)
    {
        int i = 0;
        do
        {
            if(i >= selectedContainer.getChildCount())
                break;
            if(selectedContainer.getChildAt(i).getTag().equals(contactsmodel))
            {
                selectedContainer.removeViewAt(i);
                selectedContacts.remove(contactsmodel);
                break;
            }
            i++;
        } while(true);
    }

    /**
     * A non-empty selection shows a count-formatted label and an empty one a fixed label; a null
     * list leaves the text as it was, and the view is enabled in every case.
     */
    final void updateConfirmText()
    {
        if(selectedContacts != null)
        {
            if(selectedContacts.size() > 0)
                confirmText.setText(String.format(getString(0x7f08047a), new Object[] {
                    Integer.valueOf(selectedContacts.size())
                }));
            else
                confirmText.setText(getString(0x7f080478));
        }
        confirmText.setEnabled(true);
    }

    @Override
    public void onClick(View view)
    {
        // The confirm view returns the selection with result 301; a non-empty intent key also
        // broadcasts it as a ContactsSelectedEvent.
        if(view.getId() == 0x7f0b033e)
        {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("selectedContacts", selectedContacts);
            intent.putExtras(bundle);
            if(intentKey != null && !TextUtils.isEmpty(intentKey))
                EventBus.getDefault().post(new com.pelvara.oa.approval.element.event.ContactsSelectedEvent(intentKey, selectedContacts));
            setResult(301, intent);
            finish();
        }
    }

    /**
     * Type 0 items are organizations converted to contact models, type 1 items are contacts, and
     * any other type only refreshes the confirm text.
     */
    @Override
    public final void onItemChecked(CheckBox checkbox, Object item, int type)
    {
        switch(type)
        {
        default:
            break;

        case 0:
            Organization organization = (Organization)item;
            ContactsModel contactsmodel = OrganizationModel.getInstance(this).convertOrgToCantact(organization);
            // Single-select posts the picked department, posts the close event, and finishes
            // without touching selectedContacts.
            if(singleSelect)
            {
                EventBus.getDefault().post(new com.pelvara.oa.approval.element.event.ContactPickedEvent(intentKey, contactsmodel));
                EventBus.getDefault().post(new com.pelvara.oa.approval.element.event.ApprovalCloseEvent());
                finish();
            } else
            if(selectedContacts.contains(OrganizationModel.getInstance(this).convertOrgToCantact(organization)))
            {
                selectedContacts.remove(OrganizationModel.getInstance(this).convertOrgToCantact(organization));
                removeSelectedView(OrganizationModel.getInstance(this).convertOrgToCantact(organization));
                checkbox.setChecked(false);
            } else
            {
                selectedContacts.add(OrganizationModel.getInstance(this).convertOrgToCantact(organization));
                addSelectedView(OrganizationModel.getInstance(this).convertOrgToCantact(organization));
                checkbox.setChecked(true);
            }
            break;

        // Contacts toggle the same way, adding or removing a single chip instead of rebuilding the
        // strip.
        case 1:
            ContactsModel contactsmodel1 = (ContactsModel)item;
            if(selectedContacts.contains(contactsmodel1))
            {
                selectedContacts.remove(contactsmodel1);
                removeSelectedView(contactsmodel1);
                checkbox.setChecked(false);
            } else
            {
                selectedContacts.add(contactsmodel1);
                addSelectedView(contactsmodel1);
                checkbox.setChecked(true);
            }
            break;
        }
        // Runs after every branch, so the label always reflects the count after the toggle.
        updateConfirmText();
    }
}
