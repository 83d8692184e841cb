/*
 * Hosts the month calendar screen. The calendar view loads and draws its data once it reports that
 * it is ready. The add button swaps in a ScheduleCreateOrEditFragment on the back stack, and back
 * finishes the activity. Both buttons and onDestroyView clear the calendar view, and every resume
 * asks ScheduleManager to refresh.
 */
package com.pelvara.oa.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvara.oa.R;
import com.pelvara.oa.calendar.ScheduleManager;
import com.pelvara.uicomp.widget.calendar.CalendarView;

public class ScheduleListFragment extends Fragment {

  CalendarView calendarView;
  private ImageView addButton;
  private TextView backButton;
  private Handler handler;
  private TextView titleText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_schedule_list, null);
    titleText = root.findViewById(R.id.title);
    titleText.setVisibility(View.VISIBLE);
    titleText.setText(R.string.my_calendar);
    addButton = root.findViewById(R.id.title_bar_right_img);
    addButton.setVisibility(View.VISIBLE);
    addButton.setOnClickListener(new ScheduleListFragment.InputClickListener());
    backButton = root.findViewById(R.id.back);
    backButton.setVisibility(View.VISIBLE);
    backButton.setOnClickListener(new ScheduleListFragment.UnreadCallback());
    calendarView = root.findViewById(R.id.calendar);
    // The calendar calls init when it is ready, and only then are its data initialised and
    // refreshed.
    calendarView.setOnInitListener(new ScheduleListFragment.DelayedInputTask());
    return root;
  }


  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, including when the create fragment is popped off the back stack and
    // this view is rebuilt.
    ScheduleManager.getInstance().refresh();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private class DelayedInputTask implements CalendarView.InitListener {

    @Override
    public void init() {

      calendarView.initializeData();
      calendarView.refresh();
    }
  }

  private class InputClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      calendarView.clear();


      // Replaces this fragment in fragment_container and records the change on the back stack as
      // schedulecreate, so back returns to the calendar; the calendar view is cleared first.
      getActivity().getSupportFragmentManager().beginTransaction()
              .replace(R.id.fragment_container, new ScheduleCreateOrEditFragment()
                      , "create_schedule_fgm")
              .addToBackStack("schedulecreate")
              .commit();
    }


  }

  private class UnreadCallback implements View.OnClickListener {

    @Override
    public void onClick(View v) {
      // Clears the calendar before finishing the host activity.
      calendarView.clear();
      getActivity().finish();
    }
  }

  @Override
  public void onDestroyView() {
    // Clearing here also covers the view being destroyed without either button being pressed.
    calendarView.clear();
    super.onDestroyView();
  }
}
