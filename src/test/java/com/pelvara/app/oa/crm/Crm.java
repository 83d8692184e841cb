package com.pelvara.app.oa.crm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanritor.contact.ContactDoc;
import com.pelvara.app.oa.StandIn;
import com.pelvara.app.oa.crm.controller.ContractApiController;
import com.pelvara.app.oa.crm.controller.CustomerApiController;
import com.pelvara.app.oa.crm.controller.OpportunityApiController;
import com.pelvara.app.oa.crm.model.ContractModel;
import com.pelvara.app.oa.crm.model.OpportunityModel;
import com.pelvara.app.oa.crm.controller.FollowupApiController;
import com.pelvara.app.oa.crm.controller.OpenSeaApiController;
import com.pelvara.app.oa.crm.listener.CrmApiCallback;
import com.pelvara.app.oa.crm.model.CrmCommentModel;
import com.pelvara.app.oa.crm.model.ContactModel;
import com.pelvara.app.oa.crm.model.CustomerModel;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.pelvara.lib.account.model.Account;
import com.pelvara.lib.sdk.utils.App;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Test support for the CRM jobs: records made through the app's own controllers, and what a
 * screen shows.
 */
public final class Crm {

    private Crm() {
    }

    /**
     * Signs in on a free-trial company of its own and loads the company's address book, from which
     * the CRM screens take the members they count for.
     */
    public static void signIn(StandIn standIn) throws IOException {
        standIn.signIn();
        ContactDoc.getInstance().syncFromServer();
        long me = Long.parseLong(Account.getInstance().getUserId());
        StandIn.await("the address book", () -> !ContactDoc.getInstance().getContactsFromCollection(Collections.singleton(me)).isEmpty());
    }

    /**
     * Opens a wbg:// link as the system hands it to DeepLinkActivity; gives the screen it opens.
     */
    public static Activity open(String link) {
        return StandIn.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    /**
     * Creates a customer of the signed-in member the way the customer form saves one; gives its id.
     */
    public static long customer(String name, String phone) {
        return customer(name, phone, 0);
    }

    /**
     * Creates a customer in the status (an id of the company's status dictionary, 0 for none).
     */
    public static long customer(String name, String phone, int status) {
        CustomerModel customer = new CustomerModel();
        customer.setName(name);
        customer.setPhone(phone);
        customer.setStatus(status);
        return create(customer);
    }

    /**
     * Creates a customer at the place picked on the form's map (a street of Shanghai).
     */
    public static long customerAt(String name, double latitude, double longitude, String street) {
        CustomerModel customer = new CustomerModel();
        customer.setName(name);
        PoiData place = new PoiData();
        place.province = "上海市";
        place.city = "上海市";
        place.district = "黄浦区";
        place.latitude = latitude;
        place.longitude = longitude;
        place.addressDetail = street;
        customer.setPoiData(place);
        return create(customer);
    }

    private static long create(CustomerModel customer) {
        String name = customer.getName();
        long[] id = {0};
        String[] error = {null};
        CustomerApiController.createCustomer(App.context, customer, new ArrayList<ContactModel>(), new ArrayList<ContactModel>(), -1,
                new CustomerApiController.CustomerApiCallback() {
                    @Override
                    public void onError(String message) {
                        error[0] = message;
                    }

                    @Override
                    public void onResult(Object... objects) {
                        id[0] = (Long) objects[0];
                    }
                });
        StandIn.await("customer " + name, () -> id[0] != 0 || error[0] != null);
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return id[0];
    }

    /**
     * Writes a follow-up record on the customer, as the follow-up form sends it.
     */
    public static long followUp(long customerId, String content) {
        CrmCommentModel comment = new CrmCommentModel();
        comment.setContent(content);
        Object[] result = {null, null};
        FollowupApiController.addCustomerComment(App.context, comment, customerId, new CrmApiCallback() {
            @Override
            public void onError(String message) {
                result[1] = message;
            }

            @Override
            public void onResult(Object... objects) {
                result[0] = objects[0];
            }
        });
        StandIn.await("the follow-up", () -> result[0] != null || result[1] != null);
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        return (Long) result[0];
    }

    /**
     * Creates an opportunity at the first stage of the default sales process, as its form saves
     * one; gives its id.
     */
    public static long opportunity(long customerId, String name, double amount) {
        OpportunityModel model = new OpportunityModel();
        model.setName(name);
        model.setCustomerId(customerId);
        model.setExpectedAmount(amount);
        model.setProgressId(1);
        model.setStageId(1);
        Object[] result = {null, null};
        OpportunityApiController.create(App.context, model, new OpportunityApiController.OpportunityApiCallback() {
            @Override
            public void onFailed(String message) {
                result[1] = message;
            }

            @Override
            public void onSuccess(Object id) {
                result[0] = id;
            }
        });
        StandIn.await("the opportunity", () -> result[0] != null || result[1] != null);
        if (result[1] != null) {
            throw new AssertionError(result[1]);
        }
        return (Long) result[0];
    }

    /**
     * Creates a contract with the customer, as the contract form saves one; gives its id.
     */
    public static long contract(long customerId, String name, double totalAmount) {
        ContractModel model = new ContractModel();
        model.customerId = customerId;
        model.name = name;
        model.totalAmount = totalAmount;
        model.payType = -1;
        Object[] result = {null, null};
        ContractApiController.createContract(App.context, model, new ContractApiController.ContractApiCallback() {
            @Override
            public void onFail(String message) {
                result[1] = message;
            }

            @Override
            public void onSuccess(Object id) {
                result[0] = id;
            }
        });
        StandIn.await("the contract", () -> result[0] != null || result[1] != null);
        if (result[1] != null) {
            throw new AssertionError(String.valueOf(result[1]));
        }
        return (Long) result[0];
    }

    /**
     * Moves the customer to the open sea, as the customer list's long press does.
     */
    public static void putToOpenSea(long customerId) {
        String[] result = {null};
        OpenSeaApiController.putCustomerToOpenSea(App.context, customerId, 1, new CrmApiCallback() {
            @Override
            public void onError(String message) {
                result[0] = message;
            }

            @Override
            public void onResult(Object... objects) {
                result[0] = "";
            }
        });
        StandIn.await("the open sea", () -> result[0] != null);
        if (!result[0].isEmpty()) {
            throw new AssertionError(result[0]);
        }
    }

    /**
     * The texts of the shown text views of the screen, one a line.
     */
    public static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /**
     * Waits until the screen shows the text.
     */
    public static void awaitShown(Activity activity, String text) {
        try {
            StandIn.await("\"" + text + "\"", () -> shown(activity).contains(text));
        } catch (AssertionError e) {
            StringBuilder tree = new StringBuilder();
            dump(activity.getWindow().getDecorView(), tree, "");
            throw new AssertionError(activity.getClass().getSimpleName() + " shows:\n" + shown(activity) + "\n" + tree, e);
        }
    }

    /**
     * Waits until the app's calls to the stand-in have ended and their replies reached the screen
     * (a screen shown from the data its caller handed over loads its permissions after).
     */
    public static void awaitLoaded() {
        StandIn.awaitReplies();
    }

    /**
     * Taps what shows the text: the nearest view around it that listens to clicks.
     */
    public static void tap(View root, String text) {
        View found = find(root, text);
        if (found == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        for (View view = found; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("nothing listens around \"" + text + "\"");
    }

    /**
     * Touches the row of a list that shows the text, as a finger does (for lists that take their
     * item taps from the touches of the list rather than from click listeners of the rows).
     */
    public static void touch(View root, String text) {
        View row = find(root, text);
        if (row == null) {
            throw new AssertionError("nothing shows \"" + text + "\"");
        }
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the item with the id in the popup window shown last (the add menus of the detail
     * screens).
     */
    public static void tapInPopup(int id) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup == null || !popup.isShowing()) {
            throw new AssertionError("no popup is showing");
        }
        popup.getContentView().findViewById(id).performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void dump(View view, StringBuilder out, String indent) {
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            id = String.valueOf(view.getId());
        }
        out.append(indent).append(view.getClass().getSimpleName()).append(' ').append(id).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight())
                .append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " GONE" : " INVISIBLE");
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup && indent.length() < 60) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out, indent + "  ");
            }
        }
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
