/*
 * Process-wide holder of the customer list shown by customer screens, the selected row, and three
 * loading flags that gate paging. setCustomers replaces the list and hands each registered
 * CustomerUi its own copy, and getCustomers also returns a copy, so no caller shares the internal
 * list. acquireFlag lets a caller start a load only near the end of the list and only while no
 * flag is set, and resetFlags must run before the next load can be granted.
 */
package com.pelvara.app.oa.crm.data;

import com.pelvara.app.oa.crm.model.CustomerModel;

import java.util.ArrayList;
import java.util.List;

public class CustomerRepository {

    private static CustomerRepository instance;

    private List<CustomerUi> listeners = new ArrayList<>();
    private List<CustomerModel> customers = new ArrayList<>();
    private int selectedPosition;
    /**
     * A true entry in any slot means a load is running; acquireFlag sets one and resetFlags clears
     * all three.
     */
    boolean[] loadFlags = new boolean[3];

    private CustomerRepository() {

    }

    public static CustomerRepository getInstance() {
        if (instance == null)
            synchronized (CustomerRepository.class) {
                if (instance == null)
                    instance = new CustomerRepository();
            }
        return instance;
    }

    public List<CustomerModel> getCustomers() {
        return new ArrayList<>(customers);
    }

    public boolean isAnyLoading() {
        return loadFlags[0] || loadFlags[1] || loadFlags[2];
    }

    public boolean isSelectedCustomer(long id) {
        // The bounds check comes first because selectedPosition is never adjusted when
        // setCustomers shrinks the list, and it may be negative.
        return selectedPosition >= 0 && selectedPosition < customers.size() && customers.get(selectedPosition).getId() == id;
    }

    public void addListener(CustomerUi customerUi) {
        for (CustomerUi listener : listeners) {
            // Listeners are compared by identity, so the same instance is registered at most once.
            if (listener == customerUi) return;
        }
        listeners.add(customerUi);
    }

    public void resetFlags() {
        loadFlags[0] = false;
        loadFlags[1] = false;
        loadFlags[2] = false;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public void setCustomers(List<CustomerModel> tempCustomers) {
        customers.clear();
        if (tempCustomers != null) customers.addAll(tempCustomers);
        for (CustomerUi listener : listeners) {
            listener.attainCustomers(getCustomers());
        }
    }

    public boolean acquireFlag(int itemPosition) {
        // Only positions within the last four items qualify: with 20 customers, position 16 passes
        // and position 15 returns false.
        if (itemPosition < customers.size() - 4)
            return false;
        if (isAnyLoading())
            return false;
        // Any slot would do, since isAnyLoading checks all three; the slot is the position modulo
        // 3, so position 17 sets loadFlags[2].
        loadFlags[itemPosition % loadFlags.length] = true;
        return true;
    }

    public void removeListener(CustomerUi customerUi) {
        for (CustomerUi listener : listeners) {
            if (listener == customerUi) {
                // The method returns right after removing, so the loop never advances over the
                // changed list.
                listeners.remove(listener);
                return;
            }
        }
    }
}
